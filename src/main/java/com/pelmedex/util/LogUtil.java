/*
 * Debug logging helpers: one logs under an event's tag when its flag is set, the other under a
 * fixed tag while DEBUG_MODEL is true.
 */
package com.pelmedex.util;

import android.util.Log;

public class LogUtil {
	
	static boolean DEBUG_MODEL = true;
	static final DEBUG_EVENT DEBUG_EVENT_registe = new DEBUG_EVENT("registe",true);
	
	
	public static void Logd(DEBUG_EVENT eventtag,String logstr){
		if(eventtag.flag)
			Log.d(eventtag.tag, logstr);
	}
	
	
	public static void Logd(String logstr){
		if(DEBUG_MODEL)
			Log.d("pelmedex_tempdebug", logstr);
	}
}
