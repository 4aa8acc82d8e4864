/*
 * Builds a filled circle as a triangle fan. Vertex 0 is the center, and prepare(radius) places 31
 * rim points at 12-degree steps starting at 12 degrees. The last point repeats the first rim
 * point, which closes the fan.
 */
package com.dravaro.quickslide.gles;

import android.opengl.GLES20;

public class ObjectCircle extends ObjectBase {
	private final int NUMBEROFSIDES = 30;
	private final int NUMBEROFVERTICES = NUMBEROFSIDES +2;
	
	public ObjectCircle() {
		super(GLES20.GL_TRIANGLE_FAN);
		setVertices(new float[NUMBEROFVERTICES * 2]);
	}
	
	public void prepare(int radius) {
		double doublePI = 2.0 * Math.PI;

		// center of the fan
		mVertices[0] = 0f;
		mVertices[1] = 0f;
		for (int i =1; i < NUMBEROFVERTICES; i++){

			mVertices[i*2] = (float)(radius * Math.cos(i * doublePI / (double)NUMBEROFSIDES));
			mVertices[i*2+1] = (float)(radius * Math.sin(i * doublePI / (double)NUMBEROFSIDES));

		}
	}
}
