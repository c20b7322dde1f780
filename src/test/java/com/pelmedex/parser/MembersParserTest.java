package com.pelmedex.parser;

import static org.junit.Assert.assertEquals;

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
				"{\"list\":[{\"name\":\" 往鹭 \",\"id\":\"3\",\"isfocus\":\"1\",\"isfocused\":\"0\"}],"
						+ "\"members\":[{\"name\":\"李华\"}]}"));
		assertEquals(1, list.size());
		assertEquals("往鹭", list.get(0).getName());
		assertEquals("wanglu", list.get(0).getSortkey());
		assertEquals("3", list.get(0).getId());
		assertEquals("1", list.get(0).isfocus);
		assertEquals("0", list.get(0).isfocused);

		// the rest of a name is kept as it is
		assertEquals("Tomzhang", MembersParser.parser(new JSONObject("{\"members\":[{\"name\":\"Tom张\"}]}")).get(0).getSortkey());
		assertEquals(0, MembersParser.parser(new JSONObject("{\"list\":\"none\"}")).size());
	}
}
