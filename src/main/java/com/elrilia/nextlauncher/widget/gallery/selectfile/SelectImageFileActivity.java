/*
 * Lets the user choose which image folders and images are selected. onCreate builds the views, one
 * three-thread pool that both adapters share, and the adapters. It then shows a progress dialog
 * and runs loadFolders on a new thread, which reads GalleryQueries, marks each album and image,
 * and returns the sorted albums to the main thread through the handler. The grid switches between
 * folders and one folder's images through inImageMode, and leaving image mode works out the
 * folder's state again from its images. OK saves through SelectionSaveTask on its own thread,
 * while cancel, back during loading, and the top bar in folder mode end the process.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.gallery.Data.GalleryQueries;
import com.elrilia.nextlauncher.widget.gallery.R;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.SelectState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectImageFileActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout folderTopLayout;
	private TextView titleText;
	private GridView gridView;
	/**
	 * The same list object backs FolderAdapter and is read by MessageHandler and
	 * FolderSelectListener; the loader changes it only through a Runnable posted to the main
	 * thread.
	 */
	ArrayList folders = new ArrayList();
	FolderAdapter folderAdapter;
	private ImageAdapter imageAdapter;
	/**
	 * False shows the folder grid; true shows the images of the folder at selectedFolderIndex.
	 */
	private boolean inImageMode;
	/**
	 * Position in folders of the album open in image mode; it stays correct only while folders
	 * keeps its order.
	 */
	private int selectedFolderIndex;
	/**
	 * In image mode this is the album's own images list, so changing an item's state here changes
	 * the album's images directly.
	 */
	private ArrayList images = new ArrayList();
	private Button okButton;
	private Button cancelButton;
	private LinearLayout allSelectLayout;
	ImageView allSelectImage;
	/**
	 * Thumbnail tasks from both adapters share these three threads; onDestroy shuts the pool down.
	 */
	private ExecutorService es;

	ProgressDialog progressDialog;
	/**
	 * True from MESSAGE_SHOW until MESSAGE_UPDATE_FOLDER_UI is handled.
	 */
	boolean loading;
	
	Handler handler = new MessageHandler(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_folder_select);		
		// Views, adapters and progressDialog must exist before the loading messages are handled,
		// since those messages use them.
		initViews();
		startLoading();
		
	}

	private void initViews() {
		folderTopLayout = (RelativeLayout) findViewById(R.id.select_folder_top);
		folderTopLayout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.select_activity_title);
		gridView = (GridView) findViewById(R.id.select_image_folder_gridview);
		gridView.setOnItemClickListener(this);
		allSelectLayout = (LinearLayout) findViewById(R.id.all_select);
		allSelectLayout.setOnClickListener(this);
		allSelectImage = (ImageView) findViewById(R.id.all_select_image);
		
		es = Executors.newFixedThreadPool(3);
		folderAdapter = new FolderAdapter(this, folders, es);
		imageAdapter = new ImageAdapter(this, images, es);
		
		// inImageMode starts false, so the folder adapter is attached with the still-empty list.
		refreshAdapter();
		
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, R.style.AdaptiveThemeProgress);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.load));
		progressDialog.setIndeterminate(false);
		// The back key can close the dialog, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		okButton = (Button) findViewById(R.id.select_folder_ok);
		cancelButton = (Button) findViewById(R.id.select_folder_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	private void startLoading() {
		// SHOW is queued before the loader thread starts, so it is handled before the loader's
		// later messages.
		handler.sendEmptyMessage(MessageHandler.MESSAGE_SHOW);
		new Thread(new LoadFoldersRunnable(this)).start();
	}

	private void refreshAdapter() {
		if (!inImageMode) {
			gridView.setAdapter(folderAdapter);
			folderAdapter.setFolders(folders);
			folderAdapter.notifyDataSetChanged();
		} else {
			gridView.setAdapter(imageAdapter);
			imageAdapter.setImages(images);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// While loading, back ends the process through MESSAGE_SELFKILL instead of leaving
			// image mode.
			if (loading) {
				handler.sendEmptyMessage(MessageHandler.MESSAGE_SELFKILL);
				return true;
			}
			// Leaving image mode sets the album's state from its images: with 5 images, 0 selected
			// gives UNSELECT, 5 gives SELECT and 2 gives HALFSELECT. An empty album hits the first
			// test and becomes UNSELECT.
			if (inImageMode) {
				allSelectLayout.setVisibility(View.VISIBLE);
				inImageMode = false;
				int selectNum = 0;
				for (int i = 0; i < images.size(); i++) {
					MediaItem it = (MediaItem) images.get(i);
					if (it.selectState == SelectState.SELECT) {
						selectNum++;
					}
				}
				AlbumItem al = (AlbumItem) folders.get(selectedFolderIndex);

				if (selectNum == 0) {
					al.selectState = SelectState.UNSELECT;
				} else if (selectNum == images.size()) {
					al.selectState = SelectState.SELECT;
				} else {
					al.selectState = SelectState.HALFSELECT;
				}

				titleText.setText(getResources().getString(R.string.gallery));
				refreshAdapter();
				return true;
			}
		}
		// Other keys, and back in folder mode, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the loader thread. It marks each image and album from the per-bucket image lists,
	 * then posts the albums for folders and the UI refresh.
	 */
	public void loadFolders() {
		HashMap<Integer, AlbumItem> bucketAlbums = GalleryQueries
				.loadBuckets(getApplicationContext());
		HashMap<Integer, ArrayList<MediaItem>> imagesByBuckets = GalleryQueries
				.loadImagesByBucket(getApplicationContext());
		ArrayList loaded = GalleryQueries.flatten(bucketAlbums);
		Set<Map.Entry<Integer, ArrayList<MediaItem>>> entries = imagesByBuckets
				.entrySet();
		Iterator<Map.Entry<Integer, ArrayList<MediaItem>>> iter = entries.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ArrayList<MediaItem>> entry = iter.next();
			Integer bucketId = entry.getKey();
			// Only buckets that have an album are marked; albums with no entry in imagesByBuckets
			// keep the selectState they came with.
			if (bucketAlbums.containsKey(bucketId)) {
				AlbumItem album = bucketAlbums.get(bucketId);
				ArrayList<MediaItem> albumImages = album.images;
				ArrayList<MediaItem> selectedImages = imagesByBuckets
						.get(bucketId);
				ArrayList result = new ArrayList();
				// Compares every album image with every listed id (n × m checks); an image whose
				// id matches two entries is added twice.
				for (int i = 0; i < albumImages.size(); i++) {
					for (int j = 0; j < selectedImages.size(); j++) {
						MediaItem albumItem = albumImages.get(i);
						MediaItem selectedItem = selectedImages.get(j);
						if (albumItem.id == selectedItem.id) {
							result.add(albumImages.get(i));
						}
					}
				}
				// All images matched, e.g. 4 of 4, so every image and the album become SELECT. An
				// album with no images also takes this branch, since 0 == 0.
				if (albumImages.size() == result.size()) {
					for (int i = 0; i < albumImages.size(); i++) {
						albumImages.get(i).selectState = SelectState.SELECT;
					}
					album.selectState = SelectState.SELECT;
				} else if (selectedImages.size() == 0) {
					for (int i = 0; i < albumImages.size(); i++) {
						albumImages.get(i).selectState = SelectState.UNSELECT;
					}
					album.selectState = SelectState.UNSELECT;
				} else {
					// Otherwise the album is HALFSELECT and each image is SELECT only if it
					// matched, e.g. 4 images with 1 match. This also holds when the list has ids
					// but none match: the album is HALFSELECT with every image UNSELECT.
					album.selectState = SelectState.HALFSELECT;
					for (int i = 0; i < albumImages.size(); i++) {
						if (result.contains(albumImages.get(i))) {
							albumImages.get(i).selectState = SelectState.SELECT;
						} else {
							albumImages.get(i).selectState = SelectState.UNSELECT;
						}
					}
				}
			}
		}

		// Order folders: fully selected first, then half selected, then unselected
		ArrayList select = new ArrayList();
		ArrayList halfSelect = new ArrayList();
		ArrayList unselect = new ArrayList();
		// The raw list is cast to AlbumItem elements; the three buckets keep the loaded order
		// inside each state.
		for (AlbumItem album : (ArrayList<AlbumItem>) loaded) {
			if (album.selectState == SelectState.SELECT) {
				select.add(album);
			} else if (album.selectState == SelectState.HALFSELECT) {
				halfSelect.add(album);
			} else {
				unselect.add(album);
			}
		}
		// The grid reads folders on the UI thread, so the list is filled there, before the
		// messages below.
		handler.post(new Runnable() {
			public void run() {
				folders.clear();
				folders.addAll(select);
				folders.addAll(halfSelect);
				folders.addAll(unselect);
			}
		});
		// Both messages are queued after the posted Runnable, so they run only once folders is
		// filled; the all-select icon reads it through isAllSelected.
		handler.sendEmptyMessage(MessageHandler.MESSAGE_UPDATE_ALL_SELECT);
		handler.sendEmptyMessage(MessageHandler.MESSAGE_UPDATE_FOLDER_UI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool takes no new thumbnail tasks, but tasks already submitted still run.
		es.shutdown();
	}

	private void submitSelection() {
		// Saving runs on a new thread through SelectionSaveTask, off the main thread.
		new Thread(new SelectionSaveTask(this)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!inImageMode) {
			// Opening a folder hides the all-select bar, remembers its index and points images at
			// that album's list before the grid swaps adapters.
			allSelectLayout.setVisibility(View.GONE);
			inImageMode = true;
			selectedFolderIndex = position;
			images = ((AlbumItem) folders.get(position)).images;
			titleText.setText(((AlbumItem) folders.get(position)).name);

			refreshAdapter();
		} else {
			// In image mode a tap makes SELECT into UNSELECT and any other state into SELECT; the
			// album's own state is set again only when image mode is left.
			MediaItem mediaItem = (MediaItem) images.get(position);
			if (mediaItem.selectState == SelectState.SELECT) {
				mediaItem.selectState = SelectState.UNSELECT;
				imageAdapter.notifyDataSetChanged();
			} else {
				mediaItem.selectState = SelectState.SELECT;
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.select_folder_ok:
			submitSelection();
			break;
		case R.id.select_folder_cancel:
			handler.sendEmptyMessage(MessageHandler.MESSAGE_SELFKILL);
			break;
		case R.id.all_select:
			// Toggles everything: if no folder is UNSELECT, all become UNSELECT, otherwise all
			// become SELECT. For example, SELECT, HALFSELECT, SELECT counts as all selected, so
			// all three are cleared.
			boolean isAllSelected = isAllSelected();
			if (isAllSelected) {
				allSelectImage.setImageResource(R.drawable.select_folder_all_select);
			}else{
				allSelectImage.setImageResource(R.drawable.select_folder_select);
			}

			int folderNum = folders.size();
			for (int i = 0; i < folderNum; i++) {
				AlbumItem album = (AlbumItem) folders.get(i);
				if (!isAllSelected) {
					album.selectState = SelectState.SELECT;
					// notifyDataSetChanged is called on each pass of the loop, once per folder.
					folderAdapter.notifyDataSetChanged();
				}else{
					album.selectState = SelectState.UNSELECT;
					folderAdapter.notifyDataSetChanged();
				}
				// Copies the folder's new state to every image so the image grid agrees when the
				// folder is opened.
				int imageNum = ((AlbumItem) folders.get(i)).images.size();
				for (int j = 0; j < imageNum; j++) {
					((MediaItem) ((AlbumItem) folders.get(i)).images.get(j)).selectState = album.selectState;
				}
			}

			break;
		case R.id.select_folder_top:
			// In image mode the top bar works like back: it returns to the folder grid after
			// setting the album's state from its images.
			if (inImageMode) {
				allSelectLayout.setVisibility(View.VISIBLE);
				inImageMode = false;
				int selectNum = 0;
				for (int i = 0; i < images.size(); i++) {
					MediaItem it = (MediaItem) images.get(i);
					if (it.selectState == SelectState.SELECT) {
						selectNum++;
					}
				}
				AlbumItem al = (AlbumItem) folders.get(selectedFolderIndex);

				if (selectNum == 0) {
					al.selectState = SelectState.UNSELECT;
				} else if (selectNum == images.size()) {
					al.selectState = SelectState.SELECT;
				} else {
					al.selectState = SelectState.HALFSELECT;
				}

				titleText.setText(getResources().getString(R.string.gallery));
				refreshAdapter();
			} else {
				handler.sendEmptyMessage(MessageHandler.MESSAGE_SELFKILL);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false at the first UNSELECT folder; HALFSELECT counts as selected, and an empty list
	 * returns true.
	 */
	final boolean isAllSelected() {
		for (int i = 0; i < folders.size(); i++) {
			if(((AlbumItem) folders.get(i)).selectState==SelectState.UNSELECT){				
				return false;
			}
		}
		return true;
	}

}
