/*
 * Maps each JSON object in an array to a SystemNotify, taking the message text and its notice
 * type. The text comes from the key "messagecontent" and goes into the content field. The notice
 * type must be a decimal string; Integer.valueOf throws NumberFormatException otherwise, and that
 * error, like any JSONException, aborts the parse.
 */
package com.pelmedex.parser;

import com.pelmedex.database.SystemNotify;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotifyListInfoParser {
	public static List<SystemNotify> parse(JSONArray json) throws JSONException {
		List<SystemNotify> list = new ArrayList<SystemNotify>();
		int count=json.length();
		for(int i=0;i<count;i++){
			JSONObject ob = json.getJSONObject(i);
			SystemNotify item= new SystemNotify();
			if(ob.has("messagecontent")){
				item.content=ob.getString("messagecontent");
			}
			if(ob.has("noticetype")){
				item.noticetype=Integer.valueOf(ob.getString("noticetype"));
			}
			list.add(item);
		}
		return list;
	}
}
