package com.pelmedex.bean;

/**
 * A file to attach. type "0" is a file and "1" the add tile; path is set only for a file
 * already on the server, filepath for a local one.
 */
public class FileItemRec {
	private String type;
	private String filename;
	private String newfilename;
	private String filepath;
	private String fileidentity;
	private String desc;
	private String path;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getNewfilename() {
		return newfilename;
	}
	public void setNewfilename(String newfilename) {
		this.newfilename = newfilename;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getFileidentity() {
		return fileidentity;
	}
	public void setFileidentity(String fileidentity) {
		this.fileidentity = fileidentity;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
