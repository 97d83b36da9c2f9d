package com.elrilia.nextlauncher.widget.gallery.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.gallery.Data.ImageRepository;
import com.elrilia.nextlauncher.widget.gallery.crop.CropActivity;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.ThumbnailCache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The big photo: a view the home screen creates, sizes and hands one photo. BitmapLoadTask loads it
 * at the view's size off the drawing thread, or the part the user cut out of it on the crop screen,
 * and it fades in. The crop screen's broadcast loads it again.
 */
public class GalleryBigView extends GLView {
	private static final String ACTION_RELOAD = "com.elrilia.nextlauncher.widget.gallery_RELOAD_BIG_PHOTO";
	/**
	 * Fade length in milliseconds.
	 */
	private static final long FADE_DURATION = 300;

	final Context mContext;
	String mPath;
	private int mId;
	int mWidth;
	int mHeight;
	/**
	 * Written by loads on mExecutor's thread and read in dispatchDraw.
	 */
	volatile GLDrawable mNewDrawable;
	volatile boolean mIsLoadOver;
	private final InterpolatorValueAnimation mAlphaAnimation = new InterpolatorValueAnimation(0);
	/**
	 * A single thread, so the loads of successive setPhoto calls and reloads run one after
	 * another, in order.
	 */
	private final Executor mExecutor = Executors.newSingleThreadExecutor();

	public GalleryBigView(Context context) {
		super(context);
		mContext = context;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Loads the current photo again, for example after a new crop was saved.
				load();
			}
		}, new IntentFilter(ACTION_RELOAD));
	}

	public void setPhoto(String path, int id) {
		mPath = path;
		mId = id;
		// Until this photo has loaded the view draws nothing, not the last photo.
		mIsLoadOver = false;
		load();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
		load();
	}

	private void load() {
		// Needs both a photo and a size; whichever arrives second starts the load.
		if (mPath != null && mWidth > 0 && mHeight > 0) {
			mExecutor.execute(new BitmapLoadTask(this));
		}
	}

	/**
	 * True when CropActivity stored a rectangle for this photo and the current screen orientation;
	 * mNewDrawable then holds that rectangle at the view's size.
	 */
	boolean isCutOut() {
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Crops are stored per orientation, so a portrait crop does not apply in landscape.
		int[] rect = ImageRepository.getInstance(mContext).loadMatrix(mId, portrait);
		if (rect == null) {
			return false;
		}
		// The rectangle is in the pixels of the picture as CropActivity decoded it to fit the screen
		// and turned it upright.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the bounds, which the sample size needs.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mPath, options);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		options.inSampleSize = CropActivity.computeSampleSize(options, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;
		Bitmap picture = BitmapFactory.decodeFile(mPath, options);
		// If the EXIF cannot be read, the picture stays as decoded.
		try {
			picture = CropActivity.turnUpright(picture, new ExifInterface(mPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Rect cut = new Rect(rect[0], rect[1], rect[2], rect[3]);
		// Clips the stored rectangle to the picture. Example: 0,0,500,500 on a 400x300 picture
		// becomes 0,0,400,300. With no overlap it returns false and nothing is cut.
		if (picture == null || !cut.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
			return false;
		}
		// A fresh Matrix, not ThumbnailCache's shared one, since this runs on this view's own
		// thread.
		Bitmap bitmap = ThumbnailCache.scaleAndCrop(new Matrix(),
				Bitmap.createBitmap(picture, cut.left, cut.top, cut.width(), cut.height()), mWidth, mHeight, true, true);
		// The previous drawable is released before it is replaced.
		FrameResources.releaseDrawable(mNewDrawable);
		mNewDrawable = GLDrawable.getDrawable(new BitmapDrawable(getResources(), bitmap));
		return true;
	}

	/** The photo sampled and centre-cropped to exactly width x height, or null. */
	BitmapDrawable decodeBitmap(String path, int width, int height) {
		Bitmap bitmap = ThumbnailCache.getInstance(mContext).getFileBitmap(path, width, height);
		return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
	}

	void startChangeAlpha(boolean fadeOut) {
		// Fading out goes from 1 to 0, and fading in from 0 to 1.
		mAlphaAnimation.start(fadeOut ? 1 : 0, fadeOut ? 0 : 1, FADE_DURATION);
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		GLDrawable drawable = mNewDrawable;
		// Nothing is drawn until the current photo has loaded.
		if (!mIsLoadOver || drawable == null) {
			return;
		}
		boolean fading = mAlphaAnimation.animate();
		int alpha = canvas.getAlpha();
		// Scales the canvas alpha and restores it afterwards, so later views are unaffected.
		// Example: 255 at a value of 0.5 gives 127.
		canvas.setAlpha((int) (alpha * mAlphaAnimation.getValue()));
		// Three corners with y up: top-left at the origin, bottom-left at -mHeight, top-right at
		// mWidth.
		drawable.setBounds3D(new float[] { 0, 0, 0, 0, -mHeight, 0, mWidth, 0, 0 }, 0, 3, 6, false, false);
		drawable.draw(canvas);
		canvas.setAlpha(alpha);
		// Keeps drawing frames while the fade runs.
		if (fading) {
			invalidate();
		}
	}
}
