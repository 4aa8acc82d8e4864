/*
 * Pairs a music item with the millisecond window to use from it. A new instance spans 0 to the
 * item's full duration, and the setters move either end independently.
 */
package com.dravaro.quickslide.media;

public class MusicData
{
    private MusicItem mItem;
    private int mStartTime;
    private int mEndTime;
    
    public MusicData(final MusicItem item)
    {
        mItem = item;
        mStartTime = 0;
        mEndTime = item.getDurationMS();
    }
    
    public MusicItem getItem()
    {
        return mItem;
    }
    
    public String getFile()
    {
        // Null when no item is held.
        return (mItem == null)?null:mItem.getFilePath();
    }
    
    public int getStartTime()
    {
        return mStartTime;
    }
    
    public void setStartTimeMS(final int millisecond)
    {
        mStartTime = millisecond;
    }
    
    public int getEndTime()
    {
        return mEndTime;
    }
    
    public void setEndTime(final int millisecond)
    {
        mEndTime = millisecond;
    }
}
