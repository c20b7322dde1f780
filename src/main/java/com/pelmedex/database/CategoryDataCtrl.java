/*
 * Stores category rows in the SQLite table category, keyed by id, and reads them back as Category
 * objects. onCreate or onUpgrade creates the table if it is absent and sets m_db, which the
 * inserts and queries use afterwards. Inserts map Category fields to columns in setCategoryContent
 * before the insert statement runs; queries fill Category objects from rows in setCategoryInfo.
 * Lookups match either catid, parentid and catename exactly, or a substring of name.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDataCtrl extends DataCtrlBase {

	private static final String DB_CreateTable = "create table if not exists " + Colums.table
			+ " ("
			+ Colums.catid  	+ " VARCHAR(30)," 
			+ Colums.id   	+ " VARCHAR(30) PRIMARY KEY,"
		    + Colums.name   	+ " VARCHAR(255),"
		    + Colums.parentid	+ " VARCHAR(30),"
			+ Colums.cat_name   	+ " VARCHAR(255)"
			+ ")";
	
	/**
	 * The cat_name field names the column catename, which is the text the select lists and where
	 * clauses use.
	 */
	public static final class Colums {
		static String table = "category";
		static String cat_name = "catename";
		static String id  = "id" ;
		static String name   = "name";
		static String parentid   = "parentid";
		static String catid   = "catid";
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
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		m_db = db;
		// The table is only created when the version goes up; "if not exists" leaves an existing
		// table alone.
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
	public void insertCategory(Category category){
		Map<String, String> contents = new HashMap<String, String>();
		setCategoryContent(contents, category);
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
	public void insertCategorys(List<Category> list){
		// All inserts share one transaction and commit together; insertCategory catches
		// SQLException, so a failing row is skipped while the others commit.
		m_db.beginTransaction();
		for(Category category:list){
			this.insertCategory(category);
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	/**
	 * 按catid、parentid和catename获取节点
	 */
	public List<Category> getCategoryNodes(String catid ,String parentid ,String catename){
		List<Category> list = new ArrayList<Category>();
		String sql = "select id,name,parentid,catid,catename from "+Colums.table +
				     " where catid=? and parentid=? and catename=?";
		// All three values must match exactly; String.valueOf turns a null argument into the text
		// "null", so it only matches rows that store that text.
		Cursor cursor = m_db.rawQuery(sql, new String[]{String.valueOf(catid), String.valueOf(parentid), String.valueOf(catename)});
		if(cursor != null){
			try {
				while(cursor.moveToNext()){
					Category category = new Category();
					setCategoryInfo(cursor, category);
					list.add(category);
				}
				cursor.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}	
	/**
	 * 搜索
	 */
	public List<Category> getCategoryNodes(String key){
		List<Category> list = new ArrayList<Category>();
		String sql = "select id,name,parentid,catid,catename from "+Colums.table +
			" where name like ?";
		// Wraps key in % wildcards so any name containing it matches: key "ab" matches "cab" and
		// "abc". A % or _ inside key also acts as a wildcard, an empty key matches every non-null
		// name, and a null key searches for the text "null".
		Cursor cursor = m_db.rawQuery(sql, new String[]{"%"+key+"%"});
		if(cursor!=null){
			try{
				while(cursor.moveToNext()){
					Category category = new Category();
					setCategoryInfo(cursor, category);
					list.add(category);
				}
				cursor.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public List<Category> getAllNodes(String key){
		List<Category> list=this.getCategoryNodes(key);
		for(Category cat:list){
			if(cat.getParentId()!=null){
				if(cat.getParentId().equals("0")){
					
				}
			}
		}

		return null;
	}

	/**
	 * 将cursor的信息放入Category
	 */
	private void setCategoryInfo(Cursor cursor,Category category){
		// Each column is looked up by name and skipped when the cursor lacks it (index -1), so
		// that field keeps its earlier value.
		int  idx = 0;
		idx = cursor.getColumnIndex(Colums.id);
		if(idx!=-1){
			category.setId(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.name);
		if(idx!=-1){
			category.setName(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.parentid);
		if(idx!=-1){
			category.setParentId(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.catid);
		if(idx!=-1){
			category.setCatId(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(Colums.cat_name);
		if(idx!=-1){
			category.setCatename(cursor.getString(idx));
		}
		}
	/**
	 * 为可更改的字段赋值
	 */
	private void setCategoryContent(Map<String, String> contents, Category category){		
		// Every column, including the key id, goes into the map, and null fields go in as null.
		contents.put(Colums.catid, category.getCatId());
		contents.put(Colums.id, category.getId());
		contents.put(Colums.name, category.getName());
		contents.put(Colums.parentid, category.getParentId());
		contents.put(Colums.cat_name, category.getCatename());
		
	}
	
}
