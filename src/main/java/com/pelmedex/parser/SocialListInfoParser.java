/*
 * Converts social group records from a JSON array into Social objects. parse loops over the array
 * and calls parseOb for each element. parseOb copies text fields, converts six unread counters
 * from strings to integers, and delegates the nested "identity" object to
 * MembersParser.parserMember. A JSONException, or a NumberFormatException from a counter, stops
 * the whole parse and reaches the caller.
 */
package com.pelmedex.parser;

import com.pelmedex.database.Member;
import com.pelmedex.database.Social;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialListInfoParser {

	public static List<Social> parse(JSONArray json) throws JSONException {
		List<Social> socials = new ArrayList<Social>();

		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject ob = json.getJSONObject(i);
			Social social = parseOb(ob);
			socials.add(social);
		}

		return socials;
	}

	/**
	 * Keys that are absent leave the Social at its defaults.
	 */
	public static Social parseOb(JSONObject ob) throws JSONException {
		Social social = new Social();
		if (ob.has("id")) {
			social.setId(ob.getString("id"));
		}
		if (ob.has("listname")) {
			social.setListname(ob.getString("listname"));
		}
		if (ob.has("listdesc")) {
			social.setListdesc(ob.getString("listdesc"));
		}
		if (ob.has("creatorid")) {
			social.setCreatorid(ob.getString("creatorid"));
		}
		if (ob.has("nickname")) {
			social.setNickname(ob.getString("nickname"));
		}
		if(ob.has("url")){
			social.setUrl(ob.getString("url"));
		}
		if(ob.has("job")){
			social.setJob(ob.getString("job"));
		}
		if(ob.has("ids")){
			social.setIds(ob.getString("ids"));
		}
		if(ob.has("unreadnewfreshcount")){
			// Integer.valueOf takes the counter as a decimal string such as "3"; an empty or
			// non-numeric value throws NumberFormatException.
			social.unreadnewfreshcount=Integer.valueOf(ob.getString("unreadnewfreshcount"));
		}
		if(ob.has("unreadnewmsgcount")){
			social.unreadnewmsgcount=Integer.valueOf(ob.getString("unreadnewmsgcount"));
		}
		if(ob.has("unreadnewatfeed")){
			social.unreadnewatfeed=Integer.valueOf(ob.getString("unreadnewatfeed"));
		}
		if(ob.has("unreadnewatcomment")){
			social.unreadnewatcomment=Integer.valueOf(ob.getString("unreadnewatcomment"));
		}
		if(ob.has("unreadnewcomment")){
			social.unreadnewcomment=Integer.valueOf(ob.getString("unreadnewcomment"));
		}
		if(ob.has("unreadnewnotify")){
			social.unreadnewnotify=Integer.valueOf(ob.getString("unreadnewnotify"));
		}
		if(ob.has("identity")){
			// getJSONObject throws if identity is not an object; parserMember itself catches its
			// own errors and returns a partly filled Member.
			Member member = MembersParser.parserMember(ob.getJSONObject("identity"));
			social.setIdentity(member);
		}
		if(ob.has("loginlogo")){
			social.loginlogo=ob.getString("loginlogo");
		}
		return social;
	}
}
