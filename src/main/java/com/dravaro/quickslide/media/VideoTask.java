/*
 * Runs prepare and encode on an MP4Muxer in the background, writing to a file in the video
 * directory named from the current time. It returns the file path, or null after storing the error
 * trace. onPostExecute adds a finished file to the media scanner and posts the outcome, but stays
 * silent once halt has run. halt sets the task's own flag, cancels the muxer and cancels the task,
 * so the muxer's progress callbacks see the flag and stop.
 */
package com.dravaro.quickslide.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.save.SaveFragment;
import com.dravaro.quickslide.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs MP4Muxer off the UI thread. The handler gets SaveFragment's RESULT_OK with the output path,
 * RESULT_FAIL with the error trace, or RESULT_PROGRESS with a progress percent.
 */
public class VideoTask extends AsyncTask<String, String, String>
{
    /** 親の画面 */
    protected Context mContext;

    /** 動画オブジェクト */
    private MP4Muxer mMuxer;

    /** コールバックハンドラ */
    private Handler mCallbackHandler;

    /**
     * Written on the background thread and read in onPostExecute; null unless prepare or encode
     * threw.
     */
    private String mExceptionLog;
    
    /** 中断フラグ */
    private volatile boolean mInterrupted;

    /**
     * コンストラクタ
     * 
     * @param context
     */
    public VideoTask(
            final Context context)
    {
        mContext = context;
        mInterrupted = false;
    }

    /**
     * コールバックハンドラ指定
     * 
     * @param handler コールバックハンドラ
     */
    public void setCallBackHandler(
            final Handler handler)
    {
        mCallbackHandler = handler;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(final String... params)
    {
        String result = null;
        mExceptionLog = null;
        
        final long currentTime = System.currentTimeMillis();
        final Date currentDate = new Date(currentTime);
        final SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // Names the file after the local time to the second, formatted in the device's default
        // locale.
        final String date = sdfNow.format(currentDate);
        final File file = new File(Configure.GetVideoDir(), date + ".mp4");
        try
        {
            mMuxer = new MP4Muxer(mContext, new ProgressListener() {
                
                @Override
                public boolean reportProgress(float fractionComplete)
                {
                    // Truncates, so 0.637 reports 63.
                    final int percent = (int)(100 * fractionComplete);
                    callbackProgress(percent);
                    // Returning the flag lets halt stop the muxer from this callback as well.
                    return mInterrupted;
                }
            });

            mMuxer.prepare(file.getPath());
            mMuxer.encode();
            
            // Also reached when encode returns early after halt; such a result is not reported,
            // because halt cancels the task and sets mInterrupted.
            result = file.getPath();
        }
        catch (Exception e)
        {
            mExceptionLog = LogUtils.getErrorTrace(e);
            LogUtils.e(mExceptionLog);
        }
        
        return result;
    }
    
    /**
     * Task中止
     */
    public void halt()
    {
        // The flag is set first so progress callbacks stop posting before the muxer and task are
        // cancelled; cancel(true) also interrupts the worker thread.
        mInterrupted = true;
        if(mMuxer != null)
        {
            mMuxer.cancel();
        }
        cancel(true);
    }

    @Override
    protected void onPostExecute(final String result)
    {
        if(!mInterrupted)
        {
            if(result == null)
            {
                if(mCallbackHandler != null)
                {
                    mCallbackHandler.obtainMessage(SaveFragment.RESULT_FAIL, mExceptionLog).sendToTarget();
                }
            }
            else
            {
                // Registers the new file with the media store; the completion callback only logs.
                MediaScannerConnection.scanFile(
                        mContext, 
                        new String[]{ result }, 
                        new String[]{ "video/mp4" }, 
                        new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri)
                    {
                        LogUtils.d("Scanned " + path + ":");
                        LogUtils.d("-> uri=" + uri);
                    }
                });
                
                if(mCallbackHandler != null)
                {
                    mCallbackHandler.obtainMessage(SaveFragment.RESULT_OK, result).sendToTarget();
                }
            }
        }
        super.onPostExecute(result);
    }

    private void callbackProgress(final int progressPercent)
    {
        // No progress messages are posted after halt.
        if(mCallbackHandler != null && !mInterrupted)
        {
            mCallbackHandler.obtainMessage(SaveFragment.RESULT_PROGRESS, progressPercent).sendToTarget();
        }
    }
}
