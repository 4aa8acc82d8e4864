/*
 * Photo slide item whose key and image source are the same file path. It keeps the inherited
 * transform, and loads its pixels on request by passing the path and Configure.PHOTO_MAX_SIZE to
 * BitmapUtils.GetBitmap.
 */
package com.dravaro.quickslide.gles.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.utils.BitmapUtils;

public class PhotoData extends GlImageData implements GlBitmapInterface {

    private String mFile;
    public PhotoData(String file) {
        super(file);
        mFile = file;
    }


    /**
     * Builds a new instance for the same path, then copies the key, transform and ready flag onto
     * it.
     */
    public PhotoData copy(){
        PhotoData result = new PhotoData(mFile);
        copy(result);
        return result;
    }

    /**
     * Left empty, so transform changes trigger no extra work for photos.
     */
    @Override
    protected void changeValues() {

    }

    /**
     * The bitmap key is the file path, so two instances for one path share a key.
     */
    @Override
    public String getBitmapKey() {
        return getKey();
    }

    @Override
    public Bitmap getBitmap(Context context) {
        // The context is not used.
        return BitmapUtils.GetBitmap(mFile, Configure.PHOTO_MAX_SIZE);
    }

    public String getPath(){
        return mFile;
    }


}
