/*
 * Pairs a display name with an int resourceId; the id stays 0 until set.
 */
package com.pelmedex.bean;

public class Item {
	private int resourceId;
	private String itemName;

	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
