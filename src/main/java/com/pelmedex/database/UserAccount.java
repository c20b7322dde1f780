/*
 * Holds one account's credentials and its list of Social entries. The current entry is remembered
 * by saving its id under "curcid" in the "auto" SharedPreferences. setSrc must run before
 * getCurSocial or changeCurSocial, because both use the preferences it sets.
 */
package com.pelmedex.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class UserAccount {
	public String username;
	public String password;
	public String iscur;
	public String userid;
	
	public int mCurrent = 0;
	
	public List<Social> list = new ArrayList<Social>();
	
	public void setSrc(Context ctx){
		sharedPrefs = ctx.getSharedPreferences("auto", Context.MODE_PRIVATE);
	}
	
	public int getmCurrent() {
		return mCurrent;
	}

	public void setmCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
	}
	

	public void addSocial(Social s){
		list.add(s);
	}
	
	/**
	 * Falls back to the first entry when no id is saved or the saved id matches none. For example,
	 * list [a,b] with b saved returns b, and with c saved returns a. An empty or null list returns
	 * null without reading preferences.
	 */
	public Social getCurSocial(){
		Social ret = null;
		if(list != null && list.size()>0){
			ret = list.get(0);
			String id = readCurCid();
			if(id != null && id.length() != 0){
				for(Social s:list){
					if(s.getId().equals(id)){
						ret = s;
						break;
					}
				}
			}
		}

		return ret;
	}
	
	void saveCurCid(String id){
		SharedPreferences.Editor config = sharedPrefs.edit();  
		config.putString("curcid", id);  
		config.commit(); 
	}
	private String readCurCid(){
		return sharedPrefs.getString("curcid", "");
	}
	
	/**
	 * The id is saved without checking the list, so an unknown id is stored and getCurSocial then
	 * falls back to the first entry.
	 */
	public void changeCurSocial(String id){
		saveCurCid(id);
		
	}
	public List<Social> getSocials(){
		return list;
	}
	
	public boolean isMySocial(String id){
		boolean ret = false;
		for(Social s:list){
			if(s.getId().equals(id)){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public Social getSocial(String id){
		Social ret = null;
		for(Social s:list){
			if(s.getId().equals(id)){
				ret = s;
				break;
			}
		}
		return ret;
	}
	
	public String getJson(){
		return null;
	}

	private SharedPreferences sharedPrefs = null;

	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public List<Social> getList() {
		return list;
	}

	public void setList(List<Social> list) {
		this.list = list;
	}
	
}
