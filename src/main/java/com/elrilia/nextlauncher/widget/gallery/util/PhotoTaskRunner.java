package com.elrilia.nextlauncher.widget.gallery.util;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Runs the photo loads of one 3D group. A MediaItem that is loading is refused until its load ends,
 * and loads still queued when the group releases the runner are dropped.
 */
public class PhotoTaskRunner extends MemoryUtils {
	private volatile boolean released;

	public PhotoTaskRunner(Context context) {
		super(context);
	}

	public void addTask(final PhotoLoadTask task, int priority, Executor executor) {
		// A released runner, or an item whose load has not ended, takes no new task.
		if (released || task.mediaItem.isLoading) {
			return;
		}
		// Set before queueing, so a second add before the load starts is refused.
		task.mediaItem.isLoading = true;
		execute(new Runnable() {
			@Override
			public void run() {
				if (released) {
					// A dropped task clears the flag, so the item can load again later.
					task.mediaItem.isLoading = false;
				} else {
					task.load(context);
				}
			}
		}, priority, executor);
	}

	public void release() {
		// A released runner stays released.
		released = true;
	}
}
