/*
 * A line strip whose vertex array holds length floats, that is, length/2 points, all starting at
 * zero.
 */
package com.dravaro.quickslide.gles;

import android.opengl.GLES20;

public class ObjectLine extends ObjectBase {
	public ObjectLine(int length) {
		super(GLES20.GL_LINE_STRIP);
		setVertices(new float[length]);
	}
}
