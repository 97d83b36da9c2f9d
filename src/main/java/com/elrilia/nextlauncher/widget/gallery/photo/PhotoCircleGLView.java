/*
 * A GL view that draws an optional bitmap and an optional overlay 200 units to the right of its
 * origin. The bitmap is shrunk about a pivot and the overlay is drawn unscaled, before the view's
 * children.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.gallery.util.DensityUtil;

public class PhotoCircleGLView extends GLView {

	/**
	 * 默认大小
	 */
	public final static int DEFAULT_SIZE = DensityUtil.dip2px(100.0F);
	/**
	 * bitmap
	 */
	private BitmapGLDrawable bitmapDrawable;
	/**
	 * 覆盖层
	 */
	private GLDrawable overlayDrawable;

	public PhotoCircleGLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoCircleGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		canvas.save();
		canvas.translate(200, 0);
		// Scaling by 0.8 about (100, 100) keeps a 200-unit square centered there. Example: (0, 0)
		// maps to (20, 20), then to (220, 20) after the translate.
		canvas.scale(0.8f, 0.8f, 100, 100);
		// Nothing in this class assigns either drawable, so each is drawn only once it is set.
		if (bitmapDrawable != null) {
			bitmapDrawable.draw(canvas);
		}
		// The bitmap's state is restored before the overlay's save, so the overlay is shifted but
		// not scaled.
		canvas.restore();
		canvas.save();
		canvas.translate(200, 0);
		if (overlayDrawable != null) {
			overlayDrawable.draw(canvas);
		}
		canvas.restore();
		// Children are drawn last, on top of both drawables.
		super.dispatchDraw(canvas);
	}

}
