/*
 * Mixes public int counters, filled straight into their fields, with private text and flag fields
 * reached through accessors. identity nests a Member for the user's own entry in this social. url
 * and job have setters but no getters. All unread counters but one have no setter. loginlogo has a
 * getter and no setter, so it is written only through the public field.
 */
package com.pelmedex.database;

/**
 * One network (social) and the user's identity in it. Filled by SocialListInfoParser,
 * SocialDataCtrl and fastjson (login reply list, social search), so property names are JSON keys.
 */
public class Social {
	/**
	 * Plain ints, so a count the reply leaves out stays 0.
	 */
	public int unreadnewfreshcount;
	public int unreadnewmsgcount;
	public int unreadnewatfeed;
	public int unreadnewatcomment;
	public int unreadnewcomment;
	public int unreadnewnotify;
	public String loginlogo;
	private String id;
	private String ids;
	private String listname;
	private String listdesc;
	private String nickname;
	private String url;
	private String job;
	private String phonenum;
	private String creatorid;
	private String ismysocial;
	private String iscursocial;
	private String countUser;
	/**
	 * False until set; the getter's "is" prefix still names the property canApplyFlag.
	 */
	private boolean canApplyFlag;
	/**
	 * 0 until set.
	 */
	private int activeType;
	/**
	 * Null until set; ApprovalHelper.baseparam and AtMeHelper.makeparam call getIdentity().getId()
	 * on the current social, so a social without an identity makes those calls throw
	 * NullPointerException.
	 */
	private Member identity;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getListname() {
		return listname;
	}
	public void setListname(String listname) {
		this.listname = listname;
	}
	public String getListdesc() {
		return listdesc;
	}
	public void setListdesc(String listdesc) {
		this.listdesc = listdesc;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getPhonenum() {
		return phonenum;
	}
	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
	public String getCreatorid() {
		return creatorid;
	}
	public void setCreatorid(String creatorid) {
		this.creatorid = creatorid;
	}
	public String getIsmysocial() {
		return ismysocial;
	}
	public void setIsmysocial(String ismysocial) {
		this.ismysocial = ismysocial;
	}
	public String getIscursocial() {
		return iscursocial;
	}
	public void setIscursocial(String iscursocial) {
		this.iscursocial = iscursocial;
	}
	public String getCountUser() {
		return countUser;
	}
	public void setCountUser(String countUser) {
		this.countUser = countUser;
	}
	public String getLoginlogo() {
		return loginlogo;
	}
	public boolean isCanApplyFlag() {
		return canApplyFlag;
	}
	public void setCanApplyFlag(boolean canApplyFlag) {
		this.canApplyFlag = canApplyFlag;
	}
	public int getActiveType() {
		return activeType;
	}
	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}
	/**
	 * The only unread counter with a setter; the others are written through their public fields.
	 */
	public void setUnreadnewmsgcount(int unreadnewmsgcount) {
		this.unreadnewmsgcount = unreadnewmsgcount;
	}
	public Member getIdentity() {
		return identity;
	}
	public void setIdentity(Member identity) {
		this.identity = identity;
	}
}
