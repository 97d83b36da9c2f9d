/*
 * Holds one MediaStore image row for the gallery widget, built from a cursor by fromCursor, and
 * loads its thumbnail through the shared ThumbnailCache. PROJECTION contains every column
 * fromCursor reads. The two load methods differ in source: the MediaStore micro thumbnail for id,
 * or the file at path decoded and center-cropped to thumbWidth x thumbHeight.
 */
package com.elrilia.nextlauncher.widget.gallery.thumbnail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.elrilia.nextlauncher.widget.gallery.util.CursorUtils;
import com.elrilia.nextlauncher.widget.gallery.util.FileUtil;

public class MediaItem {
	public static final String PROJECTION[] = { MediaStore.Images.ImageColumns.DISPLAY_NAME,
			MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE,
			MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_TAKEN};
	
	public String title;
	public int id;
	public String mimeType;
	public int dateModified;
	public int dateTaken;
	public int bucketId;
	public String bucketName;
	public Bitmap thumbnail;
	public String path;
	public volatile boolean isLoaded;
	public volatile boolean isLoading;
	/**
	 * The loads ask for a 1x1 size unless a caller sets these fields first.
	 */
	public int thumbWidth = 1;
	public int thumbHeight = 1;
	public SelectState selectState = SelectState.UNSELECT;
		
	/**
	 * With a context, thumbnail is always replaced, and may become null when the cache has been
	 * released or no thumbnail exists.
	 */
	public void loadMiniThumbnail(Context context) {
		if (context != null) {
			thumbnail = ThumbnailCache.getInstance(context).getMiniThumbnail(id, thumbWidth, thumbHeight);
		}
	}
	
	public void loadFileThumbnail(Context context) {
		if (context != null) {
			thumbnail = ThumbnailCache.getInstance(context).getFileBitmap(path, thumbWidth, thumbHeight);
		}
	}
	
	/**
	 * Returns null when the file at DATA no longer exists, so callers must skip null results; in
	 * that case only path and id have been read from the row.
	 */
	public static MediaItem fromCursor(Cursor cursor) {
        MediaItem mediaItem = new MediaItem();
        String path = mediaItem.path = CursorUtils.getString(cursor, ImageColumns.DATA);
        mediaItem.id = CursorUtils.getInt(cursor, ImageColumns._ID);
        if (FileUtil.isFileExist(path)) {
            mediaItem.dateModified = CursorUtils.getInt(cursor, ImageColumns.DATE_MODIFIED);
            mediaItem.dateTaken = CursorUtils.getInt(cursor, ImageColumns.DATE_TAKEN);
            mediaItem.title = CursorUtils.getString(cursor, ImageColumns.TITLE);
            mediaItem.mimeType = CursorUtils.getString(cursor, ImageColumns.MIME_TYPE);
            mediaItem.bucketName = CursorUtils.getString(cursor, ImageColumns.BUCKET_DISPLAY_NAME);
            mediaItem.bucketId = CursorUtils.getInt(cursor, ImageColumns.BUCKET_ID);
        } else {
            mediaItem = null;
        }

        return mediaItem;
    }
}
