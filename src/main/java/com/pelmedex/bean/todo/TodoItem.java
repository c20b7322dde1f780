/*
 * A serializable to-do entry holding its text, its start and end times, its state and priority,
 * the ids and names of the people involved, and the list and space it belongs to. Apart from the
 * plain accessors, its only behaviour is compareTo. That method orders items first by whether
 * their end time has already passed and then by the end time itself. Because of this, the order a
 * sort produces depends on the clock at the moment of sorting, and the same items can sort
 * differently later.
 */
package com.pelmedex.bean.todo;

import java.io.Serializable;

public class TodoItem implements Serializable, Comparable<TodoItem> {
	/**
	 * The explicit serialVersionUID keeps serialized instances readable across recompiles, and
	 * changing it stops previously serialized data from being read back.
	 */
	private static final long serialVersionUID = 6361714838466117418L;
	private int id;		//代办项id
	private String todoname; 		//代办名 
	private String tododesc;      		//备注
	private long starttime;     	//开始时间
	private long endtime;       	//结束时间
	private long updateTime; 		//更新时间
	private long createTime;        //创建时间
	private int state;          		//状态
	private int priority;       		//优先级
	private long createid;      		//创建人
	private long receivedid;    	//承办人
	private long finishid;      	//完成人
	private long listid;				//代办列表id
	private long typeid;  			//todoType代办类型
	private String labels;  			//代办标签
	private int isSpace;  			//是否是空间待办
	private int spaceid;				//空间Id
	private String createname;		//创建人姓名
	private String recivename;		//承办人姓名
	private String finishname;		//完成人姓名
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public String getTodoname() {
		return todoname;
	}
	
	public void setTodoname(String todoname) {
		this.todoname = todoname;
	}
	
	public String getTododesc() {
		return tododesc;
	}
	
	public void setTododesc(String tododesc) {
		this.tododesc = tododesc;
	}
	
	public long getStarttime() {
		return starttime;
	}
	
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	
	public long getEndtime() {
		return endtime;
	}
	
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public long getCreateid() {
		return createid;
	}
	
	public void setCreateid(long createid) {
		this.createid = createid;
	}
	
	public long getReceivedid() {
		return receivedid;
	}
	
	public void setReceivedid(long receivedid) {
		this.receivedid = receivedid;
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
	
	public long getTypeid() {
		return typeid;
	}
	
	public void setTypeid(long typeid) {
		this.typeid = typeid;
	}
	
	public String getLabels() {
		return labels;
	}
	
	public void setLabels(String labels) {
		this.labels = labels;
	}
	
	public int getIsSpace() {
		return isSpace;
	}
	
	public void setIsSpace(int isSpace) {
		this.isSpace = isSpace;
	}
	
	public int getSpaceid() {
		return spaceid;
	}
	
	public void setSpaceid(int spaceid) {
		this.spaceid = spaceid;
	}
	
	public String getCreatename() {
		return createname;
	}
	
	public void setCreatename(String createname) {
		this.createname = createname;
	}
	
	public String getRecivename() {
		return recivename;
	}
	
	public void setRecivename(String recivename) {
		this.recivename = recivename;
	}

	public String getFinishname() {
		return finishname;
	}
	
	public void setFinishname(String finishname) {
		this.finishname = finishname;
	}

	// 已过期的排在前面，同类按结束时间升序
	@Override
	public int compareTo(TodoItem another) {
		// Each side's remaining time is its end time minus the current time.
		// System.currentTimeMillis is read separately for each side, so the two readings can
		// differ by a few milliseconds. For example, with now at 1000, an item ending at 500 has
		// -500 and one ending at 2000 has 1000.
		long expireTime = this.getEndtime() - System.currentTimeMillis();
		long expireTimeAnother = another.getEndtime() - System.currentTimeMillis();
		// If this item is still open and the other has expired, the method returns 1 and places
		// this item after the other; in the example, comparing the 2000 item with the 500 item
		// returns 1. When both items fall on the same side, the end times are compared by sign
		// rather than by returning their difference, because a long difference cannot be cast to
		// int without risking overflow.
		if(expireTime > 0 && expireTimeAnother < 0) 
			return 1;
		else if(
			(expireTime > 0 && expireTimeAnother > 0)
			|| (expireTime < 0 && expireTimeAnother < 0)
		)
			return this.getEndtime() - another.getEndtime() > 0 ? 1 : (this.getEndtime() - another.getEndtime() < 0 ? -1 : 0);
		// This is reached when this item has expired and the other has not, or when either
		// remaining time is exactly 0, which fits neither branch; in both cases this item sorts
		// first.
		return -1;
	}
	
}
