/*
 * Plain holder of per-user counts, keyed by uid and socialid, with a getter and a setter for each
 * field. Nothing here reads or writes the database. The fields are boxed Integer, so each stays
 * null until set, and callers that unbox them must allow for that.
 */
package com.pelmedex.database;

public class MemberCount {

	private Integer uid;
	
	private Integer lovecount;
	
	private Integer lovemecount;
	
	private Integer weibocount;
	
	private Integer topiccount;
	
	private Integer socialid;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getLovecount() {
		return lovecount;
	}

	public void setLovecount(Integer lovecount) {
		this.lovecount = lovecount;
	}

	public Integer getLovemecount() {
		return lovemecount;
	}

	public void setLovemecount(Integer lovemecount) {
		this.lovemecount = lovemecount;
	}

	public Integer getWeibocount() {
		return weibocount;
	}

	public void setWeibocount(Integer weibocount) {
		this.weibocount = weibocount;
	}

	public Integer getTopiccount() {
		return topiccount;
	}

	public void setTopiccount(Integer topiccount) {
		this.topiccount = topiccount;
	}

	public Integer getSocialid() {
		return socialid;
	}

	public void setSocialid(Integer socialid) {
		this.socialid = socialid;
	}

	
	
}
