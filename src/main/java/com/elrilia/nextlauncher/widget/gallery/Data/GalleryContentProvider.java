/*
 * Exposes the gallery and crop tables of image.db to other components through content URIs. Each
 * call turns its URI, plus any selection, into a table and where-clause through UriInfo. It then
 * runs them on the database from the one ImageDbHelper made in onCreate and, when rows change,
 * notifies observers of that URI. Query cursors watch the same URI, so readers see later inserts,
 * updates and deletes made through this provider.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class GalleryContentProvider extends ContentProvider {
  /**
   * The path segment is spelled exactly as the table name in GalleryTableSchema.
   */
  public static final Uri GALLERY_URI = Uri.parse("content://com.elrilia.nextlauncher.widget.gallery.data/gellerytable");
  public static final Uri CROP_URI = Uri.parse("content://com.elrilia.nextlauncher.widget.gallery.data/gallery_crop_table");

  private ImageDbHelper dbHelper;

  public boolean onCreate() {
    this.dbHelper = new ImageDbHelper(getContext());
    return true;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    Cursor cursor = null;
    UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(uriInfo.table);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    cursor = queryBuilder.query(db, projection, uriInfo.selection, uriInfo.selectionArgs, null, null, sortOrder);
    // Registering the request URI lets this cursor be told to reload when insert, update or delete
    // notify the same URI.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  public String getType(Uri uri)
  {
    UriInfo uriInfo = new UriInfo(uri, null, null);
    String type = null;
    // When the URI yields no selection it addresses a whole table, hence the dir type; otherwise
    // it addresses one item.
    if (TextUtils.isEmpty(uriInfo.selection))
      type = "vnd.android.cursor.dir/" + uriInfo.table;
    else
      type = "vnd.android.cursor.item/" + uriInfo.table;
    return type;
  }

  public Uri insert(Uri uri, ContentValues values)
  {
    long id = 0L;
    SQLiteDatabase db = null;
    UriInfo uriInfo = new UriInfo(uri);
    db = this.dbHelper.getWritableDatabase();
    try {
      // SQLiteDatabase.insert returns -1 on failure, and a caught exception leaves id at 0; both
      // fail the check below, so the caller gets null and no notification is sent.
      id = db.insert(uriInfo.table, null, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Uri resultUri = null;
    if (id > 0L) {
      // For example, row id 7 inserted through GALLERY_URI yields that URI with /7 appended.
      resultUri = ContentUris.withAppendedId(uri, id);
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return resultUri;
  }

  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    int nRet = db.delete(uriInfo.table, uriInfo.selection, uriInfo.selectionArgs);
    // Observers are woken only when at least one row was removed.
    if (nRet > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return nRet;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    int nRet = db.update(uriInfo.table, values, uriInfo.selection, uriInfo.selectionArgs);
    if (nRet > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return nRet;
  }

  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
  {
    ContentProviderResult[] result = null;
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // super.applyBatch calls this provider's own insert, update and delete, which get the same
      // database from the helper and so join this transaction. An exception skips
      // setTransactionSuccessful, and endTransaction then rolls every operation back.
      result = super.applyBatch(operations);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    return result;
  }
}
