/*
 * Draft record read from draftdatas. Its JSON setters also parse the text into httpparam, which
 * the constructor creates, so a loaded draft carries ready request parameters.
 * setDisplayStringJson also takes targetname and sendtype from the "name" and "sendtype" keys.
 * setTime works out timeStr from the millisecond value.
 */
package com.pelmedex.database;

import com.alibaba.fastjson.JSON;
import com.pelmedex.http.HttpHelperWraper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DraftRec {

	public String id;
	
	
	public String listid;
	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}

	
	public String requestStringJson;
	public String requestFileJson;
	public String displayStringJson;
	public String timeStr;
	public long	time;	

	/**
	 * Filled in by the JSON setters. If it is replaced through setHttpparam, later setter calls
	 * write into the new object.
	 */
	public HttpHelperWraper.HttpRequestParam httpparam;

	
	/**
	 * httpparam must exist before any JSON setter runs, because each setter writes into it.
	 */
	public DraftRec()
	{
		HttpHelperWraper httpw = new HttpHelperWraper();
		httpparam =httpw.getParam();
	}
	
	public String getRequestStringJson() {
		return requestStringJson;
	}
	public void setRequestStringJson(String requestStringJson) {
		this.requestStringJson = requestStringJson;
		
		Map<String, Object> reqparam;
		reqparam= (Map) JSON.parse(this.requestStringJson);
		// Whatever the parse yields is assigned, with no null check, unlike setRequestFileJson.
		httpparam.nodesrequest=reqparam;
	}
	public String getRequestFileJson() {
		return requestFileJson;
	}
	public void setRequestFileJson(String requestFileJson) {
		this.requestFileJson = requestFileJson;
		Map<String, String> reqparam;
		reqparam= (Map) JSON.parse(this.requestFileJson);
		// attatchfiles_uri is replaced only when the parse gives a map. Otherwise the existing
		// value stays.
		if (reqparam!=null)
			httpparam.attatchfiles_uri=reqparam;
	}
	public String getDisplayStringJson() {
		return displayStringJson;
	}
	public void setDisplayStringJson(String displayStringJson) {
		this.displayStringJson = displayStringJson;
		Map<String, String> disparam = (Map) JSON
				.parse(this.displayStringJson);
		targetname = disparam.get("name");
		sendtype = disparam.get("sendtype");

		httpparam.draftdisplayinfo = disparam;
	}
	public HttpHelperWraper.HttpRequestParam getHttpparam() {
		return httpparam;
	}
	public void setHttpparam(HttpHelperWraper.HttpRequestParam httpparam) {
		this.httpparam = httpparam;
	}

	public String targetname;	
	public String sendtype;

	public String getTargetname() {
		return targetname;
	}
	public void setTargetname(String targetname) {
		this.targetname = targetname;
	}
	public String getSendtype() {
		return sendtype;
	}
	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
		// The pattern leaves out the year and uses the default time zone, so timeStr shows month,
		// day and time of day.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date d = new Date(time);
		this.timeStr=sdf.format(d);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	
	
}
