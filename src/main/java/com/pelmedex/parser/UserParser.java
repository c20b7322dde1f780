package com.pelmedex.parser;

import com.pelmedex.database.UserAccount;

import org.json.JSONObject;

/**
 * Fills a UserAccount from a register reply, which has the shape of the login reply: userid and
 * the socials under "list". Errors are printed, not thrown; the account keeps what was set.
 */
public class UserParser {

	private UserAccount user;

	public void setUser(UserAccount user) {
		this.user = user;
	}

	public void parser(JSONObject json) {
		try {
			if (json.has("userid")) {
				user.setUserid(json.getString("userid"));
			}
			if (json.has("list")) {
				user.setList(SocialListInfoParser.parse(json.getJSONArray("list")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
