/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. It keeps the drawing state (a matrix stack, alpha, face culling)
 * and has no GL surface behind it.
 */
package com.go.gl.graphics;

import android.opengl.Matrix;

import java.util.ArrayList;

public class GLCanvas {
	private float[] matrix = new float[16];
	private final ArrayList<float[]> savedMatrices = new ArrayList<float[]>();
	private int alpha = 255;
	private boolean cullFaceEnabled = true;

	public GLCanvas() {
		Matrix.setIdentityM(matrix, 0);
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/** Saves the matrix; returns the depth before saving. */
	public int save() {
		savedMatrices.add(matrix.clone());
		return savedMatrices.size() - 1;
	}

	public void restore() {
		matrix = savedMatrices.remove(savedMatrices.size() - 1);
	}

	public void translate(float x, float y) {
		translate(x, y, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(matrix, 0, x, y, z);
	}

	public void rotateAxisAngle(float degrees, float x, float y, float z) {
		Matrix.rotateM(matrix, 0, degrees, x, y, z);
	}

	/** Rotates in the canvas plane about (px, py). */
	public void rotate(float degrees, float px, float py) {
		translate(px, py);
		rotateAxisAngle(degrees, 0, 0, 1);
		translate(-px, -py);
	}

	public void scale(float sx, float sy, float px, float py) {
		translate(px, py);
		Matrix.scaleM(matrix, 0, sx, sy, 1);
		translate(-px, -py);
	}

	public void setCullFaceEnabled(boolean enabled) {
		cullFaceEnabled = enabled;
	}

	public boolean isCullFaceEnabled() {
		return cullFaceEnabled;
	}

	public void getMatrix(float[] out, int offset) {
		System.arraycopy(matrix, 0, out, offset, 16);
	}
}
