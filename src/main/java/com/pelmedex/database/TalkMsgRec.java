/*
 * Plain holder for one message's text, time, id and type, all stored as strings.
 */
package com.pelmedex.database;

public class TalkMsgRec {
	public String content;
	public String time;
	public String msgid;
	public String type;
}
