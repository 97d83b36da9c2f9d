/*
 * Tests the gallery data layer: the content provider's two tables addressed by table and row Uris,
 * its change notifications and batch atomicity, and the database helper's create, upgrade and
 * downgrade paths. It also covers ImageRepository's saved photo list and per-orientation crops,
 * and GalleryQueries' listing and grouping. Each test starts after Photos.setUp on the test
 * application's context.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;

import com.elrilia.nextlauncher.widget.gallery.Photos;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Row Uris are built as this base, then the table name, then an optional id.
	 */
	private static final String AUTHORITY = "content://com.elrilia.nextlauncher.widget.gallery.data/";
	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
		Photos.setUp(context);
	}

	/**
	 * A row needs only _id and title, since the tests compare titles.
	 */
	private static ContentValues row(int id, String title) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		return values;
	}

	/**
	 * Titles are joined in _id order, so "abc" means rows titled a, b and c in that id order.
	 */
	private String titles(String where) {
		Cursor cursor = resolver.query(GalleryContentProvider.GALLERY_URI, null, where, null, "_id");
		StringBuilder titles = new StringBuilder();
		while (cursor.moveToNext()) {
			titles.append(cursor.getString(cursor.getColumnIndex("title")));
		}
		cursor.close();
		return titles.toString();
	}

	@Test
	public void providerServesBothTablesByTableAndRowUris() {
		// insert returns the table Uri with the new row's id appended, which removeId strips off.
		Uri inserted = resolver.insert(GalleryContentProvider.GALLERY_URI, row(1, "a"));
		resolver.insert(GalleryContentProvider.GALLERY_URI, row(2, "b"));
		resolver.insert(GalleryContentProvider.GALLERY_URI, row(3, "c"));
		assertEquals(GalleryContentProvider.GALLERY_URI, ContentUris.removeId(inserted));
		assertEquals("abc", titles(null));

		// A row Uri becomes the selection "_id = ?" with argument "2". With the caller's selection
		// added it reads "_id = ? and (title = ?)" with arguments "2" and "x", which matches
		// nothing, so the first update changes 0 rows and the second 1.
		Uri rowTwo = Uri.parse(AUTHORITY + "gellerytable/2");
		Cursor cursor = resolver.query(rowTwo, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		// The row's id and the caller's selection both apply.
		ContentValues renamed = new ContentValues();
		renamed.put("title", "B");
		assertEquals(0, resolver.update(rowTwo, renamed, "title = ?", new String[] { "x" }));
		assertEquals(1, resolver.update(rowTwo, renamed, "title = ?", new String[] { "b" }));
		assertEquals(1, resolver.delete(Uri.parse(AUTHORITY + "gellerytable/3"), null, null));
		assertEquals("aB", titles(null));

		// A table Uri gets the dir type and a row Uri the item type, each with the table name as
		// subtype.
		assertEquals("vnd.android.cursor.dir/gellerytable", resolver.getType(GalleryContentProvider.GALLERY_URI));
		assertEquals("vnd.android.cursor.item/gallery_crop_table",
				resolver.getType(Uri.parse(AUTHORITY + "gallery_crop_table/4")));

		ContentValues crop = new ContentValues();
		crop.put("_id", 9);
		crop.put("matrix", "1/2/3/4");
		// The crop table takes rows the same way; its matrix is a slash-separated string.
		resolver.insert(GalleryContentProvider.CROP_URI, crop);
		assertEquals(1, resolver.delete(GalleryContentProvider.CROP_URI, "_id = 9", null));
	}

	@Test
	public void observersHearInsertsAndTheUpdatesAndDeletesThatChangeRows() {
		// A one-element array, so the anonymous observer can count.
		final int[] changes = { 0 };
		resolver.registerContentObserver(GalleryContentProvider.GALLERY_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		resolver.insert(GalleryContentProvider.GALLERY_URI, row(1, "a"));
		resolver.update(GalleryContentProvider.GALLERY_URI, row(1, "b"), null, null);
		// This delete matches no row, and the expected count of 3 (insert, update, delete-all)
		// shows it sends no notification.
		resolver.delete(GalleryContentProvider.GALLERY_URI, "_id = 5", null);
		resolver.delete(GalleryContentProvider.GALLERY_URI, null, null);
		assertEquals(3, changes[0]);
	}

	@Test
	public void batchKeepsAllOrNone() throws Exception {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		batch.add(ContentProviderOperation.newInsert(GalleryContentProvider.GALLERY_URI).withValues(row(1, "a")).build());
		batch.add(ContentProviderOperation.newInsert(GalleryContentProvider.GALLERY_URI).withValues(row(2, "b")).build());
		// applyBatch returns one result per operation.
		assertEquals(2, resolver.applyBatch("com.elrilia.nextlauncher.widget.gallery.data", batch).length);
		assertEquals("ab", titles(null));

		batch.clear();
		// The delete removes both rows, then the update finds no row where it expects 1, so the
		// batch throws. The titles check afterwards shows the delete was undone too.
		batch.add(ContentProviderOperation.newDelete(GalleryContentProvider.GALLERY_URI).build());
		batch.add(ContentProviderOperation.newUpdate(GalleryContentProvider.GALLERY_URI).withValue("title", "x")
				.withExpectedCount(1).build());
		try {
			resolver.applyBatch("com.elrilia.nextlauncher.widget.gallery.data", batch);
			throw new AssertionError("the failing operation should throw");
		} catch (Exception expected) {
		}
		assertEquals("ab", titles(null));
	}

	/**
	 * sqlite_master lists the schema; this is true when a table of that name exists.
	 */
	private static boolean hasTable(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
				new String[] { table });
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	@Test
	public void helperCreatesUpgradesAndDowngrades() {
		SQLiteDatabase created = new ImageDbHelper(context).getWritableDatabase();
		assertTrue(hasTable(created, "gellerytable") && hasTable(created, "gallery_crop_table"));
		created.close();
		context.deleteDatabase("image.db");

		File file = context.getDatabasePath("image.db");
		file.getParentFile().mkdirs();
		// Builds a version-1 database by hand with only the gallery table and one row. Opening it
		// through the helper must add the crop table and keep the row.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL(GalleryTableSchema.CREATE_GALLERY_TABLE);
		old.insert("gellerytable", null, row(1, "kept"));
		old.setVersion(1);
		old.close();
		SQLiteDatabase upgraded = new ImageDbHelper(context).getWritableDatabase();
		assertTrue(hasTable(upgraded, "gallery_crop_table"));
		Cursor cursor = upgraded.query("gellerytable", null, null, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("kept", cursor.getString(cursor.getColumnIndex("title")));
		cursor.close();
		// Version 3 is newer than the helper expects, so the next open takes the downgrade path,
		// after which the file is gone.
		upgraded.setVersion(3);
		upgraded.close();

		new ImageDbHelper(context).getWritableDatabase().close();
		assertFalse(file.exists());
	}

	@Test
	public void upgradeOutsideTheKnownRangeRunsNoStep() {
		ImageDbHelper helper = new ImageDbHelper(context);
		// An in-memory database; onUpgrade is called directly with chosen versions.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(GalleryTableSchema.CREATE_GALLERY_TABLE);
		// The pairs 0→2, 2→1 and 1→3 must each leave the crop table uncreated; only 1→2 adds it.
		helper.onUpgrade(db, 0, 2);
		helper.onUpgrade(db, 2, 1);
		helper.onUpgrade(db, 1, 3);
		assertFalse(hasTable(db, "gallery_crop_table"));
		helper.onUpgrade(db, 1, 2);
		assertTrue(hasTable(db, "gallery_crop_table"));
	}

	@Test
	public void repositoryKeepsTheSelectionAndCropsPerOrientation() throws Exception {
		// Photos.add returns the new photo's id; the larger last argument makes this photo the
		// newer one.
		int older = Photos.add(context, "Trips", 11, "older", Color.RED, 1000);
		int newer = Photos.add(context, "Pets", 22, "newer", Color.BLUE, 2000);
		ImageRepository repository = ImageRepository.getInstance(context);
		Cursor all = repository.queryAllImages();
		assertTrue(all.moveToFirst());
		MediaItem first = MediaItem.fromCursor(all);
		all.moveToNext();
		MediaItem second = MediaItem.fromCursor(all);
		all.close();
		assertEquals(newer, first.id);
		assertEquals(older, second.id);
		assertEquals("Pets", first.bucketName);

		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		items.add(first);
		items.add(second);
		// The stale row 99 is gone after saveImages, so saving replaces the table's rows. Older's
		// lower _id puts it first in "oldernewer".
		resolver.insert(GalleryContentProvider.GALLERY_URI, row(99, "stale"));
		repository.saveImages(items);
		assertEquals("oldernewer", titles(null));
		repository.deleteImage(newer);
		assertEquals("older", titles(null));

		// Saving again for the same photo and orientation replaces the earlier rectangle, so the
		// two orientations leave exactly two crop rows.
		repository.saveMatrix(older, "1/2/3/4", true);
		repository.saveMatrix(older, "5/6/7/8", false);
		repository.saveMatrix(older, "10/20/30/40", true);
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, repository.loadMatrix(older, true));
		assertArrayEquals(new int[] { 5, 6, 7, 8 }, repository.loadMatrix(older, false));
		assertNull(repository.loadMatrix(newer, true));
		Cursor crops = resolver.query(GalleryContentProvider.CROP_URI, null, null, null, null);
		assertEquals(2, crops.getCount());
		crops.close();
	}

	@Test
	public void queriesListGroupAndFlatten() throws Exception {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		String[] names = { "b", "a", "c" };
		int[] buckets = { 1, 2, 1 };
		// Each photo is read back as the first row straight after it is added. Its time (100, 101,
		// 102) is the newest yet, and queryAllImages lists newest first.
		for (int i = 0; i < 3; i++) {
			int id = Photos.add(context, "F" + buckets[i], buckets[i], names[i], Color.GRAY, 100 + i);
			Cursor cursor = ImageRepository.getInstance(context).queryAllImages();
			cursor.moveToFirst();
			items.add(MediaItem.fromCursor(cursor));
			cursor.close();
			assertEquals(id, items.get(i).id);
		}
		ImageRepository.getInstance(context).saveImages(items);

		StringBuilder order = new StringBuilder();
		// Title order gives "abc" although the photos were added as b, a, c.
		for (Object item : GalleryQueries.loadGalleryList(context, "title ASC")) {
			order.append(((MediaItem) item).title);
		}
		assertEquals("abc", order.toString());

		// Keyed by bucket id: bucket 1 holds b and c, and bucket 2 holds a.
		HashMap byBucket = GalleryQueries.loadImagesByBucket(context);
		assertEquals(2, ((ArrayList) byBucket.get(1)).size());
		assertEquals(1, ((ArrayList) byBucket.get(2)).size());

		HashMap<Integer, AlbumItem> albums = GalleryQueries.loadBuckets(context);
		assertEquals(2, albums.get(1).images.size());
		assertEquals("F2", albums.get(2).name);
		// Newest first, so the album's id is that of its newest photo.
		assertEquals(items.get(2).id, albums.get(1).bucketId);
		// flatten gives the albums themselves, one entry per album.
		ArrayList flat = GalleryQueries.flatten(albums);
		assertEquals(2, flat.size());
		assertTrue(flat.contains(albums.get(1)) && flat.contains(albums.get(2)));
	}
}
