/*
 * Caches the thumbnail, title and select icon of an image cell.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.widget.ImageView;
import android.widget.TextView;

class ImageViewHolder {
	ImageView thumbnail;
	TextView title;
	ImageView selectIcon;

}
