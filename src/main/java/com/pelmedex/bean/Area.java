/*
 * Holds one area as a serializable bean; areas form a tree by linking each pid to another area's
 * aid, while value and pinyin are plain text kept exactly as given.
 */
package com.pelmedex.bean;

import java.io.Serializable;

/**
 * 地区：aid is the key, pid the parent area.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;
	private String aid;
	private String pid;
	private String value;
	private String pinyin;

	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
