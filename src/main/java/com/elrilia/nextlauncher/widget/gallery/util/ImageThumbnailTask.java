package com.elrilia.nextlauncher.widget.gallery.util;

import android.widget.ImageView;

import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

/**
 * Loads a photo's media store thumbnail for an image cell and marks it loaded, as
 * FolderThumbnailTask does for albums.
 */
public class ImageThumbnailTask implements Runnable {
	private final ImageView view;
	private final MediaItem item;
	private final int position;

	public ImageThumbnailTask(ImageView view, MediaItem item, int position) {
		this.view = view;
		this.item = item;
		this.position = position;
	}

	@Override
	public void run() {
		// The media store's small thumbnail, not the file decode PhotoLoadTask uses.
		item.loadMiniThumbnail(view.getContext());
		item.isLoaded = true;
		// The same recycled-cell check as for folder cells.
		FolderThumbnailTask.show(view, position, item.thumbnail);
	}
}
