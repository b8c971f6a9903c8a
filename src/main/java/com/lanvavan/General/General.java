/*
 * Device helpers for the Cocos2d-x host: random UUID strings, the OS release string, a tablet
 * check based on screen size, and a full-screen splash image on systems below API 24.
 * ShowSplashScreen stores the image view and its parent in static fields. RemoveSplashScreen later
 * reads and clears those fields, so a removal acts only after a show.
 */
package com.lanvavan.General;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;

public class General
{

	public String GetUUID()
	{

		return UUID.randomUUID().toString();
	}

	public String GetOSVersion()
	{

		return Build.VERSION.RELEASE;
	}

	public boolean IsDeviceTablet()
	{

		Log.e("GeneralUtil", "In IsDeviceTablet method");
		// Callers need this context to be a live Activity. The checks below only log, and the
		// measurement further down casts the context either way.
		Context activityContext = Cocos2dxActivity.getContext();
		if (activityContext != null)
		{
			Log.e("GeneralUtil", "In IsDeviceTablet method activityContext is valid");
		}
		else
		{
			Log.e("GeneralUtil", "In IsDeviceTablet method activityContext is not valid");
		}

		Log.e("GeneralUtil", "Model = " + Build.MODEL + "  PRODUCT = " + Build.PRODUCT);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each side is pixels divided by dpi, which gives inches. For example, 1200 px at 240 dpi
		// is 5 in and 1920 px is 8 in, so the diagonal is sqrt(25+64), about 9.4 in.
		double x = Math.pow(dm.widthPixels / (double) dm.densityDpi, 2);
		double y = Math.pow(dm.heightPixels / (double) dm.densityDpi, 2);
		// Screen diagonal in inches
		double screenDiagonal = Math.sqrt(x + y);

		boolean bTablet = false;
		// A diagonal of 7 in or more counts as a tablet, so the 9.4 in screen qualifies.
		if (screenDiagonal >= 7)
		{
			bTablet = true;
		}
		
		Log.e("GeneralUtil", "wInches = " + (dm.widthPixels / (double) dm.densityDpi) + "  hInches = " + (dm.heightPixels / (double) dm.densityDpi) + "  screenDiagonal = " + screenDiagonal);

		if (bTablet)
		{
			Log.e("GeneralUtil", "In IsDeviceTablet method we have a tablet device here");
		}
		else
		{
			Log.e("GeneralUtil", "In IsDeviceTablet method we do not have a tablet device here");
		}

		return bTablet;
	}
	
	private static ImageView mImageView;
	private static ResizeLayout mFrameLayout;
	
	public static void ShowSplashScreen(final int resourceId, ResizeLayout frameLayout, Context activityContext)
	{
		// Below API 24 only. RemoveSplashScreen checks the same range, so on newer systems both
		// methods do nothing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			mFrameLayout = frameLayout;
			mImageView = new ImageView(activityContext);
			mImageView.setImageResource(resourceId);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mFrameLayout.addView(mImageView);
		}
	}

	public void RemoveSplashScreen()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			if (mImageView != null && mFrameLayout != null)
			{
				// The removal is posted to the main looper so the view change runs on the UI
				// thread, whichever thread calls this.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				Runnable myRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						mFrameLayout.removeView(mImageView);
						mImageView.destroyDrawingCache();
						// Clearing both fields makes another removal a no-op until the next show.
						mImageView = null;
						mFrameLayout = null;
					}
				};
				mainHandler.postDelayed(myRunnable, 10);
			}
		}
	}
}
