/*
 * Stand-in for the home screen's 3D framework (com.go.gl), which is not part of this project:
 * only what the widget calls. Children fill the layout and are drawn in the order added.
 */
package com.go.gl.view;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.GLCanvas;

import java.util.ArrayList;

public class GLFrameLayout extends GLView {
	private final ArrayList<GLView> children = new ArrayList<GLView>();

	public GLFrameLayout(Context context) {
		super(context);
	}

	public GLFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addView(GLView child) {
		children.add(child);
		child.parent = this;
		child.layout(getWidth(), getHeight());
	}

	public int getChildCount() {
		return children.size();
	}

	public GLView getChildAt(int index) {
		return children.get(index);
	}

	@Override
	public void layout(int width, int height) {
		super.layout(width, height);
		for (GLView child : children) {
			child.layout(width, height);
		}
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		for (GLView child : children) {
			child.draw(canvas);
		}
	}
}
