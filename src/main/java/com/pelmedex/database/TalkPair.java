/*
 * Plain holder for one conversation entry: partner name, id, latest text and time.
 */
package com.pelmedex.database;

public class TalkPair {
	public String name;
	public String userid;
	public String content;
	public String time;
	
}
