/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. Holds a 4x4 column-major matrix.
 */
package com.go.gl.animation;

public class Transformation3D {
	private final float[] matrix = new float[16];

	public float[] getMatrix() {
		return matrix;
	}
}
