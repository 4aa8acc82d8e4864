/*
 * Reads a video file's duration in the background with a caller-supplied MediaMetadataRetriever
 * and shows it, formatted by TimeUtils, in a weakly held text view. doInBackground holds a lock
 * shared by every instance, so tasks given the same retriever never interleave setDataSource and
 * extractMetadata.
 */
package com.dravaro.quickslide.save;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dravaro.quickslide.utils.LogUtils;
import com.dravaro.quickslide.utils.TimeUtils;

import java.lang.ref.WeakReference;

public class VideoInfoTask extends AsyncTask<String,Void,String> {

    private static final Object LOCK = new Object();

    private WeakReference<TextView> mWeakTextView;
    private MediaMetadataRetriever  mMediaMetadataRetriever;


    public VideoInfoTask(TextView tv,MediaMetadataRetriever retriever) {
        mWeakTextView = new WeakReference<TextView>(tv);
        mMediaMetadataRetriever = retriever;
    }


    @Override
    protected String doInBackground(String... params) {

        synchronized (LOCK) {
            String timetext = null;

            String path = params[0];
            if(path !=null) {

                try {
                    if(mMediaMetadataRetriever!=null) {

                        mMediaMetadataRetriever.setDataSource(path);
                        // The duration metadata is a string of milliseconds, e.g. "61000" is
                        // parsed to 61000 before formatting; any exception is logged and leaves
                        // the result null.
                        String duration_s = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (duration_s != null) {
                            long duration = Long.parseLong(duration_s);
                            timetext = TimeUtils.millisecond2String(duration);
                        }
                    }


                } catch (Exception e) {
                    LogUtils.e(e);
                }

            }

            return timetext;
        }

    }

    @Override
    protected void onPostExecute(String result) {

        TextView tv = mWeakTextView.get();
        // A null result, from a null path, a null retriever or a failed read, leaves the text
        // unchanged.
        if(tv!=null && result!=null) {
            tv.setText(result);
        }

    }


}
