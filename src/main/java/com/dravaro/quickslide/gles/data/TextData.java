/*
 * Text overlay item that adds text content and styling to the inherited transform. The key is
 * fixed to the constructor text, and setText does not change it. mDataUpdate works as a dirty
 * flag. The constructor sets it, and so does each setter for typeface, text, colours, outline
 * width and size. A consumer checks isKeyUpdate, rebuilds whatever depends on the text, then calls
 * keyUpdated to clear the flag.
 */
package com.dravaro.quickslide.gles.data;

import android.graphics.Color;

public class TextData extends GlImageData {

    protected String mText;
    protected int mSpeed;
    protected int mTextSize;

    protected int mColor;
    protected int mColorOut;
    protected int mStrokeWidthOut;


    protected int mAlign;
    protected String mTypefaceName;
    protected boolean mDataUpdate;

    /**
     * Defaults are speed 500, size 50, white fill with a black outline of width 1, align 1 and no
     * typeface name. The dirty flag starts set, so the first consumer sees the content as new.
     */
    public TextData(String text) {
        super(text);

        mText = text;
        mSpeed = 500;

        mTextSize = 50;

        mColor = Color.WHITE;
        mColorOut = Color.BLACK;
        mStrokeWidthOut = 1;

        mTypefaceName = null;
        mAlign = 1;

        mDataUpdate = true;
    }

    public boolean isKeyUpdate(){
        return mDataUpdate;
    }

    public void keyUpdated(){
        mDataUpdate = false;
    }

    public void setTypeface(String typefacename) {
        mTypefaceName = typefacename;
        mDataUpdate = true;
    }

    public int getSpeed() {
        return mSpeed;
    }

    /**
     * Speed and alignment changes leave the dirty flag alone, unlike the styling setters.
     */
    public void setSpeed(int value) {
        mSpeed = value;
    }


    public String getTypeFaceName() {
        return mTypefaceName;
    }

    public String getText() {
        return mText;
    }

    public void setText(String value) {
        mText = value;
        mDataUpdate = true;
    }

    @Override
    protected void changeValues() {}

    public int getColor() {
        return mColor;
    }

    public void setColor(int value) {
        mColor = value;
        mDataUpdate = true;
    }

    public int getOutColor() {
        return mColorOut;
    }

    public void setOutColor(int value) {
        mColorOut = value;
        mDataUpdate = true;
    }

    public int getOutWidth() {
        return mStrokeWidthOut;
    }

    public void setOutWidth(int value) {
        mStrokeWidthOut = value;
        mDataUpdate = true;
    }

    public int getAlign() {
        return mAlign;
    }

    public void setAlign(int value) {
        mAlign = value;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int value) {
        mTextSize = value;
        mDataUpdate = true;
    }

    /**
     * True only for non-null, non-empty text; text made only of spaces still passes.
     */
    public boolean checkString() {
        return mText != null && mText.length() > 0;
    }
}
