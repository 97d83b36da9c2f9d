/*
 * Tests the crash reporter's helpers under Robolectric. LogRecord appends to a single log file,
 * reads it back whole and returns null once it has been deleted. MemoryUtil reports available
 * memory from the ActivityManager and total memory from the host's /proc/meminfo.
 */
package org.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class AcraTest {

	@Test
	public void logIsAppendedReadAndDeleted() throws Exception {
		// Deletes any file left by an earlier run, so the text read back holds only these two
		// writes.
		LogRecord.deleteLogFile();
		LogRecord.writeLogFile("first\n");
		LogRecord.writeLogFile("second\n");
		assertEquals("first\nsecond\n", LogRecord.readLogFile());
		LogRecord.deleteLogFile();
		assertNull(LogRecord.readLogFile());
	}

	@Test
	public void memoryFiguresComeFromTheMachineAndTheHost() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 512L << 20;
		shadowOf(activityManager).setMemoryInfo(info);
		final MemoryUtil memory = MemoryUtil.getInstance(context);
		// 512 MiB set in bytes (512 << 20) comes back as 512 << 10, so the figure is in kilobytes.
		assertEquals(512 << 10, memory.getAvailableMemory());

		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		// The second field of the first /proc/meminfo line is the expected total.
		long total = Long.parseLong(reader.readLine().split("\\s+")[1]);
		reader.close();
		long end = System.currentTimeMillis() + 5000;
		// getTotalMemory reads 0 until the figure is in, so the loop polls for up to five seconds.
		while (memory.getTotalMemory() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertEquals(total, memory.getTotalMemory());
		// This host reports no per-process memory, which getMemInfos gives as null.
		assertNull(memory.getMemInfos());
	}
}
