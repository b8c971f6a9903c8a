/*
 * Drives AndroidNotification's local notifications against Robolectric's alarm and notification
 * managers and reads the records kept in the SSK_LOCAL_NOTIFICATIONS_WORDBLOOM preferences. An
 * alarm is matched to its id through the request code of its PendingIntent, which the tests expect
 * to be the id's hashCode. The tests cover creating, checking and erasing notifications, a fired
 * alarm, setting alarms again after boot, and an id list that can't be parsed.
 */
package com.lanvavan.wordbloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanvavan.Notifications.AndroidNotification;
import com.lanvavan.Notifications.LocalNotification;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	/**
	 * Fire time in seconds: alarms are expected at this value times 1000 ms, while the stored
	 * fireDate keeps the seconds.
	 */
	private static final long TIME = 2000000000L;
	// "daily".hashCode() is 95346201, "wordA".hashCode() 113318519, "weekly".hashCode() negative.
	private Main main;
	private AndroidNotification notification;
	private AlarmManager alarms;

	@Before
	public void start()
	{
		// Robolectric gives each test a fresh application and fresh preferences, so records from
		// one test don't reach the next.
		main = Robolectric.buildActivity(Main.class).setup().get();
		notification = new AndroidNotification();
		alarms = main.getSystemService(AlarmManager.class);
	}

	private SharedPreferences records()
	{
		return main.getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
	}

	private ScheduledAlarm alarmFor(String id)
	{
		// Returns null when no scheduled alarm has that request code, which the erase test uses to
		// show that the alarm is gone.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
		{
			if (shadowOf(alarm.operation).getRequestCode() == id.hashCode())
			{
				return alarm;
			}
		}
		return null;
	}

	private void createTwo()
	{
		// wordA is created first, so its hash leads the id list: "113318519,95346201".
		notification.AndroidNotificationCreate("wordA", "Title 2", "Message 2", "Ticker 2", "4", TIME + 60, 1);
		notification.AndroidNotificationCreate("daily", "Title", "Message", "Ticker", "3", TIME, 5);
	}

	@Test
	public void createSetsAnExactAlarmAndARecordPerId()
	{
		createTwo();
		// Creating daily again replaces its alarm: there are still two alarms, and the id list
		// keeps one entry per id.
		notification.AndroidNotificationCreate("daily", "Title", "Message", "Ticker", "3", TIME, 5);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarmFor("daily").getType());
		// The given time of 2000000000 seconds becomes 2000000000000 ms for an RTC_WAKEUP alarm.
		assertEquals(TIME * 1000, alarmFor("daily").getTriggerAtMs());
		assertEquals((TIME + 60) * 1000, alarmFor("wordA").getTriggerAtMs());
		assertEquals("113318519,95346201", records().getString("notificationIds", ""));
		assertEquals("Message", records().getString("eventMessage95346201", null));
		assertEquals(TIME + 60, records().getLong("fireDate113318519", 0));
	}

	@Test
	public void presentAndErase()
	{
		assertFalse(notification.IsAndroidNotificationPresent("daily"));
		createTwo();
		assertTrue(notification.IsAndroidNotificationPresent("daily"));
		assertTrue(notification.IsAndroidNotificationPresent("wordA"));
		assertFalse(notification.IsAndroidNotificationPresent("weekly"));

		assertTrue(notification.AndroidNotificationErase("daily"));
		assertNull(alarmFor("daily"));
		assertNotNull(alarmFor("wordA"));
		assertFalse(records().contains("eventTitle95346201"));
		assertFalse(notification.IsAndroidNotificationPresent("daily"));
		assertTrue(notification.IsAndroidNotificationPresent("wordA"));
		// weekly's hashCode is negative, so this checks that a negative id is stored and found as
		// well.
		notification.AndroidNotificationCreate("weekly", "Title", "Message", "Ticker", "3", TIME, 5);
		assertTrue(notification.IsAndroidNotificationPresent("weekly"));
		// Erasing an id that was already erased returns false and leaves the other ids alone.
		assertFalse(notification.AndroidNotificationErase("daily"));
		assertTrue(notification.IsAndroidNotificationPresent("wordA"));
	}

	@Test
	public void firedAlarmPostsANotificationThatOpensTheGame() throws Exception
	{
		createTwo();
		// Sending the alarm's PendingIntent plays the alarm firing, and idling the main looper
		// lets the receiver run.
		alarmFor("daily").operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification shown = posted.get(0);
		assertEquals("wbservice_channel", shown.getChannelId());
		assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Message", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", shown.tickerText.toString());
		assertEquals(5, shown.number);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), open.getComponent().getClassName());
		// The "wordnotif" extra carries the string passed as the fifth argument to create.
		assertEquals("3", open.getStringExtra("wordnotif"));
		// The fired notification's id leaves the list and its fields leave the records, while
		// wordA's stay.
		assertEquals("113318519", records().getString("notificationIds", ""));
		assertFalse(records().contains("eventTitle95346201"));

		// A broadcast to LocalNotification with no extras still posts a notification, and the test
		// expects "100" as the wordnotif of the first posted one.
		main.sendBroadcast(new Intent(main, LocalNotification.class));
		shadowOf(Looper.getMainLooper()).idle();
		shown = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("100", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("wordnotif"));
	}

	@Test
	public void bootSetsTheAlarmsAgainFromTheRecords()
	{
		notification.AndroidNotificationCreate("daily", "Title", "Message", "Ticker", "3", TIME, 5);
		notification.AndroidNotificationCreate("weekly", "Title", "Message", "Ticker", "3", TIME, 5);
		// Cancelling the alarms directly keeps the preferences, as after a reboot, which clears
		// all alarms.
		alarms.cancel(alarmFor("daily").operation);
		alarms.cancel(alarmFor("weekly").operation);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// On boot completion each stored record is read and its alarm is set again at the stored
		// time.
		main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TIME * 1000, alarmFor("daily").getTriggerAtMs());
		assertEquals(TIME * 1000, alarmFor("weekly").getTriggerAtMs());
	}

	@Test
	public void unparsableListClearsEveryRecord()
	{
		// "x" is not a number, so the stored list can't be parsed, and the test expects the create
		// call to leave the preferences empty, old eventTitle12 included.
		records().edit().putString("notificationIds", "12,x").putString("eventTitle12", "Old").commit();
		notification.AndroidNotificationCreate("daily", "Title", "Message", "Ticker", "3", TIME, 5);
		assertTrue(records().getAll().isEmpty());
	}
}
