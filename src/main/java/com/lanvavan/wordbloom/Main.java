/*
 * Starts the engine activity, asks General to show the splash over its layout, and on a cold start
 * (onCreate) and on a relaunch of a running activity (onNewIntent) copies the name and data of a
 * tapped remote notification into preferences for the game to read later.
 */
package com.lanvavan.wordbloom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanvavan.General.General;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It shows the splash until the game removes it, and keeps the event of a
 * tapped remote notification for AndroidNotificationGetLaunchNotification.
 */
public class Main extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run first: the engine's onCreate creates mFrameLayout, the layout the splash is
		// added to.
		super.onCreate(savedInstanceState);
		General.ShowSplashScreen(R.drawable.splash, mFrameLayout, this);
		StoreRemoteNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A tapped notification can reach an activity that is already running, so this path stores
		// the event too.
		StoreRemoteNotification(intent);
	}

	private void StoreRemoteNotification(Intent intent)
	{
		// Intents without the flag, such as the plain launcher one, leave any stored event as it
		// is.
		if (intent != null && intent.getBooleanExtra("fromRemoteNotif", false))
		{
			SharedPreferences.Editor editor = getSharedPreferences("SSK_REMOTE_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE).edit();
			editor.putBoolean("wordnotif", true);
			editor.putString("eventName", intent.getStringExtra("eventName"));
			editor.putString("eventData", intent.getStringExtra("eventData"));
			// commit writes synchronously, so the record is there when the game asks right after
			// launch.
			editor.commit();
		}
	}
}
