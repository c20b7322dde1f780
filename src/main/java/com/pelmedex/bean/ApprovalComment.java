/*
 * Holds one approver's reply to an approval: the grant flag, the time, the written content, and
 * the approver both as raw JSON text and as a parsed Member.
 */
package com.pelmedex.bean;

import java.io.Serializable;
import com.pelmedex.database.Member;

/**
 * 审批意见。status 1 grants, 0 declines; identity is the approver as JSON text.
 */
public class ApprovalComment implements Serializable {

	private static final long serialVersionUID = 1L;
	private int status;
	private long time;
	private String content;
	private String identity;
	/**
	 * approver and identity are set separately; neither setter fills the other.
	 */
	private Member approver;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public Member getApprover() {
		return approver;
	}
	public void setApprover(Member approver) {
		this.approver = approver;
	}
}
