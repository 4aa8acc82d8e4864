/*
 * Builds a video thumbnail in the background and puts it in a weakly held image view, trying the
 * larger MINI_KIND size first and falling back to MICRO_KIND when that returns null.
 */
package com.dravaro.quickslide.save;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class VideoThumnailTask  extends AsyncTask<String,Void,Bitmap> {

    WeakReference<ImageView>    mWeakImageView;

    public VideoThumnailTask(ImageView iv) {

        mWeakImageView = new WeakReference<ImageView>(iv);

    }


    @Override
    protected Bitmap doInBackground(String... params) {

        return createThumnailImage(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        ImageView iv = mWeakImageView.get();
        if(iv!=null) {
            // A null result is set as well, clearing the view's image when neither size could be
            // made.
            iv.setImageBitmap(result);
        }

    }

    private Bitmap createThumnailImage(String path) {

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if(bitmap==null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bitmap;

    }
}
