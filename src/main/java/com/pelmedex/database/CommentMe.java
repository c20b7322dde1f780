/*
 * Holds a comment addressed to the user, with public fields and matching accessors; getContent and
 * setContent use the comment field, and setCreateTime turns epoch milliseconds into a short date
 * text.
 */
package com.pelmedex.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public  class CommentMe  {
	
	public String ownername;
	public String getOwnername() {
		return ownername;
	}
	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}
	public String getId() {
		return id;
	}
	public void setId(String cid) {
		this.id = cid;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String userid) {
		this.ids = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return comment;
	}
	public void setContent(String comment) {
		this.comment = comment;
	}
	public String getAbsmini() {
		return absmini;
	}
	public void setAbsmini(String source) {
		this.absmini = source;
	}
	
	public String getAbsid() {
		return absid;
	}
	public void setAbsid(String sourceid) {
		this.absid = sourceid;
	}
	public String getCreateTime() {
		return createTime;
	}
	/**
	 * time must be epoch milliseconds written as decimal text; Long.valueOf throws
	 * NumberFormatException for any other text and for null. The date is formatted in the device's
	 * default time zone, so "0" gives "01-01 00:00" in UTC. A new SimpleDateFormat is made on each
	 * call, so no formatter is shared between calls.
	 */
	public void setCreateTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		Date d = new Date(Long.valueOf(time));
		createTime = sdf.format(d);
	}
	public String getHeadimage() {
		return headimage;
	}
	public void setHeadimage(String userhead) {
		this.headimage = userhead;
	}
	public String getUserhead150() {
		return userhead150;
	}
	public void setUserhead150(String userhead150) {
		this.userhead150 = userhead150;
	}
	public String id;
	public String ids;
	public String name;
	public String comment;
	public String absmini;
	public String absid;
	public String createTime;
	public String headimage;
	public String userhead150;
}
