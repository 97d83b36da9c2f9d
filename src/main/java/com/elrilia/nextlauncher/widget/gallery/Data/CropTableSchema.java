/*
 * Holds the SQL that creates the crop table: one row per image and screen orientation, with no key
 * or unique constraint.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

public class CropTableSchema
{
  public static String CREATE_CROP_TABLE = "create table " + "gallery_crop_table" + "( " + "_id" + " INTEGER, " + "screen_orientation" + " INTEGER, " + "matrix" + " TEXT, " + "is_vertical_screen" + " INTEGER " + " );";
}
