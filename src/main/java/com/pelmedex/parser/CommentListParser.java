/*
 * Turns a JSON object holding a "commentlist" array into a list of Comment objects, one per array
 * element. parse walks the array and hands each element to parserNews, which copies each known key
 * it finds into a new Comment. parse never throws: a failure is printed and the comments read
 * before it are returned.
 */
package com.pelmedex.parser;

import com.pelmedex.database.Comment;
import com.pelmedex.util.TimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListParser {

	public static ArrayList<Comment> parse(JSONObject oj){
		ArrayList<Comment> list = new ArrayList<Comment>();
		// A missing "commentlist" key gives an empty list, not an error.
		boolean has = oj.has("commentlist");
		try {
			if (has){
				JSONArray json = oj.getJSONArray("commentlist");
				int count = json.length() ;
				for (int i = 0; i < count; i++) {
					JSONObject ob = json.getJSONObject(i);
					Comment news = parserNews(ob);
					list.add(news);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
 
	/**
	 * Keys missing from the element leave the matching Comment fields at their defaults; a key
	 * whose value cannot be read as a string throws to the caller.
	 */
	public static Comment parserNews(JSONObject ob) throws JSONException {
		Comment news=new Comment();
			if(ob.has("id")){
				news.setId(ob.getString("id"));
			}
			if(ob.has("name")){
				news.setName(ob.getString("name"));
			}
			if(ob.has("content")){
				news.setContent(ob.getString("content"));
			}
			if(ob.has("headimage")){
				news.setHeadimage(ob.getString("headimage"));
			}
			if(ob.has("userhead150")){
				news.setUserhead150(ob.getString("userhead150"));
			}
			// The value must be digits that Long.parseLong accepts, otherwise
			// NumberFormatException leaves this method; TimeUtils.getTimeMinute turns the number
			// into the stored value.
			if(ob.has("createTime")){
				news.setCreateTime(TimeUtils.getTimeMinute(Long.parseLong(ob.getString("createTime"))));
			}
			if(ob.has("ids")){
				news.setIds(ob.getString("ids"));
			}
			if(ob.has("ownerid")){
				news.setOwnerid(ob.getString("ownerid"));
			}
			if(ob.has("curnetid")){
				news.setCurnetid(ob.getString("curnetid"));
			}
			if(ob.has("touserid")){
				news.setTouserid(ob.getString("touserid"));
			}
			if(ob.has("tocommentid")){
				news.setTocommentid(ob.getString("tocommentid"));
			}
		return news;
	}
	
}
