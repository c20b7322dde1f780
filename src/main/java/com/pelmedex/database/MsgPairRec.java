package com.pelmedex.database;

/**
 * One private-letter conversation: the other person, the last letter and the unread count (an
 * integer string).
 */
public class MsgPairRec {
	Member identity;
	MsgDetailRec lastmsg;
	String unread;

	public Member getIdentity() {
		return identity;
	}
	public void setIdentity(Member identity) {
		this.identity = identity;
	}
	public MsgDetailRec getLastmsg() {
		return lastmsg;
	}
	public void setLastmsg(MsgDetailRec lastmsg) {
		this.lastmsg = lastmsg;
	}
	public String getUnread() {
		return unread;
	}
	public void setUnread(String unread) {
		this.unread = unread;
	}
}
