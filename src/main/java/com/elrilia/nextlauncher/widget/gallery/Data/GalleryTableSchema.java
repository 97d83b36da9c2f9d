/*
 * SQL for the app's copy of device images; the columns use MediaStore's image column names. The
 * table has no key, and saveImages empties it before refilling it.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

public class GalleryTableSchema
{
  public static String CREATE_GALLERY_TABLE = "create table " + "gellerytable" + "( " + "_id" + " INTEGER, " + "bucket_id" + " INTEGER, " + "bucket_display_name" + " TEXT, " + "title" + " TEXT, " + "mime_type" + " TEXT, " + "_data" + " TEXT, " + "date_modified" + " INTEGER, " + "datetaken" + " INTEGER " + " );";
}
