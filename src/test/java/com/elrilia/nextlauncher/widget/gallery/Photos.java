package com.elrilia.nextlauncher.widget.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.elrilia.nextlauncher.widget.gallery.Data.GallerySettings;
import com.elrilia.nextlauncher.widget.gallery.Data.ImageRepository;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.ThumbnailCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Test helpers: photos added to the media store as an app adds them, and the app's singletons reset. */
public final class Photos {

	/** A JPEG of width x height, left half leftColor and right half rightColor; returns its media id. */
	public static int add(Context context, String folder, int bucketId, String name, int leftColor, int rightColor,
			int width, int height, long dateModified) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
		// Puts the file under Pictures/folder/ in shared storage.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder + "/");
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
		// DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so 100 becomes 100000.
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateModified * 1000);
		values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(leftColor);
		// The right half starts at width / 2, so at width 400 columns 200 to 399 take rightColor;
		// at an odd width it is one column wider.
		for (int x = width / 2; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, rightColor);
			}
		}
		OutputStream out = resolver.openOutputStream(uri);
		// Quality 95 keeps the colours within near()'s error.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ContentValues bucket = new ContentValues();
		bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		resolver.update(uri, bucket, null, null);
		// The media id is the last segment of the inserted row's Uri.
		return Integer.parseInt(uri.getLastPathSegment());
	}

	public static int add(Context context, String folder, int bucketId, String name, int color, long dateModified)
			throws Exception {
		return add(context, folder, bucketId, name, color, color, 400, 300, dateModified);
	}

	/** Saves the media store's photos with these ids, newest first, into the gallery table, as the picker's OK does. */
	public static void choose(Context context, int... ids) {
		// Items keep the order queryAllImages returns, not the order of ids; an id given twice is
		// added twice, and an id not in the store is skipped.
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		Cursor cursor = ImageRepository.getInstance(context).queryAllImages();
		while (cursor.moveToNext()) {
			MediaItem item = MediaItem.fromCursor(cursor);
			for (int id : ids) {
				if (item.id == id) {
					items.add(item);
				}
			}
		}
		cursor.close();
		ImageRepository.getInstance(context).saveImages(items);
	}

	public static String path(Context context, int id) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, "_id = ?", new String[] { String.valueOf(id) }, null);
		// The id must exist; with no row, getString fails.
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	}

	/** True when the two colours are within JPEG's error of each other. */
	public static boolean near(int expected, int actual) {
		// Each channel must differ by less than 24; alpha is ignored.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	/** Runs the main looper, as Android would, until the condition holds or ten seconds pass. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds in nanoseconds.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			// Runs work posted to the main thread, such as results of background loads, before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Lets background threads move on between checks.
			Thread.sleep(5);
		}
	}

	/**
	 * Each test has a new Application, which the app's singletons must not outlive. And Robolectric's
	 * native graphics sets up its decoder lazily and can abort or hang when two background threads
	 * do that at once, so a picture is decoded on this thread first.
	 */
	public static void setUp(Context context) throws Exception {
		File picture = new File(context.getCacheDir(), "warm-up.jpg");
		OutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		BitmapFactory.decodeFile(picture.getPath());
		// Releases the old instances before the fields are cleared, so the next getInstance builds
		// them on the new Application.
		ImageRepository.getInstance(context).release();
		ThumbnailCache.releaseInstance();
		for (Class<?> type : new Class<?>[] { GallerySettings.class, FrameResources.class }) {
			// Relies on each class holding its singleton in a static field named instance.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
