/*
 * Maps a fastjson array to MusicItemRec beans, one per element in order. parse walks the array by
 * size and passes each element to parserMusic, which copies only the keys that are present. This
 * file uses the fastjson classes, unlike the org.json classes the other parsers use.
 */
package com.pelmedex.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.bean.MusicItemRec;

import java.util.ArrayList;

public class MusicItemRecParser {
	public static ArrayList<MusicItemRec> parse(JSONArray json)
			throws JSONException {

		ArrayList<MusicItemRec> list = new ArrayList<MusicItemRec>();
		// fastjson arrays report their length through size(), not length().
		int count = json.size();

		for (int i = 0; i < count; i++) {
			JSONObject ob = json.getJSONObject(i);
			MusicItemRec music = parserMusic(ob);
			list.add(music);
		}
		return list;
	}

	/**
	 * Absent keys leave the bean's fields at their defaults; containsKey is true even when the
	 * stored value is null.
	 */
	public static MusicItemRec parserMusic(JSONObject ob) throws JSONException {
		MusicItemRec music = new MusicItemRec();
		if (ob.containsKey("filepath")) {
			music.setFilepath(ob.getString("filepath"));
		}
		if (ob.containsKey("desc")) {
			music.setDesc(ob.getString("desc"));
		}
		if (ob.containsKey("newfilename")) {
			music.setNewfilename(ob.getString("newfilename"));
		}
		if (ob.containsKey("fileidentity")) {
			music.setFileidentity(ob.getString("fileidentity"));
		}
		if (ob.containsKey("type")) {
			music.setType(ob.getString("type"));
		}
		
		return music;
	}
}
