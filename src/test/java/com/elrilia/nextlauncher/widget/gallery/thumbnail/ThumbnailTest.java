/*
 * Tests the gallery thumbnail cache and its frame art under Robolectric, using pictures that
 * Photos adds to the media store before each test. The checks cover four things: file decoding
 * (sample size, scale and centre crop, caching by path); album thumbnails merged with the folder
 * frame layers; releasing the singleton, which recycles those layers; and the frame resource
 * loaders with their "left/top/right/bottom" rect strings. ThumbnailCache.getInstance returns one
 * shared object until releaseInstance or release drops it.
 */
package com.elrilia.nextlauncher.widget.gallery.thumbnail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import com.elrilia.nextlauncher.widget.gallery.Photos;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, so each test starts from the state Photos sets up here.
		Photos.setUp(app);
	}

	@Test
	public void fileBitmapIsSampledAndCentreCroppedToTheSizeAndCached() throws Exception {
		ThumbnailCache cache = ThumbnailCache.getInstance(app);
		String large = Photos.path(app, Photos.add(app, "Trips", 1, "large", Color.RED, Color.BLUE, 1600, 1200, 1));
		Bitmap thumbnail = cache.getFileBitmap(large, 100, 100);
		assertEquals(100, thumbnail.getWidth());
		assertEquals(100, thumbnail.getHeight());
		// The centre of a half red, half blue picture.
		assertTrue(Photos.near(Color.RED, thumbnail.getPixel(40, 50)));
		assertTrue(Photos.near(Color.BLUE, thumbnail.getPixel(60, 50)));
		// The same path and size hand back the very same Bitmap object, not a fresh decode.
		assertSame(thumbnail, cache.getFileBitmap(large, 100, 100));

		String small = Photos.path(app, Photos.add(app, "Trips", 1, "small", Color.GREEN, Color.GREEN, 40, 30, 2));
		// The asserted sizes show the result always matches the requested size, even when the
		// source is smaller than it.
		Bitmap enlarged = cache.getFileBitmap(small, 80, 120);
		assertEquals(80, enlarged.getWidth());
		assertEquals(120, enlarged.getHeight());
		assertTrue(Photos.near(Color.GREEN, enlarged.getPixel(40, 60)));
	}

	@Test
	public void sampleSizeBringsTheShorterSideDown() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 90;
		options.outHeight = 90;
		// The asserted values equal the shorter side divided by the requested side, but never
		// below 1: 90/100 gives 1, 400/100 gives 4 and 300/100 gives 3.
		assertEquals(1, ThumbnailCache.computeSampleSize(options, 100, 100));
		options.outWidth = 1600;
		options.outHeight = 400;
		assertEquals(4, ThumbnailCache.computeSampleSize(options, 100, 100));
		options.outWidth = 300;
		options.outHeight = 1600;
		assertEquals(3, ThumbnailCache.computeSampleSize(options, 100, 100));
	}

	@Test
	public void scaleAndCropBranches() {
		Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		// Scale 0.9 to 1 only crops.
		Bitmap cropped = ThumbnailCache.scaleAndCrop(new Matrix(), source, 95, 48, true, false);
		assertEquals(95, cropped.getWidth());
		assertEquals(48, cropped.getHeight());
		// With the last argument false the source is left alone; with true it is recycled.
		assertTrue(!source.isRecycled());
		// Without fillFrame a smaller source is centred on a blank frame.
		Bitmap framed = ThumbnailCache.scaleAndCrop(new Matrix(), source, 200, 100, false, true);
		assertEquals(200, framed.getWidth());
		assertEquals(Color.RED, framed.getPixel(100, 50));
		assertEquals(0, framed.getPixel(10, 50));
		assertTrue(source.isRecycled());
	}

	@Test
	public void albumAndMiniThumbnailsComeFromTheMediaStore() throws Exception {
		int id = Photos.add(app, "Trips", 1, "t1", Color.BLUE, 1);
		ThumbnailCache cache = ThumbnailCache.getInstance(app);
		Bitmap merged = cache.getMergedThumbnail(id, 1, 1);
		Bitmap[] frame = FrameResources.getInstance(app).getFolderItemBitmaps();
		// The merged bitmap is at least 100 wide, or as wide as the bottom frame layer if that is
		// wider.
		assertEquals(Math.max(frame[0].getWidth(), 100), merged.getWidth());
		assertTrue(Photos.near(Color.BLUE, merged.getPixel(50, merged.getHeight() / 2)));
		assertEquals(frame[1].getPixel(1, 1), merged.getPixel(1, 1));
		// The 100x75 thumbnail is wider than the 96x96 frame: the frame is stretched to the right edge.
		assertEquals(frame[1].getPixel(95, 95), merged.getPixel(merged.getWidth() - 1, merged.getHeight() - 1));
		assertEquals(frame[0].getPixel(14, 48), merged.getPixel(14, merged.getHeight() / 2));
		// Asking again with other sizes still returns the cached object, so the cache hit for the
		// same id does not depend on the requested size.
		assertSame(merged, cache.getMergedThumbnail(id, 50, 50));

		Bitmap mini = cache.getMiniThumbnail(id, 1, 1);
		assertTrue(Photos.near(Color.BLUE, mini.getPixel(mini.getWidth() / 2, mini.getHeight() / 2)));
	}

	@Test
	public void releaseDropsTheCacheAndTheFrameLayers() {
		ThumbnailCache cache = ThumbnailCache.getInstance(app);
		ThumbnailCache.releaseInstance();
		ThumbnailCache second = ThumbnailCache.getInstance(app);
		assertNotSame(cache, second);
		// Copies the array first, so the checks below look at the bitmaps that were held before
		// release.
		Bitmap[] frame = FrameResources.getInstance(app).getFolderItemBitmaps().clone();
		second.release();
		assertTrue(frame[0].isRecycled() && frame[1].isRecycled());
		// release also drops the singleton, so the next getInstance builds a new cache.
		assertNotSame(second, ThumbnailCache.getInstance(app));
	}

	@Test
	public void frameArtLoadsAndRectsRoundTrip() {
		FrameResources resources = FrameResources.getInstance(app);
		assertTrue(resources.getFrameRectPhoto() != null && resources.getFramePaperBg() != null
				&& resources.getDefaultImage() != null && resources.getBackLight() != null
				&& resources.getBigPhotoDrawables()[1] != null);
		assertEquals("10/20/300/400", FrameResources.formatRect(FrameResources.parseRect("10/20/300/400")));
		// Fields missing from the string come back as 0.
		assertArrayEquals(new int[] { 7, 8, 0, 0 }, FrameResources.parseRect("7/8"));
	}
}
