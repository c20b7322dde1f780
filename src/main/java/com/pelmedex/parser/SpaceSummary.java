/*
 * Holds the summary fields of one space as strings, with plain getters and setters for each.
 */
package com.pelmedex.parser;

public class SpaceSummary {

	/**
	 * Every field starts as an empty string, so getters return "" rather than null unless a setter
	 * is passed null.
	 */
	String id = "";
	String createTime = "";
	String updateTime = "";
	String delflag = "";
	String listid = "";
	String curlistid = "";
	String membercount = "";
	String blogcount = "";
	String piccount = "";
	String filecount = "";
	String audiocount = "";
	String vediocount = "";
	String actioncount = "";
	String groupcount = "";
	String status = "";
	/**
	 * istop has accessors like the others but is left out of toString.
	 */
	String istop="";
	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDelflag() {
		return delflag;
	}

	public void setDelflag(String delflag) {
		this.delflag = delflag;
	}

	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public String getCurlistid() {
		return curlistid;
	}

	public void setCurlistid(String curlistid) {
		this.curlistid = curlistid;
	}

	public String getMembercount() {
		return membercount;
	}

	public void setMembercount(String membercount) {
		this.membercount = membercount;
	}

	public String getBlogcount() {
		return blogcount;
	}

	public void setBlogcount(String blogcount) {
		this.blogcount = blogcount;
	}

	public String getPiccount() {
		return piccount;
	}

	public void setPiccount(String piccount) {
		this.piccount = piccount;
	}

	public String getFilecount() {
		return filecount;
	}

	public void setFilecount(String filecount) {
		this.filecount = filecount;
	}

	public String getAudiocount() {
		return audiocount;
	}

	public void setAudiocount(String audiocount) {
		this.audiocount = audiocount;
	}

	public String getVediocount() {
		return vediocount;
	}

	public void setVediocount(String vediocount) {
		this.vediocount = vediocount;
	}

	public String getActioncount() {
		return actioncount;
	}

	public void setActioncount(String actioncount) {
		this.actioncount = actioncount;
	}

	public String getGroupcount() {
		return groupcount;
	}

	public void setGroupcount(String groupcount) {
		this.groupcount = groupcount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Lists every field except istop in declaration order, e.g. "SpaceSummary [id=, createTime=,
	 * ...]" for a fresh instance.
	 */
	@Override
	public String toString() {
		return "SpaceSummary [id=" + id + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", delflag=" + delflag
				+ ", listid=" + listid + ", curlistid=" + curlistid
				+ ", membercount=" + membercount + ", blogcount=" + blogcount
				+ ", piccount=" + piccount + ", filecount=" + filecount
				+ ", audiocount=" + audiocount + ", vediocount=" + vediocount
				+ ", actioncount=" + actioncount + ", groupcount=" + groupcount
				+ ", status=" + status + "]";
	}
}
