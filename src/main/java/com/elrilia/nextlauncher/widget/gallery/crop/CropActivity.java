/*
 * Lets the user place a crop box over a picture and then do one of two things: render that crop
 * into a fixed-size bitmap written to an output Uri, or store the crop rectangle for a photo id in
 * ImageRepository. onCreate reads the intent extras. If no bitmap was passed in, it decodes a
 * downsampled one from the intent data. It then turns the bitmap upright from EXIF and shows it in
 * CropView, with a highlight sized by setupCropView. The bitmap field is shared by onCreate,
 * cropAndSave and onDestroy, and whichever of them finishes with it recycles it. Either save path
 * broadcasts a reload action and then finishes and kills the process.
 */
package com.elrilia.nextlauncher.widget.gallery.crop;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.elrilia.nextlauncher.widget.gallery.Data.ImageRepository;
import com.elrilia.nextlauncher.widget.gallery.R;
import com.elrilia.nextlauncher.widget.gallery.util.ScreenOrientationHelper;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;

import java.io.InputStream;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropActivity extends MonitoredActivity {

	public static final String	HD_PHOTO_DIR		= Environment
															.getExternalStorageDirectory()
															+ "/NextContactWidget/hdPhoto/";

	private Bitmap				bitmap;

	private int					photoId;
	private boolean				isVerticalScreen;

	private boolean				scaleOutput;
	private int					outputWidth;
	private int					outputHeight;

	private CropView			cropView;

	private DisplayMetrics		displayMetrics;
	private ContentResolver		contentResolver;

	/**
	 * Set on the first save click, so every later click returns at once, even when that first
	 * click found no highlight.
	 */
	boolean						saveStarted;
	private Bitmap.CompressFormat	outputFormat		= Bitmap.CompressFormat.JPEG;
	private Uri					outputUri			= null;

	// These are various options can be specified in the intent.

	private float				aspectX				= 1.0f;
	
	private final Handler		handler				= new Handler();
	boolean						flagTrue			= true;
	CropSaveTask				saveTask			= null;
    private boolean	hasAlpha	= true;
    private int		retries = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		contentResolver = getContentResolver();

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			// When a "data" bitmap is passed, the intent's Uri is not decoded; EXIF is still read
			// from it.
			bitmap = extras.getParcelable("data");
			
			outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (outputUri != null) {
				final String s = extras.getString("outputFormat");
				if (s != null) {
					// valueOf throws for a name that is not a CompressFormat constant; without the
					// extra, JPEG stays.
					outputFormat = Bitmap.CompressFormat.valueOf(s);
				}
			}

			// Missing keys read as 0; an aspectX of 0 makes setupCropView keep outputX by outputY
			// unchanged.
			aspectX = extras.getFloat("aspectX");
			outputWidth = extras.getInt("outputX");
			outputHeight = extras.getInt("outputY");
			photoId = extras.getInt("id");
			isVerticalScreen = extras.getBoolean("isVerticalScreen");

			if (isVerticalScreen) {
				ScreenOrientationHelper.setOrientation(this,
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				ScreenOrientationHelper.setOrientation(this,
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			// With scale set, cropAndSave takes the rectangle-storing branch even when an output
			// size is given.
			scaleOutput = extras.getBoolean("scale", false);

		}
		if (bitmap == null) {
			Uri target = intent.getData();
			try {
				// Any failure here leaves bitmap null, and loadBitmap's return value is ignored;
				// the null check further down cancels the activity.
				loadBitmap(target);
			} catch (OutOfMemoryError e) {
				OutOfMemoryHandler.handle();
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}

		ExifInterface exif;
		Cursor cursor = null;
		try {
			Uri internalID = intent.getData();
			// For gallery pictures, the file path is read from the MediaStore DATA column, because
			// ExifInterface is built from a path; otherwise the Uri's own path is used.
			if (intent.getBooleanExtra("isFromGallery", false)) {
				String[] orientationColumn = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(internalID,
						orientationColumn, null, null, null);
				int index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filePath = cursor.getString(index);
				exif = new ExifInterface(filePath);
			} else {
				exif = new ExifInterface(internalID.getPath());
			}

			// A null bitmap throws inside turnUpright and is caught below. Any exception in this
			// block leaves the bitmap unrotated.
			bitmap = turnUpright(bitmap, exif);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finishAndKill();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cropimage);
		cropView = (CropView) findViewById(R.id.image);
		final View discard = findViewById(R.id.discard);
		discard.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finishAndKill();
			}
		});
		
		final View save = findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				cropAndSave();
			}
		});
		// Must run after the bitmap is upright, because the crop size is chosen from its width and
		// height.
		setupCropView();

		cropView.requestLayout();
		cropView.setBitmap(bitmap);
	}

	/**
	 * Decodes in two passes: a bounds-only decode to get the size, then a real decode at the
	 * sample size from computeSampleSize. A decode that returns null fails at hasAlpha and ends
	 * the loop with false.
	 */
	private boolean loadBitmap(final Uri target) {
		boolean result = true;
		displayMetrics = getApplication().getResources().getDisplayMetrics();
		final int screenWidth = displayMetrics.widthPixels;
		final int screenHeight = displayMetrics.heightPixels;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		int size = 1;
		boolean processCompleted = false;
		// Each OutOfMemoryError doubles size and retries, sampling size times more than
		// computeSampleSize asks for.
		while (!processCompleted) {
			try {
				//计算采样率
				//如果图片尺寸较大，通过这个采样率的计算，得到合适的采样率来匹配.
				final InputStream is = contentResolver.openInputStream(target);
				options.inSampleSize = size;

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, opts);
				is.close();

				options.inSampleSize = computeSampleSize(opts, screenWidth,
						screenHeight) * size;

				bitmap = null;
				final InputStream in = contentResolver.openInputStream(target);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();

				hasAlpha = bitmap.hasAlpha();

				processCompleted = true;
			} catch (OutOfMemoryError e) {
				size *= 2;
			} catch (final Throwable e) {
				result = false;
				processCompleted = true;
			}
		}
		return result;
	}

	/**
	 * Example: a 4000x3000 image on a 1080x1920 screen gives heightRatio round(1.56)=2 and
	 * widthRatio round(3.70)=4. The smaller, 2, is kept, because 12,000,000/4 = 3,000,000 pixels
	 * is under the cap of 4,147,200. If the bounds decode failed, outWidth and outHeight are not
	 * larger than the target, so the result is 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int targetWidth, int targetHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > targetHeight || width > targetWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) targetHeight);
			final int widthRatio = Math.round((float) width
					/ (float) targetWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio
					: widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory of the device.
			// For that reason, we want to limit the total number of pixels to
			// the required number of pixels.
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = targetWidth * targetHeight * 2;

			// Panorama example: 8000x1000 on 1080x1920 starts at min(1,7)=1. Then 8,000,000
			// exceeds the cap of 4,147,200, so the size rises to 2, which gives 2,000,000 pixels.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * The picture turned upright by its EXIF orientation, as the user places the crop box on it; the
	 * stored crop rectangles are in its pixels.
	 */
	public static Bitmap turnUpright(Bitmap bitmap, ExifInterface exif) {
		//取得图片的旋转角度
		float rotation = 0;
		// Missing tags read as -1. Orientation values other than the three rotations, including
		// flips, give 0 degrees, but a new bitmap is still created.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				-1)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90.0f;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180.0f;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270.0f;
			break;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		// For 90 and 270 degrees, the returned bitmap has width and height swapped, and it is a
		// new object; the input bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	final void cropAndSave() {
		if (saveStarted) {
			return;
		}
		saveStarted = true;
		// Only the first highlight is used. If it is null, saveStarted stays true, so the activity
		// stays open and ignores further saves.
		final CropHighlight highlight = cropView.getHighlight(0);
		if (highlight == null) {
			return;
		}

		final Bitmap.Config outputConfig = hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_8888;
		Bitmap b = null;
		if (outputWidth != 0 && outputHeight != 0 && !scaleOutput) {
			try {
				b = Bitmap.createBitmap(outputWidth, outputHeight, outputConfig);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				OutOfMemoryHandler.handle();
				cropView.clear();
				bitmap.recycle();
				bitmap = null;
				setResult(RESULT_CANCELED);
				finishAndKill();
				return;
			}
			final Canvas canvas = new Canvas(b);
			final Rect dstRect = highlight.getCropRect();
			final RectF rf = new RectF(dstRect);
			// Map rect from view co-ordinates to original bitmap
			// co-ordinates.
			final Matrix m = new Matrix();
			// The inverted image matrix maps the view-space crop box into bitmap pixels. For
			// example, with a scale of 0.5 and an x offset of 100, a view left edge of 300 becomes
			// (300-100)/0.5 = 400.
			cropView.getImageMatrix().invert(m);
			m.mapRect(rf);
			dstRect.set((int) rf.left, (int) rf.top, (int) rf.right,
					(int) rf.bottom);
			final Rect srcRect = new Rect(0, 0, outputWidth, outputHeight);

			// Draw highlighted cropped tile to canvas.
			int dw = (dstRect.width() - srcRect.width()) / 2;
			int dh = (dstRect.height() - srcRect.height()) / 2;
			dstRect.inset(Math.max(0, dw), Math.max(0, dh));
			srcRect.inset(Math.max(0, -dw), Math.max(0, -dh));
			canvas.drawBitmap(bitmap, dstRect, srcRect, null);
			// Runs synchronously on the calling thread, before the bitmaps are released.
			saveTask = new CropSaveTask(contentResolver, b, outputUri, outputFormat);
			saveTask.run();
			cropView.clear();
			bitmap.recycle();
			bitmap = null;
		} else {
			// Find the region relative to the original Bitmap and store it.
			final Rect dstRect = highlight.getCropRect();
			final RectF rf = new RectF(dstRect);
			// Map rect from view co-ordinates to original bitmap
			// co-ordinates.
			final Matrix m = new Matrix();
			cropView.getImageMatrix().invert(m);
			m.mapRect(rf);
			dstRect.set((int) rf.left, (int) rf.top, (int) rf.right,
					(int) rf.bottom);
			// Coordinates are truncated and stored as "left/top/right/bottom" text, keyed by photo
			// id and screen orientation.
			final int[] rect = new int[] {
					(int) rf.left, (int) rf.top, (int) rf.right,
					(int) rf.bottom };
			ImageRepository.getInstance(getApplicationContext())
					.saveMatrix(photoId, FrameResources.formatRect(rect), isVerticalScreen);
			cropView.clear();
			bitmap.recycle();
			bitmap = null;
		}

		// b is still null on the rectangle-storing branch.
		cropView.setBitmap(b);
		Intent intent = new Intent();
		intent.setAction("com.elrilia.nextlauncher.widget.gallery_RELOAD_BIG_PHOTO");
		getApplicationContext().sendBroadcast(intent);
		finishAndKill();
	}

	/**
	 * Kills this app's own process right after finish(), so anything still pending in the process
	 * ends with it.
	 */
	public void finishAndKill() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cropView can be null if onCreate returned early, and bitmap may already be recycled by
		// cropAndSave, hence both checks.
		if (cropView != null) {
			cropView.clear();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Fits the output size to the aspect ratio. Example: with output 300x200 and aspectX 1.5, a
	 * 1000x800 bitmap gives 800*1.5=1200>1000, so cropHeight becomes 300/1.5=200. A 2000x800
	 * bitmap instead gives cropWidth = 200*1.5 = 300.
	 */
	private void setupCropView() {
		final CropHighlight hl = new CropHighlight(cropView);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		int cropWidth = outputWidth;
		int cropHeight = outputHeight;

		if (aspectX != 0)
			if (height * aspectX > width) {
				cropHeight = (int) (cropWidth / aspectX);
			} else {
				cropWidth = (int) (cropHeight * aspectX);
			}
		
		final RectF rect = new RectF(0, 0, cropWidth, cropHeight);
		hl.setRect(rect);
		cropView.addHighlight(hl);
	}

}
