/*
 * Holds one comment: its ids, the author's name and avatar URLs, the content, the target comment
 * and user, and the owner. setCreateTime is the only setter with logic: it reformats the incoming
 * time through TimeUtils.getTimeMinute and stores the result in both createTime and time.
 */
package com.pelmedex.database;

import com.pelmedex.util.TimeUtils;

public class Comment {

	
	public String getTocommentid() {
		return tocommentid;
	}
	public void setTocommentid(String tocommentid) {
		this.tocommentid = tocommentid;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}

	
	public String getCurnetid() {
		return curnetid;
	}
	public void setCurnetid(String curnetid) {
		this.curnetid = curnetid;
	}

	public String getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	public String getTouserid() {
		return touserid;
	}
	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}
	
	public Comment() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHeadimage() {
		return headimage;
	}
	public void setHeadimage(String photeUrl) {
		this.headimage = photeUrl;
	}
	public String getUserhead150() {
		return userhead150;
	}
	public void setUserhead150(String photeUrl150) {
		this.userhead150 = photeUrl150;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		// time receives the same formatted value, and no getter here reads it.
		this.createTime =  TimeUtils.getTimeMinute(createTime);
		this.time=this.createTime;
		
	}
	String createTime;
	
	/**
	 * identity is package-visible and has no getter or setter in this class.
	 */
	Member identity;
	//picurl
	private String headimage;
	private String userhead150;
	//authorinfo
	private String name;
	private String time;
	
	private String id;
	private String content;
	private String tocommentid;
	private String curnetid;
	
	private String ownerid;
	private String touserid;
	private String ids;

	
}
