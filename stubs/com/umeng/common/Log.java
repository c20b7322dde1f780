// Plain stand-in for the log helper of the Umeng analytics SDK, which can't be had here: it hands
// the message to android.util.Log.
package com.umeng.common;

public class Log
{
	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}
}
