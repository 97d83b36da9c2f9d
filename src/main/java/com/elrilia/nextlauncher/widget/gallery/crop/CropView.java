package com.elrilia.nextlauncher.widget.gallery.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the picture fitted in the view (so getImageMatrix maps picture pixels to the view) with its
 * crop boxes, and lets the user drag a box over the picture.
 */
public class CropView extends ImageView {
	private final ArrayList<CropHighlight> highlights = new ArrayList<CropHighlight>();
	private CropHighlight dragged;
	private float lastX;
	private float lastY;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CropHighlight maps between picture and view through getImageMatrix, which needs this
		// fitted scale type.
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	public void addHighlight(CropHighlight highlight) {
		highlights.add(highlight);
		invalidate();
	}

	public CropHighlight getHighlight(int index) {
		return index < highlights.size() ? highlights.get(index) : null;
	}

	/** Drops the boxes and the picture, which the caller may recycle afterwards. */
	public void clear() {
		highlights.clear();
		setImageBitmap(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (CropHighlight highlight : highlights) {
			highlight.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = null;
			// Where boxes overlap, the last one in the list wins, which is also the one drawn
			// last.
			for (CropHighlight highlight : highlights) {
				if (highlight.getCropRect().contains((int) event.getX(), (int) event.getY())) {
					dragged = highlight;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				dragged.moveBy(event.getX() - lastX, event.getY() - lastY);
				invalidate();
			}
			break;
		// Up, cancel and any other action end the drag.
		default:
			dragged = null;
			break;
		}
		// Recorded for every event, so the first MOVE is measured from the DOWN.
		lastX = event.getX();
		lastY = event.getY();
		// Always consumes the event, so the gesture's MOVE events keep coming.
		return true;
	}
}
