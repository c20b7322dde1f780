/*
 * Checks that UserParser replaces the given account's user id and communities with those of a
 * register reply.
 */
package com.pelmedex.parser;

import static org.junit.Assert.assertEquals;

import com.pelmedex.database.Social;
import com.pelmedex.database.UserAccount;

import org.json.JSONObject;
import org.junit.Test;

public class UserParserTest {
	@Test
	public void registerReplyReplacesTheAccountsUserAndSocials() throws Exception {
		UserAccount account = new UserAccount();
		// This earlier community must be gone after parsing; only the reply's one is kept.
		account.addSocial(new Social());
		JSONObject reply = new JSONObject("{\"errmsg\":\"ok\",\"userid\":\"9\",\"list\":[{\"id\":\"3\","
				+ "\"listname\":\"研发部\",\"ids\":\"7\",\"unreadnewmsgcount\":\"2\","
				+ "\"identity\":{\"id\":\"7\",\"name\":\" 张三 \",\"listid\":\"3\"}}]}");
		UserParser parser = new UserParser();
		parser.setUser(account);
		parser.parser(reply);

		assertEquals("9", account.getUserid());
		assertEquals(1, account.getSocials().size());
		Social social = account.getSocial("3");
		assertEquals("研发部", social.getListname());
		assertEquals("7", social.getIds());
		// The count arrives as the string "2" and is kept as an int.
		assertEquals(2, social.unreadnewmsgcount);
		// The identity's name is stored trimmed.
		assertEquals("张三", social.getIdentity().getName());
		assertEquals("3", social.getIdentity().getListid());
	}
}
