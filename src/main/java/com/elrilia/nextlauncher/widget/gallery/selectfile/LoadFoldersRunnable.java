/*
 * Calls the activity's loadFolders on whatever thread runs it; startLoading gives it a new thread.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

class LoadFoldersRunnable implements Runnable {
	final SelectImageFileActivity  activity;

	LoadFoldersRunnable(SelectImageFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.loadFolders();
	}

}
