/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. A direction in world space.
 */
package com.go.gl.math3d;

public class Vector {
	public float x;
	public float y;
	public float z;

	public Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	float dot(float dx, float dy, float dz) {
		return x * dx + y * dy + z * dz;
	}
}
