package com.pelmedex.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of one conversation. list starts empty, not null: the adapter is built on it before
 * any reply arrives.
 */
public class MsgDetailListRst 
{
	public List<MsgDetailRec> getList() {
		return list;
	}
	public void setList(List<MsgDetailRec> list) {
		this.list = list;
	}
	List<MsgDetailRec> list = new ArrayList<MsgDetailRec>();
}
