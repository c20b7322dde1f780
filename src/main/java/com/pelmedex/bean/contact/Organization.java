/*
 * A serializable record of an organization's contact and registration details, with one private
 * field per column and a plain getter and setter for each. No method validates or changes its
 * value, so whatever a caller stores is exactly what any later reader gets back.
 */
package com.pelmedex.bean.contact;

import java.io.Serializable;

public class Organization implements Serializable {

	/**
	 * The primitive int fields id, ids, listid, isspace, spaceid, userid and delflag cannot hold
	 * null, so an instance built without setting them reads 0 for each.
	 */
	private int id;

	private String name;
	
	private String province;
	private String city;

	private String registrationnum;

	private String taxnum;

	/**
	 * Bank accounts, addresses, phone numbers, emails and websites are each held as a single
	 * String rather than a collection, and nothing in this class splits them into separate values.
	 */
	private String bankaccounts;

	private String addresses;

	private String tels;

	private String emails;

	private String websites;

	private String remark;

	/**
	 * The two timestamps use the Long wrapper, unlike the int fields, so they stay null until set,
	 * and unboxing one into a long without a null check throws NullPointerException.
	 */
	private Long createtime;

	private Long updatetime;

	private int ids;

	private int listid;

	private int isspace;

	private int spaceid;

	private String tags;

	private String summary;

	private int userid;

	private int delflag;

	
	/**
	 * A fixed serialVersionUID keeps the serialized form readable after the class is recompiled,
	 * as long as field changes stay compatible; changing the number makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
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

	public String getTaxnum() {
		return taxnum;
	}

	public void setTaxnum(String taxnum) {
		this.taxnum = taxnum;
	}

	public Long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Long updatetime) {
		this.updatetime = updatetime;
	}

	public int getSpaceid() {
		return spaceid;
	}

	public void setSpaceid(int spaceid) {
		this.spaceid = spaceid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getEmails() {
		return emails;
	}

	public void setEmails(String emails) {
		this.emails = emails;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIds() {
		return ids;
	}

	public void setIds(int ids) {
		this.ids = ids;
	}

	public String getWebsites() {
		return websites;
	}

	public void setWebsites(String websites) {
		this.websites = websites;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBankaccounts() {
		return bankaccounts;
	}

	public void setBankaccounts(String bankaccounts) {
		this.bankaccounts = bankaccounts;
	}

	public Long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}

	public String getRegistrationnum() {
		return registrationnum;
	}

	public void setRegistrationnum(String registrationnum) {
		this.registrationnum = registrationnum;
	}

	public String getTels() {
		return tels;
	}

	public void setTels(String tels) {
		this.tels = tels;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getIsspace() {
		return isspace;
	}

	public void setIsspace(int isspace) {
		this.isspace = isspace;
	}

	public int getListid() {
		return listid;
	}

	public void setListid(int listid) {
		this.listid = listid;
	}

	public String getAddresses() {
		return addresses;
	}

	public void setAddresses(String addresses) {
		this.addresses = addresses;
	}

	public int getDelflag() {
		return delflag;
	}

	public void setDelflag(int delflag) {
		this.delflag = delflag;
	}

	/**
	 * A static accessor for the serialization id, tied to no instance, that returns 1 on every
	 * call.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
