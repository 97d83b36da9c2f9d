/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. A point in world space.
 */
package com.go.gl.math3d;

public class Point {
	public float x;
	public float y;
	public float z;

	public Point(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
