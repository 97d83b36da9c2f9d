package com.elrilia.nextlauncher.widget.gallery.util;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by name; a column the cursor lacks reads as null or 0.
 */
public class CursorUtils {

	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// getColumnIndex gives -1 for a column the cursor lacks.
		return index < 0 ? null : cursor.getString(index);
	}

	public static int getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column cannot be told from a stored 0.
		return index < 0 ? 0 : cursor.getInt(index);
	}
}
