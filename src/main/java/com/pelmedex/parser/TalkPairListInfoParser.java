/*
 * Converts a JSON array into TalkPair items, one per element in order. For each element it copies
 * userid, content and time when present, and stores the "nickname" key in the name field. An
 * element that is not an object throws JSONException, which stops the parse and reaches the caller
 * with no partial list.
 */
package com.pelmedex.parser;

import com.pelmedex.database.TalkPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkPairListInfoParser {
	public static List<TalkPair> parse(JSONArray json) throws JSONException {
		List<TalkPair> list = new ArrayList<TalkPair>();

		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject ob = json.getJSONObject(i);
			TalkPair item= new TalkPair();
			if(ob.has("userid")){
				item.userid=ob.getString("userid");
			}
			if(ob.has("nickname")){
				item.name=ob.getString("nickname");
			}
			if(ob.has("content")){
				item.content=ob.getString("content");
			}
			if(ob.has("time")){
				item.time=ob.getString("time");
			}
			list.add(item);
		}
		return list;
	}
	
}
