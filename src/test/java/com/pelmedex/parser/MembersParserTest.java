package com.pelmedex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmedex.database.Member;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member lists rest on MembersParser: list before members, trimmed names keyed by pinyin. */
@RunWith(RobolectricTestRunner.class)
public class MembersParserTest {

	@Test
	public void listWinsOverMembersAndNamesAreTrimmedAndKeyed() throws Exception {
		List<Member> list = MembersParser.parser(new JSONObject(
				"{\"list\":[{\"name\":\" 王芳 \",\"id\":\"3\",\"isfocus\":\"1\",\"isfocused\":\"0\"}],"
						+ "\"members\":[{\"name\":\"李华\"}]}"));
		assertEquals(1, list.size());
		assertEquals("王芳", list.get(0).getName());
		assertTrue(list.get(0).getSortkey(), list.get(0).getSortkey().toLowerCase().startsWith("wang"));
		assertEquals("3", list.get(0).getId());
		assertEquals("1", list.get(0).isfocus);
		assertEquals("0", list.get(0).isfocused);

		assertEquals("李华", MembersParser.parser(new JSONObject("{\"members\":[{\"name\":\"李华\"}]}")).get(0).getName());
		assertEquals(0, MembersParser.parser(new JSONObject("{\"list\":\"none\"}")).size());
	}
}
