/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls, and what the host needs to size and draw it.
 */
package com.go.gl.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;

public class GLView {
	private final Context context;
	GLView parent;
	private int width;
	private int height;

	public GLView(Context context) {
		this.context = context;
	}

	public GLView(Context context, AttributeSet attrs) {
		this(context);
	}

	public GLView(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	public Context getContext() {
		return context;
	}

	public Resources getResources() {
		return context.getResources();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Gives the view its size; onSizeChanged runs when it differs from the last one. */
	public void layout(int width, int height) {
		int oldWidth = this.width;
		int oldHeight = this.height;
		this.width = width;
		this.height = height;
		if (width != oldWidth || height != oldHeight) {
			onSizeChanged(width, height, oldWidth, oldHeight);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	/** Asks the root for another frame. */
	public void invalidate() {
		if (parent != null) {
			parent.invalidate();
		}
	}

	public GLContentView getGLRootView() {
		return parent == null ? null : parent.getGLRootView();
	}

	/** Time of the frame being drawn, in SystemClock.uptimeMillis terms. */
	public long getDrawingTime() {
		GLContentView root = getGLRootView();
		return root == null ? 0 : root.getDrawingTime();
	}

	public void draw(GLCanvas canvas) {
		dispatchDraw(canvas);
	}

	protected void dispatchDraw(GLCanvas canvas) {
	}
}
