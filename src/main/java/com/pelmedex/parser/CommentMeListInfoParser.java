/*
 * Maps each object in a JSON array to a CommentMe, in array order, copying each listed key that is
 * present. Most values go straight into public fields; createTime and ownername go through
 * setters. Any JSONException, such as an element that is not an object, stops the whole parse and
 * reaches the caller.
 */
package com.pelmedex.parser;

import com.pelmedex.database.CommentMe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentMeListInfoParser {

	public static List<CommentMe> parse(JSONArray json) throws JSONException {
		List<CommentMe> list = new ArrayList<CommentMe>();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject ob = json.getJSONObject(i);
			CommentMe commentme=new CommentMe();
		
			// The JSON key "content" is stored in the field named comment, not in a field called
			// content.
			if(ob.has("content")){
				commentme.comment=ob.getString("content");
			}
			if(ob.has("name")){
				commentme.name=ob.getString("name");
			}
			if(ob.has("ids")){
				commentme.ids=ob.getString("ids");
			}
			if(ob.has("headimage")){
				commentme.headimage=ob.getString("headimage");
			}
			if(ob.has("userhead150")){
				commentme.userhead150=ob.getString("userhead150");
			}
			if(ob.has("absmini")){
				commentme.absmini=ob.getString("absmini");
			}
			if(ob.has("absid")){
				commentme.absid=ob.getString("absid");
			}
			if(ob.has("id")){
				commentme.id=ob.getString("id");
			}
			// createTime must be milliseconds; setCreateTime formats it.
			if(ob.has("createTime")){
				commentme.setCreateTime(ob.getString("createTime"));
			}
			if(ob.has("ownername")){
				commentme.setOwnername(ob.getString("ownername"));
			}
			list.add(commentme);
		}
		return list;
	}
	
}
