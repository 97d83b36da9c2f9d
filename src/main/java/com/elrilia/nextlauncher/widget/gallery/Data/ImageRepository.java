/*
 * Single access point for the gallery's image data. It reads device pictures from MediaStore,
 * keeps a copy of them in the gallery table, and stores crop rectangles per image and screen
 * orientation in the crop table. Reads, deletes and crop writes go through GalleryContentProvider
 * via a ContentResolver, while saveImages writes the copy directly through its own ImageDbHelper
 * inside a transaction. The instance, context and resolver are static and are cleared together by
 * release, after which getInstance builds a new one.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.util.CursorUtils;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;

import java.util.ArrayList;

public class ImageRepository
{
  private static ImageRepository instance;
  private ImageDbHelper dbHelper;
  private static Context appContext;
  private static ContentResolver resolver;

  /**
   * The constructor is public but sets the shared static context and resolver, so a direct
   * construction also replaces them for the singleton.
   */
  public ImageRepository(Context context)
  {
    appContext = context;
    resolver = appContext.getContentResolver();
    this.dbHelper = new ImageDbHelper(context);
  }

  public static ImageRepository getInstance(Context context)
  {
    if (instance == null) {
      instance = new ImageRepository(context);
    }
    return instance;
  }

  public Cursor queryAllImages() {
    // The "1 = 1" selection matches every row; the most recently modified images come first.
    return MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaItem.PROJECTION, "1 = 1", "date_modified DESC");
  }

  public void saveImages(ArrayList<MediaItem> mediaList)
  {
    // The delete runs through the provider before and outside the batch transaction, so a
    // rolled-back batch leaves the table empty.
    clearImages();
    try {
      this.dbHelper.beginBatch();
      for (MediaItem item : mediaList) {
        ContentValues values = new ContentValues();
        values.put("_id", Integer.valueOf(item.id));
        values.put("bucket_id", Integer.valueOf(item.bucketId));
        values.put("bucket_display_name", item.bucketName);
        values.put("title", item.title);
        values.put("mime_type", item.mimeType);
        values.put("_data", item.path);
        values.put("date_modified", Integer.valueOf(item.dateModified));
        values.put("datetaken", Integer.valueOf(item.dateTaken));
        // These inserts go straight to the database, so the provider sends no change notification
        // for them.
        this.dbHelper.insertRow("gellerytable", values);
      }
      this.dbHelper.markBatchSuccessful();
    } catch (Exception e) {
    } finally {
      this.dbHelper.endBatch();
    }
  }

  public Cursor queryByOrder(String orderString)
  {
    // orderString becomes the ORDER BY clause; null leaves the order to SQLite.
    return resolver.query(GalleryContentProvider.GALLERY_URI, null, "1 = 1", null, orderString);
  }

  public void clearImages() {
    resolver.delete(GalleryContentProvider.GALLERY_URI, "1 = 1", null);
  }

  public void deleteImage(int id) {
    resolver.delete(GalleryContentProvider.GALLERY_URI, "_id = " + id, null);
  }

  public void saveMatrix(int id, String matrixValue, boolean isVertical)
  {
    ContentValues values = new ContentValues();
    values.put("matrix", matrixValue);
    // A vertical screen is stored as 0 and any other as 1, the same mapping loadMatrix uses.
    int orientation = isVertical ? 0 : 1;
    // The crop table has no key, so this lookup is what keeps one row per id and orientation. A
    // null from loadMatrix, from either no row or a failed read, leads to an insert.
    boolean exists = null != loadMatrix(id, isVertical);
    if (exists)
    {
      try
      {
        resolver.update(GalleryContentProvider.CROP_URI, values, "_id = " + id + " and " + "is_vertical_screen" + " = " + orientation, null);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      values.put("_id", Integer.valueOf(id));
      values.put("is_vertical_screen", Integer.valueOf(orientation));
      resolver.insert(GalleryContentProvider.CROP_URI, values);
    }
  }

  public int[] loadMatrix(int id, boolean isVertical)
  {
    Cursor cursor = null;
    int orientation = isVertical ? 0 : 1;
    try {
      cursor = resolver.query(GalleryContentProvider.CROP_URI, null, "_id = " + id + " and " + "is_vertical_screen" + " = " + orientation, null, null);

      if ((cursor != null) && (cursor.moveToFirst())) {
        // Turns the text that saveMatrix stored back into an int array.
        String rectString = CursorUtils.getString(cursor, "matrix");
        return FrameResources.parseRect(rectString);
      }
      return null;
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    // Reached only after a caught exception.
    return null;
  }

  public void release()
  {
    // Clears all shared state so the next getInstance starts over with a new helper and resolver.
    if (appContext != null) {
      appContext = null;
    }
    if (this.dbHelper != null) {
      this.dbHelper = null;
    }
    if (resolver != null) {
      resolver = null;
    }
    if (instance != null)
      instance = null;
  }
}
