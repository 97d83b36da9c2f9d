/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. It wraps a Drawable and the three corners (left-top, left-bottom,
 * right-top) of the quad it covers in world space; there is no renderer, so draw paints nothing.
 */
package com.go.gl.graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class GLDrawable {
	private Drawable drawable;
	private float[] bounds3D;

	GLDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public static GLDrawable getDrawable(Drawable drawable) {
		return drawable instanceof BitmapDrawable ? new BitmapGLDrawable((BitmapDrawable) drawable)
				: new GLDrawable(drawable);
	}

	/** Copies the corners found at the three offsets of the array; null clears them. */
	public void setBounds3D(float[] corners, int leftTop, int leftBottom, int rightTop, boolean cullBack,
			boolean flip) {
		if (corners == null) {
			bounds3D = null;
			return;
		}
		bounds3D = new float[9];
		System.arraycopy(corners, leftTop, bounds3D, 0, 3);
		System.arraycopy(corners, leftBottom, bounds3D, 3, 3);
		System.arraycopy(corners, rightTop, bounds3D, 6, 3);
	}

	public void draw(GLCanvas canvas) {
		// Nothing to paint on: the home screen's renderer is not here.
	}

	/** Drops the wrapped Drawable, which may be shared, without recycling it. */
	public void clear() {
		drawable = null;
	}

	public Bitmap getBitmap() {
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
}
