/*
 * Robolectric tests of the evening reminders. Pausing MainActivity schedules alarms in
 * AlarmManager, and resuming removes them. The notification switch stops scheduling and is kept
 * across launches. MyReceiver.onReceive posts a notification whose id and text come from the "id"
 * extra. Alarm times are measured from MyReceiver.todayZero() in milliseconds.
 */
package com.jaldera.carball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pauseSchedulesEveningRemindersAndResumeClearsThem() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		// Taken before pause. From 19:00 on, today's reminder is not scheduled, so 6 remain
		// instead of 7.
		boolean after19h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 19;
		game.pause();
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(after19h ? 6 : 7, set.size());
		// Allowed whole-day offsets from the start of today.
		List<Long> days = Arrays.asList(0L, 1L, 2L, 3L, 4L, 7L, 14L);
		for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
			long fromToday = alarm.getTriggerAtMs() - MyReceiver.todayZero();
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// Minutes after midnight. Every alarm must fall between 19:00 and 19:54, that is, 1140
			// to 1194. For example, day 7 at 19:30 gives fromToday / 86400000 = 7 and inDay =
			// 1170.
			int inDay = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
			assertTrue(days.contains(fromToday / 86400000));
			// After 19:00, no alarm may fall on today.
			assertTrue(fromToday >= (after19h ? 86400000 : 0));
			assertTrue(inDay >= 19 * 60 && inDay <= 19 * 60 + 54);
		}
		game.resume();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void noRemindersWhileNotificationsOff() {
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		// Turning notifications off before pause leaves nothing scheduled. A new launch reads the
		// setting back as off.
		game.get().setNotificationStatus(false);
		game.pause();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		game = Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(game.get().isNotificationOn());
	}

	@Test
	public void reminderPostsTitledNotificationThatOpensTheGame() {
		new MyReceiver().onReceive(app, new Intent().putExtra("id", 4));
		// The id extra serves both as the notification id and as the index into MyReceiver.text.
		Notification n = shadowOf(notifications()).getNotification(4);
		assertEquals("Car Ball", shadowOf(n).getContentTitle().toString());
		assertEquals(MyReceiver.text[4], shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The content intent targets MainActivity, so tapping the notification opens the game.
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		new MyReceiver().onReceive(app, new Intent().putExtra("id", 9));
		// An id with no matching text still posts a notification, with empty content text.
		assertEquals("", shadowOf(shadowOf(notifications()).getNotification(9)).getContentText().toString());
		MyReceiver.cancelAll(app);
		assertEquals(0, shadowOf(notifications()).size());
	}
}
