/*
 * Tests the remote side of AndroidNotification: the app badge, the registration token handed to
 * the game, pushes delivered to NotificationService, and the event of a tapped push reaching the
 * game through Main. GameShadow stands in for the game, and Robolectric runs the intent services
 * on the test thread.
 */
package com.lanvavan.wordbloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanvavan.Notifications.AndroidNotification;
import com.lanvavan.Notifications.RegistrationIntentService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationTest
{
	private final AndroidNotification notification = new AndroidNotification();
	private Application app;
	private ActivityController<Main> main;

	@Before
	public void start()
	{
		// GameShadow's fields and AndroidNotification.paused are static and survive between tests,
		// so they are reset first.
		GameShadow.token = null;
		GameShadow.remoteNotifications.clear();
		AndroidNotification.paused = false;
		app = RuntimeEnvironment.getApplication();
		// setup takes Main to resumed, so Cocos2dxHelper reports the game as on screen until pause
		// is called.
		main = Robolectric.buildActivity(Main.class).setup();
	}

	private List<Notification> posted()
	{
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void deliver(boolean withBundle)
	{
		// A push without a BUNDLE extra carries no message, and the test expects none to be
		// posted.
		Intent push = new Intent(app, AndroidNotification.NotificationService.class).putExtra("senderId", "sender");
		if (withBundle)
		{
			Bundle bundle = new Bundle();
			bundle.putString("message", "Your bonus is waiting");
			bundle.putString("name", "bonus");
			bundle.putString("data", "coins=5");
			push.putExtra("BUNDLE", bundle);
		}
		// handleIntent runs onHandleIntent at once on the test thread, so the results can be
		// checked right after.
		Robolectric.buildIntentService(AndroidNotification.NotificationService.class, push).create().handleIntent();
	}

	private void assertBadgeBroadcast(int count)
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, since each badge change sends a new one.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
		assertEquals(count, last.getIntExtra("badge_count", -1));
		assertEquals("com.lanvavan.wordbloom", last.getStringExtra("badge_count_package_name"));
		assertEquals(Main.class.getName(), last.getStringExtra("badge_count_class_name"));
	}

	@Test
	public void appBadgeIsKeptAndBroadcast()
	{
		// The test expects the count to read back and a broadcast for Main on each change, with
		// both 0 and a clear giving 0.
		notification.AndroidNotificationSetAppBadge(3);
		assertEquals(3, notification.AndroidNotificationGetAppBadge());
		assertBadgeBroadcast(3);
		notification.AndroidNotificationSetAppBadge(0);
		assertEquals(0, notification.AndroidNotificationGetAppBadge());
		assertBadgeBroadcast(0);
		notification.AndroidNotificationSetAppBadge(5);
		notification.AndroidNotificationClearAppBadge();
		assertEquals(0, notification.AndroidNotificationGetAppBadge());
		assertBadgeBroadcast(0);
	}

	@Test
	public void registrationTokenReachesTheGame()
	{
		notification.Init();
		// Init only starts RegistrationIntentService, so the test runs it by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
		// The token comes back as a local broadcast delivered on the main looper, so the looper
		// has to be idled before GameShadow sees it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(GameShadow.token);
	}

	@Test
	public void remoteMessageIsPostedOnlyWhileTheGameIsOffScreen()
	{
		main.pause();
		deliver(true);
		assertEquals(1, posted().size());
		Notification shown = posted().get(0);
		assertEquals("Your bonus is waiting", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
		// Each posted push adds one to the badge, and preferences start empty in each test, so the
		// count is 1.
		assertEquals(1, notification.AndroidNotificationGetAppBadge());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), open.getComponent().getClassName());
		assertEquals("bonus", open.getStringExtra("eventName"));
		assertEquals("coins=5", open.getStringExtra("eventData"));
		assertTrue(open.getBooleanExtra("fromRemoteNotif", false));

		app.getSystemService(NotificationManager.class).cancelAll();
		main.resume();
		deliver(true);
		// Back on screen, the push is not posted.
		assertEquals(0, posted().size());
		// With paused set, a push is posted even while the activity is resumed, but only when it
		// has a bundle.
		AndroidNotification.paused = true;
		deliver(false);
		assertEquals(0, posted().size());
		deliver(true);
		assertEquals(1, posted().size());
	}

	@Test
	public void launchFromARemoteNotificationReachesTheGameOnce()
	{
		main.pause();
		deliver(true);
		Intent open = shadowOf(posted().get(0).contentIntent).getSavedIntent();
		// A running activity gets the tapped push through onNewIntent, which stores its event.
		main.newIntent(open);
		// The test expects 2 for a launch from a remote push, with the event handed to the game at
		// the same time.
		assertEquals(2, notification.AndroidNotificationGetLaunchNotification());
		assertEquals(List.of("bonus|coins=5"), GameShadow.remoteNotifications);
		// The stored event is used up: a second call gives 0 and sends nothing more to the game.
		assertEquals(0, notification.AndroidNotificationGetLaunchNotification());

		// A cold start with the same intent stores the event again through onCreate.
		Robolectric.buildActivity(Main.class, open).setup();
		assertEquals(2, notification.AndroidNotificationGetLaunchNotification());
	}
}
