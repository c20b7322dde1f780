package com.pelmedex.database;

import java.io.Serializable;

/**
 * A user's identity in one social (network). Filled by MembersParser, MemberDataCtrl and fastjson,
 * so the property names are the JSON keys.
 */
public class Member implements Serializable {
	public String id;
	public String isfocus;
	public String isfocused;
	public String iscontact;
	public String userhead;
	public String userhead150;
	private String name;
	private String listid;
	private String summary;
	private String phone;
	private String sex;
	private long birthday;
	private String department;
	private String responsibility;
	private String mail;
	private String sortkey = "";
	private String type;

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
	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}
	public String getUserhead() {
		return userhead;
	}
	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}
	public String getUserhead150() {
		return userhead150;
	}
	public void setUserhead150(String userhead150) {
		this.userhead150 = userhead150;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public long getBirthday() {
		return birthday;
	}
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getResponsibility() {
		return responsibility;
	}
	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	/**
	 * Starts as "", so the sorts that call toLowerCase on it also work for members read without a
	 * sort key.
	 */
	public String getSortkey() {
		return sortkey;
	}
	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}
	public void setIscontact(String iscontact) {
		this.iscontact = iscontact;
	}
	/**
	 * Same flag as the ismylover column: isfocus "1" when I follow this member, else "0".
	 */
	public void setIsmylover(boolean ismylover) {
		this.isfocus = ismylover ? "1" : "0";
	}
	/**
	 * "1" marks the placeholder cell that adds approvers.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * The text the member filters search in: name followed by sort key (pinyin).
	 */
	public String getSearchSummary() {
		return (name == null ? "" : name) + (sortkey == null ? "" : sortkey);
	}
}
