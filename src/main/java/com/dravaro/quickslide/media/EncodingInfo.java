/*
 * Settings for one encoding run: the photos to show, the interval value and the output video size.
 * The interval starts at 1000 and the output at 640x640. The photo list stays null until setPhotos
 * is called.
 */
package com.dravaro.quickslide.media;

import com.dravaro.quickslide.gles.data.PhotoData;

import java.util.ArrayList;

public class EncodingInfo {
    private ArrayList<PhotoData> mPhotos = null;
    private int mInterval = 1000;


    private int mOutVideoWidth = 640;
    private int mOutVideoHeight = 640;

    /**
     * Returns the stored list itself, so changes made through it reach this object.
     */
    public ArrayList<PhotoData> getPhotos() {
        return mPhotos;
    }

    public void setPhotos(ArrayList<PhotoData> photos) {
        mPhotos = photos;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setVideoSize(int w, int h){
        mOutVideoWidth = w;
        mOutVideoHeight = h;
    }

    public int getOutVideoHeight() {
        return mOutVideoHeight;
    }

    public int getOutVideoWidth() {
        return mOutVideoWidth;
    }
}
