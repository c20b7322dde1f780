/*
 * Wraps a list of Organization objects, kept by reference as given to the setter.
 */
package com.pelmedex.bean.contact;

import java.util.List;

public class ContactOrgList {
	private List<Organization> list;

	public List<Organization> getList() {
		return list;
	}
	public void setList(List<Organization> list) {
		this.list = list;
	}
}
