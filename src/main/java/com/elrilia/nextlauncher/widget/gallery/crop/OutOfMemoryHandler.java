package com.elrilia.nextlauncher.widget.gallery.crop;

import com.elrilia.nextlauncher.widget.gallery.thumbnail.ThumbnailCache;

/**
 * Called when a bitmap could not be allocated: drops the app's cached thumbnails.
 */
public class OutOfMemoryHandler {

	public static void handle() {
		// Only the ThumbnailCache instance is released; nothing else is freed here.
		ThumbnailCache.releaseInstance();
	}
}
