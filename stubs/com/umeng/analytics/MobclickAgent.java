// Plain stand-in for the Umeng analytics SDK, which can't be had here: it records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	/**
	 * No online parameters are fetched, so none is known.
	 */
	public static String getConfigParams(Context context, String key)
	{
		return "";
	}
}
