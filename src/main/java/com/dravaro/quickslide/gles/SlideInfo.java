package com.dravaro.quickslide.gles;

import com.dravaro.quickslide.media.EncodingInfo;
import com.dravaro.quickslide.media.MusicData;

/**
 * The slideshow being made: photos, interval and size from EncodingInfo, plus the music. One
 * instance is shared until release() drops it.
 */
public class SlideInfo extends EncodingInfo {
	private static SlideInfo INSTANCE = null;
	private MusicData mMusic = null;

	public static synchronized SlideInfo getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SlideInfo();
		}
		return INSTANCE;
	}

	public static synchronized void release() {
		INSTANCE = null;
	}

	public void setSize(int w, int h) {
		setVideoSize(w, h);
	}

	public int getWidth() {
		return getOutVideoWidth();
	}

	public int getHeigth() {
		return getOutVideoHeight();
	}

	/**
	 * Null when the slideshow has no music.
	 */
	public MusicData getMusic() {
		return mMusic;
	}

	public void setMusic(MusicData music) {
		mMusic = music;
	}
}
