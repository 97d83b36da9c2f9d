/*
 * Upgrade step that adds the crop table to a version 1 database; ImageDbHelper runs it when moving
 * to version 2.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.database.sqlite.SQLiteDatabase;

class CropTableUpgradeStep extends UpgradeStep
{
  CropTableUpgradeStep(ImageDbHelper helper)
  {
    super(helper);
  }

  boolean upgrade(SQLiteDatabase db)
  {
    return createCropTable(db);
  }

  private boolean createCropTable(SQLiteDatabase db)
  {
    db.execSQL(CropTableSchema.CREATE_CROP_TABLE);
    // Always reports success; a failing CREATE throws out of execSQL instead of returning false.
    return true;
  }
}
