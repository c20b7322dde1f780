/*
 * Keeps drafts in the draftdatas table. Each row holds three JSON strings, a listid and a save
 * time in milliseconds. insertDraftData maps a DraftRec to columns, and getAllDraft reads one
 * list's rows back newest first into DraftRec objects, whose setters parse the JSON. The latest-id
 * lookups take the first row of a descending order. Only the delete methods notify listeners
 * through onDataChanged; inserting does not.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraftDataCtrl extends DataCtrlBase {

	public static final class Colums {

		static String table = "draftdatas";

		static String id = "id";
		static String listid = "listid";

		static String requestStringJson = "requestStringJson";
		static String requestFileJson = "requestFileJson";
		static String displayStringJson = "displayStringJson";		
		static String time = "time";	
	}	
	
	/**
	 * Since id is an INTEGER primary key, SQLite picks the id itself when an insert leaves it out.
	 */
	private static final String DB_CreateTable = "create table if not exists "
			+ Colums.table + " (" + 
			Colums.id + " INTEGER primary key," + 
			Colums.requestStringJson+ " TEXT," + 
			Colums.requestFileJson+ " TEXT," + 
			Colums.displayStringJson+ " TEXT," + 			
			Colums.listid + " INTEGER," + 			
			Colums.time + " INTEGER )";
	
	public void onCreate(SQLiteDatabase db) {
		m_db = db;
		db.execSQL(DB_CreateTable);
	}
	
	/**
	 * The upgrade steps add up. For example, going from 3 to 7 runs update4, update5 and then
	 * update7, in that order.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		m_db = db;
		if (newv > oldv) {
			if (oldv < 4)
				update4(db);
			if (oldv < 5)
				update5(db);
			if (oldv < 7)
				update7(db);	
		}
	}

	/**
	 * This creates the current schema, which already includes listid. After it runs, update7's
	 * ALTER fails because the column exists, which is why update7 catches SQLException.
	 */
	void update4(SQLiteDatabase db) {
		db.execSQL(DB_CreateTable);
	}
	
	// deletes all stored drafts
	void update5(SQLiteDatabase db) {
		db.execSQL("delete from draftdatas");
	}
	
	void update7(SQLiteDatabase db) {
		try {
			db.execSQL("alter table " + Colums.table + " add column " + Colums.listid + " INTEGER ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}	
	
	public void insertDraftData(DraftRec data) {

		Map<String, String> contents = new HashMap<String, String>();
		setSentence(contents, data);
		String replace = SqlSentenceHelper
				.insert(Colums.table, contents, "'");

		try {
			m_db.execSQL(replace);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void setSentence(Map<String, String> contents, DraftRec rec) {
		
		// An empty or null id is left out, so SQLite assigns a new id. A non-empty id is passed
		// through as the row's id.
		if (rec.getId()!=null && rec.getId().length()>0)
			contents.put(Colums.id, rec.id);		
		contents.put(Colums.listid, rec.listid);
		contents.put(Colums.displayStringJson, rec.displayStringJson);
		contents.put(Colums.requestFileJson, rec.requestFileJson);
		contents.put(Colums.requestStringJson, rec.requestStringJson);
		// The stored time is always the moment of saving, not rec.time, so a saved draft moves to
		// the top of getAllDraft's order.
		contents.put(Colums.time, String.valueOf(System.currentTimeMillis()));
	}	
	
	public String getLastestDraftId()
	{
		// Takes the highest id across all lists from the first row. It returns null when the table
		// is empty or the query fails.
		String get = "select " + Colums.id +" from " + Colums.table +" order by " + Colums.id +" desc";
		String ret = null;

		try {
			Cursor cur = m_db.rawQuery(get, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					int i = cur.getColumnIndex(Colums.id);
					ret = cur.getString(i);					
				}
				cur.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	public String getCurLastestDraftId(String listid)
	{
		// a null listid matches no row
		if (listid == null)
			return null;
		// Same as getLastestDraftId, but limited to one listid, which is bound as an argument.
		String get = "select " + Colums.id +" from " + Colums.table + " where " + Colums.listid + " = ? order by " + Colums.id +" desc";
		String ret = null;

		try {
			Cursor cur = m_db.rawQuery(get, new String[] { listid });
			if (cur != null) {
				if (cur.moveToFirst()) {
					int i = cur.getColumnIndex(Colums.id);
					ret = cur.getString(i);					
				}
				cur.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Since getAllDraft lists drafts newest first, this returns the id of the most recently saved
	 * draft whose display JSON "sendtype" equals sendtype. For example, if saved types are B
	 * (newest) then A, asking for A returns the second row's id. It returns null when none match.
	 */
	public String getCurLastestDraftIdOfType(String listid,String sendtype){
		String ret = null;
		List<DraftRec> allDraft = getAllDraft(listid);
		for (int i=0;i<allDraft.size();i++) {
			DraftRec rec = allDraft.get(i);			
			String displayStringJson = rec.getDisplayStringJson();
			String type = ((JSONObject) JSON.parse(displayStringJson)).getString("sendtype");
	        if (type.equals(sendtype)) {  
	            ret =  rec.getId();
	            break;
	        } 
	    } 
		return ret;
		
	}
	
	public List<DraftRec> getAllDraft(String listid)
	{
		List<DraftRec> list = new ArrayList<DraftRec>();
		// a null listid matches no row
		if (listid == null)
			return list;
		// Newest first by save time, which getCurLastestDraftIdOfType depends on.
		String get = "select * from " + Colums.table + " where " + Colums.listid + " = ? order by " + Colums.time +" desc";

		try {
			Cursor cur = m_db.rawQuery(get, new String[] { listid });
			if (cur != null) {
				if (cur.moveToFirst()) {
					do{
						DraftRec rec = new DraftRec();
						int i = cur.getColumnIndex(Colums.requestFileJson);
						rec.setRequestFileJson(cur.getString(i));	
						i = cur.getColumnIndex(Colums.requestStringJson);
						rec.setRequestStringJson(cur.getString(i));
						i = cur.getColumnIndex(Colums.displayStringJson);
						rec.setDisplayStringJson(cur.getString(i));
						i = cur.getColumnIndex(Colums.time);
						// time is read as a long, and setTime also fills in timeStr.
						rec.setTime(cur.getLong(i));
						i = cur.getColumnIndex(Colums.id);
						rec.setId(cur.getString(i));	
						
						i = cur.getColumnIndex(Colums.listid);
						rec.setListid(cur.getString(i));
						
						list.add(rec);
					}while(cur.moveToNext());
				}
				cur.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public void deleteOne(String id)
	{
		String get = "delete from " + Colums.table + " where " + Colums.id + " = ?";
		try {
			// Listeners are notified after this even when the delete fails or matches no row.
			m_db.execSQL(get, new Object[] { id });
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		onDataChanged();
	}	

	/*
	 *delete all Draft 
	 */
	public void deleteAll(){
		// Removes drafts for every listid, and listeners are always notified afterwards.
		String get = "delete from " + Colums.table ;
		try {
			m_db.execSQL(get);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		onDataChanged();
		
		
	}
	
}
