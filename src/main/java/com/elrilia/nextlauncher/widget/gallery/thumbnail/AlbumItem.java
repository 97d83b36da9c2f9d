/*
 * Holds one image bucket for the gallery widget: its name, bucket id, image list and selection
 * state. loadThumbnail fills thumbnail with ThumbnailCache's merged thumbnail for bucketId, and
 * leaves it unchanged when context is null.
 */
package com.elrilia.nextlauncher.widget.gallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class AlbumItem {
	public String name;
	public int bucketId;
	public Bitmap thumbnail;
	public volatile boolean isLoaded;
	public ArrayList images;
	public int thumbWidth = 1;
	public int thumbHeight = 1;
	public SelectState selectState = SelectState.UNSELECT;

	public AlbumItem() {
		this.images = new ArrayList();
	}

	public void loadThumbnail(Context context) {
		if (context != null) {
			thumbnail = ThumbnailCache.getInstance(context).getMergedThumbnail(bucketId, thumbWidth,
					thumbHeight);
		}
	}
}
