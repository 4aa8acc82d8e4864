/*
 * Keeps the 2D transform of one drawable item (rotation, alpha, separate X and Y scale, and
 * position), along with its pixel size and a ready flag. Most mutators that change geometry call
 * the abstract changeValues hook so a subclass can react, but setAlpha, setScale(float) and
 * setScaleX do not. setScaleType is the usual entry point. Once setImageSize has supplied the
 * pixel size, it derives one scale factor from the world size in GlConfig and the chosen mode. It
 * then calls init, which centres the item, clears its angle, sets full alpha and marks it ready.
 * copy clones the transform onto another instance.
 */
package com.dravaro.quickslide.gles.data;

import com.dravaro.quickslide.gles.GlConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class GlImageData extends GlData {
    public GlImageData(String key) {
        super(key);
    }
    protected float mAngle = 0.0f;
    protected float mAlpha = 1.0f;
    protected float mScaleX = 1.0f;
    protected float mScaleY = 1.0f;
    protected float mPosX = 0.0f;
    protected float mPosY = 0.0f;

    /**
     * Becomes true only through init or copy; reset clears it and leaves every transform value as
     * it was.
     */
    protected boolean mReady = false;
    /**
     * Pixel size of the source image, set by setImageSize and read by setScaleType; both are 0
     * until set.
     */
    protected int mWidth = 0;
    protected int mHeight = 0;

    public void init(float alpha, float angle, float scale, float x, float y){
        mAlpha = alpha;
        mAngle = angle;
        mScaleX = scale;
        mScaleY = scale;
        mPosX = x;
        mPosY = y;
        mReady = true;
    }

    public void reset(){
        mReady = false;
    }

    public boolean isReady(){
        return mReady;
    }

    public void addRotation(float angle){
        setRotation(mAngle + angle);
    }

    /**
     * Folds the angle into the open range (-360, 360) by whole turns before storing: 725 becomes
     * 5, -400 becomes -40, and exactly 360 or -360 becomes 0.
     */
    public void setRotation(float angle){
        while(angle >=  360.0f) angle -= 360.0f;
        while(angle <= -360.0f) angle += 360.0f;
        mAngle = angle;
        changeValues();
    }

    public float getRotation(){
        return mAngle;
    }

    public void setPosition(float posX, float posY){
        mPosX = posX;
        mPosY = posY;
        changeValues();
    }

    public float getPosY() {
        return mPosY;
    }

    public float getPosX() {
        return mPosX;
    }

    /**
     * Subtracts the deltas, so moving by (10, 5) from (100, 100) leaves the item at (90, 95).
     */
    public void movePosition(float moveX, float moveY){
        mPosX -= moveX;
        mPosY -= moveY;
        changeValues();
    }

    public void addScale(float scale){
        addScale(scale, scale);
    }
    /**
     * Multiplies both axes without the 0.3 lower bound that addScale enforces through setScale.
     */
    public void addScaleForce(float scale){
        mScaleX *= scale;
        mScaleY *= scale;
        changeValues();
    }

    public void addScale(float scaleX, float scaleY){
        float rescaleX = mScaleX *  scaleX;
        float rescaleY = mScaleY *  scaleY;
        setScale(rescaleX, rescaleY);
    }

    /**
     * Accepts the pair only when both absolute values are at least 0.3; otherwise the call is
     * dropped and changeValues does not run. For example, addScale(0.5) on a scale of 0.5 would
     * give 0.25, so it is ignored.
     */
    public void setScale(float scaleX, float scaleY){
        if(!(Math.abs(scaleX) < 0.3f) && !(Math.abs(scaleY) < 0.3f)) {
            mScaleX = scaleX;
            mScaleY = scaleY;
            changeValues();
        }
    }

    /**
     * Sets both axes directly, with no minimum check and no changeValues call.
     */
    public void setScale(float scale){
        mScaleX = scale;
        mScaleY = scale;
    }

    public void setScaleX(float scaleX){
        mScaleX = scaleX;
    }


    public float getScaleX(){
        return mScaleX;
    }

    public float getScaleY(){
        return mScaleY;
    }

    protected abstract void changeValues();

    public float getAlpha(){
        return mAlpha;
    }

    public void setAlpha(float alpha){
        mAlpha = alpha;
    }

    public void setImageSize(int width, int height){
        mWidth = width;
        mHeight = height;
    }

    public static final int SCALETYPE_NONE           = 0;
    public static final int SCALETYPE_CENTER_CROP    = 1;
    public static final int SCALETYPE_FIT_CENTER     = 2;
    public static final int SCALETYPE_CUSTOM         = 3;

    /**
     * Source-only marker for int parameters that take one of the SCALETYPE constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {}

    public void setScaleType(GlConfig glConfig, @ScaleType int type, int value){

        int width  = mWidth;
        int height = mHeight;

        // World-to-image ratio per axis; both divide by the stored size, so setImageSize must have
        // stored non-zero sizes first.
        float scale_w = (float)glConfig.getWorldWidth() / (float)width;
        float scale_h = (float)glConfig.getWorldHeight() / (float)height;

        float scaling = 1.0f;
        // Centre-crop takes the larger ratio so the image covers the world, and fit-centre takes
        // the smaller so it fits inside. A 1000x1000 image in a 1080x1920 world gives ratios 1.08
        // and 1.92, so crop uses 1.92 and fit uses 1.08.
        if(type == SCALETYPE_CENTER_CROP){
            if (scale_w > scale_h) {
                scaling = scale_w;
            } else {
                scaling = scale_h;
            }
        }else if(type == SCALETYPE_FIT_CENTER){

            if(scale_w > scale_h) {
                scaling = scale_h;
            }else{
                scaling = scale_w;
            }

        }else if(type == SCALETYPE_CUSTOM){
            // Custom shrinks the longer side to value pixels and never enlarges; a square image
            // counts as wide. A 4000x3000 image with value 1000 gets 1000/4000 = 0.25, while a
            // 600x400 image keeps 1.0, as does any other type.
            if(width < height){
                if(height > value) {
                    scaling = (float)value / height;
                }
            }else{
                if(width > value){
                    scaling = (float)value / width;
                }
            }
        }

        // Centres the item in the world with full alpha and no rotation, and marks it ready;
        // changeValues follows because init does not call it.
        init(1.0f, 0.0f,
                scaling,
                glConfig.getWorldCenterX(),
                glConfig.getWorldCenterY());

        changeValues();
    }


    public void copy(GlImageData data){
        super.copy(data);
        data.mAlpha  = mAlpha;
        data.mPosX   = mPosX;
        data.mPosY   = mPosY;
        data.mScaleX = mScaleX;
        data.mScaleY = mScaleY;
        data.mAngle  = mAngle;
        data.mReady  = mReady;
    }
}
