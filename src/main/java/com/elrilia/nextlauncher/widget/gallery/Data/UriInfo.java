package com.elrilia.nextlauncher.widget.gallery.Data;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The table and row selection a provider Uri names: content://authority/table is the whole table,
 * and content://authority/table/N adds _id = N to the caller's selection.
 */
class UriInfo {
	final String table;
	final String selection;
	final String[] selectionArgs;

	UriInfo(Uri uri) {
		this(uri, null, null);
	}

	UriInfo(Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		// A Uri with no path segment throws here. The first segment is always the table.
		table = segments.get(0);
		if (segments.size() == 1) {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
		} else {
			// Example: .../gellerytable/2 with "title = ?" and {"b"} gives "_id = ? and (title =
			// ?)" with {"2", "b"}. The id goes first because its ? comes first.
			this.selection = "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")");
			int argCount = selectionArgs == null ? 0 : selectionArgs.length;
			this.selectionArgs = new String[argCount + 1];
			this.selectionArgs[0] = String.valueOf(ContentUris.parseId(uri));
			if (argCount > 0) {
				System.arraycopy(selectionArgs, 0, this.selectionArgs, 1, argCount);
			}
		}
	}
}
