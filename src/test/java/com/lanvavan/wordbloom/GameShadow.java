/*
 * Records what the Java side hands to the game in static fields, which outlive a single test, so
 * RemoteNotificationTest clears them before each run.
 */
package com.lanvavan.wordbloom;

import com.lanvavan.Notifications.AndroidNotification;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Plays the native game: it takes AndroidNotification's static native calls (robolectric.properties). */
@Implements(AndroidNotification.class)
public class GameShadow
{
	static String token;
	/**
	 * Holds one "name|data" entry per call, in call order.
	 */
	static final List<String> remoteNotifications = new ArrayList<>();

	@Implementation
	protected static void SetRemoteNotificationToken(String newToken)
	{
		// Each new token replaces the last one.
		token = newToken;
	}

	@Implementation
	protected static void OnRemoteNotification(String name, String data)
	{
		remoteNotifications.add(name + "|" + data);
	}
}
