/*
 * Robolectric tests of CropActivity and its CropView. cropIntent builds the extras the activity
 * reads, open runs it through setup, drag moves the first crop box with touch events, and
 * boxOnPicture maps that box through the inverted image matrix into the shown bitmap's pixels.
 * Saving stores the box per photo id and orientation, read back with ImageRepository.loadMatrix,
 * and broadcasts a reload; a crop written to EXTRA_OUTPUT stores no box. The last test checks
 * computeSampleSize directly.
 */
package com.elrilia.nextlauncher.widget.gallery.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.elrilia.nextlauncher.widget.gallery.Data.ImageRepository;
import com.elrilia.nextlauncher.widget.gallery.Photos;
import com.elrilia.nextlauncher.widget.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Photos.setUp(app);
	}

	private CropActivity open(Intent intent) {
		// setup runs the lifecycle through resume and makes the activity visible, so the view is
		// laid out before its matrix or box is read.
		return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
	}

	private static Intent cropIntent(Uri data, int id, boolean vertical, float aspectX, int outputX, int outputY,
			boolean scale) {
		return new Intent().setData(data).putExtra("id", id).putExtra("isVerticalScreen", vertical)
				.putExtra("aspectX", aspectX).putExtra("outputX", outputX).putExtra("outputY", outputY)
				.putExtra("scale", scale);
	}

	private static CropView cropView(Activity activity) {
		return (CropView) activity.findViewById(R.id.image);
	}

	/** Drags the first crop box by (dx, dy) on the screen, as a finger would. */
	private static void drag(CropView view, int dx, int dy) {
		Rect box = view.getHighlight(0).getCropRect();
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp; the box is read again afterwards, so only its
		// final place counts.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, box.centerX() + dx, box.centerY() + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX() + dx, box.centerY() + dy, 0));
	}

	/** The box in the shown picture's pixels. */
	private static RectF boxOnPicture(CropView view) {
		// getCropRect is in view coordinates; inverting the image matrix undoes the fit into the
		// view, giving pixels of the shown bitmap.
		RectF box = new RectF(view.getHighlight(0).getCropRect());
		Matrix inverse = new Matrix();
		view.getImageMatrix().invert(inverse);
		inverse.mapRect(box);
		return box;
	}

	private Uri picture(int left, int right, int width, int height) throws Exception {
		// Left half one colour, right half the other, modified at 100; the Uri points at the file
		// on disk, not at the media store entry.
		int id = Photos.add(app, "Trips", 1, "p", left, right, width, height, 100);
		return Uri.fromFile(new File(Photos.path(app, id)));
	}

	private int rows(int id) {
		android.database.Cursor cursor = app.getContentResolver().query(
				com.elrilia.nextlauncher.widget.gallery.Data.GalleryContentProvider.CROP_URI, null, "_id = " + id, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private int[] cropAndSave(Uri data, int id, boolean vertical, int dx, int dy) {
		CropActivity activity = open(cropIntent(data, id, vertical, 0.75f, 150, 200, true));
		CropView view = cropView(activity);
		drag(view, dx, dy);
		RectF box = boxOnPicture(view);
		activity.findViewById(R.id.save).performClick();
		assertTrue(activity.isFinishing());
		// Truncated to int so the box can be compared exactly with the int array loadMatrix
		// returns.
		return new int[] { (int) box.left, (int) box.top, (int) box.right, (int) box.bottom };
	}

	@Test
	public void saveStoresThePartUnderTheBoxPerPhotoAndOrientation() throws Exception {
		Uri data = picture(Color.RED, Color.BLUE, 1600, 1200);
		CropActivity activity = open(cropIntent(data, 7, true, 0.75f, 150, 200, true));
		Bitmap shown = ((BitmapDrawable) cropView(activity).getDrawable()).getBitmap();
		// Sampled down to about the screen, then fitted in the view.
		assertEquals(533, shown.getWidth());
		RectF onView = new RectF(0, 0, shown.getWidth(), shown.getHeight());
		cropView(activity).getImageMatrix().mapRect(onView);
		assertEquals(cropView(activity).getWidth(), onView.width(), 1);
		activity.finish();

		int[] first = cropAndSave(data, 7, true, 100, 30);
		// Aspect 0.75 with output 150 x 200: the box on the picture is 150 by 200 pixels.
		assertEquals(150, first[2] - first[0], 1);
		assertEquals(200, first[3] - first[1], 1);
		assertArrayEquals(first, ImageRepository.getInstance(app).loadMatrix(7, true));
		assertEquals("com.elrilia.nextlauncher.widget.gallery_RELOAD_BIG_PHOTO",
				shadowOf(app).getBroadcastIntents().get(0).getAction());

		// A second upright save for id 7 replaces the first, and the landscape save keeps its own
		// row: two rows in all.
		int[] again = cropAndSave(data, 7, true, 40, 0);
		int[] landscape = cropAndSave(data, 7, false, 0, 10);
		assertArrayEquals(again, ImageRepository.getInstance(app).loadMatrix(7, true));
		assertArrayEquals(landscape, ImageRepository.getInstance(app).loadMatrix(7, false));
		assertEquals(2, rows(7));
	}

	@Test
	public void boxFitsTheAspectWithinTheOutputSize() throws Exception {
		RectF tall = boxOnPicture(cropView(open(cropIntent(picture(Color.RED, Color.RED, 300, 600), 1, true, 0.75f, 300, 200, true))));
		RectF wide = boxOnPicture(cropView(open(cropIntent(picture(Color.RED, Color.RED, 400, 300), 2, true, 0.75f, 300, 200, true))));
		RectF free = boxOnPicture(cropView(open(cropIntent(picture(Color.RED, Color.RED, 400, 300), 3, true, 0, 300, 200, true))));
		// Box width x height in picture pixels: the tall 300 x 600 picture gets 300 x 400 and the
		// wide 400 x 300 one gets 150 x 200, both at width/height 0.75, while aspect 0 gives the
		// output size 300 x 200.
		assertEquals(300, tall.width(), 1);
		assertEquals(400, tall.height(), 1);
		assertEquals(150, wide.width(), 1);
		assertEquals(200, wide.height(), 1);
		assertEquals(300, free.width(), 1);
		assertEquals(200, free.height(), 1);
	}

	@Test
	public void mediaStorePictureTurnedUprightByItsExif() throws Exception {
		int id = Photos.add(app, "Trips", 1, "p", Color.RED, Color.BLUE, 400, 300, 100);
		ExifInterface exif = new ExifInterface(Photos.path(app, id));
		// Orientation 90 in the file's EXIF, opened through the media store Uri with
		// isFromGallery, turns the 400 x 300 picture into 300 x 400.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Intent intent = cropIntent(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)),
				id, true, 0, 100, 100, true).putExtra("isFromGallery", true);
		Bitmap shown = ((BitmapDrawable) cropView(open(intent)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
		assertEquals(400, shown.getHeight());
		// Turned clockwise: the left half of the picture is now on top.
		assertTrue(Photos.near(Color.RED, shown.getPixel(150, 50)));
		assertTrue(Photos.near(Color.BLUE, shown.getPixel(150, 350)));
	}

	@Test
	public void fixedSizeCropIsDrawnAndWrittenToTheOutput() throws Exception {
		File out = new File(app.getCacheDir(), "out.png");
		// scale false, with a fixed 100 x 80 PNG written to EXTRA_OUTPUT.
		Intent intent = cropIntent(picture(Color.RED, Color.BLUE, 400, 300), 1, true, 0, 100, 80, false)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)).putExtra("outputFormat", "PNG");
		CropActivity activity = open(intent);
		// A 1000-pixel drag to the right leaves the box over the blue right half, so the written
		// centre is blue.
		drag(cropView(activity), 1000, 0);
		activity.findViewById(R.id.save).performClick();
		assertTrue(activity.isFinishing());
		Bitmap written = BitmapFactory.decodeFile(out.getPath());
		assertEquals(100, written.getWidth());
		assertEquals(80, written.getHeight());
		assertTrue(Photos.near(Color.BLUE, written.getPixel(50, 40)));
		assertNull(ImageRepository.getInstance(app).loadMatrix(1, true));
	}

	@Test
	public void missingPictureCancelsAndDiscardCloses() throws Exception {
		// The file does not exist: the activity finishes at once with RESULT_CANCELED.
		CropActivity missing = open(cropIntent(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")), 1, true, 0, 1, 1, true));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
		assertTrue(missing.isFinishing());

		CropActivity activity = open(cropIntent(picture(Color.RED, Color.RED, 400, 300), 1, true, 0, 100, 100, true));
		activity.findViewById(R.id.discard).performClick();
		assertTrue(activity.isFinishing());
		assertNull(ImageRepository.getInstance(app).loadMatrix(1, true));
		assertEquals(0, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void sampleSizeKeepsBothSidesAtLeastTheTargetAndCapsThePixels() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 300;
		options.outHeight = 200;
		// 300 x 200 is already under the 320 x 470 target, so there is no sampling: 1.
		assertEquals(1, CropActivity.computeSampleSize(options, 320, 470));
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000 x 3000 divided by 4 is 1000 x 750, exactly the target, so 4 still keeps both sides
		// at least the target.
		assertEquals(4, CropActivity.computeSampleSize(options, 1000, 750));
		options.outWidth = 8000;
		options.outHeight = 1000;
		// At 1, 8000 x 1000 already has its height at the 1000 target, yet the result is 2 (4000 x
		// 500): the pixel cap wins over the side rule.
		assertEquals(2, CropActivity.computeSampleSize(options, 1000, 1000));
	}
}
