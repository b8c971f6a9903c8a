package com.lanvavan.toybox.utils.badging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Sets the badge on the launcher icon of an activity class through Samsung's launcher broadcast.
 * The launcher can't be asked for the count, so it is kept here, per class, in the app's
 * preferences.
 */
public class SamsungBadger
{
	private final Context mContext;

	private SamsungBadger(Context context)
	{
		mContext = context;
	}

	/** The count lives in preferences, so a badger holds no state of its own and is cheap to make. */
	public static SamsungBadger getInstance(Context context)
	{
		return new SamsungBadger(context.getApplicationContext());
	}

	public int getCurrentBadgeCount(Class<?> activityClass)
	{
		return getPreferences().getInt(activityClass.getName(), 0);
	}

	public void setCurrentBadgeCount(Class<?> activityClass, int count)
	{
		getPreferences().edit().putInt(activityClass.getName(), count).commit();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", mContext.getPackageName());
		intent.putExtra("badge_count_class_name", activityClass.getName());
		mContext.sendBroadcast(intent);
	}

	public void incrementBadgeCount(Class<?> activityClass)
	{
		setCurrentBadgeCount(activityClass, getCurrentBadgeCount(activityClass) + 1);
	}

	public void clearBadgeCount(Class<?> activityClass)
	{
		setCurrentBadgeCount(activityClass, 0);
	}

	private SharedPreferences getPreferences()
	{
		return mContext.getSharedPreferences("SSK_APP_BADGE", Context.MODE_PRIVATE);
	}
}
