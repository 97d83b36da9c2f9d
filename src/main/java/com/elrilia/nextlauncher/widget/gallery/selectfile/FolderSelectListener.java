/*
 * Handles a tap on a folder's selection icon: SELECT becomes UNSELECT, while UNSELECT and
 * HALFSELECT become SELECT. The adapter is then refreshed and the album's new state is copied to
 * each of its images, so the image grid matches the folder when the folder is opened.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.view.View;

import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.SelectState;

import java.util.Iterator;

class FolderSelectListener implements View.OnClickListener {
	final FolderAdapter adapter;
	private final int position;
	
	FolderSelectListener(FolderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The album is looked up when the tap happens, using the position captured when the cell
		// was bound.
		AlbumItem album = (AlbumItem) adapter.folders.get(position);
		switch (album.selectState) {
		case SELECT:
			album.selectState = SelectState.UNSELECT;
			adapter.notifyDataSetChanged();
			break;
		case UNSELECT:
			album.selectState = SelectState.SELECT;
			adapter.notifyDataSetChanged();
			break;
		case HALFSELECT:
			album.selectState = SelectState.SELECT;
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// Runs after the switch so every image receives the new album state; for any other state
		// the unchanged value is copied.
		Iterator<MediaItem> iterator = album.images.iterator();
		while (iterator.hasNext()) {
			MediaItem mediaItem = iterator.next();
			mediaItem.selectState = album.selectState;
		}
	}

}
