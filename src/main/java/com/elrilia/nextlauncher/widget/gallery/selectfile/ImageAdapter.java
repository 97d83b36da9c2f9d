/*
 * Backs the grid while a folder is open, with each cell showing a MediaItem's thumbnail, title and
 * selection icon. It uses the same cell layout and view-holder recycling as the folder grid.
 * Thumbnails that are not yet loaded are queued as an ImageThumbnailTask through MemoryUtils on
 * the shared executor, and the cell shows grey until then. No listener is set on the icon: the
 * activity's onItemClick changes the item's state and then calls notifyDataSetChanged here.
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
import com.elrilia.nextlauncher.widget.gallery.thumbnail.MediaItem;
import com.elrilia.nextlauncher.widget.gallery.util.ImageThumbnailTask;
import com.elrilia.nextlauncher.widget.gallery.util.MemoryUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ImageAdapter extends BaseAdapter {
	private ImageViewHolder holder;
	/**
	 * In image mode this is the open album's own images list, passed in through setImages by
	 * refreshAdapter.
	 */
	private ArrayList images;
	private Context context;
	private MemoryUtils imageLoader;
	private int screenWidth;
	private int screenHeight;
	private int halfScreenWidth;
	private int halfScreenHeight;
	private Executor executor;

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getImage(position);
	}

	public ImageAdapter(Context context, ArrayList images, Executor executor) {
		this.context = context;
		this.images = images;
		this.executor = executor;
		imageLoader = new MemoryUtils(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// Half the screen size by shift, e.g. 720 >> 1 = 360.
		halfScreenWidth = screenWidth >> 1;
		halfScreenHeight = screenHeight >> 1;
	}

	public void setImages(ArrayList images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	public MediaItem getImage(int position) {
		return (MediaItem) images.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses the folder cell layout and its view ids for image cells.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_folder_item_view, null);
			holder = new ImageViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.folder_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.folder_item_text);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.folder_item_image_select_statues);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		MediaItem item = getImage(position);

		holder.thumbnail.setTag(position);

		// Until isLoaded is set, a thumbnail task is queued and the cell shows a grey background.
		if (!item.isLoaded) {
			imageLoader.execute(new ImageThumbnailTask(holder.thumbnail, item, position), 1, executor);
			holder.thumbnail.setBackgroundColor(Color.GRAY);

		} else {
			// Clears the grey background a recycled view may still have from loading.
			holder.thumbnail.setBackgroundResource(0);
			holder.thumbnail.setImageBitmap(item.thumbnail);
		}

		holder.title.setText(item.title);

		// Only SELECT and UNSELECT set an icon; HALFSELECT or any other state keeps the icon the
		// recycled view last showed.
		switch (item.selectState) {
		case SELECT:
			holder.selectIcon
					.setImageResource(R.drawable.select_folder_select);
			break;
		case UNSELECT:
			holder.selectIcon
					.setImageResource(R.drawable.select_folder_unselect);
			break;

		case HALFSELECT:
		default:
			break;
		}

		return convertView;
	}

}
