/*
 * A folder-like library entry, adapted to IFileLibrary with style 3. It differs from
 * FileLibraryFolder in that getFolderLinkId returns cfolderid, while getCommonId still returns id,
 * so the same object reports two different ids. Like the folder, it returns an empty URL, descp,
 * ctreatorname and updateTime through the interface. isInTospace and tospaceid are reached only
 * through their own getters and setters.
 */
package com.pelmedex.bean;

public class FileLibraryFolderLink implements IFileLibrary {
	
	/**
	 * Serialization id for the Serializable contract of IFileLibrary. Changing it breaks loading
	 * of copies serialized earlier.
	 */
	private static final long serialVersionUID = 5573709365857026717L;
	private int id;
	private String descp;
	private String foldername;
	private int toids;
	private int ownerid;
	private int docnum;
	private int sytemtype;
	private int authvalue;
	private String ctreatorname;
	private long createTime;
	private long updateTime;
	/**
	 * Kept apart from id. For example, id 7 and cfolderid 42 give getCommonId 7 and
	 * getFolderLinkId 42.
	 */
	private int cfolderid;
	
	/**
	 * Stored as text, not as a boolean. Only its getter and setter touch it.
	 */
	private String isInTospace;
	private int tospaceid;
	
	public int getAuthvalue() {
		return authvalue;
	}
	public void setAuthvalue(int authvalue) {
		this.authvalue = authvalue;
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
	public int getDocnum() {
		return docnum;
	}
	public void setDocnum(int docnum) {
		this.docnum = docnum;
	}
	public String getFoldername() {
		return foldername;
	}
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(int ownerid) {
		this.ownerid = ownerid;
	}
	public int getSytemtype() {
		return sytemtype;
	}
	public void setSytemtype(int sytemtype) {
		this.sytemtype = sytemtype;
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
	public int getCfolderid() {
		return cfolderid;
	}
	public void setCfolderid(int cfolderid) {
		this.cfolderid = cfolderid;
	}
	public int getTospaceid() {
		return tospaceid;
	}
	public void setTospaceid(int tospaceid) {
		this.tospaceid = tospaceid;
	}
	public String getIsInTospace() {
		return isInTospace;
	}
	public void setIsInTospace(String isInTospace) {
		this.isInTospace = isInTospace;
	}
	@Override
	public String getName() {
		return foldername;
	}
	@Override
	public int getFileStyle() {
		// 3 separates this type from file links (2) and folders (1).
		return 3;
	}
	@Override
	public int getCommonId() {
		return id;
	}
	@Override
	public String getUrl() {
		return "";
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
		return updateTime;
	}
	@Override
	public int getFolderLinkId() {
		return getCfolderid();
	}
}
