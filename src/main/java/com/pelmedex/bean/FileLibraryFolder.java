/*
 * A folder entry of the file library, adapted to IFileLibrary alongside FileLibraryFileLink and
 * FileLibraryFolderLink. It holds owner, document count, authvalue and type fields that only its
 * own getters expose. The interface methods return foldername as the name, style 1, descp,
 * ctreatorname and updateTime. getUrl returns an empty string rather than null, and
 * getFolderLinkId returns the folder's own id.
 */
package com.pelmedex.bean;

public class FileLibraryFolder implements IFileLibrary {
	
	/**
	 * Serialization id required by the Serializable contract of IFileLibrary. Keep it unchanged
	 * while serialized copies must still load.
	 */
	private static final long serialVersionUID = -4168302145807007373L;
	private int id;
	private String descp;
	private String foldername; 
	private String refoldertype;
	private int toids; 
	private int ownerid;
	private int docnum;   
	private int systemtype;
	private int authvalue;
	private String ctreatorname;
	private long createTime;
	private long updateTime;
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
	public String getRefoldertype() {
		return refoldertype;
	}
	public void setRefoldertype(String refoldertype) {
		this.refoldertype = refoldertype;
	}
	public int getSystemtype() {
		return systemtype;
	}
	public void setSystemtype(int systemtype) {
		this.systemtype = systemtype;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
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
	public int getTospaceid() {
		return tospaceid;
	}
	public void setTospaceid(int tospaceid) {
		this.tospaceid = tospaceid;
	}
	public int getToids() {
		return toids;
	}
	public void setToids(int toids) {
		this.toids = toids;
	}
	@Override
	public String getName() {
		return foldername;
	}
	@Override
	public int getFileStyle() {
		return 1;
	}
	@Override
	public int getCommonId() {
		return id;
	}
	@Override
	public String getUrl() {
		// Empty string rather than null, so callers can use String methods on the result without a
		// null check.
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
		// Goes through getCommonId, so it always equals id. A FileLibraryFolderLink returns its
		// cfolderid here instead.
		return getCommonId();
	}
	
}
