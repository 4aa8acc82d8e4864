/*
 * Shows the slideshow preview on a SurfaceView by running one dedicated render thread per surface
 * size. Each surfaceChanged stops any previous thread, derives a world size, publishes it to the
 * shared SlideInfo singleton and starts a new Renderer, and surfaceDestroyed stops the thread
 * again. The thread loops continuously. It redraws the current photo on every pass, advances to
 * the next photo once the SlideInfo interval has elapsed, and reports each index change through
 * OnListener on the render thread.
 */
package com.dravaro.quickslide.gles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.utils.LogUtils;

import java.util.ArrayList;

public class GlPhotoSlideView extends SurfaceView implements SurfaceHolder.Callback {
    private Renderer mRenderer;
    private OnListener mListener;
    public GlPhotoSlideView(Context context) {
        this(context, null);
    }

    public GlPhotoSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlPhotoSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d("**********surfaceCreated");
    }

    public void surfaceChanged(SurfaceHolder holder, int format,
            int windowWidth, int windowHeight) {
    	LogUtils.d("**********surfaceChanged start");
    	// The previous thread is stopped before a new one draws to the same Surface.
    	halt();
    	// world size is capped at 1280 on the longer side, keeping the aspect ratio
    	int wWidth = 1280, wHeight = 1280;
    	// For example, a 1080x1920 window is taller, so wWidth = 1080*1280/1920 = 720 with wHeight
    	// 1280. A window under 1280 on both sides is used unchanged.
    	if (windowWidth < wWidth && windowHeight < wHeight) {
    		wWidth = windowWidth;
    		wHeight = windowHeight;
    	} else if (windowWidth > windowHeight) {
    		wHeight = (windowHeight * wWidth)/windowWidth;
    	} else {
    		wWidth = (windowWidth * wHeight)/windowHeight;
    	}
    	
    	GlConfig  config = new GlConfig(windowWidth, windowHeight, wWidth, wHeight);
    	// SlideInfo keeps the world size, and GifTask later halves it for its frame size.
    	SlideInfo.getInstance().setSize(wWidth, wHeight);
    	LogUtils.d("size (" + windowWidth + "," + windowHeight + ")");
    	LogUtils.d("size 2(" + wWidth + "," + wHeight + ")");
    	mRenderer = new Renderer();
    	mRenderer.setGLConfig(config);
    	mRenderer.start();
    	LogUtils.d("**********surfaceChanged end");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	LogUtils.d("**********surfaceDestroyed start");
    	halt();
    	LogUtils.d("**********surfaceDestroyed end");
    }

    private void init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }
    
    /**
     * Interrupts the thread and waits up to 5 seconds for it to exit. The reference is dropped
     * either way, so a thread still running after the timeout is no longer tracked.
     */
    private void halt() {
    	if (mRenderer != null && mRenderer.isAlive()) {
    	LogUtils.d("**********surface halt start");
	    	mRenderer.interrupt();
	    	try {
	    		mRenderer.join(5000);
			} catch (InterruptedException e) {
				LogUtils.e(e);
			}
	    	mRenderer = null;
    	LogUtils.d("**********surface halt end");
    	}
    }

    private class Renderer extends Thread {
    	private GlConfig mGLConfig;
    	private RendererPhotoSlide mPhotoSlide;
    	/**
    	 * Position in the SlideInfo photo list; each new Renderer starts at 0.
    	 */
    	private int mIndex = 0;
    	
        Renderer() {
            super("SurfaceView Renderer");
        }

        void setGLConfig(GlConfig config) {
            mGLConfig = config;
        }

        @Override
        public void run() {
            LogUtils.d("**********thread start");
            long lastTime = -1;
            final Surface surface = getHolder().getSurface();
            
            // RendererPhotoSlide is created, used and released on this thread, so all its GL work
            // stays on one thread.
            mPhotoSlide = new RendererPhotoSlide(getContext());
            mPhotoSlide.init(surface, mGLConfig);
            
            while (true) {
                // interrupted() clears the flag as it reads it. The loop exits on the first
                // interrupt it sees, which is how halt() stops the thread.
                if (interrupted()) break;
                // The list is re-read on every pass, so changes in SlideInfo show without a
                // restart. A null or empty list draws nothing.
                ArrayList<PhotoData> photos = SlideInfo.getInstance().getPhotos();
                
                if (photos != null && !photos.isEmpty()) {
                    // Timing starts when photos first appear, so the first photo gets a full
                    // interval.
                    if (lastTime < 0) {
                    	lastTime = System.currentTimeMillis();
                    }
                    long current = System.currentTimeMillis();
                    int duration = SlideInfo.getInstance().getInterval();
                    if ((current - lastTime) >= duration) {
                    	lastTime = current;
	                    mIndex++;
	                    int size = photos.size();
	                    // Wraps past the end; for example, index 2 with 3 photos becomes 3, which
	                    // resets to 0.
	                    mIndex = mIndex >= size ? 0 : mIndex;
	                    mIndex = mIndex < 0 ? 0 : mIndex;
	                    if (mListener != null) {
	                    	// Runs on the render thread, so a listener that touches views has to
	                    	// post to the UI thread.
	                    	mListener.onChangeImage(mIndex);
	                    }
                    }
                    mPhotoSlide.setPhoto(photos.get(mIndex));
                    mPhotoSlide.update();
                    mPhotoSlide.swapBuffers();
                }
                
            }

            mPhotoSlide.release();
            mPhotoSlide = null;
            
            LogUtils.d("**********thread end");
        }
    }
    
    public void setListener(OnListener listener) {
    	mListener = listener;
    }
    
    public interface OnListener {
    	void onChangeImage(int index);
    }
}
