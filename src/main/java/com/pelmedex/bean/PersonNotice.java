/*
 * Holds one personal notice as the INotice form of a list entry, with int ids, a time, content
 * text and an int type, plus the raw lists text and its parsed SocialItem.
 */
package com.pelmedex.bean;

/**
 * 个人通知。lists is a social as JSON text; the reader parses it into item.
 */
public class PersonNotice implements INotice {
	private int id;
	private int approvalid;
	private String lists;
	private long time;
	private String content;
	private int type;
	/**
	 * item and lists are set separately; setting lists leaves item null until something parses it.
	 */
	private SocialItem item;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getApprovalid() {
		return approvalid;
	}
	public void setApprovalid(int approvalid) {
		this.approvalid = approvalid;
	}
	public String getLists() {
		return lists;
	}
	public void setLists(String lists) {
		this.lists = lists;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public SocialItem getItem() {
		return item;
	}
	public void setItem(SocialItem item) {
		this.item = item;
	}
}
