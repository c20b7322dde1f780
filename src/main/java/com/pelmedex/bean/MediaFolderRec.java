/*
 * Holds one media folder as a plain bean with the same id, name, description, authority and
 * photonum fields as an album; all values are stored as set, with no checks.
 */
package com.pelmedex.bean;

/**
 * 音乐或视频文件夹。foldertype ("music" or "vedio") is set by the app, not sent by the server.
 */
public class MediaFolderRec {
	private String id;
	private String name;
	/**
	 * foldertype is null until the app sets it, so reading it on a fresh server object gives null.
	 */
	private String foldertype;
	private String description;
	private String authority;
	private int photonum;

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
	public String getFoldertype() {
		return foldertype;
	}
	public void setFoldertype(String foldertype) {
		this.foldertype = foldertype;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
	public int getPhotonum() {
		return photonum;
	}
	public void setPhotonum(int photonum) {
		this.photonum = photonum;
	}
}
