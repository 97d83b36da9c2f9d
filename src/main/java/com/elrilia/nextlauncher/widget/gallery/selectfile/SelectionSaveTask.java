/*
 * Gathers every selected media item across the activity's folders and sets each folder's tri-state
 * selection from its images. It saves that list through ImageRepository, resets the saved gallery
 * page to 0, and asks GalleryService to refresh order and page and to restart auto change. It then
 * broadcasts a gallery update and posts handler messages to redraw folders and close. It shares
 * the activity's folders list and handler.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.content.Intent;

import com.elrilia.nextlauncher.widget.gallery.Data.GalleryService;
import com.elrilia.nextlauncher.widget.gallery.Data.GallerySettings;
import com.elrilia.nextlauncher.widget.gallery.Data.ImageRepository;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.SelectState;

import java.util.ArrayList;

class SelectionSaveTask implements Runnable {

	/**
	 * Supplies the folders to scan, the handler that receives the messages, and the context for
	 * every service call.
	 */
	final SelectImageFileActivity activity;

	SelectionSaveTask(SelectImageFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// The show message opens the work; the folder refresh and the exit are sent only after the
		// broadcast, in that order.
		activity.handler.sendEmptyMessage(MessageHandler.MESSAGE_SHOW);

		ArrayList<MediaItem> items = new ArrayList<MediaItem>();

		// Items are added folder by folder in list order, so the saved list keeps that order.
		for (AlbumItem folder : (ArrayList<AlbumItem>) activity.folders) {
			ArrayList<MediaItem> list = folder.images;

			int size = list.size();
			int selectNum = 0;
			for (int m = 0; m < size; m++) {
				MediaItem media = list.get(m);
				if (media.selectState == SelectState.SELECT) {
					selectNum++;
					items.add(media);
				}
			}

			// Example: a folder with 3 images and 2 selected becomes HALFSELECT, with 3 it becomes
			// SELECT, and with 0 it becomes UNSELECT; an empty folder matches the first branch and
			// becomes UNSELECT.
			if (selectNum == 0) {
				folder.selectState = SelectState.UNSELECT;
			} else if (selectNum == list.size()) {
				folder.selectState = SelectState.SELECT;

			} else {
				folder.selectState = SelectState.HALFSELECT;
			}
		}

		// All folders go into one save; if nothing is selected, an empty list is saved.
		ImageRepository.getInstance(activity.getApplicationContext()).saveImages(items);

		// The page is set to 0 before the order and page refresh requests are sent.
		GallerySettings.getInstance(activity.getApplicationContext()).savePage(0);
		GalleryService.requestOrderRefresh(activity.getApplicationContext());
		GalleryService.requestPageRefresh(activity.getApplicationContext());
		GalleryService.startAutoChange(activity.getApplicationContext());
		Intent intent = new Intent(
				"com.elrilia.nextlauncher.widget.gallery_updata_gallery_full_view");
		activity.sendBroadcast(intent);
		activity.handler.sendEmptyMessage(MessageHandler.MESSAGE_UPDATE_FOLDER_UI);

		activity.handler.sendEmptyMessage(MessageHandler.MESSAGE_SELFKILL);
	}

}
