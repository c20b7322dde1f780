package com.pelmedex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats epoch milliseconds in the device's time zone.
 */
public class TimeUtils {

	/**
	 * Date and time to the minute, e.g. "2014-05-13 16:53".
	 */
	public static String getTimeMinute(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * The same for milliseconds given as decimal text. Text that is not a number is returned as it
	 * is, so a value formatted once is not formatted again.
	 */
	public static String getTimeMinute(String time) {
		try {
			return getTimeMinute(Long.parseLong(time.trim()));
		} catch (RuntimeException e) {
			return time;
		}
	}

	/**
	 * The date alone, e.g. "2014-05-13".
	 */
	public static String getTimeDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * Date and time to the second, e.g. "2014-05-13 16:53:20".
	 */
	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
