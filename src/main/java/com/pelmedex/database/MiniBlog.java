/*
 * Holds one post's values with plain getters and setters, plus childAbs, a nested MiniBlog of the
 * same shape that can hold its own. Most accessors pass values through unchanged. createtime can
 * only be read back formatted or as text. id, fowardnum and replynum are stored as int but read as
 * Integer.
 */
package com.pelmedex.database;

import com.pelmedex.util.TimeUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the feed. Filled by NewsListParser, NewsDataCtrl and fastjson, so property names are
 * the JSON keys. createtime is kept raw (ms); getCreatetime gives it formatted for display and
 * getTimeLong as the raw number's text.
 */
public class MiniBlog implements Serializable {
	/**
	 * A plain int, so a post whose JSON has no id reads as 0, not null.
	 */
	private int id;
	private String ids;
	private String content;
	private String title;
	private String username;
	private long createtime;
	private long updatetime;
	private String comefrom;
	private String fromspace;
	private int fowardnum;
	private int replynum;
	private int collectionnum;
	private String listid;
	private String userhead;
	private String userhead150;
	private String apptype;
	private String apptypeid;
	/**
	 * Null until set; nothing here turns a missing list into an empty one.
	 */
	private List<Config> configlist;
	/**
	 * Null when the post carries no nested post; each nested post may carry another in turn.
	 */
	private MiniBlog childAbs;

	/**
	 * Boxed from the int field, so this never returns null.
	 */
	public Integer getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUserName() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Formatting is left to TimeUtils.getTimeMinute; an unset createtime is passed on as 0.
	 */
	public String getCreatetime() {
		return TimeUtils.getTimeMinute(createtime);
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	/**
	 * No formatting: a createtime of 1500 gives "1500".
	 */
	public String getTimeLong() {
		return String.valueOf(createtime);
	}
	/**
	 * Kept and returned raw, unlike createtime, so callers format it themselves.
	 */
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public String getComefrom() {
		return comefrom;
	}
	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}
	public String getFromspace() {
		return fromspace;
	}
	public void setFromspace(String fromspace) {
		this.fromspace = fromspace;
	}
	/**
	 * Boxed from an int: an absent count reads as 0, never null.
	 */
	public Integer getFowardnum() {
		return fowardnum;
	}
	public void setFowardnum(int fowardnum) {
		this.fowardnum = fowardnum;
	}
	public Integer getReplynum() {
		return replynum;
	}
	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}
	/**
	 * Returns a primitive int, unlike the other two counters.
	 */
	public int getCollectionnum() {
		return collectionnum;
	}
	public void setCollectionnum(int collectionnum) {
		this.collectionnum = collectionnum;
	}
	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}
	public String getUserhead() {
		return userhead;
	}
	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}
	public String getUserhead150() {
		return userhead150;
	}
	public void setUserhead150(String userhead150) {
		this.userhead150 = userhead150;
	}
	public String getApptype() {
		return apptype;
	}
	public void setApptype(String apptype) {
		this.apptype = apptype;
	}
	public String getApptypeid() {
		return apptypeid;
	}
	public void setApptypeid(String apptypeid) {
		this.apptypeid = apptypeid;
	}
	public List<Config> getConfiglist() {
		return configlist;
	}
	public void setConfiglist(List<Config> configlist) {
		this.configlist = configlist;
	}
	public MiniBlog getChildAbs() {
		return childAbs;
	}
	public void setChildAbs(MiniBlog childAbs) {
		this.childAbs = childAbs;
	}
}
