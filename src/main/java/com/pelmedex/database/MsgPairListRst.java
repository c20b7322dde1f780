/*
 * Result holder for an error string and a MsgPairRec list; both start null until set.
 */
package com.pelmedex.database;

import java.util.List;

public class MsgPairListRst 
{
	String err;
	public String getErr() {
		return err;
	}
	public void setErr(String err) {
		this.err = err;
	}
	public List<MsgPairRec> getList() {
		return list;
	}
	public void setList(List<MsgPairRec> list) {
		this.list = list;
	}
	List<MsgPairRec> list;
}
