/*
 * Holds one stored file: its source_url, filename, size and creation time, with the two longs 0
 * until set.
 */
package com.pelmedex.bean;

public class SpaceFileItem {
	/**
	 * source_url keeps its underscore, so its accessors are getSource_url and setSource_url.
	 */
	private String source_url;
	private String filename;
	private long filesize;
	private long createtime;

	public String getSource_url() {
		return source_url;
	}
	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
