/*
 * String-only holder for a completed form record, with getters, setters and a toString that prints
 * every field. setUid is the only setter that filters its input: it keeps the old uid when given
 * null, the text "null" or an empty string.
 */
package com.pelmedex.bean;

public class CompleteFormInfo {
	public String id;
	public String createTime;
	public String updateTime;
	public String delflag;
	public String compname;
	public String code;
	public String formids;
	public String uid;  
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
	public String getCompname() {
		return compname;
	}
	public void setCompname(String compname) {
		this.compname = compname;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getFormids() {
		return formids;
	}
	public void setFormids(String formids) {
		this.formids = formids;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		// Unlike the filters in AppFormItem, this one also rejects an empty string, so setUid("")
		// leaves uid as it was.
		if(uid!=null&&!uid.equals("null")&&uid.length()>0){
			this.uid = uid;
		}
	}
	@Override
	public String toString() {
		// Fields print in declaration order, and null fields appear as the word null.
		return "CompleteFormInfo [id=" + id + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", delflag=" + delflag
				+ ", compname=" + compname + ", code=" + code + ", formids="
				+ formids + ", uid=" + uid + "]";
	}
	
}
