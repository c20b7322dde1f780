/*
 * Holds one attachment record as a serializable bean; Config_file and FileConfig extend it, so its
 * fields are shared by post, letter and approval attachments.
 */
package com.pelmedex.database;

import java.io.Serializable;

/**
 * A file attached to a post (picture, file, music, video), keyed by the post's id in nid.
 * type "6" picture, "9" file, "16"-"19" music and video.
 */
public class Config implements Serializable {
	/**
	 * No serialVersionUID is declared, so the JVM computes one from the class shape; changing
	 * fields changes it and stops older serialized objects from reading back.
	 */
	private String id;
	private String nid;
	private String name;
	private String path;
	/**
	 * path150 is a separate path from path, set on its own; nothing here derives one from the
	 * other.
	 */
	private String path150;
	private String url;
	private String sourcepath;
	/**
	 * type is text, so codes compare as strings: "6" and "06" differ.
	 */
	private String type;
	private String typeid;
	private String desc;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath150() {
		return path150;
	}
	public void setPath150(String path150) {
		this.path150 = path150;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSourcepath() {
		return sourcepath;
	}
	public void setSourcepath(String sourcepath) {
		this.sourcepath = sourcepath;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeid() {
		return typeid;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
