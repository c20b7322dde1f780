package com.pelmedex.bean;

/**
 * Holder for one space entry: id, listname, loginlogo, creatorname, member count, status, listtype
 * and istop. Each field has a plain getter and setter with no validation, and nothing here rejects
 * null or out-of-range values.
 */
public class Space {
	private int id;
	private String listname;
	private String loginlogo;
	private String creatorname;
	private int membercount;
	private int status;
	/**
	 * Held as text, while status and istop are ints.
	 */
	private String listtype;
	/**
	 * An int; this class does not check or limit which values it takes.
	 */
	private int istop;
	
	
	public int getIstop() {
		return istop;
	}
	public void setIstop(int istop) {
		this.istop = istop;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLoginlogo() {
		return loginlogo;
	}
	public void setLoginlogo(String loginlogo) {
		this.loginlogo = loginlogo;
	}
	public String getListname() {
		return listname;
	}
	public void setListname(String listname) {
		this.listname = listname;
	}
	public String getCreatorname() {
		return creatorname;
	}
	public void setCreatorname(String creatorname) {
		this.creatorname = creatorname;
	}
	public int getMembercount() {
		return membercount;
	}
	public void setMembercount(int membercount) {
		this.membercount = membercount;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getListtype() {
		return listtype;
	}
	public void setListtype(String listtype) {
		this.listtype = listtype;
	}
}
