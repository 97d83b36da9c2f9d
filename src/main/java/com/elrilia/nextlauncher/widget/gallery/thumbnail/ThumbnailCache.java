/*
 * Produces and caches gallery thumbnail bitmaps in a process-wide singleton: image files decoded
 * with subsampling and center-cropped, MediaStore micro thumbnails, and micro thumbnails composed
 * between two placeholder layers. Each getter builds a string key and returns the cached bitmap
 * while its weak reference still holds it. Otherwise it builds a new bitmap and stores a weak
 * reference to it. One Canvas, Paint and Matrix are shared by every build, so scaling and
 * composing run under the canvas lock. release() and releaseInstance() drop the singleton so the
 * next getInstance builds a fresh one, and the old instance's getters then return null.
 */
package com.elrilia.nextlauncher.widget.gallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;

import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailCache {

	/**
	 * Nulled by releaseInstance(); the build methods check it and return null once it is gone.
	 */
	private Context context;
	
	/**
	 * Paint, Matrix and Canvas form one shared drawing set, used only inside synchronized (canvas)
	 * by composeBitmaps and by decodeSampledFile's scaleAndCrop call.
	 */
	private Paint paint;
	
	private Matrix matrix;
	
	private Canvas canvas;

	/**
	 * From FrameResources; composeBitmaps draws element 0 under the thumbnail and element 1 over
	 * it, each stretched to the result size. release() recycles them.
	 */
	private Bitmap placeholders[];

	/**
	 * Synchronized, since loader threads share it; each getter reads the field once, because
	 * release() and releaseInstance() null it while a load may be running.
	 */
	private Map cache;

	private static ThumbnailCache instance;

	public ThumbnailCache(Context context) {
		this.context = context;
    	if (cache == null) {
    		cache = Collections.synchronizedMap(new HashMap());
    	}
    	canvas = new Canvas();
		// Every draw on the shared canvas gets anti-aliasing and bitmap filtering, whatever flags
		// the paint carries.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
	    		Paint.FILTER_BITMAP_FLAG));
		paint = new Paint();
		matrix = new Matrix();
    	placeholders = FrameResources.getInstance(context).getFolderItemBitmaps();
	}

	/**
	 * Synchronized so concurrent first calls create one instance; the first caller's context is
	 * kept and later contexts are ignored until the instance is released.
	 */
	public static synchronized ThumbnailCache getInstance(Context context) {
		if (instance == null) {
			instance = new ThumbnailCache(context);
		}
		return instance;
	}
	
	/**
	 * Returns the image at path decoded to width x height, or null when the cache is released or
	 * decoding fails; a cached entry is reused only while still reachable and not recycled.
	 */
	public Bitmap getFileBitmap(String path, int width, int height) {
		Bitmap bitmap = null;
		Map cache = this.cache;
		// The separators keep 12x34 and 123x4 apart.
		String key = path + "_" + width + "x" + height;
		if (cache != null) {
			WeakReference reference = (WeakReference) cache
					.get(key);
			if (reference != null && reference.get() != null
					&& !((Bitmap) reference.get()).isRecycled()) {
				bitmap = (Bitmap) reference.get();
			} else {
				bitmap = decodeSampledFile(path, width, height);
				if (bitmap != null) {
					cache.put(key, new WeakReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight
	 * so computeSampleSize can pick a subsample factor, and the second decodes at that reduced
	 * size. scaleAndCrop then covers the whole frame (fillFrame true) without recycling the
	 * decoded bitmap.
	 */
	private Bitmap decodeSampledFile(String path, int width, int height){
		Bitmap bitmap = null;
		if (context != null) {
		  try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
            options.inInputShareable = true;
			BitmapFactory.decodeFile(path, options);
            options.inSampleSize = computeSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            //对decode后的bitmap进行进一步裁剪
            // composeBitmaps scales with the same matrix under this lock.
            synchronized (canvas) {
                bitmap = scaleAndCrop(matrix, bmp, width, height, true, false);
            }
		  }catch(Exception e) {
			  e.printStackTrace();
			  bitmap = null;
		  }catch(OutOfMemoryError e) {
			  e.printStackTrace();
			  bitmap = null;
		  }
		}
		return bitmap;
	}

	/**
     * Returns the sample size that brings the image's shorter side down to
     * the requested size, or 1 when the image already fits.
     */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize;
		int h = options.outHeight;
		int w = options.outWidth;
		// Example: a 4000x3000 image for 200x200 takes the landscape branch and gives round(3000 /
		// 200) = 15. Because the shorter side decides, the result rounds to 0 when that side is
		// under half the request, e.g. 400x100 for 300x300 gives round(0.33) = 0.
		if (h > reqHeight || w > reqWidth) {
			if (w > h) {
				sampleSize = Math.round((float) h / reqHeight);
			} else {
				sampleSize = Math.round((float) w / reqWidth);
			}
		} else {
			sampleSize = 1;
		}
		return sampleSize;
	}

	/**
	 * Returns the composed thumbnail for id; the key is the id alone, so width and height play no
	 * part in the lookup.
	 */
	public Bitmap getMergedThumbnail(int id, int width, int height) {
		Bitmap bitmap = null;
		String key = String.valueOf(id);
		Map cache = this.cache;
		if (cache != null) {
			WeakReference reference = (WeakReference) cache.get(key);
			if (reference != null && reference.get() != null) {
				bitmap = (Bitmap) reference.get();
			} else {
				bitmap = buildMergedThumbnail(id, width, height);
				if (bitmap != null) {
					cache.put(key, new WeakReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	/**
	 * Fetches the MediaStore micro thumbnail for id and composes it, scaled to 0.6 of the result
	 * size, between the two placeholders.
	 */
	private Bitmap buildMergedThumbnail(int id, int width, int height) {
		Bitmap result = null;
		Context context = this.context;
		if (context != null) {
			try {
				BitmapDrawable drawable = new BitmapDrawable(
						context.getResources(), MediaStore.Images.Thumbnails
								.getThumbnail(context.getContentResolver(),
										id, MediaStore.Images.Thumbnails.MICRO_KIND, null));
				result = composeBitmaps(placeholders[0], placeholders[1], drawable, 0.6f);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The key includes the size, so one id at two sizes is stored twice, though queryThumbnail
	 * returns the micro thumbnail as MediaStore gives it.
	 */
	public Bitmap getMiniThumbnail(int id, int width, int height) {
		Bitmap bitmap = null;
		String key = String.valueOf(id) + "_" + width + "x" + height;
		Map cache = this.cache;
		if (cache != null) {
			WeakReference reference = (WeakReference) cache.get(key);
			if (reference != null && reference.get() != null) {
				bitmap = (Bitmap) reference.get();
			} else {
				bitmap = queryThumbnail(id, width, height);
				if (bitmap != null) {
					cache.put(key, new WeakReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	private Bitmap queryThumbnail(int id, int width, int height) {
		Bitmap result = null;
		Context context = this.context;
		if (context != null) {
			try {
				result = MediaStore.Images.Thumbnails
						.getThumbnail(context.getContentResolver(),
								id, MediaStore.Images.Thumbnails.MICRO_KIND, null);					
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Empties and drops the cache, clears the singleton so the next getInstance builds a new one,
	 * and recycles the placeholder bitmaps.
	 */
	public void release() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		
		if (instance != null) {
			instance = null;
		}
		
		if (placeholders != null) {
			for (int i = 0; i < placeholders.length; i++) {
				placeholders[i].recycle();
				placeholders[i] = null;
			}
			placeholders = null;
		}
		
	}
	
	/**
	 * Unlike release(), leaves the map contents and placeholders alone; it only cuts the instance
	 * off from its context and cache, so loads still holding it get null.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.context = null;
			instance.cache = null;
			instance = null;
		}
	}

	/**
	 * The result is as large as the widest and tallest of the three layers; bg and holder are
	 * stretched to fill it, and fg is scaled to scale times that size and centred, drawn in the
	 * order bg, fg, holder. Example: bg and holder 120x120 with a 96x96 fg at 0.6 give 120x120, fg
	 * scaled by 72 / 96 = 0.75 and shifted by (120 - 72) / 2 = 24 on each axis. fg must not be
	 * null, since its bitmap is read before any check.
	 */
	private Bitmap composeBitmaps(Bitmap bg, Bitmap holder, BitmapDrawable fg, float scale) {

		int maxWidth = Math.max(bg != null ? bg.getWidth() : 0, holder != null ? holder
				.getWidth() : 0);
		int maxHeight = Math.max(bg != null ? bg.getHeight() : 0, holder != null ? holder
				.getHeight() : 0);
		int fw = 1;
		int fh = 1;
		Bitmap fgb = fg.getBitmap();
		// Without an fg bitmap, fw and fh stay 1 so the scale divisions stay finite, and no fg
		// layer is drawn.
		if (fgb != null) {
			fw = fgb.getWidth();
			fh = fgb.getHeight();
			maxWidth = Math.max(maxWidth, fw);
			maxHeight = Math.max(maxHeight, fh);
		}
		
		float fw2 = scale * maxWidth;
		float fh2 = scale * maxHeight;
		float fsx = fw2/fw;
		float fsy = fh2/fh;
		float bgs = 1;
		float bgsy = 1;
		float hsy = 1;
		float hsx = 1;
		if (bg != null) {
			bgs = (float) maxWidth / bg.getWidth();
		}
		if (bg != null) {
			bgsy = (float) maxHeight / bg.getHeight();
		}

		if (holder != null) {
			hsx = (float) maxWidth / holder.getWidth();
		}

		if (holder != null) {
			hsy = (float) maxHeight / holder.getHeight();
		}

		Bitmap finalBitmap = Bitmap.createBitmap(maxWidth,// 该函数用于创建一个空的Bitmap对象，第一个参数：位图的宽度
				maxHeight, // 第二个参数：位图的高度
				Bitmap.Config.ARGB_8888); // 第三个参数：config 属性

		synchronized (canvas) {
			canvas.setBitmap(finalBitmap);
			if (bg != null) {
				// A layer off in either axis is stretched to the largest layer size.
				if (bgs != 1 || bgsy != 1) {
					int count = canvas.save();
					paint.setAntiAlias(true);
					matrix.setScale(bgs, bgsy);
					canvas.drawBitmap(bg, matrix, paint);
					canvas.restoreToCount(count);
				} else {
					canvas.drawBitmap(bg, 0, 0, paint);
				}
			}

			if (fg != null && fg.getBitmap() != null) {
				int count = canvas.save();
				paint.setAntiAlias(true);
				matrix.setScale(fsx, fsy);
				// setScale replaces the whole matrix, then the translation centres the scaled
				// layer.
				matrix.postTranslate((maxWidth - fw2)/2, (maxHeight - fh2)/2);
				canvas.drawBitmap(fg.getBitmap(), matrix, paint);
				canvas.restoreToCount(count);
			}

			if (holder != null) {
				if (hsx != 1 || hsy != 1) {
					int count = canvas.save();
					paint.setAntiAlias(true);
					matrix.setScale(hsx, hsy);
					canvas.drawBitmap(holder, matrix, paint);
					canvas.restoreToCount(count);
				} else {
					canvas.drawBitmap(holder, 0, 0, paint);
				}
			}
		}

		return finalBitmap;

	}

	/**
	 * Returns a width x height bitmap from the centre of source. With fillFrame, or when source is
	 * at least as large on both axes, it scales so the image covers the frame and crops the
	 * overflow; otherwise it draws source unscaled and centred on a new bitmap. The passed matrix
	 * is overwritten, so a shared one needs a lock.
	 */
	public static Bitmap scaleAndCrop(Matrix matrix, Bitmap source, int width,
			int height, boolean fillFrame, boolean recycleSourceBitmap) {

		Bitmap bitmap;
		int tempWidth = source.getWidth() - width;
		int tempHeight = source.getHeight() - height;
		if (fillFrame || tempWidth >= 0 && tempHeight >= 0) {
			float tempScaleFactor;
			float sourceWidth = source.getWidth();
			float sourceHeight = source.getHeight();
			Matrix matrix2;
			float scaleFactor;
			// The axis that fits the frame more tightly sets the factor. Example: 400x300 into
			// 200x200 is wider than the frame (1.33 > 1), so the factor is 200 / 300 = 0.667,
			// about 267x200, and the crop starts 67 / 2 = 33 pixels in.
			if (sourceWidth / sourceHeight > (float) width / height) {
				tempScaleFactor = (float) height / sourceHeight;
				// Factors from 0.90 to 1.0 skip resampling, so a slightly larger source just loses
				// its margins to the crop.
				if (tempScaleFactor < 0.90F || tempScaleFactor > 1.0F) {
					scaleFactor = tempScaleFactor;
					matrix2 = matrix;
				} else {
					matrix2 = null;
					scaleFactor = 1.0F;
				}
			} else {
				tempScaleFactor = (float) width / sourceWidth;
				if (tempScaleFactor < 0.90F || tempScaleFactor > 1.0F) {
					scaleFactor = tempScaleFactor;
					matrix2 = matrix;
				} else {
					matrix2 = null;
					scaleFactor = 1.0F;
				}
			}

			if (matrix2 != null) {
				matrix.setScale(scaleFactor, scaleFactor);
				try {
					bitmap = Bitmap.createBitmap(source, 0, 0, source
							.getWidth(), source.getHeight(), matrix2, true);
				} catch (Exception e) {
					return null;
				}
			} else {
				bitmap = source;
			}

			if (recycleSourceBitmap && bitmap != source) {
				source.recycle();
			}

			tempWidth = Math.max(0, bitmap.getWidth() - width);
			tempHeight = Math.max(0, bitmap.getHeight() - height);
			Bitmap cropped = Bitmap.createBitmap(bitmap,
					tempWidth / 2, tempHeight / 2, width, height);
			// The intermediate is recycled only when the crop is a new bitmap and either the
			// caller allowed recycling or scaling created it here, so source survives when
			// recycleSourceBitmap is false.
			if (cropped != bitmap
					&& (recycleSourceBitmap || bitmap != source)) {
				bitmap.recycle();
			}
			bitmap = cropped;
		} else {
			// Reached only without fillFrame when source is smaller than the frame on some axis:
			// locDes takes at most width x height from the middle of source, and the destination
			// rectangle centres it on a transparent frame.
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap); 
			Rect locDes = new Rect(0, 0, 0, 0);
			locDes.left = Math.max(0, tempWidth / 2);
			locDes.top = Math.max(0, tempHeight / 2);
			locDes.right = locDes.left
					+ Math.min(width, source.getWidth());
			locDes.bottom = locDes.top
					+ Math.min(height, source.getHeight());
			int left = (width - locDes.width()) / 2;
			int top = (height - locDes.height()) / 2;
			canvas.drawBitmap(source,
					locDes, new Rect(left, top, width - left, height - top),
					null);
			if (recycleSourceBitmap) {
				source.recycle();
			}
		}
		return bitmap;
	}

	
}
