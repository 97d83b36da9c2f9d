package com.elrilia.nextlauncher.widget.gallery.util;

import android.app.Activity;

public class ScreenOrientationHelper {

	/**
	 * Locks the activity to one of the ActivityInfo.SCREEN_ORIENTATION_ values.
	 */
	public static void setOrientation(Activity activity, int orientation) {
		// If this changes the orientation, the activity may be restarted unless it handles the
		// configuration change.
		activity.setRequestedOrientation(orientation);
	}
}
