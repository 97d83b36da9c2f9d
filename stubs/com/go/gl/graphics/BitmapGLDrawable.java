/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. The GLDrawable of a BitmapDrawable.
 */
package com.go.gl.graphics;

import android.graphics.drawable.BitmapDrawable;

public class BitmapGLDrawable extends GLDrawable {
	BitmapGLDrawable(BitmapDrawable drawable) {
		super(drawable);
	}
}
