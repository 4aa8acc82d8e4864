/*
 * Holds two texture ids, which of them is selected, and the texture coordinates and pixel size of
 * an image drawn into the top-left part of a larger texture.
 */
package com.dravaro.quickslide.gles;

public class Texture {
    private int mIdCount = 2;
    private int[] mIds = new int[mIdCount];
    private float[] mUV = new float[8];
    private int mWidth, mHeight;
    private int mUseId = 0;
    public void setParams(int drawWidth, int drawHeight, int texWidth, int texHeight)
    {
        // Fractions of the texture that the image uses: 300×100 drawn into 512×128 gives w≈0.586
        // and h≈0.781. These fill the four corner pairs.
        float w = drawWidth / (float) texWidth;
        float h = drawHeight / (float) texHeight;
        mUV[0] = 0;mUV[1] = h;
        mUV[2] = w;mUV[3] = h;
        mUV[4] = 0;mUV[5] = 0;
        mUV[6] = w;mUV[7] = 0;
        mWidth = drawWidth; mHeight = drawHeight;

    }

    public int[] getIds() {
        return mIds;
    }

    public void useId(int at)
    {
        // Any index above 1 selects id 0.
        if (at > 1) {
            at = 0;
        }
        mUseId = at;
    }

    public int getIdsCount()
    {
        return mIdCount;
    }
    public int getID(){
        return mIds[mUseId];
    }
    public float[] getUV() {
        return mUV;
    }

    public int getWidth() {
        return mWidth;
    }
    public int getHeight() {
        return mHeight;
    }

}
