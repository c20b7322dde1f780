/*
 * Plain serializable bean for one app entry: an int appid, an appname and compformid text, each
 * kept as set and returned by its getter.
 */
package com.pelmedex.bean;

import java.io.Serializable;

/**
 * 应用
 */
public class App implements Serializable {

	private static final long serialVersionUID = 1L;
	private int appid;
	private String appname;
	private String compformid;

	public int getAppid() {
		return appid;
	}
	public String getAppname() {
		return appname;
	}
	public String getCompformid() {
		return compformid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public void setCompformid(String compformid) {
		this.compformid = compformid;
	}
}
