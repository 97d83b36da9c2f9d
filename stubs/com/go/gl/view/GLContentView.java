/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * the root that holds the widget, with a fixed size and a perspective camera. The camera looks
 * down -z at the screen plane z = 0, whose world x runs right from the left edge and y runs up from
 * the top edge (so the screen is at negative y); a point at depth z shows scaled by
 * cameraZ / (cameraZ - z).
 */
package com.go.gl.view;

import android.content.Context;
import android.os.SystemClock;

import com.go.gl.graphics.GLCanvas;

public class GLContentView extends GLFrameLayout {
	/** Vertical field of view of the camera, in degrees. */
	private static final double FIELD_OF_VIEW = 60;
	private long drawingTime;
	private volatile boolean invalidated;

	public GLContentView(Context context, int width, int height) {
		super(context);
		layout(width, height);
	}

	private float getCameraZ() {
		return (float) (getHeight() / 2 / Math.tan(Math.toRadians(FIELD_OF_VIEW / 2)));
	}

	/** The z of the plane on which things show at scale times their size. */
	public float getDepthForProjectScale(float scale) {
		return getCameraZ() * (1 - 1 / scale);
	}

	public void getCameraWorldPosition(float[] position) {
		position[0] = getWidth() / 2f;
		position[1] = -getHeight() / 2f;
		position[2] = getCameraZ();
	}

	@Override
	public GLContentView getGLRootView() {
		return this;
	}

	@Override
	public long getDrawingTime() {
		return drawingTime;
	}

	@Override
	public void invalidate() {
		invalidated = true;
	}

	/** Draws one frame at the clock's time; true when a view asked for another frame. */
	public boolean drawFrame() {
		invalidated = false;
		drawingTime = SystemClock.uptimeMillis();
		draw(new GLCanvas());
		return invalidated;
	}
}
