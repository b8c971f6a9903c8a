package com.lanvavan.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push registration token for the sender id and broadcasts it locally as
 * "registrationComplete", where AndroidNotification.Init hands it to the game.
 */
public class RegistrationIntentService extends IntentService
{
	public RegistrationIntentService()
	{
		super(RegistrationIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String token = InstanceID.getInstance(this).getToken(AndroidNotification.getSenderId(), "GCM");
		Log.d("SSK", "In RegistrationIntentService token = " + token);
		Intent registrationComplete = new Intent("registrationComplete");
		registrationComplete.putExtra("TOKEN", token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
