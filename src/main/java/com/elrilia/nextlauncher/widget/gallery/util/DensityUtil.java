package com.elrilia.nextlauncher.widget.gallery.util;

import android.content.res.Resources;

public class DensityUtil {

	/**
	 * Converts dp to pixels at the device's density, rounded to the nearest pixel.
	 */
	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up for positive values. Example: 3 dp at
		// density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
