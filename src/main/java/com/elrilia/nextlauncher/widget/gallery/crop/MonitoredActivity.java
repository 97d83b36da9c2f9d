package com.elrilia.nextlauncher.widget.gallery.crop;

import android.app.Activity;

/**
 * Base class of the crop screen.
 */
public class MonitoredActivity extends Activity {
}
