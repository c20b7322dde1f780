/*
 * Groups a completed form record with a list of FormIdInfo entries, a template string and two ids.
 * Every setter stores its argument as given, including null.
 */
package com.pelmedex.bean;

import java.util.List;

public class CompleteformSummary {
	/**
	 * Stored by reference, so later changes to the caller's list are visible here.
	 */
	public  List<FormIdInfo> cblist;
	public  CompleteFormInfo compform;
	public  String template;
	public String mecompid;
	public String uid;
	public List<FormIdInfo> getCblist() {
		return cblist;
	}
	public void setCblist(List<FormIdInfo> cblist) {
		this.cblist = cblist;
	}
	public CompleteFormInfo getCompform() {
		return compform;
	}
	public void setCompform(CompleteFormInfo compform) {
		this.compform = compform;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getMecompid() {
		return mecompid;
	}
	public void setMecompid(String mecompid) {
		this.mecompid = mecompid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}	
	
}
