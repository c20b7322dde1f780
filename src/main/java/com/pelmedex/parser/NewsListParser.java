/*
 * Parses microblog posts from a JSON array into MiniBlog objects. parse loops over the array and
 * calls parserNews per element. parserNews copies plain fields, builds a Config list from
 * "configlist", and calls itself on "childAbs" to parse a reposted original. Numeric fields arrive
 * as strings and are converted with Integer.parseInt or Long.parseLong, so a non-numeric value
 * throws NumberFormatException out of both methods.
 */
package com.pelmedex.parser;

import com.pelmedex.database.Config;
import com.pelmedex.database.MiniBlog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListParser {

	/**
	 * Any failing element aborts the whole call; no partial list is returned.
	 */
	public static ArrayList<MiniBlog> parse(JSONArray json) throws JSONException {
		ArrayList<MiniBlog> list = new ArrayList<MiniBlog>();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			JSONObject ob = json.getJSONObject(i);
			MiniBlog news = parserNews(ob);
			list.add(news);
		}

		return list;
	}

	public static MiniBlog parserNews(JSONObject ob) throws JSONException {
		MiniBlog news = new MiniBlog();
		// id is read first because each Config below copies it as its nid.
		if (ob.has("id")) {
			news.setId(Integer.parseInt(ob.getString("id")));
		}
		if (ob.has("ids")) {
			news.setIds((ob.getString("ids")));
		}
		if (ob.has("content")) {
			news.setContent((ob.getString("content")));
		}
		if (ob.has("title")) {
			news.setTitle(ob.getString("title"));
		}
		if (ob.has("username")) {
			news.setUsername(ob.getString("username"));
		}
		if (ob.has("createtime")) {
			news.setCreatetime(Long.parseLong(ob.getString("createtime")));
		}
		if (ob.has("updatetime")) {
			news.setUpdatetime(Long.parseLong(ob.getString("updatetime")));
		}
		if (ob.has("comefrom")) {
			String o = ob.getString("comefrom");
			news.setComefrom(o);
		}
		if (ob.has("fowardnum")) {
			news.setFowardnum(Integer.parseInt(ob.getString("fowardnum")));
		}
		if (ob.has("replynum")) {
			news.setReplynum(Integer.parseInt(ob.getString("replynum")));
		}
		if (ob.has("collectionnum")) {
			news.setCollectionnum(Integer.parseInt(ob.getString("collectionnum")));
		}
		if (ob.has("listid")) {
			news.setListid(ob.getString("listid"));
		}
		if (ob.has("userhead")) {
			news.setUserhead(ob.getString("userhead"));
		}
		if (ob.has("userhead150")) {
			news.setUserhead150(ob.getString("userhead150"));
		}
		if(ob.has("apptype")){
			news.setApptype(ob.getString("apptype"));
		}
		if(ob.has("apptypeid")){
			news.setApptypeid(ob.getString("apptypeid"));
		}
		// org.json's JSONObject.NULL equals null, so a JSON null here skips the block instead of
		// failing in getJSONArray.
		if (ob.has("configlist")&&!ob.get("configlist").equals(null)) {
			JSONArray subJsonObj = ob.getJSONArray("configlist");
			int length = subJsonObj.length();
			ArrayList<Config> l=new ArrayList<Config>();
			for (int i = 0; i < length; i++) {
				JSONObject o= subJsonObj.getJSONObject(i);
				Config c=new Config();
				if (o.has("url")) {
					c.setUrl(o.getString("url"));
				}
				if (o.has("path")) {
					c.setPath(o.getString("path"));
				}
				if (o.has("path150")) {
					c.setPath150(o.getString("path150"));
				}
				if (o.has("sourcepath")) {
					c.setSourcepath(o.getString("sourcepath"));
				}
				if (o.has("name")) {
					c.setName(o.getString("name"));
				}
				if (o.has("type")) {
					c.setType(o.getString("type"));
				}
				if (o.has("typeid")) {
					c.setTypeid(o.getString("typeid"));
				}
				if (o.has("desc")) {
					c.setDesc(o.getString("desc"));
				}
				// Ties each attachment to its post, e.g. a post with "id":"42" gives every Config
				// the nid "42".
				c.setNid(""+news.getId());
				l.add(c);
			}
			news.setConfiglist(l);
		}
		// 转发的原微博
		if(ob.has("childAbs")&&!ob.get("childAbs").equals(null)){
			JSONObject o=ob.getJSONObject("childAbs");
			MiniBlog n = parserNews(o);
			news.setChildAbs(n);
		}
		return news;
	}
}
