/*
 * Holds the window size in pixels and the world size used for drawing, and derives their ratios
 * lazily. Each setter marks the scales stale, and the next scale getter recomputes all four.
 * ScaleX and ScaleY map world units to window pixels, and ScalePx and ScalePy are their inverses.
 * For example, a 1080-wide window over a 1280-wide world gives ScaleX 0.84375 and ScalePx about
 * 1.185.
 */
package com.dravaro.quickslide.gles;

public class GlConfig {
	private int mWindowWidth = 640;
	private int mWindowHeight = 640;
	private int mWorldWidth = 640;
	private int mWorldHeight = 640;
	private float mScaleX = 1f;
	private float mScaleY = 1f;
	private float mScalePx = 1f;
	private float mScalePy = 1f;
	private boolean mRecompute = false;
	
	public GlConfig(int w_width, int w_height,
					int world_width, int world_height) {
		
		mWindowWidth = w_width;
		mWindowHeight = w_height;
		mWorldWidth = world_width;
		mWorldHeight = world_height;
		mRecompute = true;
	}
	
	public void setWindow(int m_width, int m_height) {
		mWindowWidth = m_width;
		mWindowHeight = m_height;
		mRecompute = true;
	}
	
	public void setWorld(int m_width, int m_height) {
		mWorldWidth = m_width;
		mWorldHeight = m_height;
		mRecompute = true;
	}
	
	/**
	 * Divides as floats, so a zero width or height yields infinity or NaN rather than throwing.
	 */
	public void computeScale() {
		mScaleX = (float)mWindowWidth/(float)mWorldWidth;
		mScaleY = (float)mWindowHeight/(float)mWorldHeight;
		mScalePx = (float)mWorldWidth/(float)mWindowWidth;
		mScalePy = (float)mWorldHeight/(float)mWindowHeight;
		mRecompute = false;
	}
	
	public int getWindowWidth() {
		return mWindowWidth;
	}
	
	public int getWindowHeight() {
		return mWindowHeight;
	}
	
	public int getWorldWidth() {
		return mWorldWidth;
	}
	
	public int getWorldHeight() {
		return mWorldHeight;
	}
	
	/**
	 * Truncates toward zero; for example, a 719-high world has its center at 359.
	 */
	public int getWorldCenterX() {
		return (int)(mWorldWidth/2f);
	}
	
	public int getWorldCenterY() {
		return (int)(mWorldHeight/2f);
	}
	
	public int getWorldMaxSize() {
		if (mWorldHeight > mWorldWidth) {
			return mWorldHeight;
		}
		return mWorldWidth;
	}
	
	public float getScaleX() {
		if (mRecompute) {
			computeScale();
		}
		return mScaleX;
	}
	
	public float getScaleY() {
		if (mRecompute) {
			computeScale();
		}
		return mScaleY;
	}
	
	public float getScalePx() {
		if (mRecompute) {
			computeScale();
		}
		return mScalePx;
	}
	
	public float getScalePy() {
		if (mRecompute) {
			computeScale();
		}
		return mScalePy;
	}
}
