/*
 * Classifies a path or url as audio or video by its extension. getExtension strips any query or
 * fragment and the directories, then lower-cases the text after the last dot, and each public
 * check looks that up in one fixed set.
 */
package com.pelmedex.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells audio from video by the extension of a file path or url (the query part is ignored).
 */
public class MediaFile {

	private static final Set<String> AUDIO = new HashSet<String>(Arrays.asList(
			"mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "mid", "midi", "flac"));
	private static final Set<String> VIDEO = new HashSet<String>(Arrays.asList(
			"mp4", "3gp", "3gpp", "avi", "mkv", "mov", "wmv", "flv", "m4v", "rm", "rmvb", "mpg", "mpeg", "webm"));

	public static boolean isAudioFileType(String path) {
		return AUDIO.contains(getExtension(path));
	}

	public static boolean isVideoFileType(String path) {
		return VIDEO.contains(getExtension(path));
	}

	private static String getExtension(String path) {
		String name = path.replaceFirst("[?#].*", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// A name without a dot gives "", which neither set holds; "a/Song.MP3?x=1" gives "mp3".
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}
}
