/*
 * Stores two kinds of records in one "config" table: Config rows are keyed by nid, and Config_file
 * rows are keyed by letterid, with id, name, url, path and type shared between them. Each insert
 * builds a column-to-value map (setSentence or setConfigFileSentence), turns it into a statement
 * with SqlSentenceHelper.insert and runs it on m_db. Reads select by nid or letterid and copy
 * cursor columns back into new objects. m_db must be set first by onCreate, onUpgrade or setDB,
 * because every insert and query goes through it.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigDataCtrl extends DataCtrlBase {

	/**
	 * Holds the table and column names used by both the schema strings and the queries, so a
	 * rename here changes both together.
	 */
	public static final class Colums {

		static String table = "config";

		static String nid = "nid";
		static String id = "id";
		static String url = "url";
		static String path = "path";
		static String type = "type";
		static String name = "name";
		static String letterid = "letterid";

	}

	/**
	 * There is no primary key, and both nid and letterid are columns. A Config row leaves letterid
	 * unset, because setSentence never puts it, and a Config_file row leaves nid unset.
	 */
	private static final String DB_CreateTable = "create table if not exists "
			+ Colums.table + " (" + Colums.id + " INTEGER," + Colums.name
			+ " VARCHAR(30)," + Colums.url + " TEXT," + Colums.path
			+ "  TEXT," + Colums.type + " INTEGER," + Colums.nid
			+ " INTEGER," + Colums.letterid + " INTEGER )";

	/**
	 * The unique index allows at most one row per path value. Creating it fails if existing rows
	 * already share a path, which is the case onUpgrade handles.
	 */
	private static String DB_CreatePathIdx1 = "create unique index idxpath on "
			+ Colums.table + "(" + Colums.path + ")";

	public void onCreate(SQLiteDatabase db) {
		m_db = db;
		db.execSQL(DB_CreateTable);
		db.execSQL(DB_CreatePathIdx1);
	}

	/**
	 * Only databases older than version 3 are changed. For example, going from 2 to 5 adds
	 * letterid and then the path index, while going from 3 to 5 does nothing here.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		m_db = db;
		if (newv > oldv) {
			if (oldv < 3) {
				db.execSQL("alter table config add column letterid INTEGER ");
				try {
					db.execSQL(DB_CreatePathIdx1);
				} catch (SQLiteException e) {
					// existing rows break the unique path index, so drop them and retry
					db.execSQL("delete from config ");
					db.execSQL(DB_CreatePathIdx1);
				}
			}
		}
	}

	/**
	 * Records whose path is null, empty or the literal text "null" are dropped silently, so they
	 * never reach the unique path index. SQL errors are printed, not rethrown, so the caller
	 * cannot tell whether the row was stored.
	 */
	public void insertSocialData(Config data) {

		if (data.getPath() == null || data.getPath().length() == 0
				|| data.getPath().equals("null"))
			return;

		Map<String, String> contents = new HashMap<String, String>();
		setSentence(contents, data);
		String replace = SqlSentenceHelper.insert(Colums.table, contents);

		try {
			m_db.execSQL(replace);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertSocialsData(List<Config> datas) {
		// Each record is inserted on its own, so a skipped or failed record does not stop the ones
		// after it.
		for (Iterator<Config> it = datas.iterator(); it.hasNext();) {
			Config data = it.next();
			try {
				insertSocialData(data);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void insertConfigList(List<Config_file> datas) {
		for (Iterator<Config_file> it = datas.iterator(); it.hasNext();) {
			Config_file data = it.next();
			try {
				insertConfigFile(data);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same path filter and error handling as insertSocialData, but stores letterid
	 * instead of nid.
	 */
	public void insertConfigFile(Config_file data) {

		if (data.getPath() == null || data.getPath().length() == 0
				|| data.getPath().equals("null"))
			return;

		Map<String, String> contents = new HashMap<String, String>();
		setConfigFileSentence(contents, data);
		String replace = SqlSentenceHelper.insert(Colums.table, contents);

		try {
			m_db.execSQL(replace);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The nid is bound as a query argument. The result is an empty list when no row matches or the
	 * query throws.
	 */
	public List<Config> getConfigs(String nid) {

		List<Config> list = new ArrayList<Config>();
		String get = "select * from " + Colums.table + " where " + Colums.nid
				+ " = ?";

		try {
			Cursor cur = m_db.rawQuery(get, new String[] { nid });
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						Config m = new Config();

						// "select *" returns every column, so the indices here are not checked for
						// -1 the way setConfigInfo checks them. letterid is not copied into the
						// Config.
						int i = cur.getColumnIndex(Colums.id);
						m.setId(cur.getString(i));
						i = cur.getColumnIndex(Colums.nid);
						m.setNid(cur.getString(i));
						i = cur.getColumnIndex(Colums.name);
						m.setName(cur.getString(i));
						i = cur.getColumnIndex(Colums.path);
						m.setPath(cur.getString(i));
						i = cur.getColumnIndex(Colums.url);
						m.setUrl(cur.getString(i));
						i = cur.getColumnIndex(Colums.type);
						m.setType(cur.getString(i));

						list.add(m);

					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Config_file> getConfigFilesByLetterid(String letterid) {

		List<Config_file> list = new ArrayList<Config_file>();
		String get = "select * from " + Colums.table + " where "
				+ Colums.letterid + " = ?";

		try {
			// The letterid is bound as a query argument. An empty list comes back on no match or
			// on error.
			Cursor cur = m_db.rawQuery(get, new String[] { letterid });
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						Config_file m = new Config_file();
						setConfigInfo(cur, m);
						list.add(m);
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Each column is copied only when the cursor has it (index not -1), so a cursor with fewer
	 * columns still works. nid is never copied into a Config_file.
	 */
	void setConfigInfo(Cursor cur, Config_file rec) {
		int i = cur.getColumnIndex(Colums.id);
		if (i != -1)
			rec.setId(cur.getString(i));
		i = cur.getColumnIndex(Colums.letterid);
		if (i != -1)
			rec.setLetterid(cur.getString(i));
		i = cur.getColumnIndex(Colums.name);
		if (i != -1)
			rec.setName(cur.getString(i));

		i = cur.getColumnIndex(Colums.path);
		if (i != -1)
			rec.setPath(cur.getString(i));

		i = cur.getColumnIndex(Colums.url);
		if (i != -1)
			rec.setUrl(cur.getString(i));

		i = cur.getColumnIndex(Colums.type);
		if (i != -1)
			rec.setType(cur.getString(i));
	}

	/**
	 * Values are stored as strings. letterid is left out, which keeps Config rows apart from
	 * Config_file rows in the shared table.
	 */
	private void setSentence(Map<String, String> contents, Config rec) {

		contents.put(Colums.id, rec.getId());
		contents.put(Colums.nid, rec.getNid());
		contents.put(Colums.name, rec.getName());
		contents.put(Colums.path, rec.getPath());
		contents.put(Colums.url, rec.getUrl());
		contents.put(Colums.type, rec.getType());
	}

	private void setConfigFileSentence(Map<String, String> contents,
			Config_file rec) {

		// Mirrors setSentence, but writes letterid where setSentence writes nid.
		contents.put(Colums.id, rec.getId());
		contents.put(Colums.letterid, rec.getLetterid());
		contents.put(Colums.name, rec.getName());
		contents.put(Colums.path, rec.getPath());
		contents.put(Colums.url, rec.getUrl());
		contents.put(Colums.type, rec.getType());
	}
}
