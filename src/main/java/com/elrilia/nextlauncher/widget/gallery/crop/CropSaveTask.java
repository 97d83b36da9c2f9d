/*
 * Compresses a bitmap into the stream the resolver opens for the output Uri, at quality 90. A null
 * Uri writes nothing, and a failure while opening or writing is printed, not thrown.
 */
package com.elrilia.nextlauncher.widget.gallery.crop;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.OutputStream;

/**
 * Writes a cropped bitmap to the caller's EXTRA_OUTPUT Uri in the requested format.
 */
class CropSaveTask implements Runnable {
	/**
	 * Only lossy formats use this; PNG ignores quality.
	 */
	private static final int QUALITY = 90;

	private final ContentResolver resolver;
	private final Bitmap bitmap;
	private final Uri outputUri;
	private final Bitmap.CompressFormat format;

	CropSaveTask(ContentResolver resolver, Bitmap bitmap, Uri outputUri, Bitmap.CompressFormat format) {
		this.resolver = resolver;
		this.bitmap = bitmap;
		this.outputUri = outputUri;
		this.format = format;
	}

	@Override
	public void run() {
		if (outputUri == null) {
			return;
		}
		try {
			OutputStream out = resolver.openOutputStream(outputUri);
			try {
				bitmap.compress(format, QUALITY, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
