/*
 * Holds form items as a list of rows, each row a list of FormItem.
 */
package com.pelmedex.bean.form;

import java.util.List;

public class Form {
	private List<List<FormItem>> itemList;

	public List<List<FormItem>> getItemList() {
		return itemList;
	}
	public void setItemList(List<List<FormItem>> itemList) {
		this.itemList = itemList;
	}
}
