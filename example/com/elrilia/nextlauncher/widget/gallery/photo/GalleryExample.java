/*
 * Runs the whole gallery widget under Robolectric as one scripted session and prints what it
 * shows. It seeds eight solid-colour photos in two albums and drives the folder picker through
 * select-all and two cell clicks before pressing OK. It then hosts GalleryFullView in a 480x800
 * GLContentView and draws frames until no cell of either group still shows the default image. Next
 * it plays the floor's full-screen animation and loads the first back-wall photo into a
 * GalleryBigView. Last, it releases the widget and checks whether a change-image broadcast still
 * starts a service.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;

import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLContentView;
import com.elrilia.nextlauncher.widget.gallery.GalleryFullView;
import com.elrilia.nextlauncher.widget.gallery.Photos;
import com.elrilia.nextlauncher.widget.gallery.R;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.selectfile.SelectImageFileActivity;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start: under Robolectric, plays the device (photos in its media store) and the home screen
 * (a root view that hosts the widget and draws its frames), and prints what the widget shows.
 * Run with: mvn -q test -Dtest=GalleryExample
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryExample {
	/**
	 * Parallel to COLORS: NAMES[i] names COLORS[i]. Both the seeded photo titles and describe use
	 * it.
	 */
	private static final String[] NAMES = { "red", "yellow", "green", "blue", "cyan", "magenta", "white", "black" };
	private static final int[] COLORS = { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA,
			Color.WHITE, Color.BLACK };

	@Test
	public void run() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Photos.setUp(app);
		for (int i = 0; i < COLORS.length; i++) {
			// The first four colours go to album "Trips" with bucket 1 and the other four to
			// "Pets" with bucket 2. The last argument falls with i, from red at 1000 to black at
			// 993, so each photo gets its own value.
			Photos.add(app, i < 4 ? "Trips" : "Pets", i < 4 ? 1 : 2, NAMES[i] + "-photo", COLORS[i], 1000 - i);
		}

		final SelectImageFileActivity picker = Robolectric.buildActivity(SelectImageFileActivity.class).setup().get();
		final GridView grid = (GridView) picker.findViewById(R.id.select_image_folder_gridview);
		// Waits until the grid has a child view for every adapter item and at least one item
		// exists.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == grid.getAdapter().getCount() && grid.getCount() > 0;
			}
		});
		printAlbums("Picker lists", grid);
		picker.findViewById(R.id.all_select).performClick();
		// After the first cell is clicked the grid's contents change, so the wait below holds off
		// the second click until the grid has more than one child.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 1;
			}
		});
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		picker.findViewById(R.id.select_folder_top).performClick();
		printAlbums("After selecting all and leaving out one photo", grid);
		picker.findViewById(R.id.select_folder_ok).performClick();
		// OK finishes the picker. Waiting for isFinishing makes sure that has happened before the
		// widget is built.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picker.isFinishing();
			}
		});

		GLContentView home = new GLContentView(app, 480, 800);
		GalleryFullView widget = new GalleryFullView(app);
		home.addView(widget);
		// This relies on GalleryFullView adding the floor first and the back wall second.
		final PhotoFloorGroupBusiness floor = (PhotoFloorGroupBusiness) widget.getChildAt(0);
		final PhotoBackGroupBusiness back = (PhotoBackGroupBusiness) widget.getChildAt(1);
		// Cells are compared with this bitmap by reference: a cell still holding it has not yet
		// received its photo.
		final Bitmap defaultImage = ((BitmapDrawable) FrameResources.getInstance(app).getDefaultImage()).getBitmap();
		drawUntilIdle(home, new Callable<Boolean>() {
			public Boolean call() {
				// Seven is the number of cells in each group, the page size GalleryFullView uses.
				for (int i = 0; i < 7; i++) {
					if (back.mPhotoRectGLViews[i].faceDrawable.getBitmap() == defaultImage
							|| floor.mPhotoPaperGLView[i].faceDrawable.getBitmap() == defaultImage) {
						return false;
					}
				}
				return true;
			}
		});
		System.out.println("Widget at 480x800, back wall:");
		for (PhotoItem item : back.mPhotoRectGLViews) {
			// A null photoData means the page had no photo for that slot.
			System.out.println("  " + (item.photoData == null ? "-" : item.photoData.title) + " shows " + describe(item.faceDrawable));
		}
		System.out.println("Widget floor:");
		for (PhotoFlipDrawable paper : floor.mPhotoPaperGLView) {
			System.out.println("  photo id " + paper.getIndex() + " shows " + describe(paper.faceDrawable));
		}

		// The length is measured on the root view's drawing clock, across the frames drawUntilIdle
		// draws.
		long start = home.getDrawingTime();
		widget.startFullScreenAnimation();
		drawUntilIdle(home, new Callable<Boolean>() {
			public Boolean call() {
				// The animation is still running while either flag is set, the same test
				// GalleryFullView.dispatchDraw makes.
				return !floor.mIsFullAnimationStart && !floor.mIsComeonAnimation;
			}
		});
		System.out.println("Floor's full-screen animation ended after " + (home.getDrawingTime() - start) + " ms");

		PhotoItem first = back.mPhotoRectGLViews[0];
		// The big view gets a root of its own, because its load only starts once it has a non-zero
		// size.
		GLContentView bigHome = new GLContentView(app, 240, 320);
		final GalleryBigView big = new GalleryBigView(app);
		bigHome.addView(big);
		// setPhoto clears mIsLoadOver, so the wait below ends only after this photo's load.
		big.setPhoto(first.photoData.path, first.photoData.id);
		drawUntilIdle(bigHome, new Callable<Boolean>() {
			public Boolean call() {
				return big.mIsLoadOver;
			}
		});
		System.out.println("Big photo of " + first.photoData.title + " shows " + describe(big.mNewDrawable));

		// Services started earlier are cleared, so the check below sees only one started after
		// clean.
		shadowOf(app).clearStartedServices();
		widget.clean();
		app.sendBroadcast(new Intent("com.elrilia.nextlauncher.widget.gallery_change_image_broadcast"));
		// Delivers the queued broadcast, so any receiver still registered has run before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Widget released; a change-image broadcast afterwards "
				+ (shadowOf(app).getNextStartedService() == null ? "changes nothing" : "still re-arms auto-play"));
	}

	/**
	 * Reads albums from the adapter rather than the child views, so albums without a view are
	 * printed too.
	 */
	private static void printAlbums(String title, GridView grid) {
		System.out.println(title + ":");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AlbumItem album = (AlbumItem) grid.getAdapter().getItem(i);
			System.out.println("  " + album.name + " (" + album.images.size() + " photos) " + album.selectState);
		}
	}

	/** Draws a frame every 16 ms of the clock until the condition holds and no view asks for another. */
	private static void drawUntilIdle(final GLContentView home, final Callable<Boolean> condition) throws Exception {
		// Each poll advances the main looper 16 ms and draws one frame. The condition is only
		// called once drawFrame returns false, meaning no view asked for another frame.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				return !home.drawFrame() && condition.call();
			}
		});
	}

	/**
	 * A bitmap is named by its centre pixel. For example, a 100x80 bitmap whose pixel at (50, 40)
	 * is near Color.BLUE gives "100x80 blue". If no colour is near, it gives "grey"; if several
	 * are, the last one in COLORS wins.
	 */
	private static String describe(GLDrawable drawable) {
		Bitmap bitmap = drawable.getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		String name = "grey";
		for (int i = 0; i < COLORS.length; i++) {
			if (Photos.near(COLORS[i], pixel)) {
				name = NAMES[i];
			}
		}
		return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + name;
	}
}
