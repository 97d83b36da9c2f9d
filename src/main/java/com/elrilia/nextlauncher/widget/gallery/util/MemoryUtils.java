package com.elrilia.nextlauncher.widget.gallery.util;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Runs image loading tasks on a caller's executor at a thread priority of their own, so that decoding
 * bitmaps yields to the UI.
 */
public class MemoryUtils {
	protected final Context context;

	public MemoryUtils(Context context) {
		// The application context, so a queued task holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * @param priority a Thread priority; 1 is Thread.MIN_PRIORITY
	 */
	public void execute(final Runnable task, final int priority, Executor executor) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The priority stays set on the executor's thread for the tasks that run after
				// this one.
				Thread.currentThread().setPriority(priority);
				task.run();
			}
		});
	}
}
