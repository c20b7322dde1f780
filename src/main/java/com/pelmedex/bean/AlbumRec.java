/*
 * Holds one album as a plain serializable bean: each setter stores its value and each getter
 * returns it unchanged, with no checks, so null, empty or "null" text passes through as given.
 */
package com.pelmedex.bean;

import java.io.Serializable;

/**
 * 相册。description may be the text "null"; authority "1" marks a locked album.
 */
public class AlbumRec implements Serializable {

	/**
	 * A fixed serial version lets a stored or passed album read back while the field set stays
	 * compatible; it should change when fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String coverphotopath;
	private String description;
	private int photonum;
	private String authority;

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
	public String getCoverphotopath() {
		return coverphotopath;
	}
	public void setCoverphotopath(String coverphotopath) {
		this.coverphotopath = coverphotopath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getPhotonum() {
		return photonum;
	}
	public void setPhotonum(int photonum) {
		this.photonum = photonum;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
}
