// Stand-in for the cocos2d-x engine's helper, which is not in this repository: it only tells which
// activity runs the game and whether it is on screen.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
	static Activity sActivity = null;
	static boolean sActivityVisible = false;

	public static Activity getActivity()
	{
		return sActivity;
	}

	public static boolean isActivityVisible()
	{
		return sActivityVisible;
	}
}
