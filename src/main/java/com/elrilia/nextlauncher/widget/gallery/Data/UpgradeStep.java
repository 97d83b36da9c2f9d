/*
 * Base class for one database upgrade step; when upgrade returns false, ImageDbHelper runs no
 * later steps.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.database.sqlite.SQLiteDatabase;

abstract class UpgradeStep
{
  final ImageDbHelper helper;

  UpgradeStep(ImageDbHelper helper)
  {
    this.helper = helper;
  }

  abstract boolean upgrade(SQLiteDatabase db);
}
