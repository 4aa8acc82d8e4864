/*
 * Renders a single textured quad into an EGL surface it owns: one photo, placed by its own
 * position, rotation, scale and alpha. init or createOffScreenRenderer builds the EGL display,
 * config, context and surface, then setup makes it current and builds the shader program, two
 * texture ids and the projection. After that, setPhoto loads pixels from TextureFileMap into a
 * texture when the photo changes, and update draws a frame. Either swapBuffers, preceded by
 * setPresentationTime when encoding, or getBitmap takes the frame out. release deletes the GL and
 * EGL objects and resets the fields.
 */
package com.dravaro.quickslide.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.dravaro.quickslide.gles.data.GlImageData;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one photo at a time, fitted into GlConfig's world, with OpenGL ES 2.0 on an EGL surface:
 * a window surface (preview or the video encoder's input) or an off-screen pbuffer (GIF frames).
 * Its methods must run on the thread that called init or createOffScreenRenderer. GL and EGL
 * failures are logged, not thrown.
 */
public class RendererPhotoSlide {
    /**
     * Attribute of the EGL_ANDROID_recordable extension, asked for in createContext so the config
     * can render into a video encoder's input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Quad corners go through the model-view-projection matrix; texture coordinates pass unchanged
     * to the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    /**
     * The texel's alpha is scaled by uAlpha, so with the blending set in setup a photo can fade in
     * or out.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uAlpha;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  vec4 color = texture2D(uTexture, vTexCoord);\n" +
            "  gl_FragColor = vec4(color.rgb, color.a * uAlpha);\n" +
            "}\n";

    private Context mContext;
    private GlConfig mConfig;

    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private EGLConfig mEGLConfig;

    private int mProgram;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mMVPMatrixHandle;
    private int mAlphaHandle;
    private int mTextureHandle;

    private final float[] mProjectionMatrix = new float[16];
    private final float[] mModelMatrix = new float[16];
    private final float[] mMVPMatrix = new float[16];
    /**
     * Four corners of two floats each; direct native-order buffers because GL reads them outside
     * the Java heap.
     */
    private final FloatBuffer mVertexBuffer = allocateFloats(8);
    private final FloatBuffer mUVBuffer = allocateFloats(8);

    private Texture mTexture;
    private PhotoData mPhoto;
    /**
     * True only after a texture upload raised no GL error; while false, update only clears.
     */
    private boolean mTextureReady;

    public RendererPhotoSlide(Context context) {
        mContext = context;
    }

    /**
     * Renders into the given surface; recordable, so that a video encoder's input surface works.
     */
    public void init(Surface surface, GlConfig config) {
        mConfig = config;
        createContext();
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateWindowSurface");
        setup();
    }

    /**
     * Renders into a pbuffer of the window size, read back with getBitmap.
     */
    public void createOffScreenRenderer(GlConfig config) {
        mConfig = config;
        createContext();
        int[] attribs = {
                EGL14.EGL_WIDTH, config.getWindowWidth(),
                EGL14.EGL_HEIGHT, config.getWindowHeight(),
                EGL14.EGL_NONE
        };
        mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribs, 0);
        checkEglError("eglCreatePbufferSurface");
        setup();
    }

    private void createContext() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            checkEglError("eglInitialize");
        }
        // One config serves both paths: 8-bit RGBA, ES 2.0, window and pbuffer surfaces, and
        // recordable.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, numConfigs, 0)) {
            checkEglError("eglChooseConfig");
        }
        mEGLConfig = configs[0];
        // Client version 2 matches the GLES20 calls and the shaders above.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
    }

    private void setup() {
        // The context has to be current on this thread before any GL call below.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            checkEglError("eglMakeCurrent");
        }
        mProgram = createProgram();
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");

        mTexture = new Texture();
        GLES20.glGenTextures(mTexture.getIdsCount(), mTexture.getIds(), 0);
        // Linear filtering without mipmaps and edge clamping keep textures of any size, not just
        // powers of two, usable under ES 2.0.
        for (int id : mTexture.getIds()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        // World units with y up, so the texture's first row (v = 0) is the photo's top.
        Matrix.orthoM(mProjectionMatrix, 0, 0, mConfig.getWorldWidth(), 0, mConfig.getWorldHeight(), -1, 1);
        // The viewport is in window pixels while the projection is in world units, so the whole
        // world fills the window.
        GLES20.glViewport(0, 0, mConfig.getWindowWidth(), mConfig.getWindowHeight());
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source-over blending, so a photo's uAlpha mixes it with the cleared black.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        checkGlError("setup");
    }

    /**
     * A new photo is uploaded into the texture id not in use and fitted into the world; the same
     * photo again changes nothing.
     */
    public void setPhoto(PhotoData photo) {
        // Compared by reference, so an equal but different PhotoData is loaded again.
        if (photo == null || photo == mPhoto) {
            return;
        }
        mPhoto = photo;
        mTextureReady = false;

        TextureFileMap map = TextureFileMap.getInstance();
        TextureFileMap.ImageInfo info = map.read(mContext, photo);
        // A photo not yet in the map is written into it, and read again only when write returns
        // non-null.
        if (info == null && map.write(mContext, photo) != null) {
            info = map.read(mContext, photo);
        }
        // One buffer holds the map's data; info's offset and limit mark this photo's bytes inside
        // it.
        ByteBuffer pixels = map.getReadByteBuffer();
        if (info == null || pixels == null) {
            LogUtils.e("RendererPhotoSlide no pixels for " + photo.getPath());
            return;
        }

        // RGB_565 uploads as packed 16-bit RGB, ALPHA_8 as one byte of alpha, and any other config
        // as 8-bit RGBA.
        int format = GLES20.GL_RGBA;
        int type = GLES20.GL_UNSIGNED_BYTE;
        if (info.getConfig() == Bitmap.Config.RGB_565) {
            format = GLES20.GL_RGB;
            type = GLES20.GL_UNSIGNED_SHORT_5_6_5;
        } else if (info.getConfig() == Bitmap.Config.ALPHA_8) {
            format = GLES20.GL_ALPHA;
        }
        // A duplicate has its own position and limit, so the map's buffer is left as it was.
        ByteBuffer data = pixels.duplicate();
        // The limit goes first, because setting a position beyond the old limit would throw.
        data.limit((int) info.getLimit());
        data.position((int) info.getOffset());

        // Switches to index 1 when the current id is ids[0], otherwise to index 0, so uploads
        // alternate between the first two ids.
        mTexture.useId(mTexture.getID() == mTexture.getIds()[0] ? 1 : 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getID());
        // Byte alignment, since rows need not be multiples of four bytes: a 3-pixel RGB_565 row is
        // 6 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // The upload uses the texture size from info, which may differ from the image size;
        // setParams receives both sizes, and getUV below supplies the quad's texture coordinates.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, info.getTexWidth(), info.getTexHeight(), 0,
                format, type, data.slice());
        mTexture.setParams(info.getWidth(), info.getHeight(), info.getTexWidth(), info.getTexHeight());
        // Half sizes centre the quad on the origin, so update rotates and scales it about the
        // photo's centre: 800 by 600 gives corners at ±400, ±300.
        float w = info.getWidth() / 2f;
        float h = info.getHeight() / 2f;
        // bottom left, bottom right, top left, top right, as Texture's UVs
        mVertexBuffer.put(new float[]{-w, -h, w, -h, -w, h, w, h}).position(0);
        mUVBuffer.put(mTexture.getUV()).position(0);
        // glGetError also reports errors left by earlier calls, so any pending one marks this
        // upload as not ready.
        mTextureReady = checkGlError("glTexImage2D");

        photo.setImageSize(info.getWidth(), info.getHeight());
        // Size and fit are set on the PhotoData, and update reads position, rotation, scale and
        // alpha from it.
        photo.setScaleType(mConfig, GlImageData.SCALETYPE_FIT_CENTER, 0);
    }

    /**
     * Clears the frame, then draws the current photo with its transform.
     */
    public void update() {
        // Every frame starts opaque black, which is what shows around a photo that doesn't fill
        // the world.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mPhoto == null || !mTextureReady) {
            return;
        }
        // Applied to a vertex in reverse order: scale first, then rotate about z by degrees, then
        // move to the photo's position in world units.
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, mPhoto.getPosX(), mPhoto.getPosY(), 0);
        Matrix.rotateM(mModelMatrix, 0, mPhoto.getRotation(), 0, 0, 1);
        Matrix.scaleM(mModelMatrix, 0, mPhoto.getScaleX(), mPhoto.getScaleY(), 1);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mModelMatrix, 0);

        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getID());
        GLES20.glUniform1i(mTextureHandle, 0);
        GLES20.glUniform1f(mAlphaHandle, mPhoto.getAlpha());
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mUVBuffer);
        // Four strip vertices in mVertexBuffer's corner order make two triangles covering the
        // quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        checkGlError("update");
    }

    public void swapBuffers() {
        if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)) {
            checkEglError("eglSwapBuffers");
        }
    }

    /**
     * The next frame's timestamp in nanoseconds, for a video encoder's input surface.
     */
    public void setPresentationTime(long nsecs) {
        // Applies to the next swapBuffers on this surface, so it belongs just before that call.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);
        checkEglError("eglPresentationTimeANDROID");
    }

    /**
     * The current frame of the window size, right way up.
     */
    public Bitmap getBitmap() {
        int width = mConfig.getWindowWidth();
        int height = mConfig.getWindowHeight();
        // Four bytes a pixel: 1280 by 720 takes 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("glReadPixels");

        // GL rows run bottom up, so they are copied in reverse.
        byte[] pixels = new byte[width * height * 4];
        int stride = width * 4;
        for (int row = 0; row < height; row++) {
            // For height 720, output row 0 comes from GL row 719.
            buffer.position((height - 1 - row) * stride);
            buffer.get(pixels, row * stride, stride);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 bitmaps store bytes as R, G, B, A, the order GL_RGBA was read in, so no
        // channel swap is needed.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }

    public void release() {
        // GL objects are deleted only once a setup has created them, and need this thread's
        // context still current.
        if (mTexture != null) {
            GLES20.glDeleteTextures(mTexture.getIdsCount(), mTexture.getIds(), 0);
            GLES20.glDeleteProgram(mProgram);
            mTexture = null;
        }
        TextureFileMap.getInstance().close();
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        // Reset to the none values so a second release skips EGL, and mPhoto is cleared so the
        // next setPhoto always loads.
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mPhoto = null;
    }

    private int createProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            LogUtils.e("RendererPhotoSlide link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 is GL_FALSE; the shader id is returned either way.
        if (status[0] == 0) {
            LogUtils.e("RendererPhotoSlide shader " + type + " failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private boolean checkGlError(String op) {
        // glGetError returns one error flag per call; the result tells setPhoto whether its upload
        // counts as ready.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            LogUtils.e("RendererPhotoSlide " + op + ": glError 0x" + Integer.toHexString(error));
            return false;
        }
        return true;
    }

    private void checkEglError(String op) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            LogUtils.e("RendererPhotoSlide " + op + ": EGL error 0x" + Integer.toHexString(error));
        }
    }

    private static FloatBuffer allocateFloats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
