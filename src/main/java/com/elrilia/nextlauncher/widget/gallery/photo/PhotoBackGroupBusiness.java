/*
 * Lays out seven back-wall photo cells, animates them and feeds them thumbnails. setDeethScale
 * projects each cell's normalized frame geometry onto the depth plane for a projection scale and
 * builds the two back-light drawables. dispatchDraw then runs one of three timed modes (flip,
 * fade-in, image change) or a static draw, each mode lasting 800 ms from the first frame after its
 * start call. The flip carries each cell onto a paper of the floor group passed to
 * setPhotoRectGLViews; when it ends, it starts that group's change-image animation and loadBitmap,
 * which binds the list from changeChilderImage to cells in order and queues thumbnail loads.
 * setPhotoRectGLViews and setDeethScale must run before drawing or animating.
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
import com.elrilia.nextlauncher.widget.gallery.util.PhotoLoadTask;
import com.elrilia.nextlauncher.widget.gallery.util.PhotoTaskRunner;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameGeometry;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameResources;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

public class PhotoBackGroupBusiness extends GLFrameLayout {
    private Context mContext;
    /**
     * Cells indexed 0 to 6; clean sets the array to null and setDeethScale builds it again.
     */
    public PhotoItem mPhotoRectGLViews[] = new PhotoItem[CHILDER_COUNT];
    private ArrayList mAllImageFile = new ArrayList();

    /**
     * Same array object as the floor group's papers, shared rather than copied, so the flip
     * targets follow any change the floor group makes to its entries.
     */
    private PhotoFlipDrawable mPhotoPaperGLView[];
    /**
     * Index of the one cell skipped in the static draw; the back lights are drawn only while this
     * is -1.
     */
    public int mNotDrawChilder = -1;
    private boolean mIsStartAnimation;
    public GLDrawable mBackLightDrawableLeft;
    public GLDrawable mBackLightDrawableRight;
    private boolean mIsChangeImage;
    private boolean mIsStartAlphaAnimation;
    public static final int CHILDER_COUNT = 7; // 0-6共7张

    private static final int ANIMATION_DURING_TIME = 800;

    private Executor mExecutor;

    private float mPointBuf1[] = new float[3];
    /**
     * 相机位置缓冲点
     */
    private float mPointBuf2[] = new float[3];
    private float[] mPreV = new float[3];
    private float[] mAftV = new float[3];

    public PhotoBackGroupBusiness(Context context) {
        super(context);
        mContext = context;
    }

    public PhotoBackGroupBusiness(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private PhotoFloorGroupBusiness mPhotoFloorGroupBusiness;

    /**
     * <br>功能简述:设置地面照片组，并取得其照片视图数组
     */
    public void setPhotoRectGLViews(PhotoFloorGroupBusiness floorGroupBusiness) {
        mPhotoFloorGroupBusiness = floorGroupBusiness;
        mPhotoPaperGLView = mPhotoFloorGroupBusiness.mPhotoPaperGLView;
    }

    /**
     * <br>功能简述:准备需要的drawable
     *
     * @param factor 投影缩放比例
     */
    public void setDeethScale(float factor) {
        // Both checks let this run again after clean, which nulls the runner and the cell array.
        if (mTaskRunner == null) {
            mTaskRunner = new PhotoTaskRunner(mContext);
        }
        if (mPhotoRectGLViews == null) {
            mPhotoRectGLViews = new PhotoItem[CHILDER_COUNT];
        }
        float[] thumbnailRatios;
        float[] foldRects;
        if (GalleryFullView.mIsOrientation_portrait) {
            thumbnailRatios = FrameGeometry.thumbnailRatios;
            foldRects = FrameGeometry.foldTopRects;
        } else {
            thumbnailRatios = FrameGeometry.photoRatios;
            foldRects = FrameGeometry.foldBottomRects;
        }
        // Indices 32 and 33 are the width and height ratios of cell 5 (5 * 6 + 2 and + 3). Widths
        // scale by cacheHeight and heights by cacheWidth, so x is 20% of the smaller pixel side of
        // cell 5. Example: 300 by 200 px gives x = 0.2 * 200 = 40.
        float x = (FrameGeometry.cacheHeight * thumbnailRatios[32]) >= (FrameGeometry.cacheWidth * thumbnailRatios[33])
                ? thumbnailRatios[33] * 0.2F * FrameGeometry.cacheWidth
                : thumbnailRatios[32] * 0.2F * FrameGeometry.cacheHeight;
        for (int i = 0; i < CHILDER_COUNT; i++) {
            PhotoItem itemView;
            if (mPhotoRectGLViews[i] == null) {
                itemView = new PhotoItem(mContext, this);
                mPhotoRectGLViews[i] = itemView;
            } else {
                itemView = mPhotoRectGLViews[i];
            }
            mPhotoRectGLViews[i].imageSize = x / factor;
            // Each cell uses six floats: a normalized position at i*6 and i*6+1, and its width and
            // height ratios at i*6+2 and i*6+3.
            float[] position = new float[]{thumbnailRatios[i * 6], thumbnailRatios[i * 6 + 1]};
            // The face is x pixels smaller in each direction. computerCenter takes position plus
            // half the size as the center, so the face center sits x/2 pixels nearer the stored
            // position than the frame center.
            float[] faceBounds = computerCenter(position, new float[]{
                    (FrameGeometry.cacheHeight * thumbnailRatios[i * 6 + 2] - x) / FrameGeometry.cacheHeight,
                    (FrameGeometry.cacheWidth * thumbnailRatios[i * 6 + 3] - x) / FrameGeometry.cacheWidth}, factor);
            float bounds[] = computerCenter(position, new float[]{thumbnailRatios[i * 6 + 2], thumbnailRatios[i * 6 + 3]}, factor);
            itemView.setBounds(bounds);
            itemView.setFaceBounds(faceBounds);
        }
        mBackLightDrawableLeft = GLDrawable.getDrawable(FrameResources.getInstance(mContext).getBackLight());
        mBackLightDrawableRight = GLDrawable.getDrawable(FrameResources.getInstance(mContext).getBackLight());
        float backLightBoundsLeft[] = computerCenter(new float[]{foldRects[0], foldRects[1]},
                new float[]{foldRects[2], foldRects[3]}, factor);
        float backLightBoundsRight[] = computerCenter(new float[]{foldRects[4], foldRects[5]},
                new float[]{foldRects[6], foldRects[7]}, factor);
        // Offsets 0, 3 and 6 pick the three corners that computerCenter returns.
        mBackLightDrawableLeft.setBounds3D(backLightBoundsLeft, 0, 3, 6, false, false);
        mBackLightDrawableRight.setBounds3D(backLightBoundsRight, 0, 3, 6, false, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private long mStartTime;

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        if (mPhotoRectGLViews == null) {
            return;
        }
        canvas.getMatrix(mCurDrawableT.getMatrix(), 0);
        // The start methods set -1, so the first frame after a start fixes the time that progress
        // is measured from.
        if (mStartTime == -1) {
            mStartTime = getDrawingTime();
        }
        if (!mIsStartAnimation) {// 没有翻书动画
            if (mIsStartAlphaAnimation) {
                // Elapsed time over 800 ms, clamped to 0..1. Example: 400 ms after the first frame
                // gives 0.5, and 1000 ms gives 1.
                float progress = Math.max(0, getDrawingTime() - mStartTime) * 1.f / ANIMATION_DURING_TIME;
                progress = Math.min(1, progress);
                // Loops over the floor group's paper count, so setPhotoRectGLViews must have been
                // called first.
                for (int i = 0; i < mPhotoPaperGLView.length; i++) {
                    mPhotoRectGLViews[i].placeholder = true;
                    mPhotoRectGLViews[i].progress = progress;
                    mPhotoRectGLViews[i].draw(canvas);
                }
                // The final frame is drawn with progress 1 before the flags are cleared, and
                // invalidate keeps frames coming until then.
                if (progress == 1) {
                    mIsStartAlphaAnimation = false;
                    for (int i = 0; i < mPhotoPaperGLView.length; i++) {
                        mPhotoRectGLViews[i].placeholder = false;
                        mPhotoRectGLViews[i].loaded = true;
                    }
                }
                invalidate();
            } else if (mIsChangeImage) {
                float progress = Math.max(0, getDrawingTime() - mStartTime) * 1.f / ANIMATION_DURING_TIME;
                progress = Math.min(1, progress);
                for (int i = 0; i < mPhotoPaperGLView.length; i++) {
                    mPhotoRectGLViews[i].hidden = true;
                    mPhotoRectGLViews[i].progress = progress;
                    mPhotoRectGLViews[i].draw(canvas);
                }
                if (progress == 1) {
                    mIsChangeImage = false;
                    for (int i = 0; i < mPhotoPaperGLView.length; i++) {
                        mPhotoRectGLViews[i].hidden = false;
                        mPhotoRectGLViews[i].placeholder = false;
                        mPhotoRectGLViews[i].selected = false;
                    }
                }
                invalidate();
            } else {
                // Static mode, with no animation running.
                for (int i = 0; i < CHILDER_COUNT; i++) {
                    if (i == mNotDrawChilder) {
                        continue;
                    }
                    mPhotoRectGLViews[i].draw(canvas);
                }
            }
        } else {
            long drawingTime = getDrawingTime();
            float progress = Math.max(0, drawingTime - mStartTime) * 1.f / ANIMATION_DURING_TIME;
            progress = Math.min(1, progress);
            onAnimation(progress, canvas);
        }

        if (mNotDrawChilder == -1) {
            mBackLightDrawableLeft.draw(canvas);
            mBackLightDrawableRight.draw(canvas);
        }
    }

    private Transformation3D mCurDrawableT = new Transformation3D();

    // 将归一化的位置和大小投影到指定深度的平面上，返回左上、左下、右上三个角点坐标
    public float[] computerCenter(float position[], float[] bound, float factor) {
        // Centers in pixels use cacheHeight on the x axis and cacheWidth on the y axis. The sizes
        // are divided by factor and truncated to whole pixels. Example: position {0.1, 0.2}, bound
        // {0.4, 0.2}, cacheHeight 1000, cacheWidth 500 and factor 2 give cX 300, cY 150, dX 200
        // and dY 50.
        float cX = (position[0] + bound[0] / 2) * FrameGeometry.cacheHeight;
        float cY = (position[1] + bound[1] / 2) * FrameGeometry.cacheWidth;
        float dX = (int) (bound[0] / factor * FrameGeometry.cacheHeight);
        float dY = (int) (bound[1] / factor * FrameGeometry.cacheWidth);

        GLContentView rootView = getGLRootView();
        // Without a root view there is no camera or depth, so callers get null.
        if (rootView == null) {
            return null;
        }
        // mPointBuf2, mPreV and mPointBuf1 are scratch fields reused on every call, so the method
        // is not reentrant.
        float[] cameraPosition = mPointBuf2;
        float depth = rootView.getDepthForProjectScale(factor);
        rootView.getCameraWorldPosition(cameraPosition);
        Point start = new Point(cameraPosition[0], cameraPosition[1], cameraPosition[2]);
        Point center = new Point(0, 0, depth);
        Vector normal = new Vector(0, 0, 1);
        Plane plane = new Plane(center, normal);
        mPreV[0] = cX;
        mPreV[1] = -cY;//加负号是为了翻转front面上的drawable：左上角为（0,0）
        mPreV[2] = 0;
        mPointBuf1[0] = mPreV[0];
        mPointBuf1[1] = mPreV[1];
        mPointBuf1[2] = mPreV[2];
        Point end = new Point(mPointBuf1[0], mPointBuf1[1], mPointBuf1[2]);
        // The ray runs from the camera through the pixel center on the z = 0 plane. Its hit on the
        // plane z = depth gives the projected center.
        Ray ray = new Ray(start, end);
        ray.startCast();
        plane.intersect(ray);
        Point hit = ray.getHitPoint();
        mPreV[0] = hit.x;
        mPreV[1] = hit.y;
        mPreV[2] = depth;
        // Nine floats: the left-top, left-bottom and right-top corners at depth, with y growing
        // upward. The fourth corner follows from these three.
        return new float[]{
                mPreV[0] - dX / 2, mPreV[1] + dY / 2, depth,
                mPreV[0] - dX / 2, mPreV[1] - dY / 2, depth,
                mPreV[0] + dX / 2, mPreV[1] + dY / 2, depth};
    }

    /**
     * <br>功能简述:换图片
     */
    public void changeChilderImage(ArrayList arrayList) {
        if (mAllImageFile == null) {
            mAllImageFile = new ArrayList();
        }
        // Previous items lose their thumbnail and loading flag before they are dropped, so a later
        // reuse of the same item starts a fresh load.
        if (mAllImageFile.size() != 0) {
            Iterator iterator = mAllImageFile.iterator();
            while (iterator.hasNext()) {
                MediaItem mediaItem = (MediaItem) iterator.next();
                if (mediaItem != null) {
                    mediaItem.thumbnail = null;
                    mediaItem.isLoading = false;
                }
            }
        }
        mAllImageFile.clear();
        // Only the references are copied into this list, so later changes to the caller's list do
        // not reach the cells.
        mAllImageFile.addAll(arrayList);
    }

    /**
     * <br>功能简述:加载图片任务执行器
     */
    private PhotoTaskRunner mTaskRunner;

    public void reloadPhoto(PhotoItem photoItem, MediaItem mediaItem) {
        // Clearing the flag first makes the item count as not loading before it is queued again.
        // This requires setDeethScale to have created the runner.
        mediaItem.isLoading = false;
        mTaskRunner.addTask(new PhotoLoadTask(photoItem, mediaItem, mediaItem.id), 1, mExecutor);
    }

    public void clean() {
        if (mAllImageFile != null && mAllImageFile.size() != 0) {
            Iterator iterator = mAllImageFile.iterator();
            while (iterator.hasNext()) {
                MediaItem mediaItem = (MediaItem) iterator.next();
                if (mediaItem != null) {
                    mediaItem.thumbnail = null;
                }
            }
            // Nulled only when the list was non-empty; changeChilderImage makes a new one.
            mAllImageFile = null;
        }
        // Cells are released one by one before the array is dropped, and null slots are skipped.
        if (mPhotoRectGLViews != null) {

            for (int i = 0; i < mPhotoRectGLViews.length; i++) {
                if (mPhotoRectGLViews[i] != null) {
                    mPhotoRectGLViews[i].release();
                    mPhotoRectGLViews[i] = null;
                }
            }
            mPhotoRectGLViews = null;
        }
        if (mTaskRunner != null) {
            mTaskRunner.release();
            mTaskRunner = null;
        }
        FrameResources.releaseDrawable(mBackLightDrawableLeft);
        FrameResources.releaseDrawable(mBackLightDrawableRight);
    }

    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    public void startAlphaAnimation() {
        // The real start time is taken on the next frame.
        mStartTime = -1;
        mIsStartAlphaAnimation = true;
        invalidate();
    }

    public void startChangeImageAnimation() {
        // 启动图片更换动画
        mIsChangeImage = true;
        mStartTime = -1;
        // Cells are made visible before binding, so the new faces show during the 800 ms change.
        for (int i = 0; i < mPhotoRectGLViews.length; i++) {
            mPhotoRectGLViews[i].visible = true;
        }
        loadBitmap();
        invalidate();
    }

    public void startFilpAnimation() {
        // 若有动画正在进行，先将贴图置为默认图
        if (mIsStartAnimation || mIsChangeImage || mIsStartAlphaAnimation) {

            // Cuts off a running animation by putting the default image on every face before the
            // flags are cleared.
            for (int i = 0; i < mPhotoRectGLViews.length; i++) {
                mPhotoRectGLViews[i].setFaceDrawable(GLDrawable.getDrawable(FrameResources.getInstance(mContext).getDefaultImage()));
            }
        }
        // Clears all three mode flags here and in the floor group, so only the flip is active
        // afterwards.
        resetAnimation();
        mPhotoFloorGroupBusiness.resetAnimation();
        mStartTime = -1;
        mIsStartAnimation = true;

        invalidate();
        // The floor group fades in during the back cells' flip.
        mPhotoFloorGroupBusiness.startAlphaAnimation();
    }

    public void resetAnimation() {
        for (int i = 0; i < CHILDER_COUNT; i++) {
            mPhotoRectGLViews[i].selected = false;
            mPhotoRectGLViews[i].placeholder = false;// true为贴白色图，false为贴旧图纹理
            mPhotoRectGLViews[i].hidden = false;
            mPhotoRectGLViews[i].animating = false;
        }
        mIsStartAlphaAnimation = false;
        mIsStartAnimation = false;
        mIsChangeImage = false;
    }

    /**
     * <br>功能简述:播放动画
     *
     * @param progress 动画进度，0到1
     * @param canvas 画布
     */
    public void onAnimation(float progress, GLCanvas canvas) {

        // Permutation of 0..6: floor paper i receives back cell indexs[i], so paper 0 gets cell 4
        // and paper 6 gets cell 2.
        int indexs[] = new int[]{4, 1, 6, 0, 5, 3, 2};
        for (int i = 0; i < CHILDER_COUNT; i++) {
            PhotoItem view = mPhotoRectGLViews[indexs[i]];
            PhotoFlipDrawable photoPaperGLView = mPhotoPaperGLView[i];
            if (photoPaperGLView == null)
                continue;
            if (view == null) {
                continue;
            }

            view.selected = true;
            // Face centers come from corners 0 and 6 for x, corners 1 and 4 for y, and index 2 for
            // z. The offset moves the cell's face center toward the paper's face center in
            // proportion to progress.
            view.offset = new float[]{
                    progress * ((photoPaperGLView.faceBounds[6] + photoPaperGLView.faceBounds[0]) / 2 - (view.faceBounds[6] + view.faceBounds[0]) / 2),
                    progress * ((photoPaperGLView.faceBounds[4] + photoPaperGLView.faceBounds[1]) / 2 - (view.faceBounds[4] + view.faceBounds[1]) / 2),
                    progress * (photoPaperGLView.faceBounds[2] - view.faceBounds[2])};
            // Turns from 0 to -80 degrees while the tilt eases toward the paper's rotation.
            view.flipAngle = progress * -80;
            view.tilt = progress * mPhotoPaperGLView[i].rotation;
            // Interpolates from 1 to the paper-to-cell face width ratio. Example: paper 100 wide,
            // cell 200 wide, progress 0.5 gives 1 + 0.5 * (0.5 - 1) = 0.75.
            view.scaleX = 1 + progress * ((photoPaperGLView.faceBounds[6] - photoPaperGLView.faceBounds[0]) / (view.faceBounds[6] - view.faceBounds[0]) - 1);
            view.scaleY = 1 + progress * ((photoPaperGLView.faceBounds[4] - photoPaperGLView.faceBounds[1]) / (view.faceBounds[4] - view.faceBounds[1]) - 1);
            view.pairedSize = new float[]{photoPaperGLView.width, photoPaperGLView.height};
            view.offsetY = photoPaperGLView.bounds[4];
            view.progress = progress;
            view.draw(canvas);
        }
        // At progress 1 the flip ends, and the next frame goes back to the static draw.
        if (progress == 1) {
            onAnimationed();
        }
        invalidate();
    }

    /***
     * 翻书动画播放完成后调用，启动地面组的图片更换动画并加载图片
     */
    private void onAnimationed() {
        // Clearing the flag first makes later frames leave the flip branch.
        mIsStartAnimation = false;
        for (int i = 0; i < CHILDER_COUNT; i++) {
            PhotoItem item = mPhotoRectGLViews[i];
            item.loaded = true;
            item.selected = false;
            item.visible = true;
        }
        invalidate();
        // The floor group's image change and this group's reload start together.
        mPhotoFloorGroupBusiness.startChangeImageAnimation();
        loadBitmap();
    }

    public void loadBitmap() {
        // 为每个照片视图绑定数据并提交加载任务
        float[] thumbnailRatios;
        if (GalleryFullView.mIsOrientation_portrait) {
            thumbnailRatios = FrameGeometry.thumbnailRatios;
        } else {
            thumbnailRatios = FrameGeometry.photoRatios;
        }
        // List position i feeds cell i, so the list may hold at most seven entries. A null entry
        // gets the default image.
        for (int i = 0; i < mAllImageFile.size(); i++) {
            MediaItem mediaItem = (MediaItem) mAllImageFile.get(i);
            mPhotoRectGLViews[i].retryCount = 0;
            if (mediaItem == null) {
                // No photo id, so a load still running for the cell's last photo is not handed to it.
                mPhotoRectGLViews[i].setIndex(-1);
                mPhotoRectGLViews[i].setFaceDrawable(GLDrawable.getDrawable(FrameResources.getInstance(mContext).getDefaultImage()));
            } else {
                mPhotoRectGLViews[i].loaded = true;
                mPhotoRectGLViews[i].setPhotoData(mediaItem);
                // The thumbnail size in pixels comes from the same ratio-to-pixel mapping that
                // setDeethScale uses for this cell.
                mediaItem.thumbWidth = (int) (thumbnailRatios[i * 6 + 2] * FrameGeometry.cacheHeight);
                mediaItem.thumbHeight = (int) (thumbnailRatios[i * 6 + 3] * FrameGeometry.cacheWidth);
                mPhotoRectGLViews[i].setIndex(mediaItem.id);
                // An item not yet loading is queued. Otherwise its current thumbnail is shown
                // directly.
                if (!mediaItem.isLoading) {
                    mTaskRunner.addTask(new PhotoLoadTask(mPhotoRectGLViews[i], mediaItem, mediaItem.id), 1, mExecutor);
                } else {
                    mPhotoRectGLViews[i].setFaceDrawable(GLDrawable.getDrawable(new BitmapDrawable(mediaItem.thumbnail)));
                }
            }
        }
    }
}
