package com.pelmedex.bean;

import android.graphics.Bitmap;

/**
 * A video to publish. type "0" is a video and "1" the add tile; src is the thumbnail.
 */
public class VedioItemRec {
	private String type;
	private String filepath;
	private String desc;
	private String fileidentity;
	private String newfilename;
	private String size;
	private Bitmap src;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getFileidentity() {
		return fileidentity;
	}
	public void setFileidentity(String fileidentity) {
		this.fileidentity = fileidentity;
	}
	public String getNewfilename() {
		return newfilename;
	}
	public void setNewfilename(String newfilename) {
		this.newfilename = newfilename;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public Bitmap getSrc() {
		return src;
	}
	public void setSrc(Bitmap src) {
		this.src = src;
	}
	/**
	 * A new item with the same fields; the bitmap is shared, not duplicated.
	 */
	public VedioItemRec copy() {
		VedioItemRec rec = new VedioItemRec();
		rec.type = type;
		rec.filepath = filepath;
		rec.desc = desc;
		rec.fileidentity = fileidentity;
		rec.newfilename = newfilename;
		rec.src = src;
		rec.size = size;
		return rec;
	}
}
