package com.elrilia.nextlauncher.widget.gallery.selectfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.gallery.Data.GalleryContentProvider;
import com.elrilia.nextlauncher.widget.gallery.Photos;
import com.elrilia.nextlauncher.widget.gallery.R;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.SelectState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	private Application app;
	private SelectImageFileActivity activity;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Photos.setUp(app);
	}

	private void open() throws Exception {
		// setup() runs the activity up to resumed; the albums load in the background, so the flag
		// and the progress dialog are both awaited.
		activity = Robolectric.buildActivity(SelectImageFileActivity.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.select_image_folder_gridview);
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.loading && !activity.progressDialog.isShowing();
			}
		});
	}

	private String albums() {
		StringBuilder text = new StringBuilder();
		for (Object folder : activity.folders) {
			text.append(((AlbumItem) folder).name).append(':').append(((AlbumItem) folder).selectState).append(' ');
		}
		return text.toString().trim();
	}

	private View cell(final int position) throws Exception {
		// getChildAt counts only laid-out children, so this waits until the grid has built the
		// cell at that position.
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > position;
			}
		});
		return grid.getChildAt(position);
	}

	private static int icon(View cell) {
		ImageView icon = (ImageView) cell.findViewById(R.id.folder_item_image_select_statues);
		// The state icon is identified by the drawable resource it was made from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private void tap(int position) throws Exception {
		// The row id is passed equal to the position.
		grid.performItemClick(cell(position), position, position);
	}

	private String gallery() {
		Cursor cursor = app.getContentResolver().query(GalleryContentProvider.GALLERY_URI, null, null, null, null);
		StringBuilder titles = new StringBuilder();
		while (cursor.moveToNext()) {
			titles.append(cursor.getString(cursor.getColumnIndex("title"))).append(' ');
		}
		cursor.close();
		return titles.toString().trim();
	}

	private void waitUntilClosed() throws Exception {
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void choosePhotosAlbumByAlbumAndSave() throws Exception {
		// The last argument orders photos within an album, the higher one newest: the frame art
		// shows p1 and t1, and inside Trips t1 comes before t2.
		Photos.add(app, "Trips", 1, "t1", Color.RED, 400);
		Photos.add(app, "Trips", 1, "t2", Color.YELLOW, 300);
		Photos.choose(app, Photos.add(app, "Pets", 2, "p1", Color.BLUE, 200));
		Photos.add(app, "Pets", 2, "p2", Color.GREEN, 100);
		open();
		// Pets comes first though Trips' photos are newer, because a half-selected album is placed
		// ahead of an unselected one.
		assertEquals("Pets:HALFSELECT Trips:UNSELECT", albums());
		for (int position = 0; position < 2; position++) {
			final ImageView thumbnail = (ImageView) cell(position).findViewById(R.id.folder_item_image);
			Photos.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return thumbnail.getDrawable() instanceof BitmapDrawable;
				}
			});
			// The album's newest photo on the frame art.
			int color = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(50, 50);
			assertTrue(Photos.near(position == 0 ? Color.BLUE : Color.RED, color));
		}
		assertEquals(R.drawable.select_folder_half_select, icon(cell(0)));
		assertEquals(R.drawable.select_folder_unselect, icon(cell(1)));

		// Opening Trips sets the title and fills the grid with its two photos, newest first.
		tap(1);
		assertEquals("Trips", ((TextView) activity.findViewById(R.id.select_activity_title)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is t2 (yellow, 300), the older photo.
		tap(1);
		assertEquals(R.drawable.select_folder_select, icon(cell(1)));
		assertEquals(R.drawable.select_folder_unselect, icon(cell(0)));
		final ImageView photo = (ImageView) cell(1).findViewById(R.id.folder_item_image);
		Photos.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertTrue(Photos.near(Color.YELLOW, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5)));
		// The top button goes back to the album list, where Trips is now half selected.
		activity.findViewById(R.id.select_folder_top).performClick();
		assertEquals("Pets:HALFSELECT Trips:HALFSELECT", albums());

		// Only p1 and t2 are saved; the rest of both albums stays out of the gallery.
		activity.findViewById(R.id.select_folder_ok).performClick();
		waitUntilClosed();
		assertEquals("p1 t2", gallery());
		// Default -1 means the page must have been written back to 0 on save.
		assertEquals(0, app.getSharedPreferences("gallery_sharepreferences_file", 0)
				.getInt("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", -1));
		// getNextStartedService hands out starts in order, so the three requests must be made in
		// this order, each to this package.
		String[] requests = { "gallery_order_key", "gallery_page_key", "auto_change_string" };
		for (String request : requests) {
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(app.getPackageName(), started.getPackage());
			assertTrue(started.getBooleanExtra("com.elrilia.nextlauncher.widget.gallery_" + request, false));
		}
		assertEquals("com.elrilia.nextlauncher.widget.gallery_updata_gallery_full_view",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void albumStateFollowsItsPhotosAndOrdersTheGrid() throws Exception {
		Photos.add(app, "None", 1, "n1", Color.RED, 600);
		Photos.add(app, "None", 1, "n2", Color.RED, 500);
		int s1 = Photos.add(app, "Some", 2, "s1", Color.RED, 400);
		Photos.add(app, "Some", 2, "s2", Color.RED, 300);
		int a1 = Photos.add(app, "All", 3, "a1", Color.RED, 200);
		Photos.choose(app, s1, a1);
		open();
		assertEquals("All:SELECT Some:HALFSELECT None:UNSELECT", albums());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each row opens an album by position, taps photos inside it, then goes back. None gets
		// both photos, and Some loses s1 (its newest, at 0). All loses a1.
		int[][] taps = { { 2, 0, 1 }, { 1, 0 }, { 0, 0 } };
		for (int[] album : taps) {
			for (int i = 0; i < album.length; i++) {
				tap(album[i]);
			}
			// Back inside an album is handled (true) and returns to the list instead of closing.
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		}
		// None is now selected yet stays last: the grid order is fixed when the albums load.
		assertEquals("All:UNSELECT Some:UNSELECT None:SELECT", albums());
	}

	@Test
	public void loaderHandsTheAlbumsToTheUiThread() throws Exception {
		Photos.add(app, "Trips", 1, "t1", Color.RED, 300);
		open();
		Object shown = activity.folders.get(0);
		// The loader runs on its own thread and is joined, so any change seen later came from the
		// main looper.
		Thread loader = new Thread(new LoadFoldersRunnable(activity));
		loader.start();
		loader.join();
		// The grid's list is left as it is until the UI thread takes the new albums.
		assertEquals(1, activity.folders.size());
		assertSame(shown, activity.folders.get(0));
		// Only after the main looper runs does the new list replace the old one, with new items.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Trips:UNSELECT", albums());
		assertNotSame(shown, activity.folders.get(0));
	}

	@Test
	public void allSelectSelectsEveryAlbumThenClearsThem() throws Exception {
		Photos.add(app, "Trips", 1, "t1", Color.RED, 300);
		Photos.choose(app, Photos.add(app, "Pets", 2, "p1", Color.BLUE, 200));
		Photos.add(app, "Pets", 2, "p2", Color.GREEN, 100);
		open();
		View allSelect = activity.findViewById(R.id.all_select);
		allSelect.performClick();
		assertEquals("Pets:SELECT Trips:SELECT", albums());
		for (Object folder : activity.folders) {
			for (Object image : ((AlbumItem) folder).images) {
				assertEquals(SelectState.SELECT, ((MediaItem) image).selectState);
			}
		}
		allSelect.performClick();
		assertEquals("Pets:UNSELECT Trips:UNSELECT", albums());
		assertEquals(SelectState.UNSELECT, ((MediaItem) ((AlbumItem) activity.folders.get(0)).images.get(0)).selectState);
	}

	@Test
	public void cancelClosesWithoutSaving() throws Exception {
		Photos.add(app, "Trips", 1, "t1", Color.RED, 300);
		open();
		// Everything is selected before cancel, so an empty gallery shows the choice was dropped.
		activity.findViewById(R.id.all_select).performClick();
		activity.findViewById(R.id.select_folder_cancel).performClick();
		waitUntilClosed();
		assertEquals("", gallery());
	}

	@Test
	public void photosWhoseFileIsGoneAreLeftOutAndTheRestOfTheChoiceKept() throws Exception {
		int gone = Photos.add(app, "Trips", 1, "t1", Color.RED, 300);
		Photos.choose(app, gone, Photos.add(app, "Pets", 2, "p1", Color.BLUE, 200));
		// The file goes after the choice was saved. Trips had only t1, so its album vanishes, and
		// p1's choice survives.
		new File(Photos.path(app, gone)).delete();
		open();
		assertEquals("Pets:SELECT", albums());
		activity.findViewById(R.id.select_folder_ok).performClick();
		waitUntilClosed();
		assertEquals("p1", gallery());
	}
}
