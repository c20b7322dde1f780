/*
 * Holds one social list as the parsed item of a personal notice: its id, creatorname, listname,
 * listdesc, member count, logo text and canApplyFlag, each stored exactly as set.
 */
package com.pelmedex.bean;

public class SocialItem {
	private int id;
	private String creatorname;
	private String listname;
	private String listdesc;
	private int membercount;
	private String logo;
	/**
	 * As a boolean, canApplyFlag gets the bean getter isCanApplyFlag; it is false until set.
	 */
	private boolean canApplyFlag;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCreatorname() {
		return creatorname;
	}
	public void setCreatorname(String creatorname) {
		this.creatorname = creatorname;
	}
	public String getListname() {
		return listname;
	}
	public void setListname(String listname) {
		this.listname = listname;
	}
	public String getListdesc() {
		return listdesc;
	}
	public void setListdesc(String listdesc) {
		this.listdesc = listdesc;
	}
	public int getMembercount() {
		return membercount;
	}
	public void setMembercount(int membercount) {
		this.membercount = membercount;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public boolean isCanApplyFlag() {
		return canApplyFlag;
	}
	public void setCanApplyFlag(boolean canApplyFlag) {
		this.canApplyFlag = canApplyFlag;
	}
}
