/*
 * Carries work from background threads to the UI. It is created during the activity's construction
 * on the main thread, so each case below runs there. The codes show the loading dialog, publish
 * the loaded folders and close it, end the process, and update the all-select icon. The loading
 * flag is set and cleared here, and the back key reads it.
 */
package com.elrilia.nextlauncher.widget.gallery.selectfile;

import android.os.Handler;
import android.os.Message;

import com.elrilia.nextlauncher.widget.gallery.R;

class MessageHandler extends Handler {

	public static final int MESSAGE_SHOW = 1;
	public static final int MESSAGE_UPDATE_FOLDER_UI = 2;
	public static final int MESSAGE_SELFKILL = 3;
	public static final int MESSAGE_UPDATE_ALL_SELECT = 4;

	final SelectImageFileActivity activity;
	
	MessageHandler(SelectImageFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_SHOW:
			if (activity.progressDialog != null) {
				activity.progressDialog.show();
				// While loading is true, the back key kills the process instead of navigating.
				activity.loading = true;
			}
			break;
		case MESSAGE_UPDATE_FOLDER_UI:
			// The folders list was filled by a Runnable posted before this message, so the grid
			// redraws with the new list.
			activity.folderAdapter.notifyDataSetChanged();
			
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.loading = false;
			}
			break;
		case MESSAGE_SELFKILL:
			activity.finish();
			// Finishes the activity and then ends the whole process, which also stops any loader
			// and thumbnail threads.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		case MESSAGE_UPDATE_ALL_SELECT:
			// The icon shows select_folder_select when no folder is UNSELECT and
			// select_folder_all_select otherwise, the same mapping the all-select click uses.
			if (activity.isAllSelected()) {
				activity.allSelectImage.setImageResource(R.drawable.select_folder_select);
			}else{
				activity.allSelectImage.setImageResource(R.drawable.select_folder_all_select);
			}		
			break;
		default:
			break;
		}
	}

}
