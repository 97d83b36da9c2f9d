/*
 * Draws one framed photo thumbnail: the frame drawable untransformed, then a shadow and a face
 * image shifted by half of imageSize on both axes. Public flags choose what appears each frame,
 * from shadow only to a flip pose or a fade-in. setFaceDrawable receives a loaded image, asks
 * business to reload while its bitmap is null and retries remain, and otherwise swaps it in and
 * starts a 300 ms linear fade that draw advances, calling business.invalidate each frame until it
 * ends.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import com.go.gl.animation.InterpolatorValueAnimation;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.elrilia.nextlauncher.widget.gallery.FullFloor;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

public class PhotoItem extends PhotoItemBase {
	private GLDrawable baseDrawable;
	public GLDrawable faceDrawable;

	public GLDrawable shadowDrawable;

	private int savedAlpha;

	public boolean selected;
	public boolean animating = false;
	public boolean placeholder;
	
	public float[] bounds;
	public float[] faceBounds;
	public float[] offset;
	public float flipAngle;
	public float tilt;
	public float scaleX;
	public float scaleY;
	public float[] pairedSize;
	public float progress;
	public int width = 0;
	public int height = 0;
	public boolean visible = true;
	public boolean hidden;
	private InterpolatorValueAnimation fadeAnimation;
	public boolean loaded;
	public int retryCount = 0;

	// business relatives
	private PhotoBackGroupBusiness business;
	public float imageSize;

	public float offsetY;

	private int index;
	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public int getIndex() {
		return index;
	}
	
	public MediaItem photoData;
	public void setPhotoData(MediaItem item) {
		photoData = item;
	}
	
	public PhotoItem(Context context, PhotoBackGroupBusiness business) {
		this.context = context;
		this.business = business;
		baseDrawable = GLDrawable.getDrawable(FrameResources.getInstance(
				this.context).getFrameRectPhoto());
		faceDrawable = GLDrawable.getDrawable(FrameResources.getInstance(
				context).getDefaultImage());
		shadowDrawable = GLDrawable.getDrawable(FrameResources.getInstance(
				context).getDefaultImage());
	}

	public void setBounds(float[] bounds) {
		baseDrawable.setBounds3D(bounds, 0, 3, 6, false, false);
		this.bounds = bounds;
		// bounds must not be null here; bounds[0]=0, bounds[6]=200, bounds[1]=0 and bounds[4]=-150
		// give width 200 and height 150.
		width = (int) (this.bounds[6] - this.bounds[0]);
		height = (int) - (this.bounds[4] - this.bounds[1]);
	}

	public void setFaceBounds(float[] faceBounds) {
		faceDrawable.setBounds3D(faceBounds, 0, 3, 6, false, false);
		shadowDrawable.setBounds3D(faceBounds, 0, 3, 6, false, false);
		this.faceBounds = faceBounds;
	}

	public void draw(GLCanvas canvas) {
		savedAlpha = canvas.getAlpha();
		canvas.save();
		baseDrawable.draw(canvas);
		canvas.restore();	
		
		if (visible) {
			canvas.save();
			// Only the first matching flag counts: selected, then placeholder, then animating,
			// then the loaded check.
			if (selected) {
				if (shadowDrawable != null) {
					canvas.save();
					canvas.translate(imageSize / 2, imageSize / 2);
					shadowDrawable.draw(canvas);
					canvas.restore();
				}	
				// The face pivots by flipAngle and tilt about y = offsetY, moves by offset, and
				// scales by scaleX and scaleY about a point 40 percent into width and height; it
				// fades out as progress nears 1.
				canvas.translate(0, offsetY, -FullFloor.depth / 2);
				canvas.rotateAxisAngle(flipAngle, 1.0f, 0.0f, 0.0f);
				canvas.rotate(tilt, 0.0f, 0.0f);
				canvas.translate(0, -offsetY, FullFloor.depth / 2);
				canvas.translate(offset[0], offset[1], offset[2]);
				canvas.translate(imageSize / 2, imageSize / 2);
				canvas.translate(faceBounds[0], faceBounds[1], FullFloor.depth / 2);				
				canvas.scale(scaleX, scaleY, width * 0.8f / 2, height * 0.8f / 2);
				canvas.translate(-faceBounds[0], -faceBounds[1], -FullFloor.depth / 2);
				canvas.setAlpha((int) ((1 - progress) * 255));
				faceDrawable.draw(canvas);
			} else if (placeholder) {
				if (shadowDrawable != null) {
					canvas.save();
					canvas.translate(imageSize / 2, imageSize / 2);
					shadowDrawable.draw(canvas);
					canvas.restore();
				}
			} else if (animating) {
				if (shadowDrawable != null) {
					canvas.save();
					canvas.translate(imageSize / 2, imageSize / 2);
					shadowDrawable.draw(canvas);
					canvas.restore();
				}				
				// While the fade runs the face uses its alpha, 0.5 giving 127; when it ends,
				// animating and loaded are cleared so later frames take the !loaded branch and
				// keep drawing the face at the caller's alpha.
				if (fadeAnimation.animate()) {
					canvas.save();								
					canvas.setAlpha((int) (fadeAnimation.getValue() * 255));
					canvas.translate(imageSize / 2, imageSize / 2);
					faceDrawable.draw(canvas);
					canvas.restore();
				} else {
					animating = false;
					loaded = false;

					canvas.translate(imageSize / 2, imageSize / 2);
					faceDrawable.draw(canvas);	
				}
				// Requests another frame each time so the fade advances without outside redraws.
				business.invalidate();
			} else if (!loaded) {
				canvas.translate(imageSize / 2, imageSize / 2);
				faceDrawable.draw(canvas);
			} else if (shadowDrawable != null) {
				canvas.save();
				canvas.translate(imageSize / 2, imageSize / 2);
				shadowDrawable.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
		} else {
			if (shadowDrawable != null) {
				canvas.save();
				canvas.translate(imageSize / 2, imageSize / 2);
				shadowDrawable.draw(canvas);
				canvas.restore();
			}
		}
		canvas.setAlpha(savedAlpha);
	}
	
	private Context context;

	public void release() {
		if (faceDrawable != null) {
			faceDrawable.clear();
			faceDrawable = null;
		}
		if (baseDrawable != null) {
			baseDrawable.clear();
			baseDrawable = null;
		}
		if (shadowDrawable != null) {
			shadowDrawable.clear();
			shadowDrawable = null;
		}
		if (faceBounds != null) {
			faceBounds = null;
		}
		if (bounds != null) {
			bounds = null;
		}
		if (offset != null) {
			offset = null;
		}
		if (pairedSize != null) {
			pairedSize = null;
		}
	}

	public void setFaceDrawable(GLDrawable faceDrawable) {
		Bitmap image = faceDrawable.getBitmap();
		// retry loading while the bitmap is missing, at most a few times
		if (image == null && retryCount <= 3) {
			// Reloads happen while retryCount is 0 to 3, so four null bitmaps each trigger one and
			// the fifth is installed anyway, resetting the count.
			business.reloadPhoto(this, photoData);
			retryCount++;
		} else {
			FrameResources.releaseDrawable(this.faceDrawable);
			this.faceDrawable = faceDrawable;
			this.faceDrawable.setBounds3D(faceBounds, 0, 3, 6, false, false);
			// A fade already running continues with the new face instead of restarting at 0.
			if(!animating) {
				this.animating = true;
				this.fadeAnimation = new InterpolatorValueAnimation(0.0f);
				this.fadeAnimation.start(0.0f, 1.0f, 300L);
				this.fadeAnimation.setInterpolation(new LinearInterpolator());
			}
			retryCount = 0;
			business.invalidate();
		}
	}
}
