/*
 * Holds one track's display details, file path, duration as text and in milliseconds, and related
 * URLs, with plain getters and setters. check() validates and fills defaults before use: it
 * returns false only when there is no file path, and otherwise sets a missing title, artist or
 * duration text.
 */
package com.dravaro.quickslide.media;

import android.net.Uri;

import java.io.File;

public class MusicItem
{
    private Uri mThumnail;
    private String mArtist;
    private String mTitle;
    private String mDuration;
    private String mFilePath;
    /**
     * Kept apart from mDuration; neither setter updates the other.
     */
    private int mDurationMS;
    
    private String mTrackUrl;
    private String mLicenseUrl;
    private String mArtistUrl;

    public Uri getThumnail()
    {
        return mThumnail;
    }
    public void setThumnail(Uri thumnail)
    {
        mThumnail = thumnail;
    }
    public String getArtist()
    {
        return mArtist;
    }
    public void setArtist(final String artist)
    {
        mArtist = artist;
    }
    public String getTitle()
    {
        return mTitle;
    }
    public void setTitle(final String title)
    {
        mTitle = title;
    }
    public String getDuration()
    {
        return mDuration;
    }
    public int getDurationMS()
    {
        return mDurationMS;
    }
    public void setDurationMS(final int millisecond)
    {
        mDurationMS = millisecond;
    }
    public void setDuration(final String time)
    {
        mDuration = time;
    }
    public String getFilePath()
    {
        return mFilePath;
    }
    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }
    public void setTrackUrl(final String url)
    {
        this.mTrackUrl = url;
    }
    public String getTrackUrl()
    {
        return mTrackUrl;
    }
    public void setLicenseUrl(final String url)
    {
        this.mLicenseUrl = url;
    }
    public String getLicenseUrl()
    {
        return mLicenseUrl;
    }
    public void setArtistUrl(final String url)
    {
        this.mArtistUrl = url;
    }
    public String getArtistUrl()
    {
        return mArtistUrl;
    }
    public String getDownloadURL()
    {
        // Appends /download to the track URL, or gives null when none is set.
        return mTrackUrl==null?null:(mTrackUrl + "/download");
    }

    public boolean check()
    {
        boolean result = true;
        if(mFilePath == null)
        {
            result = false;
        }
        else
        {
            if(mTitle == null)
            {
                final File file = new File(mFilePath);
                // The title falls back to the last path segment, so /music/song.mp3 gives
                // song.mp3.
                mTitle = file.getName();
            }
            
            if(mArtist == null)
            {
                // Defaults are written into the item's own fields, so check() changes the item
                // even when it returns true.
                mArtist = "v.a";
            }
        
            if(mDuration == null)
            {
                mDuration = "00:00";
            }
        }
        return result;
    }
}
