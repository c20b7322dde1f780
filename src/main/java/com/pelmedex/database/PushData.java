/*
 * Carries a push message's fields between storage and its readers with no conversion or checks, so
 * every value may be null.
 */
package com.pelmedex.database;

/**
 * One push message, as stored in the jpush table. Every field is kept as a String.
 */
public class PushData {
	private String listid;
	private String listname;
	/**
	 * Text, not a number: parse it before any arithmetic.
	 */
	private String count;
	private String id;
	private String ntype;
	private String nid;

	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}
	public String getListname() {
		return listname;
	}
	public void setListname(String listname) {
		this.listname = listname;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNtype() {
		return ntype;
	}
	public void setNtype(String ntype) {
		this.ntype = ntype;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
}
