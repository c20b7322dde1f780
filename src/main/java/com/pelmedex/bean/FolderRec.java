/*
 * Holds one folder as a plain bean whose generic reserved fields carry folder data as mapped
 * below; every value is stored and returned unchanged.
 */
package com.pelmedex.bean;

/**
 * 文件夹。reservedchar2 is the description, aclstatus "1" or "2" locked, reservedint1 the file count.
 */
public class FolderRec {
	private String id;
	private String foldername;
	private String reservedchar2;
	/**
	 * aclstatus is text, so it has to be compared as a string, for example with equals, not as a
	 * number.
	 */
	private String aclstatus;
	/**
	 * reservedint1 is 0 until set.
	 */
	private int reservedint1;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFoldername() {
		return foldername;
	}
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
	public String getReservedchar2() {
		return reservedchar2;
	}
	public void setReservedchar2(String reservedchar2) {
		this.reservedchar2 = reservedchar2;
	}
	public String getAclstatus() {
		return aclstatus;
	}
	public void setAclstatus(String aclstatus) {
		this.aclstatus = aclstatus;
	}
	public int getReservedint1() {
		return reservedint1;
	}
	public void setReservedint1(int reservedint1) {
		this.reservedint1 = reservedint1;
	}
}
