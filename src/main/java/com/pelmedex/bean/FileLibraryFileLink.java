/*
 * A file entry of the file library, adapted to IFileLibrary. The interface methods map onto its
 * own fields: getName returns filename, getCommonId returns id, getUrl returns sourceUrl,
 * getFileDesc returns descp and getCreater returns ctreatorname. getFileStyle always returns 2,
 * which separates it from FileLibraryFolder (1) and FileLibraryFolderLink (3).
 */
package com.pelmedex.bean;

public class FileLibraryFileLink implements IFileLibrary {
	
	/**
	 * Fixed because IFileLibrary extends Serializable. Changing it makes instances serialized
	 * earlier unreadable.
	 */
	private static final long serialVersionUID = -2053897081563721727L;
	private int id;
	private String descp;
	private String filename;
	private String filesize;
	private int filetype;
	private int creatorid;
	private String ctreatorname;
	private int absid;
	private String sourceUrl;
	private int toids;
	private long createTime;
	private long updateTime;
	private int tospaceid;
	
	public int getAbsid() {
		return absid;
	}
	public void setAbsid(int absid) {
		this.absid = absid;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getCtreatorname() {
		return ctreatorname;
	}
	public void setCtreatorname(String ctreatorname) {
		this.ctreatorname = ctreatorname;
	}
	public String getDescp() {
		return descp;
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
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSourceUrl() {
		return sourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public int getToids() {
		return toids;
	}
	public void setToids(int toids) {
		this.toids = toids;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public int getCreatorid() {
		return creatorid;
	}
	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}
	public int getFiletype() {
		return filetype;
	}
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
	public int getTospaceid() {
		return tospaceid;
	}
	public void setTospaceid(int tospaceid) {
		this.tospaceid = tospaceid;
	}
	@Override
	public String getName() {
		return filename;
	}
	@Override
	public int getFileStyle() {
		return 2;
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
	@Override
	public long getTime() {
		// Reports updateTime, not createTime, so code reading getTime sees the last change.
		return updateTime;
	}
	@Override
	public int getFolderLinkId() {
		// Always 0 here, whereas FileLibraryFolder returns its own id and FileLibraryFolderLink
		// returns its cfolderid.
		return 0;
	}
	
	
}
