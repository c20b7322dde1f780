/*
 * Wraps a list of Contact objects, kept by reference as given.
 */
package com.pelmedex.bean.contact;

import java.util.List;

public class ContactList {
	private List<Contact> list;

	public List<Contact> getList() {
		return list;
	}
	public void setList(List<Contact> list) {
		this.list = list;
	}
}
