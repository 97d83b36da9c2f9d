/*
 * Caches the three child views of a folder cell, stored as its tag.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.widget.ImageView;
import android.widget.TextView;

class FolderViewHolder {
	ImageView thumbnail;
	TextView title;
	ImageView selectIcon;

}
