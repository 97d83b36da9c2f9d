/*
 * Renders one photo card in 3D from three GL drawables: a paper base, a shadow and a face image.
 * At rest each is tilted back 80 degrees about x around the line at y = bounds[4] and half the
 * floor depth, then turned in-plane by rotation. Callers set the public state fields; setBounds
 * must run before either draw method, and setFaceBounds before setFaceDrawable. draw picks the
 * face pose and alpha from flipping, fading and shown, while drawFlip renders the slide and turn
 * animations.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

import android.content.Context;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.elrilia.nextlauncher.widget.gallery.FullFloor;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;

public class PhotoFlipDrawable extends PhotoItemBase {
	private GLDrawable baseDrawable;
	public GLDrawable faceDrawable;

	public GLDrawable shadowDrawable;

	public boolean flipping;

	public boolean sliding;
	public boolean turning;
	public float scaleX;
	public float scaleY;
	public int savedAlpha;

	public float[] bounds;
	public float[] faceBounds;
	public float[] offset;
	public float flipAngle;
	public float tilt;
	public float angle;

	public float[] pivotA;

	public float progress;
	public float[] pivot;

	public float[] pairedSize;
	public int width = 0;
	public int height = 0;

	public float rotation = 0.0F;
	
	public boolean shown;
	public boolean fading;
	/**
	 * Scaled by 255 into an alpha: 0.5 gives 127 after the int cast.
	 */
	public float alphaFraction;
	
	private int index;
	
	private GLView view;

	public void setIndex(int index) {
		this.index = index;
	}
	
	@Override
	public int getIndex() {
		return index;
	}
	
	public PhotoFlipDrawable(Context context, GLView view) {
		this.view = view;
		baseDrawable = GLDrawable.getDrawable(FrameResources.getInstance(
				context).getFramePaperBg());
		faceDrawable = GLDrawable.getDrawable(FrameResources.getInstance(
				context).getDefaultImage());
		shadowDrawable = GLDrawable.getDrawable(FrameResources.getInstance(
				context).getDefaultImage());
	}

	/**
	 * Sets the 3D bounds of the base drawable and derives width and height
	 * from them.
	 * 
	 * @param bounds
	 */
	public void setBounds(float[] bounds) {
		baseDrawable.setBounds3D(bounds, 0, 3, 6, false, false);
		this.bounds = bounds;
		// bounds holds three xyz points at offsets 0, 3 and 6: bounds[0]=10, bounds[6]=310,
		// bounds[1]=0 and bounds[4]=-200 give width 300 and height 200. On null, width and height
		// keep their previous values.
		if (this.bounds != null) {      
			width = (int) (this.bounds[6] - this.bounds[0]);
			height = (int) - (this.bounds[4] - this.bounds[1]);
		}
	}

	public void setFaceBounds(float[] faceBounds) {
		faceDrawable.setBounds3D(faceBounds, 0, 3, 6, false, false);
		shadowDrawable.setBounds3D(faceBounds, 0, 3, 6, false, false);
		this.faceBounds = faceBounds;
	}

	public void draw(GLCanvas canvas) {
		savedAlpha = canvas.getAlpha();
		
		canvas.setCullFaceEnabled(false);

		canvas.save();
		// Moves the pivot line to the origin, tilts -80 degrees about x and by rotation, then
		// moves back, so the card hinges on that line; save/restore keeps each pass from
		// compounding the previous one.
		canvas.translate(0, bounds[4], - FullFloor.depth / 2);
		canvas.rotateAxisAngle(-80.0f, 1.0f, 0.0f, 0.0f);
		canvas.rotate(rotation, 0.0f, 0.0f);
		canvas.translate(0, -bounds[4], FullFloor.depth / 2);
		baseDrawable.draw(canvas);
		canvas.restore();
		
		
		canvas.save();
		canvas.translate(0, bounds[4], - FullFloor.depth / 2);
		canvas.rotateAxisAngle(-80.0f, 1.0f, 0.0f, 0.0f);
		canvas.rotate(rotation, 0.0f, 0.0f);
		canvas.translate(0, -bounds[4], FullFloor.depth / 2);
		// Shadow offset is 8 percent of the card: 24 by 16 units for a 300 by 200 card.
		canvas.translate(width * 0.08f, height * 0.08f);
		shadowDrawable.draw(canvas);
		canvas.restore();
		
		if (flipping){
			canvas.save();
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(-80.0f, 1.0f, 0.0f, 0.0f);
			canvas.rotate(rotation, 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			canvas.translate(width * 0.08f, height * 0.08f);
			canvas.setAlpha((int) (alphaFraction * 255));
			canvas.restore();
		}
				
		canvas.save();
		// Branch order sets priority: flipping over fading over shown; with none set the face
		// keeps the caller's alpha.
		if (flipping) {
			// Uses flipAngle and tilt instead of the fixed pose, moves by offset and 8 percent of
			// pairedSize, and scales about a point 40 percent into width and height from
			// faceBounds' first corner; offset, pairedSize and faceBounds must be set.
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(flipAngle, 1.0f, 0.0f, 0.0f);
			canvas.rotate(tilt, 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			canvas.translate(offset[0], offset[1], offset[2]);	
			canvas.translate(pairedSize[0] * 0.08f, pairedSize[1] * 0.08f);
			canvas.translate(faceBounds[0], faceBounds[1], -FullFloor.depth);		
			canvas.scale(scaleX, scaleY, width * 0.8f / 2, height * 0.8f / 2);
			canvas.translate(-faceBounds[0], -faceBounds[1], FullFloor.depth);
			canvas.setAlpha((int) ((1.0f - alphaFraction) * 255));
			faceDrawable.draw(canvas);	
		}else if (fading) {
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(-80.0f, 1.0f, 0.0f, 0.0f);
			canvas.rotate(rotation, 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			canvas.translate(width * 0.08f, height * 0.08f);
			canvas.setAlpha((int) ((1.0f - alphaFraction) * 255));
			faceDrawable.draw(canvas);
		} else if (shown) {
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(-80.0f, 1.0f, 0.0f, 0.0f);
			canvas.rotate(rotation, 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			canvas.setAlpha((int) (alphaFraction * 255));
			canvas.translate(width * 0.08f, height * 0.08f);
			faceDrawable.draw(canvas);
		} else {
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(-80.0f, 1.0f, 0.0f, 0.0f);
			canvas.rotate(rotation, 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			canvas.translate(width * 0.08f, height * 0.08f);	
			faceDrawable.draw(canvas);
		}
		canvas.restore();
		// Puts back the alpha read on entry so branch alphas do not reach later drawing.
		canvas.setAlpha(savedAlpha);
	}

	/**
	 * Both draw methods dereference bounds and the drawables, so neither may run after this.
	 */
	public void release() {
		if (baseDrawable != null) {
			baseDrawable.clear();
			baseDrawable = null;
		}
		if (faceDrawable != null) {
			faceDrawable.clear();
			faceDrawable = null;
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
		pivotA = null;
		pivot = null;
		matrixCache = null;
	}

	public void setFaceDrawable(GLDrawable faceDrawable) {
		// Hands the old face back to FrameResources, gives the new one the current faceBounds and
		// invalidates the view to redraw it.
		FrameResources.releaseDrawable(this.faceDrawable);
		this.faceDrawable = faceDrawable;
		this.faceDrawable.setBounds3D(faceBounds, 0, 3, 6, false, false);
		view.invalidate();
	}

	public float[] matrixCache;

	/**
	 * At factor 0 the -80 tilt and rotation are fully applied; at 1 they are gone and the
	 * 30-degree swing is complete.
	 */
	public void drawFlip(GLCanvas canvas, float factor) { // factor here is the interpolated value
		savedAlpha = canvas.getAlpha();
		if (sliding) {
			canvas.setCullFaceEnabled(false);
			canvas.save();
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(-80.0f * (1 - factor), 1.0f, 0.0f, 0.0f);
			canvas.rotate(rotation * (1 - factor), 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			// Moves by pivot, pushes back in z by factor times bounds[2], then swings about y
			// around x = (bounds[0] + width / 2) / 2 with integer division on width: bounds[0]=10
			// and width 301 give (10 + 150) / 2 = 80.
			canvas.translate(pivot[0], pivot[1], -factor * bounds[2]);
			canvas.translate((bounds[0] + width / 2) / 2, 0, -FullFloor.depth / 2);
			canvas.rotateAxisAngle(30 * factor, 0, 1, 0);
			canvas.translate(-(bounds[0] + width / 2) / 2, 0, FullFloor.depth / 2);

			canvas.translate(0, bounds[1], -FullFloor.depth / 2);
			canvas.rotateAxisAngle(angle, 1, 0, 0);
			canvas.translate(0, -bounds[1], FullFloor.depth / 2);

			baseDrawable.draw(canvas);
			canvas.restore();
			
			canvas.save();
			canvas.translate(0, bounds[4], - FullFloor.depth / 2);
			canvas.rotateAxisAngle(-80.0f * (1 - factor), 1.0f, 0.0f, 0.0f);
			canvas.rotate(rotation * (1 - factor), 0.0f, 0.0f);
			canvas.translate(0, -bounds[4], FullFloor.depth / 2);
			canvas.translate(pivot[0], pivot[1], -factor * bounds[2]);
			canvas.translate((bounds[0] + width / 2) / 2, 0, -FullFloor.depth / 2);
			canvas.rotateAxisAngle(30 * factor, 0, 1, 0);
			canvas.translate(-(bounds[0] + width / 2) / 2, 0, FullFloor.depth / 2);

			canvas.translate(0, bounds[1], -FullFloor.depth / 2);
			canvas.rotateAxisAngle(angle, 1, 0, 0);
			canvas.translate(0, -bounds[1], FullFloor.depth / 2);

			canvas.translate(0.1f * width, 0.1f * height);
			faceDrawable.draw(canvas);
			canvas.restore();
		}

		if (turning) {
			// Captured so culling can be restored after the face pass enables it.
			boolean isCullFaceEnabled = canvas.isCullFaceEnabled();
			canvas.save();
			canvas.translate(pivot[0], pivot[1], -factor * bounds[2]);
			canvas.translate((bounds[0] + width / 2) / 2, 0, -FullFloor.depth / 2);
			canvas.rotateAxisAngle(30 * factor, 0, 1, 0);
			canvas.translate(-(bounds[0] + width / 2) / 2, 0, FullFloor.depth / 2);

			canvas.translate(0, bounds[1], -FullFloor.depth / 2);
			// Spins about x by angle minus 360 times progress around y = bounds[1]; progress 0.25
			// turns it -90 degrees from angle.
			canvas.rotateAxisAngle(-360.0f * progress + angle, 1.0f, 0.0f, 0.0f);
			canvas.translate(0, -bounds[1], FullFloor.depth / 2);
			
			canvas.setAlpha((int) ((1 - progress) * 255));
			if (-360.0f * progress >= -360.0f) {
				baseDrawable.draw(canvas);
			}
			canvas.restore();

			canvas.save();
			// Culling keeps the face from being drawn from behind as it turns.
			canvas.setCullFaceEnabled(true);
			canvas.translate(pivot[0], pivot[1], -factor * bounds[2]);
			canvas.translate((bounds[0] + width / 2) / 2, 0, -FullFloor.depth / 2);
			canvas.rotateAxisAngle(30 * factor, 0, 1, 0);
			canvas.translate(-(bounds[0] + width / 2) / 2, 0, FullFloor.depth / 2);

			canvas.translate(0, bounds[1], -FullFloor.depth / 2);
			canvas.rotateAxisAngle(-360.0f * progress + angle, 1.0f, 0.0f, 0.0f);
			canvas.translate(0, -bounds[1], FullFloor.depth / 2);

			canvas.translate(0.1f * width, 0.1f * height);
			canvas.setAlpha((int) ((1 - progress) * 255));
			// The face shows only through the first half turn: progress 0.4 gives -144 and draws
			// it, 0.6 gives -216 and skips it.
			if (-360.0f * progress >= -180.0f) {
				faceDrawable.draw(canvas);
			}
			canvas.restore();
			
			canvas.setCullFaceEnabled(isCullFaceEnabled);
		}
		canvas.setAlpha(savedAlpha);
	}
}
