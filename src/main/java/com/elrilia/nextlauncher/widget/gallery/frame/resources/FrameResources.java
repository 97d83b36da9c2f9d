/*
 * Loads a fixed set of frame drawables and two folder bitmaps once, and hands them out through a
 * process-wide instance. It also converts int rectangles to and from slash-separated text.
 * getInstance creates the instance lazily, and the constructor loads everything right away.
 * release recycles the bitmaps and clears the fields, the instance and the shared context, so the
 * next getInstance builds and loads a fresh object.
 */
package com.elrilia.nextlauncher.widget.gallery.frame.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.go.gl.graphics.GLDrawable;
import com.elrilia.nextlauncher.widget.gallery.R;

import java.util.StringTokenizer;

public class FrameResources {

	private Bitmap[]	folderItemBitmaps;

	private Drawable	frameRectPhoto;
	private Drawable	framePaperBg;
	private Drawable	defaultImage;
	private Drawable[]	bigPhotoDrawables;
	private Drawable	backLight;

	/**
	 * Static, so every construction replaces the context used by all instances' getDrawable calls.
	 */
	private static Context	context;

	private static FrameResources	instance;

	public FrameResources(Context ctx) {
		context = ctx;
		loadResources();
	}

	public static FrameResources getInstance(Context ctx) {
		if (instance == null) {
			instance = new FrameResources(ctx);
		}
		return instance;
	}

	private void loadResources() {
		frameRectPhoto = getDrawable(R.drawable.frame_rect_photo);
		// On a new object all fields are null, so each guarded load runs; only frameRectPhoto
		// loads without a check.
		if (framePaperBg == null) {
			framePaperBg = getDrawable(R.drawable.frame_paper_bg);
		}
		if (folderItemBitmaps == null) {
			folderItemBitmaps = new Bitmap[2];
			folderItemBitmaps[0] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.folder_item_view_bottom);
			folderItemBitmaps[1] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.folder_item_view_top);
		}
		if (defaultImage == null) {
			defaultImage = getDrawable(R.drawable.default_gallery_image);
		}
		if (backLight == null) {
			backLight = getDrawable(R.drawable.back_light);
		}
		if (bigPhotoDrawables == null) {
			bigPhotoDrawables = new Drawable[2];
			bigPhotoDrawables[0] = getDrawable(R.drawable.big_photo_bg);
			bigPhotoDrawables[1] = getDrawable(R.drawable.big_photo_shadow);
		}
	}

	public Drawable[] getBigPhotoDrawables() {
		return bigPhotoDrawables;
	}

	public Drawable getBackLight() {
		return backLight;
	}

	private Drawable getDrawable(int id) {
		return context.getResources().getDrawable(id);
	}

	public Drawable getFrameRectPhoto() {
		return frameRectPhoto;
	}

	public Bitmap[] getFolderItemBitmaps() {
		return folderItemBitmaps;
	}

	public Drawable getFramePaperBg() {
		return framePaperBg;
	}

	public Drawable getDefaultImage() {
		return defaultImage;
	}

	/**
	 * After this, getters on this object return null, and other holders of the recycled folder
	 * bitmaps must not draw them.
	 */
	public void release() {
		if (folderItemBitmaps != null) {
			for (int i = 0; i < folderItemBitmaps.length; i++) {
				folderItemBitmaps[i].recycle();
				folderItemBitmaps[i] = null;
			}
			folderItemBitmaps = null;
		}

		if (frameRectPhoto != null) {
			frameRectPhoto = null;
		}

		if (bigPhotoDrawables != null) {
			for (int i = 0; i < bigPhotoDrawables.length; i++) {
				bigPhotoDrawables[i] = null;
			}
			bigPhotoDrawables = null;
		}

		if (framePaperBg != null) {
			framePaperBg = null;
		}
		if (defaultImage != null) {
			defaultImage = null;
		}

		if (backLight != null) {
			backLight = null;
		}
		if (instance != null) {
			instance = null;
		}
		if (context != null) {
			context = null;
		}
	}

	public static void releaseDrawable(GLDrawable drawable) {
		if (drawable != null) {
			drawable.clear();
		}
	}
	
	/**
	 * Example: "10/20/110/220" gives {10,20,110,220}. Fewer tokens leave trailing zeros, a fifth
	 * token overflows the four-slot array, and non-numeric text fails in Integer.valueOf.
	 */
	public static int[] parseRect(String rect) {
		int[] result = new int[4];
		StringTokenizer tokenizer = new StringTokenizer(rect, "/");
		int index = 0;
		while (tokenizer.hasMoreElements()) {
			result[index++] = Integer.valueOf(tokenizer.nextToken());
		}
		return result;
	}
	
	/**
	 * Joins values with "/" and no trailing slash, so a four-element array round-trips through
	 * parseRect; an empty array gives an empty string.
	 */
	public static String formatRect(int[] result) {
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<result.length; i++) {
			if(i == result.length-1) {
				builder.append(result[i]);
			} else {
				builder.append(result[i] + "/");
			}
		}
		return builder.toString();
	}
}
