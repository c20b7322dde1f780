/*
 * Carries one approval form as a serializable bean. It holds two views of the same people and
 * files: the raw JSON texts in identity, identities and configlist, and the parsed initator,
 * approvers and attachFiles. Setting one view never updates the other, so whoever fills the bean
 * must set both for them to agree.
 */
package com.pelmedex.bean;

import java.io.Serializable;
import java.util.List;
import com.pelmedex.database.Member;

/**
 * 审批单。identity, identities and configlist are the JSON texts the server sends; the
 * readers parse them into initator, approvers and attachFiles. from: 0 web, 1 Android, 2 iPhone.
 */
public class Approval implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String content;
	/**
	 * from is kept as a plain int and is not checked against the three listed values.
	 */
	private int from;
	private long time;
	private int status;
	private String identity;
	private String identities;
	private String configlist;
	/**
	 * initator stays null until something sets it, so code that reads it before parsing gets null.
	 */
	private Member initator;
	private List<Member> approvers;
	/**
	 * Each attachment is a FileConfig, so it carries the Config fields such as name, path and
	 * type.
	 */
	private List<FileConfig> attachFiles;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getIdentities() {
		return identities;
	}
	public void setIdentities(String identities) {
		this.identities = identities;
	}
	public String getConfiglist() {
		return configlist;
	}
	public void setConfiglist(String configlist) {
		this.configlist = configlist;
	}
	public Member getInitator() {
		return initator;
	}
	public void setInitator(Member initator) {
		this.initator = initator;
	}
	public void setApprovers(List<Member> approvers) {
		this.approvers = approvers;
	}
	public List<FileConfig> getAttachFiles() {
		return attachFiles;
	}
	public void setAttachFiles(List<FileConfig> attachFiles) {
		this.attachFiles = attachFiles;
	}
}
