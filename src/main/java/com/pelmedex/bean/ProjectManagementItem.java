/*
 * Holds one project as a serializable bean with a long id, text fields, a member count, a status
 * code and start and end times; accessors store and return values unchanged.
 */
package com.pelmedex.bean;

import java.io.Serializable;

/**
 * 项目。status: 0 进行中, 1 已完成, 2 已暂停, 3 已取消, 4 已过期; times in milliseconds.
 */
public class ProjectManagementItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String responseperson;
	/**
	 * percent is text, not a number, so any arithmetic must parse it first; it is not
	 * range-checked here.
	 */
	private String percent;
	private int membercount;
	/**
	 * Because the field is named isexist, its boolean getter is isIsexist; renaming the field
	 * changes the property name that reflection-based mappers see.
	 */
	private boolean isexist;
	private int status;
	private String icon;
	private String descr;
	/**
	 * starttime and endtime are plain longs, with no check that the end follows the start.
	 */
	private long starttime;
	private long endtime;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResponseperson() {
		return responseperson;
	}
	public void setResponseperson(String responseperson) {
		this.responseperson = responseperson;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public int getMembercount() {
		return membercount;
	}
	public void setMembercount(int membercount) {
		this.membercount = membercount;
	}
	public boolean isIsexist() {
		return isexist;
	}
	public void setIsexist(boolean isexist) {
		this.isexist = isexist;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
}
