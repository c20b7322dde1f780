package com.pelmedex.database;

/**
 * One phone contact of the device, with its selection state in the invite list.
 */
public class ContactRec {
	private String name;
	private String sortkey;
	private String phone;
	private boolean bisselect;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSortkey() {
		return sortkey;
	}
	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public boolean isBisselect() {
		return bisselect;
	}
	public void setBisselect(boolean bisselect) {
		this.bisselect = bisselect;
	}
}
