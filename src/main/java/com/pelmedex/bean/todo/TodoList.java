/*
 * A serializable to-do list record with plain accessors, except that the setters for the
 * description and the creator's name filter their input. Both of those setters keep the current
 * value when given null or the literal text "null", so such input never overwrites a value that
 * was already set.
 */
package com.pelmedex.bean.todo;

import java.io.Serializable;

public class TodoList implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -4695113078667350739L;
	private int id;		//代办列表id
	private String listname; 		//代办名 
	private String listdesc;      		//备注
	private long createid;      		//创建人id
	private long state;          		//状态
	private int isdefault;			//是否为默认列表
	private long finishid;      		//完成人
	private long listid;				//代办列表id
	private long isSpace; 			//是否是空间待办
	private long spaceid;			//空间id
	private long createTime;                 //创建时间
	private String createname;		//创建人名字
	
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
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
		// For example, after setListdesc("weekly"), a later setListdesc("null") or
		// setListdesc(null) leaves "weekly" in place, and on a fresh instance the field simply
		// stays null. The comparison is case-sensitive, so "NULL" is stored as given.
		if(listdesc != null && !listdesc.equals("null"))
			this.listdesc = listdesc;
	}
	
	public long getCreateid() {
		return createid;
	}
	
	public void setCreateid(long createid) {
		this.createid = createid;
	}
	
	public long getState() {
		return state;
	}
	
	public void setState(long state) {
		this.state = state;
	}
	
	public int getIsdefault() {
		return isdefault;
	}
	
	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}
	
	public long getFinishid() {
		return finishid;
	}
	
	public void setFinishid(long finishid) {
		this.finishid = finishid;
	}
	
	public long getListid() {
		return listid;
	}
	
	public void setListid(long listid) {
		this.listid = listid;
	}
	
	public long getIsSpace() {
		return isSpace;
	}
	
	public void setIsSpace(long isSpace) {
		this.isSpace = isSpace;
	}
	
	public long getSpaceid() {
		return spaceid;
	}
	
	public void setSpaceid(long spaceid) {
		this.spaceid = spaceid;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public String getCreatename() {
		return createname;
	}
	
	public void setCreatename(String createname) {
		if(createname != null && !createname.equals("null"))
			this.createname = createname;
	}
	
	
	
}
