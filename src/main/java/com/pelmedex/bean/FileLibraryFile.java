package com.pelmedex.bean;

public class FileLibraryFile implements IFileLibrary {

	private static final long serialVersionUID = 1L;
	private int id;
	private String descp;
	private String filename;
	private String filesize;
	private int creatorid;
	private String ctreatorname;
	private String sourceUrl;
	private long createTime;
	private long updateTime;

	public void setId(int id) {
		this.id = id;
	}
	public void setDescp(String descp) {
		this.descp = descp;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public int getCreatorid() {
		return creatorid;
	}
	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}
	public void setCtreatorname(String ctreatorname) {
		this.ctreatorname = ctreatorname;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	@Override
	public String getName() {
		return filename;
	}
	/**
	 * Style 0 marks a file; folders use 1, file links 2 and folder links 3.
	 */
	@Override
	public int getFileStyle() {
		return 0;
	}
	@Override
	public int getCommonId() {
		return id;
	}
	@Override
	public String getUrl() {
		return sourceUrl;
	}
	@Override
	public String getFileDesc() {
		return descp;
	}
	@Override
	public String getCreater() {
		return ctreatorname;
	}
	/**
	 * Reports the update time, not the creation time, the same as the other kinds.
	 */
	@Override
	public long getTime() {
		return updateTime;
	}
	/**
	 * A file has no folder, so this is always 0.
	 */
	@Override
	public int getFolderLinkId() {
		return 0;
	}
}
