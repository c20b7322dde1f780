/*
 * Holds one contact card as a serializable bean. Multi-value details such as tels, emails, qqs,
 * websites, bankaccounts and addresses are each a single text field, so any splitting into single
 * values happens outside this class. Because province and city are area keys, showing a place name
 * needs a lookup of the matching Area.
 */
package com.pelmedex.bean.contact;

import java.io.Serializable;

/**
 * 联系人。sex 0 is male; province and city hold area ids (aid).
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * ids is a separate int from id; both are stored as set and neither is derived from the other.
	 */
	private int ids;
	private String name;
	/**
	 * Only 0 has a stated meaning; other values are stored unchecked.
	 */
	private int sex;
	private String post;
	private String department;
	private String oname;
	/**
	 * IDnum starts with two capitals, so its accessors are getIDnum and setIDnum, and the standard
	 * bean Introspector keeps the property name IDnum rather than lowering it.
	 */
	private String IDnum;
	private String tels;
	private String emails;
	private String qqs;
	private String websites;
	private String bankaccounts;
	private String addresses;
	private String province;
	private String city;
	/**
	 * tags, summary and remark are free text with no length or format check.
	 */
	private String tags;
	private String summary;
	private String remark;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIds() {
		return ids;
	}
	public void setIds(int ids) {
		this.ids = ids;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getPost() {
		return post;
	}
	public void setPost(String post) {
		this.post = post;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getOname() {
		return oname;
	}
	public void setOname(String oname) {
		this.oname = oname;
	}
	public String getIDnum() {
		return IDnum;
	}
	public void setIDnum(String IDnum) {
		this.IDnum = IDnum;
	}
	public String getTels() {
		return tels;
	}
	public void setTels(String tels) {
		this.tels = tels;
	}
	public String getEmails() {
		return emails;
	}
	public void setEmails(String emails) {
		this.emails = emails;
	}
	public String getQqs() {
		return qqs;
	}
	public void setQqs(String qqs) {
		this.qqs = qqs;
	}
	public String getWebsites() {
		return websites;
	}
	public void setWebsites(String websites) {
		this.websites = websites;
	}
	public String getBankaccounts() {
		return bankaccounts;
	}
	public void setBankaccounts(String bankaccounts) {
		this.bankaccounts = bankaccounts;
	}
	public String getAddresses() {
		return addresses;
	}
	public void setAddresses(String addresses) {
		this.addresses = addresses;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
