/*
 * Base for simple GL shapes. It holds a vertex array of (x, y) pairs, a draw mode, an RGBA colour,
 * a line width, and a model-view matrix built lazily from the position, angle and scale inherited
 * from GlImageData. changeValues marks the matrix stale. The next getModelViewMatrix or getBounds
 * call rebuilds it and recomputes the axis-aligned bounding box that contain() tests against.
 */
package com.dravaro.quickslide.gles;

import android.graphics.RectF;
import android.opengl.Matrix;

import com.dravaro.quickslide.gles.data.GlImageData;

public class ObjectBase extends GlImageData {
	protected int mGLDrawMode;
	/**
	 * RGBA components in the range 0 to 1; the default is half-transparent magenta.
	 */
	protected float[] mColor = {1f, 0f, 1f, .5f};
	protected float[] mVertices;
	protected int mWidth;
	protected boolean mMatrixReady;
	protected float[] mModelViewMatrix;
	protected float mMinx, mMiny, mMaxx, mMaxy;
	protected RectF mBounds;
	
	public ObjectBase(int glMode) {
		// The GL mode number is passed as a string to the GlImageData constructor.
		super(String.valueOf(glMode));
		mGLDrawMode = glMode;
		
		mMatrixReady = false;
		mModelViewMatrix = new float[16];
		mWidth = 1;
		mMinx = Float.MAX_VALUE;
		mMiny = Float.MAX_VALUE;
		mMaxx = Float.MIN_VALUE;
		mMaxy = Float.MIN_VALUE;
		mBounds = new RectF();
	}
	
	@Override
	protected void changeValues() {
		mMatrixReady = false;
	}
	
	/**
	 * Translates, then rotates about Z by mAngle degrees, then scales. Applied to a vertex, this
	 * means the vertex is scaled first, then rotated, then moved to (mPosX, mPosY).
	 */
	protected void recomputeMatrix() {
		float[] m = mModelViewMatrix;
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, mPosX, mPosY, 0);
        if (mAngle != 0) {
        	Matrix.rotateM(m, 0, mAngle, 0, 0, 1);
        }
        Matrix.scaleM(m, 0, mScaleX, mScaleY, 1);
        mMatrixReady = true;
        setBounds();
	}
	
	/**
	 * Transforms each vertex with the 2D part of the column-major matrix, where entries 0, 4 and
	 * 12 give x and entries 1, 5 and 13 give y, and keeps the extremes. For example, vertex (1, 0)
	 * with scale 2 and position (10, 5) lands at (12, 5).
	 */
	public void setBounds() {
		if (mVertices == null) return;
		mMinx = Float.MAX_VALUE;
		mMiny = Float.MAX_VALUE;
		mMaxx = -Float.MAX_VALUE;
		mMaxy = -Float.MAX_VALUE;
		int length = mVertices.length;
		// vertices are (x, y) pairs
		if (length % 2 != 0) {
			// Returning here leaves the extremes reset to inverted values, so contain() is false
			// for every point, and mBounds keeps its previous rectangle.
			return;
		}
		
		float x,y,x1,y1;
		for (int i = 0; i < length; i+=2) {
			x = mVertices[i];
			y = mVertices[i + 1];
			x1 = x * mModelViewMatrix[0] + y * mModelViewMatrix[4] + mModelViewMatrix[12];
			y1 = x * mModelViewMatrix[1] + y * mModelViewMatrix[5] + mModelViewMatrix[13];
			if (x1 < mMinx) {
				mMinx = x1;
			}
			
			if (x1 > mMaxx) {
				mMaxx = x1;
			}
			
			if (y1 < mMiny) {
				mMiny = y1;
			}
			
			if (y1 > mMaxy) {
				mMaxy = y1;
			}
		}
		
		mBounds.set(mMinx, mMiny, mMaxx, mMaxy);
	}
	
	public RectF getBounds() {
		if (!mMatrixReady) {
			recomputeMatrix();
		}
		return mBounds;
	}
	
	public boolean contain(float x, float y) {
		// Reads the cached extremes without rebuilding the matrix, so getBounds or
		// getModelViewMatrix must run first after a change. Before the first rebuild it returns
		// false.
		if (mMinx <= x && x <= mMaxx  &&  mMiny <= y && y <= mMaxy) {
			return true;
		}
		return false;
	}
	
	public void setVertices(float[] v) {
		mVertices = v;
	}
	
	public float[] getVertices() {
		return mVertices;
	}
	
	/**
	 * A supplied matrix is copied and marked ready, so it overrides position, angle and scale
	 * until the next value change, and the bounds are not recomputed here. A null matrix resets to
	 * identity and leaves a rebuild pending.
	 */
	public void setModelViewMatrix(float[] matrix) {
		if (matrix == null) {
			Matrix.setIdentityM(mModelViewMatrix, 0);
			mMatrixReady = false;
		} else {
			for (int i = 0; i < 16; i++) {
				mModelViewMatrix[i] = matrix[i];
			}
			mMatrixReady = true;
		}
	}
	
	public float[] getModelViewMatrix() {
		if (!mMatrixReady) {
			recomputeMatrix();
		}
		return mModelViewMatrix;
	}
	
	public void setColor(int r, int g, int b, int a) {
		mColor[0] = r/255f;
		mColor[1] = g/255f;
		mColor[2] = b/255f;
		mColor[3] = a/255f;
	}
	
	/**
	 * Unpacks an ARGB int; for example, 0x80FF0000 gives r 255, g 0, b 0 and a 128, which scales
	 * to about 0.5.
	 */
	public void setColor(int color) {
		int b = color & 0xff;
		int g = color >> 8 & 0xff;
		int r = color >> 16 & 0xff;
		int a = color >> 24 & 0xff;
		
		setColor(r, g, b, a);
	}
	
	public float[] getColor() {
		return mColor;
	}
	
	public void setWidth(int width) {
		mWidth = width;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getGLMode() {
		return mGLDrawMode;
	}
}
