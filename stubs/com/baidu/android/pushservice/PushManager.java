package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for Baidu's push SDK (not available here): startWork only notes the call; no
 * push service runs, so no push message or binding answer ever arrives.
 */
public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "push stand-in: startWork(" + loginType + ", " + apiKey + ")");
	}
}
