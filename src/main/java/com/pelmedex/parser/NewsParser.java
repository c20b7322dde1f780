/*
 * Pulls MiniBlog lists and a user summary out of a server response. parser reads the array under
 * "json" and passes it to NewsListParser.parse. parserUserSummary copies nine count fields from
 * the "usersummary" object. Both catch every exception and return their result even when it is
 * empty or only partly filled.
 */
package com.pelmedex.parser;

import com.pelmedex.database.MiniBlog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 得到数据层
 */
public class NewsParser {

	/**
	 * Returns an empty list when "json" is absent or any element fails, since NewsListParser.parse
	 * either returns the whole list or throws.
	 */
	public ArrayList<MiniBlog> parser(JSONObject json) {
		ArrayList<MiniBlog> list = new ArrayList<MiniBlog>();
		JSONArray subJsonObj;
		try {
			if (json.has("userid")) {
				json.getString("userid");
			}
			if (json.has("json")) {
				subJsonObj = json.getJSONArray("json");
			
				list.addAll(NewsListParser.parse(subJsonObj));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/* 解析出个人用户数据 */
	public UserInfoSummary parserUserSummary(JSONObject json) {
		JSONObject subJsonObj;
		UserInfoSummary summary = new UserInfoSummary();
		try {
			if (json.has("usersummary")) {
				subJsonObj = json.getJSONObject("usersummary");
				// Each key is required: getString throws on the first missing one, so fields after
				// it stay unset.
				summary.setLovemecount(subJsonObj.getString("lovemecount"));
				summary.setMylovercount(subJsonObj.getString("mylovercount"));
				summary.setCollectioncount(subJsonObj.getString("collectioncount"));
				summary.setIsmyfocus(subJsonObj.getString("ismyfocus"));
				summary.setAudiocount(subJsonObj.getString("audiocount"));
				summary.setVediocount(subJsonObj.getString("vediocount"));
				summary.setActioncount(subJsonObj.getString("actioncount"));
				summary.setFilecount(subJsonObj.getString("filecount"));   
				summary.setPhotocount(subJsonObj.getString("photocount"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return summary;

	}
}
