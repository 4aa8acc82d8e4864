/*
 * Renders each slideshow photo off-screen at half the preview size and writes the frames into a
 * looping animated GIF in the video folder, on an AsyncTask background thread. doInBackground owns
 * the encoder and renderer for one export. halt() sets a volatile flag that the frame loop polls
 * after each frame. onPostExecute reports success or failure to the handler, which should be set
 * with setCallBackHandler before execute. A halted export deletes its partial file and sends no
 * result message.
 */
package com.dravaro.quickslide.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.gles.GlConfig;
import com.dravaro.quickslide.gles.RendererPhotoSlide;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.save.SaveFragment;
import com.dravaro.quickslide.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Exports SlideInfo photos as an animated GIF. Handler messages are SaveFragment's RESULT_OK with
 * the path, RESULT_FAIL with the exception trace, and RESULT_PROGRESS with a percent.
 */
public class GifTask extends AsyncTask<String, String, String> {
	
	protected Context mContext;
	/**
	 * Written by halt() on the caller's thread and read by the worker loop and the callbacks,
	 * hence volatile.
	 */
	private volatile boolean mInterrupted;
	private Handler mCallbackHandler;
	/**
	 * Stack trace of the last failure, sent as the RESULT_FAIL payload. It is cleared at the start
	 * of each run.
	 */
	private String mExceptionLog;
	
	public GifTask(Context context) {
		mContext = context;
		mInterrupted = false;
	}

	public void setCallBackHandler(Handler handler) {
		mCallbackHandler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... strings) {
		LogUtils.d("gif start");
		String result = null;
		mExceptionLog = null;
		Bitmap bitmap = null;
		final long timestamp = System.currentTimeMillis();
		final Date date = new Date(timestamp);
		// The name has one-second resolution, so two exports started within the same second
		// resolve to the same file name.
		final SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		final String strTimeStamp = sdfNow.format(date);
		final File outVideoFile = new File(Configure.GetVideoDir(), "" + strTimeStamp + ".gif");
		
		try {
			SlideInfo slideInfo = SlideInfo.getInstance();

	        FileOutputStream fos = new FileOutputStream(outVideoFile);
	        final AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
	        
	        // Frames are half the preview world size in each dimension; for example, a 1280x720
	        // world gives 640x360 frames. The GlConfig uses that size for both window and world,
	        // so the render scale is 1.
	        final int w = slideInfo.getWidth() / 2;
	        final int h = slideInfo.getHeigth() / 2;

			// The slide interval becomes the per-frame delay, and repeat 0 makes the GIF loop
			// indefinitely.
			gifEncoder.setDelay(slideInfo.getInterval());
	        gifEncoder.setSize(w, h);
	        gifEncoder.setRepeat(0);
	        gifEncoder.start(fos);
	        
	        final GlConfig glConfig = new GlConfig(w, h, w, h);
	        final RendererPhotoSlide photoSlide = new RendererPhotoSlide(mContext);

	        photoSlide.createOffScreenRenderer(glConfig);
	        final ArrayList<PhotoData> photos = slideInfo.getPhotos();
	        int count = 0;
	        for (PhotoData data : photos) {
	        	photoSlide.setPhoto(data);
	        	photoSlide.update();
	        	photoSlide.swapBuffers();
	        	// Each bitmap is freed right after it is handed to the encoder. A null bitmap
	        	// skips that frame but still counts toward progress.
	        	bitmap = photoSlide.getBitmap();
	        	if (bitmap != null) {
	        		LogUtils.d("gif addbitmap");
	        		gifEncoder.addFrame(bitmap);
	        		bitmap.recycle();
	        	}
	        	// The flag is checked only between frames, so a halt waits for the current frame
	        	// to finish rendering and encoding.
	        	if (mInterrupted) {
	        		LogUtils.d("gif interrupted");
	        		break;
	        	}
	        	count++;
	        	
	        	// Percent of photos processed; for example, 3 of 8 gives 300/8 = 37. The list
	        	// cannot be empty here because this line runs inside the loop over it.
	        	callbackProgress(count * 100 / photos.size());
	        	
	        }
	        
	        // Renderer, encoder and stream are closed on the interrupted path too, before the
	        // partial file is deleted.
	        photoSlide.release();
	        gifEncoder.finish();
	        fos.close();
	        
	        if (mInterrupted) {
	        	if (outVideoFile.exists()) {
	        		outVideoFile.delete();
	        		LogUtils.d("gif interrupted delete file");
	        	}
	        } else {
	        	result = outVideoFile.getPath();
	        }
	        LogUtils.d("gif end");
		} catch(Exception e) {
			mExceptionLog = LogUtils.getErrorTrace(e);
			LogUtils.e(mExceptionLog);
		}
		
		return result;
	}

	/**
	 * The flag stops the frame loop at its next check and suppresses further progress and result
	 * messages. cancel(true) also interrupts the worker thread.
	 */
	public void halt() {
		mInterrupted = true;
		cancel(true);
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (!mInterrupted) {
			if (result == null) {
				if (mCallbackHandler != null) {
					mCallbackHandler.obtainMessage(SaveFragment.RESULT_FAIL, mExceptionLog).sendToTarget();
				}
			} else {
				
				// Registers the new GIF with the media scanner before its path is reported.
				MediaScannerConnection.scanFile(mContext, new String[] { result }, new String[] {"image/gif"}, null);
				if (mCallbackHandler != null) {
					mCallbackHandler.obtainMessage(SaveFragment.RESULT_OK, result).sendToTarget();
				}
			}
		}
		super.onPostExecute(result);
	}

	private void callbackProgress(int percent) {
		if (mCallbackHandler != null && !mInterrupted) {
			mCallbackHandler.obtainMessage(SaveFragment.RESULT_PROGRESS, percent).sendToTarget();
		}
	}
	
}
