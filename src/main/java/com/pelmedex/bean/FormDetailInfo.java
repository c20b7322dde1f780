package com.pelmedex.bean;

import java.util.List;

/**
 * 表单。order is an integer as text; FormOrderComparator sorts by it.
 */
public class FormDetailInfo {
	private String id;
	public String selfName;
	private List<List<FormDetailItem>> itemList;
	private String type;
	private String order;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<List<FormDetailItem>> getItemList() {
		return itemList;
	}
	public void setItemList(List<List<FormDetailItem>> itemList) {
		this.itemList = itemList;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	/**
	 * Two forms are equal when their ids are, so a form that arrives twice (cache, then network)
	 * is listed once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FormDetailInfo))
			return false;
		String otherId = ((FormDetailInfo) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
