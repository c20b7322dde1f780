/*
 * Keeps push notification records in one SQLite table. Each record carries a type, a space id and
 * name, an unread count and a creation time. insert adds or replaces a record by nid, delete
 * removes one by nid, and getNid and getNid2 find the nids for a type and space pair. Upgrades
 * either create the table or add the creation-time column when it is missing. m_db must be set
 * before the data methods are called.
 */
package com.pelmedex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * create,delete,getNid
 */
public class NotifyDataCtrl extends DataCtrlBase
{
	public static final class Colums
	{
		/*
		 * 推送表
		 */
		static String table = "jpush";
		

		/**
		 * 推送ID
		 */
		static String nid = "nid";
		/**
		 * 推送类型
		 */
		static String ntype = "ntype";
		/**
		 * 空间ID
		 */
		static String listid = "listid";
		/**
		 * 空间名称
		 */
		static String listname = "listname";
		/**
		 * 未读数
		 */
		static String count = "count";

		static String id = "id";
		/**
		 * 创建时间
		 */
		static String createtime = "createtime";
	}

	/**
	 * createtime is declared LONG here, while dbAlterTable adds it as TEXT. Either way setSentence
	 * writes it as a string of milliseconds.
	 */
	private static final String dbCreateTable = "create table if not exists "+ Colums.table + " ("
													+ Colums.nid + " INTEGER primary key,"
													+ Colums.ntype + " TEXT,"
													+ Colums.listid + " TEXT,"
													+ Colums.listname + " TEXT,"
													+ Colums.count + " TEXT,"
													+ Colums.createtime + " LONG,"
													+ Colums.id + " TEXT )";

	private static final String dbAlterTable = "alter table " +Colums.table + " add "
	 										 + Colums.createtime + " TEXT";
	/**
	 * Probe query whose only use is to fail when the createtime column is missing.
	 */
	private static final String selectColumn = "select "+Colums.createtime+" from "+Colums.table;

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		m_db = db;
		db.execSQL(dbCreateTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv)
	{
		m_db = db;
		// Versions below 8 get the full table, createtime included. Versions 8 to 12 only have
		// createtime checked. For example, oldv 10 runs update13, and oldv 13 or above does
		// nothing.
		if (newv > oldv)
		{
			if (oldv < 8)
			{
				db.execSQL(dbCreateTable);
			}
			if (oldv >= 8 && oldv < 13)
			{
				update13(db);
			}
		}
	}
	
	/**
	 * 若缺少创建时间列则补上
	 */
	void update13(SQLiteDatabase db)
	{
		try
		{
			// The probe cursor is closed at once. A SQLException here means the column is absent,
			// so the catch adds it.
			db.rawQuery(selectColumn, null).close();
		} catch (SQLException e)
		{
			e.printStackTrace();
			db.execSQL(dbAlterTable);
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param data
	 *            :推送表数据
	 */
	public void insert(PushData data)
	{
		Map<String, String> contents = new HashMap<String, String>();
		setSentence(contents, data);
		ContentValues values = toContentValues(contents);
		try
		{
			// nid is the primary key, so a record with an existing nid replaces the stored one.
			m_db.replaceOrThrow(Colums.table, null, values);
		} catch (SQLException e)
		{
			e.printStackTrace();

		}
	}

	private static ContentValues toContentValues(Map<String, String> contents)
	{
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> entry : contents.entrySet())
		{
			values.put(entry.getKey(), entry.getValue());
		}
		return values;
	}

	/**
	 * 删除数据
	 */
	public void delete(int nid)
	{
		// The int nid is placed straight into the SQL text.
		String delete = "delete from " + Colums.table + " where "
				+ Colums.nid + " = " + nid;
		try
		{
			m_db.execSQL(delete);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据ntype,listid查询nid
	 * 
	 * @param ntype
	 *            :推送类型
	 * @param listid
	 *            :空间ID
	 */
	public int getNid(String ntype, String listid)
	{
		String get = "select " + Colums.nid + " from " + Colums.table
				+ " where " + Colums.ntype + " = ? and "
				+ Colums.listid + " = ?";

		int nid = 0;
		Cursor cursor = null;
		if (m_db != null)
		{
			cursor = m_db.rawQuery(get, new String[] { String.valueOf(ntype),
					String.valueOf(listid) });
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					nid = cursor.getInt(0);
				}
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return nid;
	}
	
	/**
	 * 根据ntype,listid查询nid，按创建时间倒序
	 * 
	 * @param ntype
	 *            :推送类型
	 * @param listid
	 *            :空间ID
	 */
	public List<Integer> getNid2(String ntype, String listid)
	{
		String get = "select " + Colums.nid + " from " + Colums.table
				+ " where " + Colums.ntype + " = ? and "
				+ Colums.listid + " = ? order by "
				+ Colums.createtime + " desc";

		List<Integer> nids = new ArrayList<Integer>();
		Cursor cursor = null;
		if (m_db != null)
		{
			cursor = m_db.rawQuery(get, new String[] { String.valueOf(ntype),
					String.valueOf(listid) });
			while (cursor.moveToNext())
			{
				nids.add(cursor.getInt(0));
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return nids;
	}

	/**
	 * 添加数据
	 * 
	 * @param contents
	 * @param rec
	 */
	private void setSentence(Map<String, String> contents, PushData rec)
	{
		contents.put(Colums.listid, rec.getListid());
		contents.put(Colums.listname, rec.getListname());
		contents.put(Colums.count, rec.getCount());
		contents.put(Colums.id, rec.getId());
		contents.put(Colums.nid, rec.getNid());
		contents.put(Colums.ntype, rec.getNtype());
		// Stamped at insert time. A replaced record therefore gets a fresh time, which changes its
		// place in getNid2.
		contents.put(Colums.createtime, System.currentTimeMillis()+"");
	}

}
