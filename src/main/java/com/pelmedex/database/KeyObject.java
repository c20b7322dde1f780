/*
 * Holds one search-history row: an int id, the keyword, its time as a long and a type text, each
 * stored as set.
 */
package com.pelmedex.database;

/**
 * One row of the keyword (search history) table.
 */
public class KeyObject {
	private int id;
	private String keyword;
	private long time;
	/**
	 * type is text, so different kinds of history are told apart by string value.
	 */
	private String type;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
