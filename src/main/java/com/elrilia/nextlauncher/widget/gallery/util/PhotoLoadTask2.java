/*
 * A PhotoLoadTask whose loaded face goes to a floor PhotoFlipDrawable instead of a back-wall
 * PhotoItem; the load and the photo id check are inherited.
 */
package com.elrilia.nextlauncher.widget.gallery.util;

import com.go.gl.graphics.GLDrawable;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoFlipDrawable;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

/**
 * PhotoLoadTask for a floor print.
 */
public class PhotoLoadTask2 extends PhotoLoadTask {

	/**
	 * Uses the package constructor that takes a PhotoItemBase, which a PhotoFlipDrawable therefore
	 * is.
	 */
	public PhotoLoadTask2(PhotoFlipDrawable cell, MediaItem mediaItem, int id) {
		super(cell, mediaItem, id);
	}

	@Override
	void setFaceDrawable(GLDrawable face) {
		((PhotoFlipDrawable) cell).setFaceDrawable(face);
	}
}
