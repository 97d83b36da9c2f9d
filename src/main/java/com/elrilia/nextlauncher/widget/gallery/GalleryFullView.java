package com.elrilia.nextlauncher.widget.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.elrilia.nextlauncher.widget.gallery.Data.GalleryQueries;
import com.elrilia.nextlauncher.widget.gallery.Data.GalleryService;
import com.elrilia.nextlauncher.widget.gallery.frame.resources.FrameGeometry;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoBackGroupBusiness;
import com.elrilia.nextlauncher.widget.gallery.photo.PhotoFloorGroupBusiness;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The widget's root, which the home screen creates and sizes: a back wall of seven framed photos
 * over a floor of seven prints, both showing one page of seven photos from the gallery table. It
 * follows the service's auto-play, page and order broadcasts and the picker's update.
 */
public class GalleryFullView extends GLFrameLayout {
	/** True when the widget is taller than wide; the groups pick their layout from it. */
	public static boolean mIsOrientation_portrait = true;

	/** Both groups lie on the plane where things show at this fraction of their size. */
	private static final float DEPTH_SCALE = 0.8f;
	/**
	 * A page is as many photos as the back wall has cells.
	 */
	private static final int PAGE_SIZE = PhotoBackGroupBusiness.CHILDER_COUNT;

	private static final String ACTION_CHANGE_IMAGE = "com.elrilia.nextlauncher.widget.gallery_change_image_broadcast";
	private static final String ACTION_PAGE = "com.elrilia.nextlauncher.widget.gallery_gallery_page_action";
	private static final String ACTION_ORDER = "com.elrilia.nextlauncher.widget.gallery_gallery_order";
	private static final String ACTION_UPDATE = "com.elrilia.nextlauncher.widget.gallery_updata_gallery_full_view";
	private static final String EXTRA_PAGE = "com.elrilia.nextlauncher.widget.gallery_gallery_page_key";
	private static final String EXTRA_ORDER = "com.elrilia.nextlauncher.widget.gallery_gallery_order_key";

	private final PhotoBackGroupBusiness mBackGroup;
	private final PhotoFloorGroupBusiness mFloorGroup;
	/** One thread: every load scales through ThumbnailCache's one shared Matrix. */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/** One list per group, since each group sizes and loads its own MediaItems. */
	private ArrayList mBackImages = new ArrayList();
	private ArrayList mFloorImages = new ArrayList();
	private int mPage;
	/** The stored order: 1 is oldest first, anything else newest first. */
	private int mOrder;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_CHANGE_IMAGE.equals(action)) {
				// The next page, which showPage wraps back to page 0 after the last.
				showPage(mPage + 1, true);
				// The alarm fires once, so auto-play is armed again for the next change.
				GalleryService.startAutoChange(context);
			} else if (ACTION_PAGE.equals(action)) {
				// A missing page extra means page 0.
				showPage(intent.getIntExtra(EXTRA_PAGE, 0), false);
			} else if (ACTION_ORDER.equals(action)) {
				// A missing order extra reads as 0, which is newest first.
				mOrder = intent.getIntExtra(EXTRA_ORDER, 0);
				reload(mPage);
			} else {
				// ACTION_UPDATE, the picker's change: start again from the first page.
				reload(0);
			}
		}
	};

	public GalleryFullView(Context context) {
		super(context);
		mBackGroup = new PhotoBackGroupBusiness(context);
		mFloorGroup = new PhotoFloorGroupBusiness(context, context.getResources().getDisplayMetrics().widthPixels);
		// Each group is given the other one.
		mBackGroup.setPhotoRectGLViews(mFloorGroup);
		mFloorGroup.setPhotoRectGLViews(mBackGroup);
		mBackGroup.setExecutor(mExecutor);
		mFloorGroup.setExecutor(mExecutor);
		// Added first, so the floor is child 0 and the back wall child 1.
		addView(mFloorGroup);
		addView(mBackGroup);
		IntentFilter filter = new IntentFilter(ACTION_CHANGE_IMAGE);
		filter.addAction(ACTION_PAGE);
		filter.addAction(ACTION_ORDER);
		filter.addAction(ACTION_UPDATE);
		// The receiver stays registered until clean().
		context.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The groups scale x by cacheHeight and y by cacheWidth.
		FrameGeometry.cacheHeight = w;
		FrameGeometry.cacheWidth = h;
		// A square widget counts as portrait.
		mIsOrientation_portrait = h >= w;
		mBackGroup.setDeethScale(DEPTH_SCALE);
		mFloorGroup.setDeethScale(DEPTH_SCALE);
		// getDepthForProjectScale gives the z where things show at DEPTH_SCALE, so
		// -FullFloor.depth / 2 is that z.
		FullFloor.depth = -2 * getGLRootView().getDepthForProjectScale(DEPTH_SCALE);
		// The first layout also shows the page that showPage skipped while the width was 0.
		reload(mPage);
	}

	private void reload(int page) {
		String order = mOrder == 1 ? "date_modified ASC" : "date_modified DESC";
		mBackImages = GalleryQueries.loadGalleryList(getContext(), order);
		mFloorImages = GalleryQueries.loadGalleryList(getContext(), order);
		showPage(page, false);
	}

	/** Shows a page, counted round the pages there are, at once or after the back wall's flip. */
	private void showPage(int page, boolean flip) {
		// Rounds up, and never gives 0, so the modulo below cannot divide by zero. Example: 15
		// photos give (15 + 6) / 7 = 3 pages, and no photos give 1.
		int pageCount = Math.max(1, (mBackImages.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// Java's % keeps the sign, so it is added back. Example: page -1 of 3 gives (-1 + 3) % 3 =
		// 2.
		mPage = (page % pageCount + pageCount) % pageCount;
		// Both groups get the new page even before layout, so onSizeChanged finds it.
		mBackGroup.changeChilderImage(pageOf(mBackImages));
		mFloorGroup.changeChilderImage(pageOf(mFloorImages));
		if (getWidth() == 0) {
			// Not laid out yet: onSizeChanged shows the page.
			return;
		}
		if (flip) {
			mBackGroup.startFilpAnimation();
		} else {
			mBackGroup.loadBitmap();
			mFloorGroup.loadBitmap();
		}
		invalidate();
	}

	/** The current page's photos, padded with null, which the groups show as the default image. */
	private ArrayList pageOf(ArrayList images) {
		ArrayList page = new ArrayList();
		// Example: page 2 covers indexes 14 to 20.
		for (int i = mPage * PAGE_SIZE; i < (mPage + 1) * PAGE_SIZE; i++) {
			page.add(i < images.size() ? images.get(i) : null);
		}
		return page;
	}

	/** The home screen's call: the floor's prints fan out, turn and gather, drawn by dispatchDraw. */
	public void startFullScreenAnimation() {
		mFloorGroup.startFullScreenAnimation();
	}

	/** The home screen's call when it removes the widget: frees both groups and takes no more broadcasts or loads. */
	public void clean() {
		// Android throws IllegalArgumentException for a receiver that is not registered, so
		// clean() may run only once.
		getContext().unregisterReceiver(mReceiver);
		// Loads already queued still run, but the executor takes no new ones.
		mExecutor.shutdown();
		mBackGroup.clean();
		mFloorGroup.clean();
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		super.dispatchDraw(canvas);
		// While the floor plays its full-screen animation its own dispatchDraw draws nothing.
		if (mFloorGroup.mIsFullAnimationStart || mFloorGroup.mIsComeonAnimation) {
			mFloorGroup.drawFullWidgetView(canvas);
			// Asks for another frame for as long as the animation runs.
			invalidate();
		}
	}
}
