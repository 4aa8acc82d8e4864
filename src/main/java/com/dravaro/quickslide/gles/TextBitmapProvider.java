/*
 * Renders one string with an outline onto a reused 1024×128 ARGB bitmap for use as a texture.
 * loadData sets up a fill paint and a stroked outline paint from a TextData. It must run before
 * any drawing, because drawText reads the item's outline width. getBitmap clears and redraws the
 * shared bitmap and returns that same object on each call. After that, getDirtyWidth and
 * getDirtyHeight give the area the text covers, measured from the top-left corner.
 * StringToMultiLine splits text into pieces that fit a pixel width, measured with the fill paint.
 */
package com.dravaro.quickslide.gles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.dravaro.quickslide.gles.data.TextData;

import java.util.ArrayList;

public class TextBitmapProvider{
    /**
     * Fixed size of the backing bitmap; any part of the text that extends past these bounds is cut
     * off at the bitmap edge.
     */
    static final int BITMAP_WIDTH = 1024;
    static final int BITMAP_HEIGHT = 128;

    private TextData mItem;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private Paint mShadowPaint;
    private Paint mBackPaint;
    private Rect mRect = new Rect();
    private int mDirtyWidth;
    private int mDirtyHeight;
    private boolean mDataLoaded;


    public TextBitmapProvider(){
        mBitmap = Bitmap.createBitmap(BITMAP_WIDTH,BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPaint = new Paint();
        mShadowPaint = new Paint();
        mBackPaint = new Paint();
        mDataLoaded = false;
    }

    public void loadData(TextData item)
    {
        if (item == null)
        {
            return;
        }

        mItem = item;
        mPaint.setColor(item.getColor());
        mPaint.setTextSize(item.getTextSize());
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mShadowPaint.setColor(item.getOutColor());
        mShadowPaint.setStrokeWidth(item.getOutWidth());
        mShadowPaint.setTextSize(item.getTextSize());
        mShadowPaint.setAntiAlias(true);
        // FILL_AND_STROKE widens each glyph by the stroke width, which produces the outline that
        // sits under the fill text.
        mShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBackPaint.setColor(Color.GREEN);

        mPaint.setTypeface(TypefaceProvider.GetTypeFace(item.getTypeFaceName()));
        mShadowPaint.setTypeface(TypefaceProvider.GetTypeFace(item.getTypeFaceName()));
        mDataLoaded = true;
    }


    public boolean isLoaded()
    {
        return mDataLoaded;
    }

    public Bitmap getBitmap(String sentence)
    {
        if (sentence == null)
        {
            return null;
        }
        drawText(sentence);
        return mBitmap;
    }

    private void drawText(String sentence)
    {
        drawText(mCanvas, sentence);
    }

    public void drawText(Canvas canvas, String sentence){
        //update real bitmap
        int startx = 0;
        int startH = 0;

        // Sets every pixel to transparent so nothing from the previous sentence remains.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        mShadowPaint.getTextBounds(sentence, 0, sentence.length(), mRect);
        // getTextBounds is relative to the baseline origin, so top is negative. Growing the box by
        // the outline width on every side makes room for the stroke: bounds (2,-30,200,8) with
        // outline 3 become (-1,-33,203,11).
        mRect.inset(-mItem.getOutWidth(), -mItem.getOutWidth());


        // Offsetting by -left and -top moves the box's top-left corner to (0,0); in the example
        // the text is drawn at (1,33). The outline is drawn first so the fill paints over it.
        canvas.drawText(sentence, startx-mRect.left, startH-mRect.top, mShadowPaint);
        canvas.drawText(sentence, startx-mRect.left, startH-mRect.top, mPaint);

        // In the example above the dirty area is 204×44.
        mDirtyWidth = mRect.width();
        mDirtyHeight = mRect.height();
    }

    public ArrayList<String> StringToMultiLine(String sentence, int width)
    {
        Rect rect = new Rect();
        ArrayList<String> splitletter = new ArrayList<String>();
        int num;
        String[] lines = sentence.split("\n");
        for(int i=0;i<lines.length;i++)
        {
            String tmp = lines[i];
            mPaint.getTextBounds(tmp, 0, tmp.length(), rect);
            // A line whose measured width equals the limit is split as well. breakText returns how
            // many leading characters fit in width, and pieces are cut off until it returns 0, for
            // example once tmp is empty.
            if(rect.width() >= width)
            {
                do
                {
                    num = mPaint.breakText(tmp, true, width, null);
                    if(num>0)
                    {
                        splitletter.add(tmp.substring(0, num));
                        tmp = tmp.substring(num);
                    }
                }while(num>0);
            }
            else
            {
                splitletter.add(tmp);
            }
        }
        return splitletter;
    }

    public int getDirtyWidth() {
        return mDirtyWidth;
    }

    public int getDirtyHeight() {
        return mDirtyHeight;
    }

    public void release()
    {
        // Recycles the bitmap at most once and then drops the reference.
        if(mBitmap != null){
            if(!mBitmap.isRecycled()){
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }
}
