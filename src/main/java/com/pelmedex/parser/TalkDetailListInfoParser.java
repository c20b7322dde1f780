/*
 * Builds a TalkDetail from one JSON object: the member data is read from the top-level fields of
 * that same object, and each element of its "msgs" array becomes a TalkMsgRec. The message fields
 * are copied only when present. "msgs" is required; getJSONArray throws JSONException when it is
 * missing, after the member has already been parsed.
 */
package com.pelmedex.parser;

import com.pelmedex.database.TalkDetail;
import com.pelmedex.database.TalkMsgRec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkDetailListInfoParser {

	public static TalkDetail parse(JSONObject json) throws JSONException {
		TalkDetail detail = new TalkDetail();
		// parserMember catches its own errors, so missing member keys never stop the message
		// parsing.
		detail.member = MembersParser.parserMember(json);
		
		JSONArray ja =json.getJSONArray("msgs");
		List<TalkMsgRec> list = new ArrayList<TalkMsgRec>();

		int count = ja.length();
		for (int i = 0; i < count; i++) {
			JSONObject ob = ja.getJSONObject(i);
			TalkMsgRec item= new TalkMsgRec();
			if(ob.has("content")){
				item.content=ob.getString("content");
			}
			if(ob.has("type")){
				item.type=ob.getString("type");
			}
			if(ob.has("time")){
				item.time=ob.getString("time");
			}
			if(ob.has("msgid")){
				item.msgid=ob.getString("msgid");
			}
			list.add(item);
		}
		detail.msgs = list;
		return detail;
	}
}
