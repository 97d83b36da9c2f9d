package com.elrilia.nextlauncher.widget.gallery.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.go.gl.graphics.GLDrawable;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoItem;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoItemBase;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

/**
 * Loads a MediaItem's file thumbnail at its thumbWidth x thumbHeight and hands it, even when it is
 * null, to the cell on the main thread, as long as the cell still shows that photo id.
 */
public class PhotoLoadTask {
	/**
	 * Results are handed back on the main thread.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	final PhotoItemBase cell;
	final MediaItem mediaItem;
	private final int id;

	public PhotoLoadTask(PhotoItem cell, MediaItem mediaItem, int id) {
		this((PhotoItemBase) cell, mediaItem, id);
	}

	PhotoLoadTask(PhotoItemBase cell, MediaItem mediaItem, int id) {
		this.cell = cell;
		this.mediaItem = mediaItem;
		this.id = id;
	}

	void load(Context context) {
		mediaItem.loadFileThumbnail(context);
		// Marked loaded only when a thumbnail came back, so a failed item can load again. Clearing
		// isLoading lets PhotoTaskRunner accept it again.
		mediaItem.isLoaded = mediaItem.thumbnail != null;
		mediaItem.isLoading = false;
		final GLDrawable face = GLDrawable.getDrawable(new BitmapDrawable(context.getResources(),
				mediaItem.thumbnail));
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The cell may show another photo by now, and then this result is dropped.
				if (cell.getIndex() == id) {
					setFaceDrawable(face);
				}
			}
		});
	}

	/**
	 * Overridden for floor prints, which are not PhotoItems.
	 */
	void setFaceDrawable(GLDrawable face) {
		((PhotoItem) cell).setFaceDrawable(face);
	}
}
