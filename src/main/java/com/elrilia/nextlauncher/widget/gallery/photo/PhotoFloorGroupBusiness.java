/*
 * A GL frame layout holding seven flip drawables ("papers"), placed by setDeethScale from a fixed
 * rectangle table projected onto a depth plane. dispatchDraw runs one timed phase at a time off a
 * shared start time: flip each paper onto its paired rect from PhotoBackGroupBusiness, fade,
 * change image, or a plain draw. When the flip ends, the back group starts its image change and
 * thumbnails are queued through PhotoTaskRunner. A separate full-screen sequence, driven each
 * frame through drawFullWidgetView, fans the papers out, turns papers 6 to 4 one by one, then fans
 * back; dispatchDraw draws nothing while it runs. setPhotoRectGLViews and setDeethScale must run
 * before drawing, because the draw paths index both arrays.
 */
package com.elrilia.nextlauncher.widget.gallery.photo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.math3d.Plane;
import com.go.gl.math3d.Point;
import com.go.gl.math3d.Ray;
import com.go.gl.math3d.Vector;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLFrameLayout;
import com.elrilia.nextlauncher.widget.gallery.GalleryFullView;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameGeometry;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.util.PhotoLoadTask2;
import com.elrilia.nextlauncher.widget.gallery.util.PhotoTaskRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

public class PhotoFloorGroupBusiness extends GLFrameLayout {
	/**
	 * Slots stay null until setDeethScale fills them. clean sets the whole array to null, which
	 * dispatchDraw checks.
	 */
	public PhotoFlipDrawable[] mPhotoPaperGLView = new PhotoFlipDrawable[CHILDER_COUNT];

	/**
	 * -1 means the next frame takes its drawing time as the start, so each phase starts at t = 0
	 * on a frame that is actually drawn.
	 */
	private long mStartTime;

	public static final float DURATION = 800.0f;

	public static final int CHILDER_COUNT = 7;

	private static final int ROTATE_PAPER_VIEW_DURATION = 800;

	private boolean mIsStartAnimation;
	private boolean mIsStartAlphaAnimation;
	private boolean mIsChangeImage;

	/**
	 * Shared by reference with the back group, so paper i is paired with rect i.
	 */
	private PhotoItem[] mPhotoRectGLViews;

	public Executor mExecutor;
	/**
	 * Position i feeds paper i in loadBitmap, so the list must not be longer than the paper array.
	 */
	private ArrayList mAllImageFile = new ArrayList();
	private PhotoTaskRunner mTaskRunner;

	private Context mContext;
	private PhotoBackGroupBusiness mPhotoBackGroupBusiness;

	private float[] mPointBuf1 = new float[3];
	private float[] mPointBuf2 = new float[3];
	private float[] mPreV = new float[3];
	private float[] mAftV = new float[3];
	/**
	 * Receives a copy of the canvas matrix at the start of each dispatchDraw.
	 */
	private Transformation3D mCurDrawableT = new Transformation3D();

	/**
	 * Paper width and height as fractions of the cached frame size, set per orientation in
	 * setDeethScale.
	 */
	private float[] mWH = new float[2];

	public boolean mIsFullAnimationStart;
	private long mStartTimeFullScreenAnimation;
	private long mStartTimeFullScreenAnimation2;

	public boolean mIsComeonAnimation;
	private long mStartTimeFullScreenAnimation3;
	public boolean mIsStartTurnAnimation;

	/**
	 * True while paper mIndex is turning and its turn start time is set, so startTurnAnimation
	 * does not restart it on every frame.
	 */
	boolean mIsOverAggregation = false;
	/**
	 * Paper being turned in the full-screen sequence, counting down from 6 to 4.
	 */
	private int mIndex = 6;

	public PhotoFloorGroupBusiness(Context context, float screenwidth) {
		super(context);
		this.mContext = context;
	}

