/*
 * Opens image.db at version 2. On first open it creates both tables; when an older version is
 * found it runs UpgradeStep objects in order, and when the file is newer it deletes it. It also
 * wraps the open database's transaction calls for batch inserts, logging failures instead of
 * throwing. A caller such as ImageRepository.saveImages calls beginBatch, inserts rows, calls
 * markBatchSuccessful, then endBatch.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ImageDbHelper extends SQLiteOpenHelper
{
  private Context context;
  /**
   * Holds the result of the last step run; false stops the loop in onUpgrade.
   */
  private boolean upgradeSucceeded = true;

  public ImageDbHelper(Context context) { super(context, "image.db", null, 2);

    this.context = context; }

  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL(GalleryTableSchema.CREATE_GALLERY_TABLE);
    db.execSQL(CropTableSchema.CREATE_CROP_TABLE);
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A version range that cannot be handled runs no steps.
    boolean invalidUpgrade = (oldVersion < 1) || (oldVersion > newVersion) || (newVersion > 2);
    if (invalidUpgrade) {
      return;
    }

    // Step i upgrades from version i + 1 to version i + 2.
    ArrayList upgradeSteps = new ArrayList();
    upgradeSteps.add(new CropTableUpgradeStep(this));


    // Example: oldVersion 1 and newVersion 2 give i from 0 to 0, so only the crop step runs. A
    // version 3 would need a step at index 1 and a higher cap in the check above.
    int completedStepsCount = newVersion - 1;
    for (int i = oldVersion - 1; i < completedStepsCount; i++) {
      this.upgradeSucceeded = ((UpgradeStep)upgradeSteps.get(i)).upgrade(db);
      if (!this.upgradeSucceeded) {
        break;
      }
    }
    upgradeSteps.clear();
  }

  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Removes the whole database file rather than reversing any steps.
    this.context.deleteDatabase("image.db");
  }

  public void beginBatch()
  {
    try {
      SQLiteDatabase db = getWritableDatabase();
      if (db != null)
        db.beginTransaction();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void markBatchSuccessful()
  {
    try {
      SQLiteDatabase db = getWritableDatabase();
      if (db != null)
        db.setTransactionSuccessful();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void endBatch() {
    try {
      SQLiteDatabase db = getWritableDatabase();
      // Has no null check, unlike the two calls above; any failure, such as no open transaction,
      // is only logged.
      db.endTransaction();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public long insertRow(String table, ContentValues values)
  {
    SQLiteDatabase db = getWritableDatabase();
    long result = 0L;
    try {
      result = db.insert(table, null, values);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returns the new row id, -1 if SQLite rejected the row, or 0 if an exception was caught.
    return result;
  }
}
