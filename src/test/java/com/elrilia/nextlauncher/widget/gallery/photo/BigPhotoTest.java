package com.elrilia.nextlauncher.widget.gallery.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLContentView;
import com.elrilia.nextlauncher.widget.gallery.Data.ImageRepository;
import com.elrilia.nextlauncher.widget.gallery.Photos;
import com.elrilia.nextlauncher.widget.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BigPhotoTest {
	private Application app;
	private GLContentView root;
	private GalleryBigView view;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Photos.setUp(app);
		// The 240x320 content view sets the size every loaded bitmap is expected to match.
		root = new GLContentView(app, 240, 320);
		view = new GalleryBigView(app);
		root.addView(view);
	}

	@Test
	public void circleViewWithNoDrawablesSetStillDraws() {
		// Passing when draw returns without throwing is the whole check: a circle view built with
		// null drawables must still draw.
		new PhotoCircleGLView(app, null).draw(new GLCanvas());
	}

	/** Hands the view a photo, as the home screen does, and waits for the load off the drawing thread. */
	private Bitmap show(String path, int id) throws Exception {
		// The flag is read only once the load has finished, so mNewDrawable below belongs to this
		// path.
		view.setPhoto(path, id);
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.mIsLoadOver;
			}
		});
		return view.mNewDrawable.getBitmap();
	}

	@Test
	public void loadsThePhotoAtTheViewSizeAndFadesItIn() throws Exception {
		int id = Photos.add(app, "Trips", 1, "t1", Color.GREEN, 1000);
		Bitmap shown = show(Photos.path(app, id), id);
		assertEquals(240, shown.getWidth());
		assertEquals(320, shown.getHeight());
		assertTrue(Photos.near(Color.GREEN, shown.getPixel(120, 160)));
		// The fade starts right after the load is over.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.drawFrame();
			}
		});
		// drawFrame stays true while the fade still needs frames. It is still true after 150 ms
		// and false after 350 ms, so the fade ends between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(root.drawFrame());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(root.drawFrame());
	}

	@Test
	public void showsThePartCutOutOnTheCropScreenAndReloadsOnItsBroadcast() throws Exception {
		// Left half red, right half blue. Read as left/top/right/bottom, the box runs 300 to 533
		// on the 533-wide picture, which lies wholly in the blue half that starts at 266.5.
		int id = Photos.add(app, "Trips", 1, "t1", Color.RED, Color.BLUE, 1600, 1200, 1000);
		// In the picture as the crop screen shows it on this 320x470 screen: 533x400.
		ImageRepository.getInstance(app).saveMatrix(id, "300/0/533/400", true);
		// Only the width is checked here; both corners must come from the box, not from the whole
		// picture.
		Bitmap shown = show(Photos.path(app, id), id);
		assertEquals(240, shown.getWidth());
		assertTrue(Photos.near(Color.BLUE, shown.getPixel(10, 10)) && Photos.near(Color.BLUE, shown.getPixel(230, 310)));

		ImageRepository.getInstance(app).saveMatrix(id, "0/0/200/400", true);
		// Cleared by hand so the wait below can't return on the load that already finished.
		view.mIsLoadOver = false;
		// The reload action makes the view read the saved box again; 0 to 200 is now inside the
		// red half.
		app.sendBroadcast(new Intent("com.elrilia.nextlauncher.widget.gallery_RELOAD_BIG_PHOTO"));
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.mIsLoadOver;
			}
		});
		assertTrue(Photos.near(Color.RED, view.mNewDrawable.getBitmap().getPixel(230, 310)));

		// Tagged rotate-90: the crop screen shows it upright, left half (red) on top, and the box
		// was placed on its lower half.
		int turned = Photos.add(app, "Trips", 1, "t2", Color.RED, Color.BLUE, 300, 200, 1000);
		// The orientation tag is written into the file after it is added, so only the decoder sees
		// the turn. Upright, the picture is 200x300, so rows 150 to 300 are its lower half.
		ExifInterface exif = new ExifInterface(Photos.path(app, turned));
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		ImageRepository.getInstance(app).saveMatrix(turned, "0/150/200/300", true);
		shown = show(Photos.path(app, turned), turned);
		assertTrue(Photos.near(Color.BLUE, shown.getPixel(10, 10)) && Photos.near(Color.BLUE, shown.getPixel(230, 310)));
	}

	@Test
	public void aPhotoWhoseFileIsGoneAsksForTheToastAndDrawsNothing() throws Exception {
		// An earlier photo is shown first, so the flag is true going in. The final check then
		// proves setPhoto clears it and a failed load never sets it.
		int last = Photos.add(app, "Trips", 1, "t0", Color.RED, 900);
		show(Photos.path(app, last), last);
		int id = Photos.add(app, "Trips", 1, "t1", Color.GREEN, 1000);
		String path = Photos.path(app, id);
		new File(path).delete();
		view.setPhoto(path, id);
		// The missing file is reported by starting a service that carries the toast text, not by
		// an exception.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		assertEquals(app.getString(R.string.no_found_file), shadowOf(app).getNextStartedService()
				.getStringExtra("com.elrilia.nextlauncher.widget.gallery_show_toast"));
		assertFalse(view.mIsLoadOver);
	}
}