	public PhotoFloorGroupBusiness(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Keeps the back group for chaining animations and takes its rect array without copying it.
	 */
	public void setPhotoRectGLViews(PhotoBackGroupBusiness b) {
		mPhotoBackGroupBusiness = b;
		mPhotoRectGLViews = b.mPhotoRectGLViews;
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		// The full-screen phases draw through drawFullWidgetView instead.
		if (mIsFullAnimationStart || mIsComeonAnimation) {
			return;
		}
		if (mPhotoPaperGLView == null) {
			return;
		}
		
		canvas.getMatrix(mCurDrawableT.getMatrix(), 0);
		if (mStartTime == -1) {
			mStartTime = getDrawingTime();
		}
		if (mIsStartAnimation) {
			// For example, 400 ms elapsed gives 400 / 800 = 0.5. Clamping to 1 makes the last
			// frame hit exactly 1, which the t == 1 end checks need.
			float t = Math.max(0, getDrawingTime() - mStartTime) * 1.0f / DURATION;
			t = Math.min(1, t);
			onAnimation(t, canvas);
			return;
		} else if (mIsStartAlphaAnimation) {
			float t = Math.max(0, getDrawingTime() - mStartTime) * 1.0f / DURATION;
			t = Math.min(1, t);
			for (int i = 0; i < mPhotoPaperGLView.length; i++) {
				mPhotoPaperGLView[i].fading = true;
				mPhotoPaperGLView[i].alphaFraction = t;
				mPhotoPaperGLView[i].draw(canvas);
			}
			// At the end the flags are cleared so later frames take the plain draw path.
			if (t == 1) {
				mIsStartAlphaAnimation = false;
				for (int i = 0; i < mPhotoPaperGLView.length; i++) {
					mPhotoPaperGLView[i].fading = false;
					mPhotoPaperGLView[i].flipping = false;
				}
			}
			invalidate();
			return;
		} else if (mIsChangeImage) {
			float t = Math.max(0, getDrawingTime() - mStartTime) * 1.0f / DURATION;
			t = Math.min(1, t);
			for (int i = 0; i < mPhotoPaperGLView.length; i++) {
				mPhotoPaperGLView[i].shown = true;
				mPhotoPaperGLView[i].alphaFraction = t;
				mPhotoPaperGLView[i].draw(canvas);
			}
			if (t == 1) {
				mIsChangeImage = false;
				for (int i = 0; i < mPhotoPaperGLView.length; i++) {
					mPhotoPaperGLView[i].shown = false;
					mPhotoPaperGLView[i].fading = false;
					mPhotoPaperGLView[i].flipping = false;
				}
			}
			invalidate();
			return;
		}
		// Idle state: every paper is drawn as it stands.
		for (int i = 0; i < CHILDER_COUNT; i++) {
			mPhotoPaperGLView[i].draw(canvas);		}
	}

	public void startAlphaAnimation() {
		mStartTime = -1;
		mIsStartAlphaAnimation = true;
		invalidate();
	}

	/**
	 * Loads start at once, so the faces get their new images while the change phase runs.
	 */
	public void startChangeImageAnimation() {
		mIsChangeImage = true;
		mStartTime = -1;
		loadBitmap();
		invalidate();
	}

	/**
	 * If any phase is running, every face is set back to the default image and its paired rect is
	 * hidden first. Then both groups are reset, the flip starts here and the back group starts its
	 * alpha phase.
	 */
	public void startFilpAnimation() {
		if (mIsStartAnimation || mIsChangeImage || mIsStartAlphaAnimation) {
			for (int i = 0; i < mPhotoPaperGLView.length; i++) {				
				mPhotoPaperGLView[i].setFaceDrawable(GLDrawable.getDrawable(FrameResources.getInstance(mContext).getDefaultImage()));
				mPhotoRectGLViews[i].visible = false;
			}
		}
		mPhotoBackGroupBusiness.resetAnimation();
		this.resetAnimation();
		mStartTime = -1;
		mIsStartAnimation = true;
		invalidate();
		mPhotoBackGroupBusiness.startAlphaAnimation();

	}

	public void resetAnimation() {
		mIsStartAlphaAnimation = false;
		mIsStartAnimation = false;
		mIsChangeImage = false;
		for (int i = 0; i < CHILDER_COUNT; i++) {
			mPhotoPaperGLView[i].flipping = false;
			mPhotoPaperGLView[i].fading = false;
			mPhotoPaperGLView[i].shown = false;
		}
	}

	/**
	 * Moves each paper from its own face bounds toward its paired rect. Both use the corner layout
	 * from computerCenter: indices 0/1/2 are left, top, z; 4 is bottom; 6 is right. For example, a
	 * face 100 wide paired with a rect 150 wide gives scaleX = 1 + (1.5 - 1) * 0.5 = 1.25 at t =
	 * 0.5. The flip angle eases from -80 to 0 and the tilt from the paper's rotation to 0.
	 */
	public void onAnimation(float t, GLCanvas canvas) {
		for (int i = 0; i < CHILDER_COUNT; i++) {
			PhotoItem p = mPhotoRectGLViews[i];
			PhotoFlipDrawable d = mPhotoPaperGLView[i];
			d.flipping = true;

			// move the paper's center towards the rect's center
			d.offset = new float[] {
					((p.faceBounds[6] + p.faceBounds[0]) / 2 - (d.faceBounds[6] + d.faceBounds[0]) / 2) * t,
					((p.faceBounds[4] + p.faceBounds[1]) / 2 - (d.faceBounds[4] + d.faceBounds[1]) / 2) * t,
					(p.faceBounds[2] - d.faceBounds[2]) * t };
			d.flipAngle = -80 * (1 - t);
			d.tilt = mPhotoPaperGLView[i].rotation * (1 - t);
			d.scaleX = 1 + ((p.faceBounds[6] - p.faceBounds[0]) / (d.faceBounds[6] - d.faceBounds[0]) - 1) * t;
			d.scaleY = 1 + ((p.faceBounds[4] - p.faceBounds[1]) / (d.faceBounds[4] - d.faceBounds[1]) - 1) * t;
			d.pairedSize = new float[] { p.width, p.height };
			d.alphaFraction = t;
			d.draw(canvas);
		}
		// The final frame hands off to the next step.
		if (t == 1) {
			onAnimationed();
		}
		invalidate();
	}

	/**
	 * Ends the flip, starts the back group's image change and queues face loads.
	 */
	private void onAnimationed() {
		mIsStartAnimation = false;
		for (int i = 0; i < CHILDER_COUNT; i++) {
			mPhotoPaperGLView[i].flipping = false;
		}
		invalidate();

		mPhotoBackGroupBusiness.startChangeImageAnimation();
		loadBitmap();
	}

	/**
	 * Turns a fractional position and size into three world corners on the depth plane for scale.
	 * The x values are scaled by cacheHeight and the y values by cacheWidth, as written. For
	 * example, position (0.1, 0.2), size (0.2, 0.3), cacheHeight 1000 and cacheWidth 500 give a
	 * center of (200, 175). The size is divided by scale, then the center is cast from the camera
	 * onto the plane. Returns null when there is no root view.
	 */
	private float[] computerCenter(float[] position, float[] size, float scale) {
		float centerX = (position[0] + size[0] / 2) * (FrameGeometry.cacheHeight);
		float centerY = (position[1] + size[1] / 2) * (FrameGeometry.cacheWidth);
		float[] faceSize = new float[] { (int) (size[0] / scale * (FrameGeometry.cacheHeight)), (int) (size[1] / scale * (FrameGeometry.cacheWidth)) };

		GLContentView rootView = getGLRootView();
		if (rootView == null)
			return null;

		float[] worldCameraPos = mPointBuf2;
		float planeZ = rootView.getDepthForProjectScale(scale);
		rootView.getCameraWorldPosition(worldCameraPos);
		Point cp = new Point(worldCameraPos[0], worldCameraPos[1], worldCameraPos[2]);

		// 摄像机对应平面的坐标
		Plane plane = new Plane(new Point(0, 0, planeZ), new Vector(0, 0, 1));

		mPreV[0] = centerX;
		// y is negated before the ray is cast.
		mPreV[1] = -centerY;
		mPreV[2] = 0;
		mPointBuf1[0] = centerX;
		mPointBuf1[1] = -centerY;
		mPointBuf1[2] = 0;

		Point tp = new Point(mPointBuf1[0], mPointBuf1[1], mPointBuf1[2]);
		Ray ray = new Ray(cp, tp);
		ray.startCast();
		plane.intersect(ray);
		Point hp = ray.getHitPoint();
		mPreV[0] = hp.x;
		mPreV[1] = hp.y;
		mPreV[2] = planeZ;
		float left = hp.x - faceSize[0] / 2;
		float right = hp.x + faceSize[0] / 2;
		float top = hp.y + faceSize[1] / 2;
		float bottom = hp.y - faceSize[1] / 2;
		// Order: left-top, left-bottom, right-top, all at planeZ.
		return new float[] { left, top, planeZ, left, bottom, planeZ, right, top, planeZ };
	}

	/**
	 * Creates the task runner and any missing papers, then picks the rect table and size fractions
	 * from the orientation flag. Each paper's bounds use the full size; its face uses 84% of it,
	 * for example 0.246 * 0.84 = 0.20664.
	 */
	public void setDeethScale(float scale) {
		if (mTaskRunner == null) {
			mTaskRunner = new PhotoTaskRunner(mContext);
		}
		if (mPhotoPaperGLView == null) {
			mPhotoPaperGLView = new PhotoFlipDrawable[CHILDER_COUNT];
		}
		float[] bigRects = null;
		if (GalleryFullView.mIsOrientation_portrait) {
			bigRects = FrameGeometry.bigPhotoRectsLandscape;
			mWH[0] = 0.246f;
			mWH[1] = 0.208f;
		} else {
			bigRects = FrameGeometry.bigPhotoRectsPortrait;
			mWH[0] = 0.135f;
			mWH[1] = 0.315f;
		}
		for (int i = 0; i < mPhotoPaperGLView.length; i++) {
			PhotoFlipDrawable d;
			if (mPhotoPaperGLView[i] == null) {
				d = new PhotoFlipDrawable(mContext, this);
				mPhotoPaperGLView[i] = d;
			} else {
				d = mPhotoPaperGLView[i];
			}
			// Each table entry takes three floats: rotation, x, y. So paper 2 reads entries 6, 7
			// and 8.
			final int offset = i * 3;
			d.rotation = bigRects[offset];
			float[] bounds = computerCenter(new float[] { bigRects[offset + 1], bigRects[offset + 2] }, mWH, scale);
			float mw = mWH[0] * 0.84f;
			float mh = mWH[1] * 0.84f;
			float[] faceBounds = computerCenter(new float[] { bigRects[offset + 1], bigRects[offset + 2] }, new float[] { mw, mh }, scale);
			d.setBounds(bounds);
			d.setFaceBounds(faceBounds);
		}
	}

	/**
	 * Old items are marked unloaded and their thumbnails dropped, so a later loadBitmap queues
	 * them again. The layout then keeps its own list holding the new items.
	 */
	public void changeChilderImage(ArrayList array) {
		if (mAllImageFile == null) {
			mAllImageFile = new ArrayList();
		}
		if (mAllImageFile.size() != 0) {
			Iterator it = mAllImageFile.iterator();
			while (it.hasNext()) {
				MediaItem image = (MediaItem) it.next();
				if (image != null) {
					image.isLoaded = false;
					image.thumbnail = null;
				}
			}
		}
		mAllImageFile.clear();
		mAllImageFile.addAll(array);
	}

	public void setExecutor(Executor execute) {
		mExecutor = execute;
	}

	/**
	 * Drops thumbnails, releases and nulls the papers and releases the task runner. The image list
	 * becomes null only if it was not empty.
	 */
	public void clean() {
		if (mAllImageFile != null) {
			if (mAllImageFile.size() != 0) {
				Iterator it = mAllImageFile.iterator();
				while (it.hasNext()) {
					MediaItem image = (MediaItem) it.next();
					if (image != null) {
						image.thumbnail = null;
					}
				}
				mAllImageFile = null;
			}
		}
		if (mPhotoPaperGLView != null) {
			for (int i = 0; i < CHILDER_COUNT; i++) {
				if (mPhotoPaperGLView[i] != null) {
					mPhotoPaperGLView[i].release();
					mPhotoPaperGLView[i] = null;
				}
			}
			mPhotoPaperGLView = null;
		}
		if (mTaskRunner != null) {
			mTaskRunner.release();
			mTaskRunner = null;
		}

	}

	/**
	 * Hides the normal draw and rewinds the sequence to paper 6. The caller must then call
	 * drawFullWidgetView on each frame.
	 */
	public void startFullScreenAnimation() {
		mIsFullAnimationStart = true;
		mIsOverAggregation = false;
		mIsStartTurnAnimation = false;
		mStartTimeFullScreenAnimation = -1;
		mIndex = 6;
		invalidate();
	}

	/**
	 * Fans the papers around paper 6's bounds origin. At t = 1, paper 0 reaches 15 degrees and
	 * paper 6 reaches -15. A paper that is turning is skipped here.
	 */
	public void onFullScreenAnimatin(GLCanvas canvas, float t) {
		if (mPhotoPaperGLView != null) {
			int i = 0;
			for (PhotoFlipDrawable d : mPhotoPaperGLView) {
				d.sliding = true;
				d.pivot = new float[] { mPhotoPaperGLView[6].bounds[0] - d.bounds[0], mPhotoPaperGLView[6].bounds[1] - d.bounds[1] };
				d.angle = (15 - i * 5) * t;
				if (!d.turning) {
					d.drawFlip(canvas, t);
				}
				i++;
			}
		}
	}

	public void onFullScreenAnimationEnd() {
		mIsComeonAnimation = false;
		mStartTimeFullScreenAnimation = -1;
	}

	/**
	 * Runs the turn of paper mIndex over 500 ms. When it finishes, that paper stops sliding and
	 * the index moves down. Below 4 the come-back phase starts; otherwise the next paper's turn
	 * starts.
	 */
	public void onTurnPhoto(GLCanvas canvas) {
		float t = Math.max(0, getDrawingTime() - mStartTimeFullScreenAnimation2) * 1.0f / 500;
		t = Math.min(1, t);
		mPhotoPaperGLView[mIndex].progress = t;
		for (PhotoFlipDrawable d : mPhotoPaperGLView) {
			d.drawFlip(canvas, 1);
		}
		if (t == 1) {
			mPhotoPaperGLView[mIndex].turning = false;
			mPhotoPaperGLView[mIndex].sliding = false;
			mIndex--;
			if (mIndex < 4) {
				onTurnPhotoOver(canvas);
			} else {
				mIsOverAggregation = false;
				startTurnAnimation();
			}
		}
	}

	/**
	 * Switching to the come-back phase also takes the next frame back through the
	 * mIsComeonAnimation check.
	 */
	private void onTurnPhotoOver(GLCanvas canvas) {
		mIsFullAnimationStart = false;
		mIsStartTurnAnimation = false;
		mStartTimeFullScreenAnimation3 = -1;
		mIsComeonAnimation = true;

	}

	/**
	 * Runs the three stages in order: fan out over 800 ms, turn papers, fan back. On the frame
	 * where the fan reaches t = 1, only the turn block draws.
	 */
	public void drawFullWidgetView(GLCanvas canvas) {
		if (mIsFullAnimationStart) {
			if (mStartTimeFullScreenAnimation == -1) {
				mStartTimeFullScreenAnimation = getDrawingTime();
			}
			float t = Math.max(0, getDrawingTime() - mStartTimeFullScreenAnimation) * 1.0f / ROTATE_PAPER_VIEW_DURATION;
			t = Math.min(1, t);
			if (t == 1) {
				mIsStartTurnAnimation = true;
			} else {
				onFullScreenAnimatin(canvas, t);
			}

		}
		if (mIsStartTurnAnimation) {
			for (int i = 0; i < mPhotoPaperGLView.length; i++) {
				if (i == mIndex) {
					mPhotoPaperGLView[mIndex].sliding = false;
				}
				mPhotoPaperGLView[i].drawFlip(canvas, 1);
			}
			// startTurnAnimation acts only once per paper, and onTurnPhoto then advances it.
			if (mIndex <= 6 && mIndex >= 4) {
				startTurnAnimation();
				if (mIsOverAggregation) {
					onTurnPhoto(canvas);
				}
			}
		}
		if (mIsComeonAnimation) {
			if (mStartTimeFullScreenAnimation3 == -1) {
				mStartTimeFullScreenAnimation3 = getDrawingTime();
			}
			float t = Math.max(0, getDrawingTime() - mStartTimeFullScreenAnimation3) * 1.0f / ROTATE_PAPER_VIEW_DURATION;
			t = Math.min(1, t);
			if (t == 1) {
				onFullScreenAnimationEnd();
			} else {
				// Plays the fan in reverse, from 1 down to 0.
				onFullScreenAnimatin(canvas, 1 - t);
			}
		}
	}

	/**
	 * Records the turn start time and marks paper mIndex as turning, once per paper.
	 */
	private void startTurnAnimation() {
		if (!mIsOverAggregation) {
			mStartTimeFullScreenAnimation2 = getDrawingTime();
			mIsOverAggregation = true;
			mPhotoPaperGLView[mIndex].turning = true;
		}
	}

	/**
	 * Pairs item i with paper i. A missing item gives the default face. A loaded item reuses its
	 * thumbnail. Otherwise the paper's size is copied to the item and a load task is queued on the
	 * executor.
	 */
	public void loadBitmap() {
		for (int i = 0; i < mAllImageFile.size(); i++) {
			MediaItem item = (MediaItem) mAllImageFile.get(i);
			if (item == null) {
				// No photo id, so a load still running for the paper's last photo is not handed to it.
				mPhotoPaperGLView[i].setIndex(-1);
				mPhotoPaperGLView[i].setFaceDrawable(GLDrawable.getDrawable(FrameResources.getInstance(mContext).getDefaultImage()));
			} else {
				item.thumbWidth = mPhotoPaperGLView[i].width;
				item.thumbHeight = mPhotoPaperGLView[i].height;
				// The paper carries the item's id, the value also passed to the load task.
				mPhotoPaperGLView[i].setIndex(item.id);
				if (!item.isLoaded) {
					PhotoLoadTask2 task = new PhotoLoadTask2(mPhotoPaperGLView[i], item, item.id);
					mTaskRunner.addTask(task, 1, mExecutor);
				} else {
					mPhotoPaperGLView[i].setFaceDrawable(GLDrawable.getDrawable(new BitmapDrawable(item.thumbnail)));
				}
			}
		}
	}

}
