/*
 * Robolectric tests of GalleryService, driven through its static helpers. Each helper queues a
 * started-service Intent, and deliverStartedIntent hands that Intent to a freshly built service.
 * The test then reads the shadow alarm manager, the app's sent broadcasts or the latest toast. An
 * auto-play index saved in GallerySettings picks the alarm delay, and index 0 leaves no alarm.
 */
package com.elrilia.nextlauncher.widget.gallery.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elrilia.nextlauncher.widget.gallery.Photos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Photos.setUp(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Delivers the Intent a helper started, as Android would, to a new instance of the service. */
	private GalleryService deliverStartedIntent() {
		// Robolectric takes the Intent off its queue, so each helper call needs exactly one
		// delivery here; a skipped one would hand the next step a stale Intent.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), intent.getPackage());
		// create, then startCommand with flags 0 and start id 1; returning the instance lets a
		// test call its other lifecycle methods.
		return Robolectric.buildService(GalleryService.class, intent).create().startCommand(0, 1).get();
	}

	/** The alarm is one set within the time of the call it was scheduled in, after the delay. */
	private void assertArmed(long before, long delay) {
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC, alarms.peekNextScheduledAlarm().type);
		long at = alarms.peekNextScheduledAlarm().triggerAtTime;
		// The trigger comes from the clock during the call, so it lies between the two clock
		// readings plus the delay: with before 1000 and delay 30000, it is at least 31000.
		assertTrue(at >= before + delay && at <= System.currentTimeMillis() + delay);
	}

	@Test
	public void autoPlayIsArmedAtTheStoredIntervalAndStopped() {
		GallerySettings.getInstance(app).saveAutoPlaying(2);
		long before = System.currentTimeMillis();
		GalleryService.startAutoChange(app);
		deliverStartedIntent();
		assertArmed(before, 30000);
		assertEquals("com.elrilia.nextlauncher.widget.gallery_change_image_broadcast",
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

		// A new instance, as after the service was restarted, still stops the alarm.
		GalleryService.stopAutoChange(app);
		deliverStartedIntent();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void intervalIndexesMapToTheirDelays() {
		// delays[index - 1] is the delay for that index; the loop reuses one alarm manager, so the
		// size check in assertArmed shows each start replaces the previous alarm.
		long[] delays = { 15000, 30000, 60000, 180000, 300000 };
		for (int index = 1; index <= 5; index++) {
			GallerySettings.getInstance(app).saveAutoPlaying(index);
			long before = System.currentTimeMillis();
			GalleryService.startAutoChange(app);
			deliverStartedIntent();
			assertArmed(before, delays[index - 1]);
		}
		// The index 5 alarm is still armed here, so the null below shows that index 0 cancels it.
		GallerySettings.getInstance(app).saveAutoPlaying(0);
		GalleryService.startAutoChange(app);
		deliverStartedIntent();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void stopWithoutAPriorScheduleAndDestroyDoNotThrow() {
		GalleryService.stopAutoChange(app);
		GalleryService service = deliverStartedIntent();
		service.onDestroy();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void pageOrderAndToastRequests() {
		GallerySettings.getInstance(app).saveOrder(1);
		// Started directly, without a helper, so nothing is queued for deliverStartedIntent; the
		// page 3 it carries is what the page refresh later broadcasts.
		Intent storePage = new Intent().putExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_share", 3);
		Robolectric.buildService(GalleryService.class, storePage).create().startCommand(0, 1);

		GalleryService.requestPageRefresh(app);
		deliverStartedIntent();
		GalleryService.requestOrderRefresh(app);
		deliverStartedIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.elrilia.nextlauncher.widget.gallery_gallery_page_action", sent.get(0).getAction());
		assertEquals(3, sent.get(0).getIntExtra("com.elrilia.nextlauncher.widget.gallery_gallery_page_key", -1));
		assertEquals("com.elrilia.nextlauncher.widget.gallery_gallery_order", sent.get(1).getAction());
		assertEquals(1, sent.get(1).getIntExtra("com.elrilia.nextlauncher.widget.gallery_gallery_order_key", -1));

		GalleryService.sendToast(app, "hello");
		deliverStartedIntent();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
