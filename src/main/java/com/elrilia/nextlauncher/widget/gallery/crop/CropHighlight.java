package com.elrilia.nextlauncher.widget.gallery.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The crop box on a CropView. It is kept in the picture's pixels and shown through the view's image
 * matrix.
 */
public class CropHighlight {
	private final CropView view;
	private final RectF rect = new RectF();
	private final Paint paint = new Paint();

	public CropHighlight(CropView view) {
		this.view = view;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
	}

	/** The box in the picture's pixels. */
	public void setRect(RectF rect) {
		// Copies the values, so the caller may reuse its RectF.
		this.rect.set(rect);
	}

	/** The box in view coordinates. */
	public Rect getCropRect() {
		// A copy, so that mapping to the view leaves the stored box in picture pixels.
		RectF onView = new RectF(rect);
		view.getImageMatrix().mapRect(onView);
		Rect result = new Rect();
		onView.round(result);
		return result;
	}

	/** Moves the box by a distance in view coordinates, keeping it on the picture where it fits. */
	void moveBy(float dx, float dy) {
		Matrix inverse = new Matrix();
		// The inverse turns a distance on the view into picture pixels. mapVectors ignores the
		// translation. Example: at scale 2, a 10 px drag moves the box 5 px.
		view.getImageMatrix().invert(inverse);
		float[] distance = { dx, dy };
		inverse.mapVectors(distance);
		Drawable picture = view.getDrawable();
		// With no picture the box's own right and bottom edges are the limits, so it can only move
		// left or up.
		float maxX = picture == null ? rect.right : picture.getIntrinsicWidth();
		float maxY = picture == null ? rect.bottom : picture.getIntrinsicHeight();
		// Example: box 10..90 on a 100 px wide picture: dx is clamped to between -10 and 10.
		rect.offset(Math.max(-rect.left, Math.min(maxX - rect.right, distance[0])),
				Math.max(-rect.top, Math.min(maxY - rect.bottom, distance[1])));
	}

	void draw(Canvas canvas) {
		canvas.drawRect(getCropRect(), paint);
	}
}
