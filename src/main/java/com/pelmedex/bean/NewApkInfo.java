/*
 * Holds an app update: the version code and flag as strings, the download URL of the new APK and a
 * log text. It does no checks, so any numeric comparison of the version code has to parse the
 * string first.
 */
package com.pelmedex.bean;

/**
 * 应用更新
 */
public class NewApkInfo {
	private String current_version_code;
	private String newApkUrl;
	private String flag;
	private String log;
	public String getLog() {
		return log;
	}
	public void setLog(String log) {
		this.log = log;
	}
	public String getNewApkUrl() {
		return newApkUrl;
	}
	public void setNewApkUrl(String newApkUrl) {
		this.newApkUrl = newApkUrl;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getCurrent_version_code() {
		return current_version_code;
	}
	public void setCurrent_version_code(String current_version_code) {
		this.current_version_code = current_version_code;
	}
	
}
