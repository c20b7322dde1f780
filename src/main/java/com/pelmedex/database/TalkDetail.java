/*
 * Pairs one Member with that member's list of talk messages.
 */
package com.pelmedex.database;

import java.util.List;

/**
 * 集合
 * 
 */
public class TalkDetail {
	public Member member;
	public List<TalkMsgRec> msgs;
}
