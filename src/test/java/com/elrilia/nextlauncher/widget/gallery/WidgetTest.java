/*
 * Robolectric tests of GalleryFullView hosted in a GLContentView. The widget's child 0 is the
 * floor and child 1 the back wall, each with seven cells, and cells() reads what every cell shows
 * as one string. Photos get distinct colours, so a face's centre pixel names its photo. Tests draw
 * frames 16 ms apart with drawUntil or drawFor and send the widget's broadcasts for page, order
 * and reload. They check geometry by projecting cell corners through the root's camera.
 */
package com.elrilia.nextlauncher.widget.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.go.gl.view.GLContentView;
import com.elrilia.nextlauncher.widget.gallery.Data.GalleryQueries;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameGeometry;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoBackGroupBusiness;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoFlipDrawable;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoFloorGroupBusiness;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Index i is photo i's colour; choosePhotos can take at most ten photos, and shows() tells
	 * photos apart only while these colours stay farther apart than Photos.near's tolerance.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
			Color.WHITE, Color.BLACK, 0xFF808000, 0xFF008080 };
	private Application app;
	private GLContentView root;
	private GalleryFullView widget;
	private PhotoFloorGroupBusiness floor;
	private PhotoBackGroupBusiness back;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Photos.setUp(app);
	}

	/** Photos chosen in the picker, photo i modified at time 100 - i, so newest first is 0, 1, 2... */
	private void choosePhotos(int count) throws Exception {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			// Modification time 100 - i makes photo 0 the newest, so newest-first order matches
			// the index order.
			ids[i] = Photos.add(app, "Trips", 1, "p" + i, COLORS[i], 100 - i);
		}
		Photos.choose(app, ids);
	}

	private void host(int width, int height) {
		root = new GLContentView(app, width, height);
		widget = new GalleryFullView(app);
		root.addView(widget);
		floor = (PhotoFloorGroupBusiness) widget.getChildAt(0);
		back = (PhotoBackGroupBusiness) widget.getChildAt(1);
	}

	/**
	 * The default image is matched by identity before null and colour, so a cell holding it reads
	 * D; a face that no colour matches reads ?.
	 */
	private static String shows(Bitmap face, Bitmap defaultImage) {
		if (face == defaultImage) {
			return "D";
		}
		if (face == null) {
			return "-";
		}
		for (int i = 0; i < COLORS.length; i++) {
			if (Photos.near(COLORS[i], face.getPixel(face.getWidth() / 2, face.getHeight() / 2))) {
				return String.valueOf(i);
			}
		}
		return "?";
	}

	/** What the back wall's and the floor's cells show: photo numbers, D for the default image. */
	private String cells() {
		Bitmap defaultImage = ((android.graphics.drawable.BitmapDrawable) FrameResources.getInstance(app).getDefaultImage()).getBitmap();
		StringBuilder text = new StringBuilder();
		// Back wall first, then '|', then the floor: "012DDDD|012DDDD" means three photos followed
		// by four default cells on both.
		for (PhotoItem item : back.mPhotoRectGLViews) {
			text.append(shows(item.faceDrawable.getBitmap(), defaultImage));
		}
		text.append('|');
		for (PhotoFlipDrawable paper : floor.mPhotoPaperGLView) {
			text.append(shows(paper.faceDrawable.getBitmap(), defaultImage));
		}
		return text.toString();
	}

	/** Draws frames 16 ms apart, as the home screen does, until the cells show this and the widget is idle. */
	private void drawUntil(final String expected) throws Exception {
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				// A false return from drawFrame is taken as idle, so drawUntil also waits out
				// running animations; Photos.waitFor gives up after ten seconds.
				return !root.drawFrame() && cells().equals(expected);
			}
		});
	}

	private void drawFor(long millis) {
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.drawFrame();
		}
	}

	private void broadcast(String action, String extra, int value) {
		app.sendBroadcast(new Intent("com.elrilia.nextlauncher.widget.gallery_" + action)
				.putExtra("com.elrilia.nextlauncher.widget.gallery_" + extra, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Projects a world point through the root's camera onto the screen, y down. */
	private float[] onScreen(float[] corners, int offset) {
		float[] camera = new float[3];
		root.getCameraWorldPosition(camera);
		// Perspective divide toward the camera: with camera z 10, a point at z -10 gets scale 0.5
		// and lands halfway between the camera's x, y and its own, while a point at z 0 keeps its
		// x and y; y is negated because the world's y points up.
		float scale = camera[2] / (camera[2] - corners[offset + 2]);
		return new float[] { camera[0] + (corners[offset] - camera[0]) * scale,
				-(camera[1] + (corners[offset + 1] - camera[1]) * scale) };
	}

	/** Each cell's frame, projected, lies inside the widget; for the back wall, where its layout puts it. */
	private void assertLaidOutInside(int width, int height) {
		// Each cell has six ratios; the first four are left, top, width and height as fractions of
		// the widget's size.
		float[] ratios = GalleryFullView.mIsOrientation_portrait ? FrameGeometry.thumbnailRatios : FrameGeometry.photoRatios;
		for (int i = 0; i < 7; i++) {
			float[] leftTop = onScreen(back.mPhotoRectGLViews[i].bounds, 0);
			float[] rightBottom = onScreen(new float[] { back.mPhotoRectGLViews[i].bounds[6], back.mPhotoRectGLViews[i].bounds[4],
					back.mPhotoRectGLViews[i].bounds[2] }, 0);
			assertEquals(ratios[i * 6] * width, leftTop[0], 2);
			assertEquals(ratios[i * 6 + 1] * height, leftTop[1], 2);
			assertEquals((ratios[i * 6] + ratios[i * 6 + 2]) * width, rightBottom[0], 2);
			assertEquals((ratios[i * 6 + 1] + ratios[i * 6 + 3]) * height, rightBottom[1], 2);
			float[] paper = floor.mPhotoPaperGLView[i].bounds;
			for (int corner = 0; corner < 9; corner += 3) {
				float[] point = onScreen(paper, corner);
				assertTrue(point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height);
			}
		}
	}

	@Test
	public void showsTheChosenPhotosSevenAtATimeAndFlipsOnAutoPlay() throws Exception {
		choosePhotos(10);
		host(480, 800);
		assertTrue(GalleryFullView.mIsOrientation_portrait);
		// In both layouts cacheHeight holds the width given to host: 480 here, 800 in landscape.
		assertEquals(480, FrameGeometry.cacheHeight);
		assertEquals(800, FrameGeometry.cacheWidth);
		assertLaidOutInside(480, 800);

		// Without drawing, the faces load, but the first cell's animation keeps running until
		// frames are drawn.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cells().equals("0123456|0123456");
			}
		});
		PhotoItem first = back.mPhotoRectGLViews[0];
		assertTrue(first.animating);
		drawUntil("0123456|0123456");
		assertFalse(first.animating);
		// Each face is the photo at its cell's size.
		assertEquals((int) (FrameGeometry.thumbnailRatios[2] * 480), first.faceDrawable.getBitmap().getWidth());
		assertEquals((int) (FrameGeometry.thumbnailRatios[3] * 800), first.faceDrawable.getBitmap().getHeight());
		assertEquals(floor.mPhotoPaperGLView[0].width, floor.mPhotoPaperGLView[0].faceDrawable.getBitmap().getWidth());

		broadcast("change_image_broadcast", "unused", 0);
		// 400 ms in, the first cell is selected but still shows the old page; drawing on reaches
		// photos 7 to 9 and the defaults.
		drawFor(400);
		assertTrue(back.mPhotoRectGLViews[0].selected);
		assertEquals("0123456|0123456", cells());
		drawUntil("789DDDD|789DDDD");
		assertTrue(shadowOf(app).getNextStartedService()
				.getBooleanExtra("com.elrilia.nextlauncher.widget.gallery_auto_change_string", false));
		// With ten photos there are two pages, so the next change wraps to the first.
		broadcast("change_image_broadcast", "unused", 0);
		drawUntil("0123456|0123456");
	}

	@Test
	public void followsThePageOrderAndPickerBroadcasts() throws Exception {
		choosePhotos(10);
		host(480, 800);
		broadcast("gallery_page_action", "gallery_page_key", 1);
		drawUntil("789DDDD|789DDDD");
		// Oldest first, still on the second page.
		broadcast("gallery_order", "gallery_order_key", 1);
		drawUntil("210DDDD|210DDDD");
		// The reload keeps the oldest-first order but returns to the first page: 9 down to 3.
		broadcast("updata_gallery_full_view", "unused", 0);
		drawUntil("9876543|9876543");
	}

	@Test
	public void aCleanedBackWallIsSetUpAgainAndTakesPhotos() throws Exception {
		choosePhotos(2);
		host(480, 800);
		drawUntil("01DDDDD|01DDDDD");
		back.clean();
		back.setDeethScale(0.8f);
		// Ascending order puts photo 1 before photo 0, and the nulls pad the page to the seven
		// cells, which then show the default image.
		java.util.ArrayList page = GalleryQueries.loadGalleryList(app, "date_modified ASC");
		while (page.size() < 7) {
			page.add(null);
		}
		back.changeChilderImage(page);
		back.loadBitmap();
		// Only the back wall takes the new page; the floor keeps its newest-first 01.
		drawUntil("10DDDDD|01DDDDD");
	}

	@Test
	public void landscapeLayoutProjectsEachCellWhereItsRatiosPutIt() throws Exception {
		host(800, 480);
		assertFalse(GalleryFullView.mIsOrientation_portrait);
		assertEquals(800, FrameGeometry.cacheHeight);
		assertLaidOutInside(800, 480);
		// The floor's cards turn on their lower edge in the plane they were laid out in.
		assertEquals(floor.mPhotoPaperGLView[0].bounds[2], -FullFloor.depth / 2, 0.01);
	}

	@Test
	public void fullScreenAnimationFansTurnsAndGathersThePrints() throws Exception {
		choosePhotos(3);
		host(480, 800);
		drawUntil("012DDDD|012DDDD");
		// Timeline: at 400 ms the fan has started with card 0 sliding; by 900 the turn has begun
		// with card 6 turning; by 2400 the gathering runs and the fan is over; by 3300 everything
		// has stopped and drawFrame asks for no frame.
		widget.startFullScreenAnimation();
		drawFor(400);
		assertTrue(floor.mIsFullAnimationStart && !floor.mIsStartTurnAnimation);
		assertTrue(floor.mPhotoPaperGLView[0].sliding);
		drawFor(500);
		assertTrue(floor.mIsStartTurnAnimation);
		assertTrue(floor.mPhotoPaperGLView[6].turning);
		drawFor(1500);
		assertTrue(floor.mIsComeonAnimation && !floor.mIsFullAnimationStart);
		drawFor(900);
		assertFalse(floor.mIsComeonAnimation);
		assertFalse(root.drawFrame());

		// The home screen removes the widget: auto-play's broadcast no longer reaches it.
		shadowOf(app).clearStartedServices();
		widget.clean();
		broadcast("change_image_broadcast", "unused", 0);
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void emptyTableShowsTheDefaultImageAndAnUnreadablePhotoNone() throws Exception {
		host(480, 800);
		drawUntil("DDDDDDD|DDDDDDD");
		choosePhotos(2);
		// Opening the stream truncates media id 2's file to zero bytes; the expected "0-" shows
		// that this is photo 1, which then has no face.
		new java.io.FileOutputStream(Photos.path(app, 2)).close();
		broadcast("updata_gallery_full_view", "unused", 0);
		drawUntil("0-DDDDD|0-DDDDD");
		assertEquals(0, back.mPhotoRectGLViews[1].retryCount);
	}
}
