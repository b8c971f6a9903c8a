/*
 * Robolectric tests of the launcher activity's screen and of General: the engine layout Main
 * shows, the splash laid over it only below API 24 and taken off after a short delay, and the
 * device info General reports.
 */
package com.lanvavan.wordbloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavan.General.General;

import java.time.Duration;
import java.util.UUID;

import org.cocos2dx.lib.ResizeLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * Returns the first child of the content frame, which is the ResizeLayout that
	 * Cocos2dxActivity sets as content view.
	 */
	private static ViewGroup screenOf(Main main)
	{
		return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The README's start command: prints what Main shows. */
	@Test
	public void mainStartsWithItsLayout()
	{
		ViewGroup screen = screenOf(Robolectric.buildActivity(Main.class).setup().get());
		System.out.println("Main shows " + screen.getClass().getName() + " holding " + screen.getChildCount() + " views");
		assertTrue(screen instanceof ResizeLayout);
		// At the default SDK level no splash child is added, so the layout stays empty.
		assertEquals(0, screen.getChildCount());
	}

	@Test
	public void splashCoversTheLayoutBelowApi24UntilRemoved()
	{
		// SDK_INT is a static field shared by every test in the JVM, so the finally block sets it
		// back to 35 even when an assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		try
		{
			ViewGroup screen = screenOf(Robolectric.buildActivity(Main.class).setup().get());
			ImageView splash = (ImageView) screen.getChildAt(0);
			assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
			new General().RemoveSplashScreen();
			// The test expects the splash to stay through 9 ms of main-looper time and to be gone
			// at 10 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9));
			assertEquals(1, screen.getChildCount());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertEquals(0, screen.getChildCount());
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void deviceInfo()
	{
		General general = new General();
		// GetUUID must parse as a UUID yet differ from the lowercase canonical text that
		// UUID.toString gives.
		assertNotEquals(general.GetUUID(), UUID.fromString(general.GetUUID()).toString());
		assertEquals(Build.VERSION.RELEASE, general.GetOSVersion());

		RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
		Robolectric.buildActivity(Main.class).setup();
		assertFalse(general.IsDeviceTablet());
		// The qualifiers change without building a new activity, and the answer follows: 600 dp
		// wide counts as a tablet, 320 dp does not.
		RuntimeEnvironment.setQualifiers("w600dp-h1000dp-mdpi");
		assertTrue(general.IsDeviceTablet());
	}
}
