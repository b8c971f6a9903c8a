// Stand-in for the cocos2d-x engine's activity, which is not in this repository: no GL view and no
// native library, only what this project calls. Its content is an empty ResizeLayout.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
	private static Context sContext = null;

	protected ResizeLayout mFrameLayout = null;

	public static Context getContext()
	{
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sContext = this;
		Cocos2dxHelper.sActivity = this;
		mFrameLayout = new ResizeLayout(this);
		setContentView(mFrameLayout);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Cocos2dxHelper.sActivityVisible = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Cocos2dxHelper.sActivityVisible = false;
	}
}
