/*
 * Handles both device boot broadcasts and the alarms scheduled by AndroidNotification. On boot it
 * walks the notificationIds list in shared preferences and re-arms an alarm for each id that has a
 * stored eventId key, rebuilding the extras from the per-id keys. On an alarm it posts a
 * notification that opens the app's launch activity. It then removes that id and its per-id keys,
 * so the notification is not rescheduled after a later boot.
 */
package com.lanvavan.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;

public class LocalNotification extends BroadcastReceiver
{
	private final static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
	
	static final String NOTIFICATION_CHANNEL_ID = "wbnotification_channel_id";
	private static final String NOTIFICATION_Service_CHANNEL_ID = "wbservice_channel";
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Log.d("WordBloom","In LocalNotification:onReceive method loc 1");
		
		// Any intent without the boot action, including one with no action at all, is handled as a
		// fired alarm.
		if (intent.getAction() != null && intent.getAction().compareTo("android.intent.action.BOOT_COMPLETED") == 0)
		{
			Log.d("WordBloom","In LocalNotification:onReceive method loc 2");
			SharedPreferences preferences = context.getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
			String str_ids = preferences.getString("notificationIds", "");
			
			if (str_ids.length() < 1)
			{
				return;
			}
			
			Log.d("WordBloom","In LocalNotification:onReceive method loc 3");
			int int_id = -1;
			String[] parts = str_ids.split(",");
			
			for (int i = 0; i < parts.length; i++)
			{
				// List entries are used as key suffixes. An entry with no stored eventId is not
				// rescheduled; hash codes, and so ids, may be negative.
				int_id = preferences.getInt("eventId" + parts[i], -1);
				if (preferences.contains("eventId" + parts[i]))
				{
					String str_eventTitle = preferences.getString("eventTitle" + parts[i], "");
					String str_eventMessage = preferences.getString("eventMessage" + parts[i], "");
					String str_tickerMessage = preferences.getString("tickerMessage" + parts[i], "");
					String str_wordnotif = preferences.getString("wordnotif" + parts[i], "");
					long fireDate = 0;
					int badgeNo = 0;
					try
					{
						fireDate = preferences.getLong("fireDate" + parts[i], 0);
						badgeNo = preferences.getInt("badgeNo" + parts[i], 0);
					}
					catch (Exception e)
					{
						// A stored value of the wrong type ends the whole boot pass, so later ids
						// are not rescheduled.
						return;
					}
					
					Log.d("WordBloom","In LocalNotification:onReceive method loc 4");
					
					Intent notificationIntent = new Intent(context, LocalNotification.class);
					notificationIntent.putExtra("eventId", int_id);
					notificationIntent.putExtra("eventTitle", str_eventTitle);
					notificationIntent.putExtra("eventMessage", str_eventMessage);
					notificationIntent.putExtra("tickerMessage", str_tickerMessage);
					notificationIntent.putExtra("badgeNo", badgeNo);
					notificationIntent.putExtra("wordnotif", str_wordnotif);
					// The component and request code are the same as in AndroidNotificationCreate,
					// so cancel clears any alarm still pending for this id before the new one is
					// set.
					PendingIntent pendingIntentCreate = PendingIntent.getBroadcast(context, int_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntentCreate);
					// fireDate is stored in seconds
					alarmManager.set(AlarmManager.RTC_WAKEUP, fireDate * 1000, pendingIntentCreate);
				}
			}
		}
		else
		{
			Log.d("WordBloom","In LocalNotification:onReceive method loc 5");
			Intent notify = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			notify.addCategory(Intent.CATEGORY_LAUNCHER);
			// Without a wordnotif extra, the launch intent gets "100" instead.
			String extraWordnotif = "100";
			if (intent.getStringExtra("wordnotif") != null)
			{
				extraWordnotif = intent.getStringExtra("wordnotif");
			}
			Log.d("WordBloom","In LocalNotification:onReceive method loc 5.1 "+extraWordnotif);
			notify.putExtra("wordnotif", extraWordnotif);
			// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
			// content PendingIntent. Tapping an older notification therefore opens the app with
			// the newest wordnotif value.
			PendingIntent pending = PendingIntent.getActivity(context, 0, notify, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
			{
				// API 26 and later need a channel. Creating it on every alarm is allowed, because
				// re-creating an existing channel only updates its name and description.
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_Service_CHANNEL_ID, "WBNotif Service", NotificationManager.IMPORTANCE_HIGH);
				channel.setDescription("WBNotif Service");
				manager.createNotificationChannel(channel);
				Notification.Builder builder = new Notification.Builder(context, NOTIFICATION_Service_CHANNEL_ID);
				builder.setContentIntent(pending).setSmallIcon(R.mipmap.icon_notif).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setTicker(intent.getStringExtra("tickerMessage")).setContentTitle(intent.getStringExtra("eventTitle")).setWhen(System.currentTimeMillis()).setNumber(intent.getIntExtra("badgeNo", 0)).setAutoCancel(true).setContentText(intent.getStringExtra("eventMessage"));
				
				Notification notification = new Notification.BigTextStyle(builder).bigText(intent.getStringExtra("eventMessage")).build();
				
				// Id 0 replaces any notification still shown from this receiver or from
				// NotificationService, which also posts with id 0.
				manager.notify(0, notification);
				Log.d("WordBloom","In LocalNotification:onReceive method loc 6.1");
			} 
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				Notification.Builder builder = new Notification.Builder(context);
				builder.setContentIntent(pending).setSmallIcon(R.mipmap.icon_notif).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setTicker(intent.getStringExtra("tickerMessage")).setContentTitle(intent.getStringExtra("eventTitle")).setWhen(System.currentTimeMillis()).setNumber(intent.getIntExtra("badgeNo", 0)).setAutoCancel(true).setContentText(intent.getStringExtra("eventMessage"));
				
				Notification notification = new Notification.BigTextStyle(builder).bigText(intent.getStringExtra("eventMessage")).build();
				manager.notify(0, notification);
				Log.d("WordBloom","In LocalNotification:onReceive method loc 6");
			}
			else
			{
				Notification notification = new Notification();
				notification.icon = R.mipmap.ic_launcher;
				notification.tickerText = intent.getStringExtra("tickerMessage");
				notification.number = intent.getIntExtra("badgeNo", 0);
				notification.when = System.currentTimeMillis();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_ALL;
				
				manager.notify(0, notification);
				Log.d("WordBloom","In LocalNotification:onReceive method loc 7");
			}
			
