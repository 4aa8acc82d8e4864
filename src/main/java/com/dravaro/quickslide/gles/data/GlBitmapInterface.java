/*
 * Source of a bitmap, plus the key that identifies it to bitmap loaders.
 */
package com.dravaro.quickslide.gles.data;

import android.content.Context;
import android.graphics.Bitmap;

public interface GlBitmapInterface {
    public String getBitmapKey();
    public Bitmap getBitmap(Context context);
}
