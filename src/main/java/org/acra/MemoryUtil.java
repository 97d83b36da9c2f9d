/*
 * Process-wide singleton that reports memory figures. getMemInfos formats this process's PSS and
 * dirty pages, fetched through a reflective getProcessMemoryInfo call, together with Dalvik heap
 * figures from Runtime and native heap figures from Debug. getAvailableMemory asks ActivityManager
 * for free system memory. Total memory is parsed from /proc/meminfo on a thread started by the
 * constructor, so getTotalMemory returns 0 until that thread finishes and stays 0 if it fails.
 */
package org.acra;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 内存管理，用获得内存信息
 */
public final class MemoryUtil {
	private static MemoryUtil mSelf = null;
	private Method mMethod = null;
	private ActivityManager mActivityManager = null;
	long mTotalMemory = 0;
	/**
	 * Holds only this process's id, passed as the single argument of the reflective call.
	 */
	private int[] mPid = null;

	private MemoryUtil(Context context) {
		// Any failure is swallowed; if the lookup fails, mMethod stays null and getMem returns
		// null.
		try {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			mPid = new int[] { android.os.Process.myPid() };
			mMethod = Class.forName("android.app.ActivityManager")
					.getDeclaredMethod("getProcessMemoryInfo",
							new Class[] { int[].class });
		} catch (Exception e) {
		}
		initTotalMemory();
	}

	/**
	 * Synchronized so concurrent first calls build one instance; contexts passed later are
	 * ignored.
	 */
	public static synchronized MemoryUtil getInstance(Context context) {
		if (null == mSelf) {
			mSelf = new MemoryUtil(context);
		}
		return mSelf;
	}

	/**
	 * Takes element 0 because exactly one pid is queried; returns null if the method is missing or
	 * the invoke throws.
	 */
	private Debug.MemoryInfo getMem() {
		Debug.MemoryInfo myMemifo = null;
		if (mMethod != null) {
			try {
				myMemifo = ((Debug.MemoryInfo[]) 
						mMethod.invoke(mActivityManager,
								new Object[] { mPid }))[0];
			} catch (Exception e) {
			}
	
		}
		return myMemifo;
	}

	/**
	 * Returns null when getMem does, otherwise a braced multi-line text block.
	 */
	public String getMemInfos() {
		String memData = null;
		Debug.MemoryInfo myMemifo = getMem();
		if (myMemifo != null) {
			memData = "{\n" 
					+ "dalvikPss:" + myMemifo.dalvikPss + " kb" 			
					+ "  dalvikSharedDirty=" 
					+ myMemifo.dalvikSharedDirty + " kb"
					+ "  dalvikPrivateDirty="
					+ myMemifo.dalvikPrivateDirty + " kb" 
					+ "\nnativePss=" + myMemifo.nativePss + " kb" + "  nativeSharedDirty="
					+ myMemifo.nativeSharedDirty + " kb" + "  nativePrivateDirty="
					+ myMemifo.nativePrivateDirty + " kb" 
					+ "\notherPss=" + myMemifo.otherPss + " kb" + "  otherSharedDirty="
					+ myMemifo.otherSharedDirty + " kb" + "  otherPrivateDirty="
					+ myMemifo.otherPrivateDirty + " kb";
			long dalvikTotal = Runtime.getRuntime().totalMemory();
			long dalvikFree = Runtime.getRuntime().freeMemory();
			// Bytes are divided twice by 1024 to get megabytes, e.g. 8388608 gives 8.0M; free is
			// shown in K.
			memData += "\ndalvik:total = " + dalvikTotal/1024.f/1024.f+"M" + "  alloc = "
					+ (dalvikTotal - dalvikFree)/1024.f/1024.f+"M" 
					+ "  freeM = " + dalvikFree/1024.f+"K";
			// Shifting by 10 turns bytes into kilobytes, e.g. 2097152 >> 10 = 2048.
			long nativeHeaps = Debug.getNativeHeapSize() >> 10;
			long nativeHeapAlloc = Debug.getNativeHeapAllocatedSize() >> 10;
			long nativeHeapFree = Debug.getNativeHeapFreeSize() >> 10;
			memData += "\nnative:Heaps=" + nativeHeaps 
					+ "  AllocS=" + nativeHeapAlloc 
					+ "  FreeS=" + nativeHeapFree + "\n}";
		}
		return memData;
	}


	public long getAvailableMemory() {
		android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(memoryInfo);

		// Result in kilobytes, e.g. 536870912 bytes of availMem gives 524288.
		return memoryInfo.availMem >> 10;
	}

	public long getTotalMemory() {

		return mTotalMemory;
	}

	// 获取系统总内存,具体方法是读meminfo文件！
	private void initTotalMemory() {
		Thread thread = new Thread("getmeminfo") {
			@Override
			public void run() {
				super.run();
				try {
					FileReader localFileReader = new FileReader(
							"/proc/meminfo");
					BufferedReader localBufferedReader = new BufferedReader(
							localFileReader, 4096);
					// Only the first line is read; in /proc/meminfo that is "MemTotal: N kB", and
					// splitting on whitespace puts N at index 1, e.g. "MemTotal: 1024000 kB" gives
					// 1024000 kB.
					String totalMemoryStr = localBufferedReader.readLine();
					localBufferedReader.close();
					if (totalMemoryStr != null) {
						String[] totalMems = totalMemoryStr.split("\\s+");
						if (totalMems != null && totalMems.length >= 1) {

							mTotalMemory = Long.parseLong(totalMems[1]);
						}
					}
				} catch (NumberFormatException nfe) {
					Log.d("taskManager", "getTotalMemory error");
				} catch (FileNotFoundException e) {
					Log.d("taskManager", "getTotalMemory error");
				} catch (IOException e) {
					Log.d("taskManager", "getTotalMemory error");
				}
			}
		};
		thread.start();

	}
}
