/*
 * Holds one notice as the INotice form of a list entry: the row id, the noticeid, the raw notice
 * text and its parsed NoticeItem.
 */
package com.pelmedex.bean;

/**
 * 社区或系统通知。notice is JSON text; the reader parses it into item.
 */
public class Notice implements INotice {
	private String id;
	private String noticeid;
	private String notice;
	/**
	 * item stays null until set; setNotice does not fill it.
	 */
	private NoticeItem item;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNoticeid() {
		return noticeid;
	}
	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public NoticeItem getItem() {
		return item;
	}
	public void setItem(NoticeItem item) {
		this.item = item;
	}
}
