/*
 * Holds the parsed body of a notice: create time, title, content and an int notice type, each
 * stored and returned unchanged by its accessors, with 0 for unset numbers.
 */
package com.pelmedex.bean;

public class NoticeItem {
	private long createTime;
	private String title;
	private String noticecontent;
	private int noticetype;

	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNoticecontent() {
		return noticecontent;
	}
	public void setNoticecontent(String noticecontent) {
		this.noticecontent = noticecontent;
	}
	public int getNoticetype() {
		return noticetype;
	}
	public void setNoticetype(int noticetype) {
		this.noticetype = noticetype;
	}
}
