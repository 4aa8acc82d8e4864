/*
 * Caches bitmaps as raw pixel blocks appended to one data file and records where each block lies,
 * keyed by the source object's bitmap key. A single shared instance switches the file between
 * append mode for write and a read-only memory map for read. It closes one mode before opening the
 * other. write pads or scales each bitmap into a power-of-two texture of at most 1024 pixels per
 * side, appends its pixels, and returns an ImageInfo holding the offset, byte count and sizes.
 * read returns that same record, and the caller takes the bytes from getReadByteBuffer between
 * getOffset and getLimit. release deletes the file and empties the in-memory map together.
 */
package com.dravaro.quickslide.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.gles.data.GlBitmapInterface;
import com.dravaro.quickslide.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class TextureFileMap {
    public static final int OPEN_READ = 0;
    public static final int OPEN_WRITE = 1;
    public static final int OPEN_NONE = 2;
    /**
     * Created on the first getInstance call.
     */
    private static TextureFileMap INSTANCE = null;
    private final int TEXTURE_MAX_SIZE = 1024;
    private FileOutputStream mTextureFos;
    private FileInputStream mTextureFis;
    private FileChannel mFileChannel;
    private MappedByteBuffer mTextureBuffer;
    /**
     * Map from bitmap key to stored location; it exists only in memory, so its entries describe
     * pixels appended by this process.
     */
    private HashMap<String, ImageInfo> IMAGE_MAP;
    private ByteBuffer mByteBuffer;
    /**
     * One of OPEN_READ, OPEN_WRITE or OPEN_NONE, telling which stream is open.
     */
    private int mFileOpenType;

    private TextureFileMap(){
        if(IMAGE_MAP == null){
            IMAGE_MAP = new HashMap<String, ImageInfo>();
        }
        mFileOpenType = OPEN_NONE;
    }
    public static TextureFileMap getInstance(){
        if(INSTANCE == null){
            INSTANCE = new TextureFileMap();
        }
        return INSTANCE;
    }

    public void open(Context context, int flag)
    {
        // Asking for the mode that is already open does nothing, which also keeps the existing
        // read mapping.
        if(mFileOpenType == flag){
            return;
        }
        // close leaves the mode at OPEN_NONE. If opening below throws, the mode stays OPEN_NONE,
        // and callers such as write detect the failure by checking the mode.
        close();
        try {
            if(flag == OPEN_READ){
                LogUtils.d("TextureFileMap Open OPEN_READ");
                mTextureFis = new FileInputStream(Configure.GetTextureMapData(context));
                mFileChannel = mTextureFis.getChannel();
                // Maps the file at its current length. Data appended later lies outside this
                // mapping until the file is opened for reading again.
                mTextureBuffer = mFileChannel.map(FileChannel.MapMode.READ_ONLY, 0, mFileChannel.size());
            }else if(flag == OPEN_WRITE)
            {
                LogUtils.d("TextureFileMap Open OPEN_WRITE");
                // Append mode, so each new texture lands at the current end of the file.
                mTextureFos = new FileOutputStream(Configure.GetTextureMapData(context), true);
                mFileChannel = mTextureFos.getChannel();
                if(mByteBuffer == null){
                    // Allocated once and reused: 1024×1024×4 bytes, enough for the largest texture
                    // at four bytes per pixel.
                    mByteBuffer = ByteBuffer.allocateDirect(TEXTURE_MAX_SIZE*TEXTURE_MAX_SIZE*4)
                            .order(ByteOrder.nativeOrder());
                }
            }
            mFileOpenType = flag;
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    public void close()
    {
        try {
            if(mTextureFis!=null){
                mTextureFis.close();
                mTextureFis = null;
            }
            if(mTextureFos != null){
                mTextureFos.close();
                mTextureFos = null;
            }
            mTextureBuffer = null;
        } catch (IOException e) {
            LogUtils.e(e);
        }
        mFileOpenType = OPEN_NONE;
    }

    public ImageInfo write(Context context, GlBitmapInterface obj){
        ImageInfo result = null;
        // A key that was already written returns its stored record without touching the file.
        if(IMAGE_MAP.containsKey(obj.getBitmapKey())){
            result = IMAGE_MAP.get(obj.getBitmapKey());
        }else{
            if(mFileOpenType != OPEN_WRITE){
                close();
                open(context, OPEN_WRITE);
                if(mFileOpenType != OPEN_WRITE){
                    return null;
                }
            }
            try {
                Bitmap bitmap = obj.getBitmap(context);
                if(bitmap!=null)
                {
                    Bitmap.Config config = bitmap.getConfig();
                    if (config != null)
                    {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int draw_width = width;
                        int draw_height = height;

                        int texture_width = 2;
                        int texture_height = 2;

                        // Rounds each side up to a power of two, starting at 2. A 300×100 bitmap
                        // gets a 512×128 texture and is drawn unscaled into its top-left corner.
                        while(texture_width < width)
                            texture_width = texture_width*2;
                        while(texture_height < height)
                            texture_height = texture_height*2;


                        // If either side would exceed 1024, the texture becomes 1024×1024 and the
                        // image is scaled so its longer side fits, keeping the aspect ratio. A
                        // 1500×600 bitmap is drawn at 1024×409, where 409.6 is truncated.
                        if(texture_width > TEXTURE_MAX_SIZE || texture_height > TEXTURE_MAX_SIZE)
                        {
                            texture_width = texture_height = TEXTURE_MAX_SIZE;
                            if(width > height) {
                                draw_width = TEXTURE_MAX_SIZE;
                                draw_height = (int)(((float) height*TEXTURE_MAX_SIZE) / width);
                            }
                            else
                            {
                                draw_height = TEXTURE_MAX_SIZE;
                                draw_width = (int)(((float) width*TEXTURE_MAX_SIZE) / height);
                            }
                        }

                        Bitmap textBitmap = Bitmap.createBitmap(texture_width, texture_height , config);
                        Canvas canvas = new Canvas(textBitmap);

                        canvas.drawBitmap(bitmap, new Rect(0,0,width,height), new Rect(0,0,draw_width, draw_height), null);

                        ((Buffer) mByteBuffer).clear();
                        // Clearing, copying and then flipping leaves position 0 and the limit at
                        // the number of bytes copied, so only this texture's pixels are written.
                        textBitmap.copyPixelsToBuffer(mByteBuffer);
                        ((Buffer) mByteBuffer).flip();
                        // Read before the write: in append mode the current file size is where
                        // these bytes start, and size records how many bytes were written.
                        long position = mFileChannel.size();
                        int size = mFileChannel.write(mByteBuffer);

                        ImageInfo temp = new ImageInfo(config);

                        temp.setOffset(position, size);
                        temp.setParam(draw_width, draw_height, texture_width, texture_height);
                        IMAGE_MAP.put(obj.getBitmapKey(), temp);
                        result = temp;
                        // Both bitmaps are recycled, including the one supplied by obj, so that
                        // bitmap cannot be used after this call.
                        textBitmap.recycle();
                        bitmap.recycle();
                    }
                }
            }catch(IOException e) {
                LogUtils.e(e);
            }
        }
        return result;
    }

    public ImageInfo read(Context context, GlBitmapInterface obj)
    {
        // Switches to read mode if needed. If opening fails, the record is still returned, but
        // getReadByteBuffer gives null. An unknown key gives null.
        if(mFileOpenType != OPEN_READ){
            close();
            open(context, OPEN_READ);
        }
        return IMAGE_MAP.get(obj.getBitmapKey());
    }

    public MappedByteBuffer getReadByteBuffer(){
        return mTextureBuffer;
    }
    public void release(Context context)
    {
        close();
        // Deleting the file together with clearing the map means no stored offset is left pointing
        // into a file that is gone.
        File textureDataPath = Configure.GetTextureMapData(context);
        if(textureDataPath.exists()){
            textureDataPath.delete();
        }

        if(IMAGE_MAP != null){
            IMAGE_MAP.clear();
        }
    }
    /**
     * Location and geometry of one stored texture. Offset and size give the byte range in the data
     * file, width and height the drawn area, and the texture sizes the padded power-of-two
     * dimensions.
     */
    public class ImageInfo{
        private Bitmap.Config mConfig;
        private long mOffset;
        private int mSize;
        private int mWidth;
        private int mHeight;
        private int mTexture_width;
        private int mTexture_height;

        public ImageInfo(Bitmap.Config config) {
            mConfig = config;
        }
        public Bitmap.Config getConfig() {
            return mConfig;
        }

        public void setParam(int width, int height, int texture_width, int texture_height)
        {
            mWidth = width; mHeight = height;
            mTexture_width = texture_width; mTexture_height = texture_height;
        }
        public void setOffset(long offset, int size){
            mOffset = offset;
            mSize = size;
        }
        public long getOffset() {
            return mOffset;
        }

        public int getSize() {
            return mSize;
        }

        public long getLimit(){
            // Exclusive end of the byte range: offset 262144 with size 262144 gives 524288.
            return mOffset + mSize;
        }
        public int getTexWidth() {
            return mTexture_width;
        }
        public int getTexHeight() {
            return mTexture_height;
        }
        public int getWidth() {
            return mWidth;
        }
        public int getHeight() {
            return mHeight;
        }
    }
}
