/*
 * Keeps a search-keyword history per type in spaces_search_keywords, storing the time as text
 * holding milliseconds. insert first reads the current list through getAll, newest first, to pick
 * at most one older row to delete by time and type, then adds the keyword with the current time.
 * createKeyObj parses the stored id and time back into numbers.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeywordDataCtrl extends DataCtrlBase {

	public static final class Colums {

		static String table = "spaces_search_keywords";

		static String id = "id";
		static String keyword = "keyword";
		static String time = "time";
		static String type = "type";
	}

	private static final String dbCreateTable = "create table if not exists "
			+ Colums.table + " ("
			+ Colums.id + " INTEGER primary key AUTOINCREMENT, " + Colums.keyword + " TEXT,"
			+ Colums.type + " TEXT," + Colums.time + " TEXT )";

	public void onCreate(SQLiteDatabase db) {
		m_db = db;
		db.execSQL(dbCreateTable);
	}

	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		m_db = db;
		if (newv > oldv) {
			if (oldv < 9)	{
				update9(db);
			}
		}
	}

	void update9(SQLiteDatabase db) {
			db.execSQL(dbCreateTable);
		}
	
	// an existing entry for the keyword is replaced; with 20 entries the oldest one is dropped
	public void insert(String keyword, String type) {
		
		Map<String, String> contents = new HashMap<String, String>();
		setSentence(contents, keyword, type);
		String replace = SqlSentenceHelper.insert(Colums.table, contents, "'");
		
		List<KeyObject> all = getAll(type);
		try {
			long oldestTime = 0;
			if (all.size() > 0) {				
				// If the keyword appears more than once, the last match wins. In newest-first
				// order that is its oldest copy, so only that row is removed.
				for(KeyObject key : all) {
					if (key.getKeyword().equals(keyword)) {
						oldestTime = key.getTime();						
					}
				}
				// The oldest entry, the last in newest-first order, is dropped only when the list
				// holds exactly 20 and the keyword is new. For example, with 20 entries and "abc"
				// absent, the bottom row goes before "abc" is added.
				if (oldestTime == 0 && all.size() == 20) {
					KeyObject oldestKeyObj = all.get(all.size() - 1);
					oldestTime = oldestKeyObj.getTime();
				}			
			}
			
			if (oldestTime > 0) {
				delete(oldestTime, type);
			}
			
			m_db.execSQL(replace);			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The time is placed directly into the text, and type is bound. Every row of that type with
	 * the same millisecond value is removed.
	 */
	public void delete(long time, String type) {
		String delete = "delete from " + Colums.table + " where " + Colums.time
				+ " = " + time + " and " + Colums.type + " = ?";
		
		try {
			m_db.execSQL(delete, new Object[] { type });	
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty list when m_db is not set yet. Rows come newest first, which insert relies
	 * on to find the oldest entry.
	 */
	public List<KeyObject> getAll(String type) {
		String get = "select * from " + Colums.table + " where " + Colums.type + " = ? order by " + Colums.time + " desc";
		List<KeyObject> keyObjs = new ArrayList<KeyObject>();
		Cursor cursor = null;
		
		// a null type matches no row
		if (m_db != null && type != null) {
			cursor = m_db.rawQuery(get, new String[] { type });
			while (cursor.moveToNext()) {
				KeyObject keyObj = createKeyObj(cursor);
				keyObjs.add(keyObj);
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}

		return keyObjs;
	}
	
	private KeyObject createKeyObj(Cursor cursor) {
		KeyObject keyObj = new KeyObject();
		String id = cursor.getString(cursor.getColumnIndex(Colums.id));
		String keyword = cursor.getString(cursor.getColumnIndex(Colums.keyword));
		String time = cursor.getString(cursor.getColumnIndex(Colums.time));
		String type = cursor.getString(cursor.getColumnIndex(Colums.type));
		// Both values come from text columns, so they are parsed. Rows written by insert always
		// hold digits from currentTimeMillis.
		keyObj.setId(Integer.parseInt(id));
		keyObj.setKeyword(keyword);
		keyObj.setTime(Long.parseLong(time));
		keyObj.setType(type);
		return keyObj;
	}
	

	private void setSentence(Map<String, String> contents, String keyword, String type) {
		contents.put(Colums.keyword, keyword);
		contents.put(Colums.time, System.currentTimeMillis() + "");
		contents.put(Colums.type, type);
	}
}
