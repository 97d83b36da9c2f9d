/*
 * Backs the folder grid, where each cell shows an album's thumbnail, its name and a selection icon
 * drawn from its three-state selectState. Cells are recycled through a FolderViewHolder stored as
 * the view's tag. Thumbnails that are not yet loaded are passed to MemoryUtils as a
 * FolderThumbnailTask, together with the executor the activity supplies. Tapping a cell's icon
 * runs a FolderSelectListener, which changes the album's state, refreshes this adapter and copies
 * the state to the album's images. The list is the caller's own object, so changes the activity
 * makes to it appear after notifyDataSetChanged.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.gallery.R;
import com.elrilia.nextlauncher.widget.gallery.thumbnail.AlbumItem;
import com.elrilia.nextlauncher.widget.gallery.util.FolderThumbnailTask;
import com.elrilia.nextlauncher.widget.gallery.util.MemoryUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class FolderAdapter extends BaseAdapter {
	private FolderViewHolder holder;
	/**
	 * Package-private so FolderSelectListener can read it directly; elements are AlbumItem and are
	 * cast on each read.
	 */
	ArrayList folders;
	private Context context;
	private MemoryUtils imageLoader;
	private int screenWidth;
	private int screenHeight;
	private int halfScreenWidth;
	private int halfScreenHeight;
	private Executor executor;
	

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getFolder(position);
	}

	public FolderAdapter(Context context, ArrayList folders, Executor executor) {
		this.context = context;
		this.folders = folders;
		this.executor = executor;
		imageLoader = new MemoryUtils(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// Half the screen size by shift, e.g. 1080 >> 1 = 540.
		halfScreenWidth = screenWidth >> 1;
		halfScreenHeight = screenHeight >> 1;
	}

	/**
	 * Only swaps the reference; the grid redraws only after notifyDataSetChanged, which
	 * refreshAdapter calls right after this.
	 */
	public void setFolders(ArrayList folders) {
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	public AlbumItem getFolder(int position) {
		// Throws ClassCastException for a non-AlbumItem element and IndexOutOfBoundsException past
		// the list size.
		return (AlbumItem) folders.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when the grid has none to recycle; otherwise the holder saved as
		// its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_folder_item_view, null);
			holder = new FolderViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.folder_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.folder_item_text);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.folder_item_image_select_statues);
			convertView.setTag(holder);
		} else {
			holder = (FolderViewHolder) convertView.getTag();
		}

		AlbumItem item = getFolder(position);

		// The tag always carries the row the view shows now, which changes when the view is
		// recycled for another row.
		holder.thumbnail.setTag(position);

		// Until isLoaded is set, a thumbnail task is queued on the shared executor and the view
		// shows grey. After that, the cached bitmap is drawn.
		if (!item.isLoaded) {
			imageLoader.execute(new FolderThumbnailTask(holder.thumbnail, item, position), 1, executor);
			holder.thumbnail.setBackgroundColor(Color.GRAY);
		} else {
			// Clears the grey background a recycled view may still have from its loading state.
			holder.thumbnail.setBackgroundResource(0);
			holder.thumbnail.setImageBitmap(item.thumbnail);
			
		}

		holder.title.setText(((AlbumItem) folders.get(position)).name);

		// Any state outside the three cases leaves whatever icon the recycled view last showed.
		switch (((AlbumItem) folders.get(position)).selectState) {
		case SELECT:
			holder.selectIcon
					.setImageResource(R.drawable.select_folder_select);
			break;
		case UNSELECT:
			holder.selectIcon
					.setImageResource(R.drawable.select_folder_unselect);
			break;
		case HALFSELECT:
			
			holder.selectIcon
					.setImageResource(R.drawable.select_folder_half_select);
			break;
		default:
			break;
		}
		// A fresh listener is bound each time, holding this call's position, so a recycled icon
		// acts on its current row.
		holder.selectIcon.setOnClickListener(new FolderSelectListener(this, position));
		
		return convertView;
	}
}
