/*
 * Holds one category node as plain text fields: its own id and name, a parentId, and a catId with
 * catename, all stored as set with no check that they agree.
 */
package com.pelmedex.database;

/**
 * One node of a form category tree (table category, fastjson from formcat.itemlist).
 */
public class Category {
	private String id;
	private String name;
	private String parentId;
	private String catId;
	private String catename;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getCatId() {
		return catId;
	}
	public void setCatId(String catId) {
		this.catId = catId;
	}
	public String getCatename() {
		return catename;
	}
	public void setCatename(String catename) {
		this.catename = catename;
	}
}