			// Defaults to 0 when eventId is absent. Ids come from hashCode, so a real id can also
			// be 0 or negative.
			int event_id = intent.getIntExtra("eventId", 0);
			
			SharedPreferences preferences = context.getSharedPreferences("SSK_LOCAL_NOTIFICATIONS_WORDBLOOM", Context.MODE_PRIVATE);
			String str_ids = preferences.getString("notificationIds", "");
			String str_ids_out = "";
			// An empty list skips the cleanup, so any per-id keys are left in place.
			if (str_ids.length() > 0)
			{
				String[] parts = str_ids.split(",");
				for (int i = 0; i < parts.length; i++)
				{
					try
					{
						// Keeps every id except event_id. For example, "12,-7,5" with event_id 5
						// gives "12,-7". Entries that fail to parse are left out of the rewritten
						// list.
						if (Integer.parseInt(parts[i]) != event_id)
						{
							if (str_ids_out.length() > 0)
							{
								str_ids_out = str_ids_out + ",";
							}
							str_ids_out = str_ids_out + parts[i];
						}
					}
					catch (Exception e)
					{
						// Skip ids that cannot be parsed.
						Log.v("LocalNotification", "Skipping id");
					}
				}
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("notificationIds", str_ids_out);
				editor.remove("eventId" + event_id);
				editor.remove("eventTitle" + event_id);
				editor.remove("eventMessage" + event_id);
				editor.remove("tickerMessage" + event_id);
				editor.remove("fireDate" + event_id);
				editor.remove("badgeNo" + event_id);
				editor.remove("wordnotif" + event_id);
				editor.commit();
			}
		}
	}
}
