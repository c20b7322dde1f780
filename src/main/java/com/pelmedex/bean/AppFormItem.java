/*
 * Plain holder for one form item, with public String fields and matching getters and setters. The
 * value, cvalue and valuelist setters ignore null and the literal text "null", so those fields
 * keep their previous value. Every other setter stores whatever it gets.
 */
package com.pelmedex.bean;

/**
 * 表单事项
 */
public class AppFormItem {
	public String formid;
	public String name;
	public String mecompformid;
	public String value;
	public String formitemid;
	public String type;
	public String cvalue;
	public String isSystem;
	public String valuelist;
	public String mecompid;
	
	
	public String getFormid() {
		return formid;
	}
	public void setFormid(String formid) {
		this.formid = formid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMecompformid() {
		return mecompformid;
	}
	public void setMecompformid(String mecompformid) {
		this.mecompformid = mecompformid;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		// For example, setValue(null) and setValue("null") leave value unchanged, while
		// setValue("") stores the empty string.
		if(value!=null&&!value.equals("null")){
			this.value = value;
		}
	}
	public String getFormitemid() {
		return formitemid;
	}
	public void setFormitemid(String formitemid) {
		this.formitemid = formitemid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCvalue() {
		return cvalue;
	}
	public void setCvalue(String cvalue) {
		// Same filter as setValue: null and "null" are dropped.
		if(cvalue!=null&&!cvalue.equals("null")){
			this.cvalue = cvalue;
		}
	}
	
	public String getIsSystem() {
		return isSystem;
	}
	public void setIsSystem(String isSystem) {
		this.isSystem = isSystem;
	}
	public String getValuelist() {
		return valuelist;
	}
	public void setValuelist(String valuelist) {
		// Same filter again. An empty string still passes and replaces the old list.
		if(valuelist!=null&&!valuelist.equals("null")){
			this.valuelist = valuelist;
		}
	}
	public String getMecompid() {
		return mecompid;
	}
	public void setMecompid(String mecompid) {
		this.mecompid = mecompid;
	}
	
}
