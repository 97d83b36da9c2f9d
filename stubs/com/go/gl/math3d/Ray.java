/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. A ray from start through end; a cast keeps the nearest hit in front
 * of the start that the planes it is tested against report.
 */
package com.go.gl.math3d;

public class Ray {
	final Point start;
	final Vector direction;
	private float hitDistance;
	private Point hitPoint;

	public Ray(Point start, Point end) {
		this.start = start;
		direction = new Vector(end.x - start.x, end.y - start.y, end.z - start.z);
	}

	public void startCast() {
		hitDistance = Float.POSITIVE_INFINITY;
		hitPoint = null;
	}

	/** distance is in units of the direction's length; returns false when it is not the nearest hit. */
	boolean hit(float distance) {
		if (distance < 0 || distance >= hitDistance) {
			return false;
		}
		hitDistance = distance;
		hitPoint = new Point(start.x + direction.x * distance, start.y + direction.y * distance,
				start.z + direction.z * distance);
		return true;
	}

	/** The nearest hit since startCast, or null. */
	public Point getHitPoint() {
		return hitPoint;
	}
}
