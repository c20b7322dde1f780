package com.pelmedex.database;

/**
 * A file attached to a private letter, keyed by the letter's id in letterid. type "6" picture,
 * "9" file.
 */
public class Config_file {
	private String id;
	private String letterid;
	private String name;
	private String path;
	private String url;
	private String sourcepath;
	private String type;
	private String typeid;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLetterid() {
		return letterid;
	}
	public void setLetterid(String letterid) {
		this.letterid = letterid;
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
}
