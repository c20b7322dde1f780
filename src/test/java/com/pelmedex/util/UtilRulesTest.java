/*
 * Checks how time values are formatted and how media types are recognised from paths.
 */
package com.pelmedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.pelmedex.database.Comment;

import java.util.TimeZone;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void commentTimesAreShownToTheMinuteOnce() {
		TimeZone zone = TimeZone.getDefault();
		// The time zone is fixed to UTC so the expected strings hold on any machine, and the
		// finally block restores it.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// fastjson passes the milliseconds string to the setter, which stores the time to the
			// minute.
			Comment c = JSON.parseObject("{\"createTime\":\"1400000000000\"}", Comment.class);
			assertEquals("2014-05-13 16:53", c.getCreateTime());
			// CommentListParser formats before the setter formats again.
			c.setCreateTime(TimeUtils.getTimeMinute(1400000000000L));
			assertEquals("2014-05-13 16:53", c.getCreateTime());
			assertEquals("2014-05-13", TimeUtils.getTimeDate(1400000000000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void mediaTypeComesFromThePathExtensionNotTheQuery() {
		// The extension is taken from the path before the query, and upper case is accepted.
		assertTrue(MediaFile.isAudioFileType("http://h/files/song.MP3?name=a.mp4"));
		assertFalse(MediaFile.isVideoFileType("http://h/files/song.MP3?name=a.mp4"));
		assertTrue(MediaFile.isVideoFileType("/sdcard/DCIM/clip.3gp"));
		// "mp3" as a directory name is not an extension.
		assertFalse(MediaFile.isAudioFileType("http://h/mp3/readme"));
	}
}
