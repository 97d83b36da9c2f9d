package com.elrilia.nextlauncher.widget.gallery.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;

/**
 * Loads an album's thumbnail for a folder cell and marks it loaded. The bitmap goes on
 * the view only if the view's tag still holds the cell's position, since grid views are recycled.
 */
public class FolderThumbnailTask implements Runnable {
	private final ImageView view;
	private final AlbumItem album;
	private final int position;

	public FolderThumbnailTask(ImageView view, AlbumItem album, int position) {
		this.view = view;
		this.album = album;
		this.position = position;
	}

	@Override
	public void run() {
		// Runs off the UI thread, because the load blocks.
		album.loadThumbnail(view.getContext());
		album.isLoaded = true;
		show(view, position, album.thumbnail);
	}

	static void show(final ImageView view, final int position, final Bitmap bitmap) {
		// Posted, because the view may be touched only on the UI thread.
		view.post(new Runnable() {
			@Override
			public void run() {
				// The tag must be an Integer equal to the position; a null or recycled tag never
				// matches.
				if (Integer.valueOf(position).equals(view.getTag())) {
					// Clears the placeholder background before the thumbnail is shown.
					view.setBackgroundResource(0);
					view.setImageBitmap(bitmap);
				}
			}
		});
	}
}
