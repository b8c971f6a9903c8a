/*
 * Bridges native game code and Android notifications. Init registers a local receiver that passes
 * the remote-notification token to native code, then starts the registration service.
 * NotificationService posts a system notification from an incoming bundle when the game is not in
 * the foreground. AndroidNotificationCreate schedules an alarm that fires LocalNotification and
 * records it in shared preferences, which AndroidNotificationErase and
 * IsAndroidNotificationPresent read back. That file holds a comma-separated list of int ids under
 * notificationIds plus per-id keys such as eventTitle<id>, the same layout LocalNotification uses.
 * Most methods go through Cocos2dxHelper.getActivity(), so they need the game activity to exist.
 */
package com.lanvavan.Notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvavan.toybox.utils.badging.SamsungBadger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AndroidNotification
{
	static native void OnUnregister();
	
	static native void OnRegister();
	
	static native void OnToast(String text);
	
	private static final String TAG = "SSKAndroidNotification";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static BroadcastReceiver mRegistrationBroadcastReceiver;
	static native void SetRemoteNotificationToken(String token);
	
	static private LocalNotification sLocalNotification = null;

	/**
	 * Read by NotificationService. When true, a notification is posted even if the activity is
	 * reported visible.
	 */
	public static boolean paused = false;
	
	public static class NotificationService extends IntentService
	{
		public NotificationService()
		{
			super(NotificationService.class.getSimpleName());
		}
		
		@Override
		protected void onHandleIntent(Intent intent)
		{
			// Only intents that carry a BUNDLE extra produce a notification. The bundle's message
			// becomes both the ticker text and the body text.
			final Bundle bundle = intent.getBundleExtra("BUNDLE");
			
			if (bundle != null)
			{
				String info = bundle.getString("message");
				ShowNotification(info, 0, bundle);
			}
		}
		
		private void ShowNotification(final String info, final int num, final Bundle bundle)
		{
			try
			{
				Class.forName("com.lanvavan.wordbloom.Main");
			}
			catch(Exception e)
			{
			}
			
			// A notification is posted unless the game is both visible and unpaused. A visible,
			// running game gets nothing from this path.
			boolean isactive = false;
			if (Cocos2dxHelper.isActivityVisible() && !paused)
			{
				isactive = true;
			}
			
			Log.v(TAG, "isactive? " + isactive);
			
			if (isactive == false)
			{
				Context context = getApplicationContext();
				Intent notify = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				notify.addCategory(Intent.CATEGORY_LAUNCHER);
				notify.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Event fields go into the launch intent only when both name and data are present.
				// gameID is copied too and may be null, and fromRemoteNotif marks the launch as
				// coming from here.
				if (bundle.getString("name") != null && bundle.getString("data") != null)
				{
					String eventName = bundle.getString("name");
					String eventData = bundle.getString("data");
					String eventGameID = bundle.getString("gameID");
					notify.putExtra("eventName", eventName);
					notify.putExtra("eventData", eventData);
					notify.putExtra("eventGameID", eventGameID);
					notify.putExtra("fromRemoteNotif", true);
				}
				
				// Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
				// PendingIntent, and its extras are replaced by the latest ones.
				PendingIntent pending = PendingIntent.getActivity(context, 0, notify, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					Notification.Builder builder = new Notification.Builder(context);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						// API 26 and later drop a notification that has no channel.
						nm.createNotificationChannel(new NotificationChannel(LocalNotification.NOTIFICATION_CHANNEL_ID, "WBNotif", NotificationManager.IMPORTANCE_HIGH));
						builder.setChannelId(LocalNotification.NOTIFICATION_CHANNEL_ID);
					}
					builder.setContentIntent(pending).setSmallIcon(R.mipmap.icon_notif).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setTicker(info).setContentTitle("Word Bloom").setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentText(info);
					Notification notification = new Notification.BigTextStyle(builder).bigText(info).build();
					// Id 0 makes each new notification replace the one before it. The badge is
					// then raised by one, but only when an activity exists.
					nm.notify(0, notification);
					
					if (Cocos2dxHelper.getActivity() != null)
					{
						Activity activity = Cocos2dxHelper.getActivity();
						SamsungBadger.getInstance(activity.getApplicationContext()).incrementBadgeCount(activity.getClass());
					}
				}
				else
				{
					Notification notification = new Notification();
					notification.icon = R.mipmap.icon_notif;
					notification.tickerText = info;
					notification.number = num;
					notification.when = System.currentTimeMillis();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// Sound, vibration and lights are all on.
					notification.defaults = Notification.DEFAULT_ALL;
					notification.contentIntent = pending;
					// Before API 16 the id is the current time truncated to int, so these
					// notifications stack instead of replacing each other.
					nm.notify((int) System.currentTimeMillis(), notification);
				}
			}
		}
	}
	
	public boolean Init()
	{
		Log.d("SSK", "In AndroidNotification Init() method");
		// The receiver is built once and reused, but it is registered again on every Init call.
		if (mRegistrationBroadcastReceiver == null)
		{
			mRegistrationBroadcastReceiver = new BroadcastReceiver()
			{
				
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String token = intent.getStringExtra("TOKEN");
					Log.d("SSKLOG", "token: " + token);
					// The token arrives as the TOKEN extra of a local registrationComplete
					// broadcast and goes straight to native code.
					SetRemoteNotificationToken(token);
				}
			};
		}
		
		LocalBroadcastManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
		
		RegisterRemoteNotification();
		
		// Init returns false on every path.
		return false;
	}
	

	public static native void OnRemoteNotification(String name, String data);
	
	public  int AndroidNotificationGetLaunchNotification ()
	{
		
		// Returns 2 after passing the stored event name and data to native code, and 0 when no
		// launch flag is set. The whole file is cleared, so a stored event is delivered at most
		// once.
		SharedPreferences preferences = Cocos2dxHelper.getActivity().getApplicationContext().getSharedPreferences("SSK_REMOTE_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
		if (preferences != null && preferences.getBoolean("wordnotif", false))
		{
			OnRemoteNotification(preferences.getString("eventName", ""), preferences.getString("eventData", ""));
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear().commit();
			return 2;
		}
		return 0;	
	}
	
	public void AndroidNotificationCreate(String id, String title, String message, String ticker, String wordnotif, long time_secs, int badgeNo)
	{
		Log.d("WordBloom", "In AndroidNotificationCreate method ");
		// hashCode maps the string id to an int, which serves as both the alarm request code and
		// the preference key suffix. The value may be negative, and strings with equal hashes
		// share one slot.
		int int_id = id.hashCode();

		Intent notificationIntent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), LocalNotification.class);
		notificationIntent.putExtra("eventId", int_id);
		notificationIntent.putExtra("eventTitle", title);
		notificationIntent.putExtra("eventMessage", message);
		notificationIntent.putExtra("tickerMessage", ticker);
		notificationIntent.putExtra("badgeNo", badgeNo);
		notificationIntent.putExtra("wordnotif", wordnotif);

		if (sLocalNotification == null)
		{
			sLocalNotification = new LocalNotification();
			IntentFilter intentFilter = new IntentFilter("android.intent.action.test");
			Cocos2dxHelper.getActivity().getApplicationContext().registerReceiver(sLocalNotification, intentFilter);
		}
		
		// PendingIntent identity ignores extras, so the request code int_id is what keeps alarms
		// apart per id. The cancel before setExact replaces any alarm already set for this id.
		PendingIntent pendingIntentCreate = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), int_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntentCreate);
		// time_secs is an absolute time in seconds since the epoch. For example, 90 becomes 90000
		// ms.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, time_secs * 1000, pendingIntentCreate);
		
		// FLAG_NO_CREATE only looks up the PendingIntent made above and returns null if none
		// exists. The preference record is written only when the lookup succeeds.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), int_id, notificationIntent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null)
		{
			SharedPreferences preferences = Cocos2dxHelper.getActivity().getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
			String str_ids = preferences.getString("notificationIds", "");
			String str_ids_out = "";
			try
			{
				if (str_ids.length() > 0)
				{
					// Appends int_id unless it is already listed. For example, "12,-7" plus 5
					// becomes "12,-7,5", adding -7 leaves the list unchanged, and an empty list
					// becomes "5".
					String[] parts = str_ids.split(",");
					boolean found = false;
					for (int i = 0; i < parts.length; i++)
					{
						if (Integer.parseInt(parts[i]) == int_id)
						{
							found = true;
							break;
						}
					}
					if (found == false)
					{
						str_ids_out = str_ids + "," + int_id;
					}
					else
					{
						str_ids_out = str_ids;
					}
				}
				else
				{
					str_ids_out = str_ids_out + int_id;
				}
			}
			catch (Exception e)
			{
				// If any stored entry fails to parse, every record in the file is cleared and the
				// method returns. The alarm set above stays scheduled.
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear().commit();
				Log.d("WordBloom", "In AndroidNotificationCreate method loc 1");
				return;
			}
			
			Log.d("WordBloom", "In AndroidNotificationCreate method loc 2 str_ids_out = " + str_ids_out);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("notificationIds", str_ids_out);
			editor.putInt("eventId" + int_id, int_id);
			editor.putString("eventTitle" + int_id, title);
			editor.putString("eventMessage" + int_id, message);
			editor.putString("tickerMessage" + int_id, ticker);
			// fireDate is kept in seconds. LocalNotification multiplies it by 1000 when it
			// reschedules after boot.
			editor.putLong("fireDate" + int_id, time_secs);
			editor.putInt("badgeNo" + int_id, badgeNo);
			editor.putString("wordnotif" + int_id, wordnotif);
			editor.commit();
		}
	}
	
	public boolean AndroidNotificationErase(String id)
	{
		//cancel the alarm...
		int int_id = id.hashCode();
		boolean found = false;
		// This intent has no extras, yet it matches the scheduled one, because the component and
		// request code decide the match.
		Intent notificationIntent = new Intent(Cocos2dxHelper.getActivity(), LocalNotification.class);
		PendingIntent pendingIntentCreate = PendingIntent.getBroadcast(Cocos2dxHelper.getActivity(), int_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (pendingIntentCreate == null)
		{
			return false;
		}
		
		AlarmManager alarmManager = (AlarmManager) Cocos2dxHelper.getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntentCreate);
		
		//Cancel prefs info too.
		SharedPreferences preferences = Cocos2dxHelper.getActivity().getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
		String str_ids = preferences.getString("notificationIds", "");
		String str_ids_out = "";
		try
		{
			if (str_ids.length() > 0)
			{
				String[] parts = str_ids.split(",");
				for (int i = 0; i < parts.length; i++)
				{
					// Rebuilds the list without int_id. For example, "12,-7,5" with -7 erased
					// gives "12,5". found records whether the id was listed, and it becomes the
					// return value.
					if (Integer.parseInt(parts[i]) != int_id)
					{
						if (str_ids_out.length() > 0)
						{
							str_ids_out = str_ids_out + ",";
						}
						str_ids_out = str_ids_out + parts[i];
					}
					else
					{
						found = true;
					}
				}
			}
			else
			{
				// With an empty list the alarm is still cancelled, but false is returned and the
				// per-id keys are left alone.
				return false;
			}
		}
		catch (Exception e)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear().commit();
			return false;
		}
		
		// Per-id keys are removed even when the id was not in the list.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("notificationIds", str_ids_out);
		editor.remove("eventId" + int_id);
		editor.remove("eventTitle" + int_id);
		editor.remove("eventMessage" + int_id);
		editor.remove("tickerMessage" + int_id);
		editor.remove("fireDate" + int_id);
		editor.remove("badgeNo" + int_id);
		editor.remove("wordnotif" + int_id);
		editor.commit();
		
		return found;
	}
	
	public boolean IsAndroidNotificationPresent(String id)
	{
		int int_id = id.hashCode();
		Log.d("WordBloom","In IsAndroidNotificationPresent: method looking for  " + id);
		boolean found = false;
		SharedPreferences preferences = Cocos2dxHelper.getActivity().getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
		String str_ids = preferences.getString("notificationIds", "");
		
		// A parse failure ends the search and returns found as it stood, without changing the
		// file.
		try
		{
			if (str_ids.length() > 0)
			{
				String[] parts = str_ids.split(",");
				for (int i = 0; i < parts.length; i++)
				{
					if (Integer.parseInt(parts[i]) == int_id)
					{
						Log.d("WordBloom","In IsAndroidNotificationPresent: method we have  " + id);
						found = true;
						break;
					}
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
		}
		
		if(!found)
		{
			Log.d("WordBloom","In IsAndroidNotificationPresent: method we dont have  " + id);
		}
		
		return found;
		
	}
	
	public void AndroidNotificationSetAppBadge(int inCount)
	{
		
		final Activity context = Cocos2dxHelper.getActivity();
		SamsungBadger.getInstance(context.getApplicationContext()).setCurrentBadgeCount(context.getClass(), inCount);
		// A count of zero is set and then also cleared through the helper.
		if(inCount == 0)
		{
			AndroidNotificationClearAppBadge();
		}
	}
	
	public int AndroidNotificationGetAppBadge()
	{
		final Activity context = Cocos2dxHelper.getActivity();
		return SamsungBadger.getInstance(context.getApplicationContext()).getCurrentBadgeCount(context.getClass());
	}
	
	public void AndroidNotificationClearAppBadge()
	{
		final Activity context = Cocos2dxHelper.getActivity();
		SamsungBadger.getInstance(context.getApplicationContext()).clearBadgeCount(context.getClass());
	}
	
	public static String getSenderId()
	{
		// Sender ID for remote notifications.
		return "YOUR_SENDER_ID";
	}
	
	private void UnregisterRemoteNotification()
	{
	
	}
	
	private void RegisterRemoteNotification()
	{
		// Token registration is handed to RegistrationIntentService, which is started with the
		// application context.
		Intent intent = new Intent(Cocos2dxHelper.getActivity().getApplicationContext(), RegistrationIntentService.class);
		Cocos2dxHelper.getActivity().getApplicationContext().startService(intent);
	}
	
	private boolean CheckPlayServices()
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// Returns true only when Google Play services report SUCCESS. A user-resolvable problem
		// also shows the system error dialog with request code 9000.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(Cocos2dxHelper.getActivity());
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (apiAvailability.isUserResolvableError(resultCode))
			{
				apiAvailability.getErrorDialog(Cocos2dxHelper.getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			
			return false;
		}
		return true;
	}
}
