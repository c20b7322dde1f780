/*
 * Serializable bean that names one form by id with its type and order text, the same three keys a
 * FormDetailInfo carries, but without the items.
 */
package com.pelmedex.bean;

import java.io.Serializable;

public class FormIdInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String order;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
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
}
