/*
 * Groups Category nodes under one name; the list is stored by reference, so changes made to it
 * after setItemlist show through getItemlist.
 */
package com.pelmedex.bean;

import java.util.List;
import com.pelmedex.database.Category;

public class CategoryTree {
	private String name;
	private List<Category> itemlist;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Category> getItemlist() {
		return itemlist;
	}
	public void setItemlist(List<Category> itemlist) {
		this.itemlist = itemlist;
	}
}
