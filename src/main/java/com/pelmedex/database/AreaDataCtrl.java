/*
 * Stores area records in the SQLite table area, keyed by aid, and reads them back as Area objects.
 * onCreate or onUpgrade runs the create-if-absent statement and keeps the database handle in m_db,
 * which every insert and query here uses, so one of them must run before any other call. Inserts
 * turn an Area into a column map through setAreaContent before the insert statement runs; queries
 * fill Area objects from rows through setAreaInfo. insertAreas runs many single inserts inside one
 * transaction.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmedex.bean.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDataCtrl extends DataCtrlBase {

	/**
	 * The "if not exists" clause lets onUpgrade run this again on a database that already has the
	 * table without an error.
	 */
	private static final String DB_CreateTable = "create table if not exists " + Colums.table
			+ " ("
			+ Colums.pid  	+ " VARCHAR(30)," 
			+ Colums.aid   	+ " VARCHAR(30) PRIMARY KEY,"
		    + Colums.value   	+ " VARCHAR(255),"
		    +Colums.pinyin	+" VARCHAR(30)"
			+ ")";
	
	public static final class Colums {
		static final String table = "area";
		static final String pid  = "pid" ;
		static final String aid   = "aid";
		static final String value   = "value";
		static final String pinyin="pinyin";
	}
	
	/**
	 * 这个地方会自动被创建，但只会被调用一次
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		m_db = db;
		Log.d("database", DB_CreateTable);
		db.execSQL(DB_CreateTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldv,int newv)
	{
		m_db = db;
		// The table is only created when the version goes up, and an existing table is left as it
		// is.
		if(newv > oldv)
		{
			if (oldv < newv)
			{
				db.execSQL(DB_CreateTable);
			}
		}
	}
	
	/**
	 * 插入单行,更新数据库
	 */
	public void insertArea(Area area){
		Map<String, String> contents = new HashMap<String, String>();
		setAreaContent(contents, area);
		String sql = SqlSentenceHelper.insert(Colums.table, contents);
		try {
			m_db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 在一个事务中批量插入数据
	 */
	public void insertAreas(List<Area> list){
		// All rows share one transaction and commit once at endTransaction; because insertArea
		// catches SQLException, a row that fails is skipped and the others still commit.
		m_db.beginTransaction();
		for(Area area:list){
			this.insertArea(area);
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	/**
	 * 获取pid下的所有节点
	 */
	public List<Area> getAreaNodes(String pid){
		List<Area> list = new ArrayList<Area>();
		String sql = "select aid,value,pid,pinyin from "+Colums.table +
				     " where pid=?";
		// pid is bound as a parameter; String.valueOf turns a null pid into the text "null", so a
		// null only matches rows that store that text.
		Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(pid)});
		if(cursor != null){
			try {
				// No matching rows gives an empty list, not null.
				while(cursor.moveToNext()){
					Area area = new Area();
					setAreaInfo(cursor, area);
					list.add(area);
				}
				cursor.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}	
	/**
	 * 按aid获取节点
	 */
	public Area getAreaNode(String aid){
		// Returns an empty Area when no row matches; aid is the primary key, so at most one row
		// fills it.
		Area list = new Area();
		String sql = "select aid,value,pid,pinyin from "+Colums.table +
			" where aid= ?";
		Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(aid)});
		if(cursor!=null){
			try{
				while(cursor.moveToNext()){
					setAreaInfo(cursor, list);
				}
				cursor.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 将cursor的信息放入Area
	 */
	private void setAreaInfo(Cursor cursor,Area area){
		// Each column is looked up by name and skipped when the cursor lacks it (index -1), so
		// that field keeps whatever the Area already held.
		int  idx = 0;
		
		idx = cursor.getColumnIndex(Colums.pid);
		if(idx!=-1){
			area.setPid(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.aid);
		if(idx!=-1){
			area.setAid(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.value);
		if(idx!=-1){
			area.setValue(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.pinyin);
		if(idx!=-1){
			area.setPinyin(cursor.getString(idx));
		}
		}
	/**
	 * 为可更改的字段赋值
	 */
	private void setAreaContent(Map<String, String> contents, Area area){		
		contents.put(Colums.aid, area.getAid());
		contents.put(Colums.pid, area.getPid());
		contents.put(Colums.value, area.getValue());
		contents.put(Colums.pinyin, area.getPinyin());
		
	}
	
}
