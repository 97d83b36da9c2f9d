/*
 * Runnable that loads a big view's image from its stored path. When the file is missing it only
 * shows a toast. Otherwise, unless the view is cut out, it decodes a bitmap at the view's size
 * into the pending drawable, then marks loading done, starts the alpha change and redraws.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

import android.graphics.drawable.BitmapDrawable;

import com.go.gl.graphics.GLDrawable;
import com.elrilia.nextlauncher.widget.gallery.Data.GalleryService;
import com.elrilia.nextlauncher.widget.gallery.R;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.util.FileUtil;

class BitmapLoadTask implements Runnable {
	final GalleryBigView bigView;

	BitmapLoadTask(GalleryBigView galleryBigView) {
		super();
		this.bigView = galleryBigView;
	}

	@Override
	public void run() {
		if (!FileUtil.isFileExist(bigView.mPath)) {
			GalleryService.sendToast(bigView.mContext, bigView.getResources().getString(R.string.no_found_file));
		} else {
			if (!bigView.isCutOut()) {
				BitmapDrawable d = bigView.decodeBitmap(bigView.mPath, bigView.mWidth, bigView.mHeight);
				// The old pending drawable is released before it is replaced, and a failed decode
				// falls back to the shared default image.
				FrameResources.releaseDrawable(bigView.mNewDrawable);
				if (d == null) {
					bigView.mNewDrawable = GLDrawable.getDrawable(FrameResources.getInstance(bigView.mContext).getDefaultImage());
				} else {
					bigView.mNewDrawable = GLDrawable.getDrawable(d);
				}
			}
			bigView.mIsLoadOver = true;
			bigView.startChangeAlpha(false);
			bigView.invalidate();
		}
	}
}
