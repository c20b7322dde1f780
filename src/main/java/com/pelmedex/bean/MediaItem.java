/*
 * Holder for one media item: a cover URL, a name, a file size kept as text and two int type
 * fields. Its getters and setters store and return the fields unchanged.
 */
package com.pelmedex.bean;

/**
 * 媒体属性
 */
public class MediaItem {
	public String url_cover;
	public String name;
	public int apptype;
	public int apptypeid;
	/**
	 * Kept as a String, so any unit or format comes from whoever sets it.
	 */
	public String filesize;
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getApptype() {
		return apptype;
	}
	public void setApptype(int apptype) {
		this.apptype = apptype;
	}
	public int getApptypeid() {
		return apptypeid;
	}
	public void setApptypeid(int apptypeid) {
		this.apptypeid = apptypeid;
	}
	public String getUrl_cover() {
		return url_cover;
	}
	public void setUrl_cover(String url_cover) {
		this.url_cover = url_cover;
	}
	
}
