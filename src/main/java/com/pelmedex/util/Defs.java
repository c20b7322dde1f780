/*
 * Holds two devdiv-scheme profile URI strings and the uid parameter key.
 */
package com.pelmedex.util;

public class Defs {
	public static final String TRENDS_SCHEMA = "devdiv://sina_profile1";
	public static final String MENTIONS_SCHEMA = "devdiv://sina_profile";
	public static final String PARAM_UID = "uid";
}
