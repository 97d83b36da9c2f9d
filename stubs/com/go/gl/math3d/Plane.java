/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. The plane through a point with a normal.
 */
package com.go.gl.math3d;

public class Plane {
	private final Point point;
	private final Vector normal;

	public Plane(Point point, Vector normal) {
		this.point = point;
		this.normal = normal;
	}

	/** Records the crossing on the ray; false when the ray runs parallel or misses. */
	public boolean intersect(Ray ray) {
		float along = normal.dot(ray.direction.x, ray.direction.y, ray.direction.z);
		if (along == 0) {
			return false;
		}
		float distance = normal.dot(point.x - ray.start.x, point.y - ray.start.y, point.z - ray.start.z) / along;
		return ray.hit(distance);
	}
}
