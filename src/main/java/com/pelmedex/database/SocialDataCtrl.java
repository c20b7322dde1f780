/*
 * Keeps Social records in the "social" table of the database held in m_db, and mirrors each
 * record's identity into the member store through MemberDataCtrl. A bulk save empties the table,
 * then inserts each record through the single-record path. Listing reads every row back as strings
 * and attaches the member looked up by the row's id, so both tables must be written together for
 * reads to be complete.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialDataCtrl extends DataCtrlBase {

	public static final class Colums {
		static String table = "social";
		static String cid = "cid";
		static String name = "name";
		static String summary = "summary";
		static String phonenum = "phonenum";
		static String createrid = "createrid";
		static String creatername = "creatername";
		static String ismysocial = "ismysocial";// 判断是否是我的联系人的社区
		static String iscursocial = "iscursocial";// 是否是当前的社区

	}

	/**
	 * cid is the integer primary key, so the "replace into" built by SqlSentenceHelper.insert
	 * overwrites a row with the same cid rather than failing.
	 */
	private static final String DB_CreateTable = "create table if not exists "
			+ Colums.table + " (" + Colums.cid + " INTEGER PRIMARY KEY,"
			+ Colums.name + " VARCHAR(30)," + Colums.summary + "  VARCHAR(255),"
			+ Colums.phonenum
			+ " VARCHAR(20)," + Colums.createrid + " INTEGER,"
			+ Colums.creatername + " VARCHAR(30)," + Colums.ismysocial
			+ " smallint," + Colums.iscursocial + " smallint " + ")";

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CreateTable);
	}

	/**
	 * No migration steps: an upgrade leaves the existing table unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {

	}

	public void insertSocialData(Social rec) {
		Map<String, String> contents = new HashMap<String, String>();
		setSocialContent(contents, rec);
		String replace = SqlSentenceHelper.insert(Colums.table, contents);
		// If the social row fails, the member insert is skipped; either SQLException is printed
		// and swallowed, so the caller gets no signal.
		try {
			m_db.execSQL(replace);
			// 社区成员保存时，同时保存到member里去
			MemberDataCtrl memdb = new MemberDataCtrl();
			memdb.setDB(m_db);
			memdb.insertMember(rec.getIdentity(), true);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// 先清除表内所有的数据，再插入
	public void insertSocialsData(List<Social> datas) {

		// Everything is wiped before the loop, so an empty list leaves the table empty; duplicate
		// cids in the list end with the later record, through replace.
		beginT();
		deleteSocials();
		for (Social rec : datas) {
			insertSocialData(rec);

		}
		endT();
	}

	void deleteSocials() {
		try {

			m_db.execSQL("delete from " + Colums.table);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Social> getSocialList() {
		List<Social> list = new ArrayList<Social>();
		String get = "select * from " + Colums.table;
		try {
			// Every column, including the integer cid and smallint flags, is read with getString,
			// so each comes back as text.
			Cursor cur = m_db.rawQuery(get, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					// 该cursor的起始位置为-1,因此使用这个方法查看cursor是否为空
					MemberDataCtrl memdb = new MemberDataCtrl();
					memdb.setDB(m_db);
					do {
						Social rec = new Social();
						int i;
						i = cur.getColumnIndex(Colums.cid);
						rec.setId(cur.getString(i));
						i = cur.getColumnIndex(Colums.name);
						rec.setListname(cur.getString(i));
						i = cur.getColumnIndex(Colums.summary);
						rec.setListdesc(cur.getString(i));

						i = cur.getColumnIndex(Colums.phonenum);
						rec.setPhonenum(cur.getString(i));
						i = cur.getColumnIndex(Colums.createrid);
						rec.setCreatorid(cur.getString(i));
						i = cur.getColumnIndex(Colums.creatername);
						rec.setNickname(cur.getString(i));
						i = cur.getColumnIndex(Colums.ismysocial);
						rec.setIsmysocial(cur.getString(i));
						i = cur.getColumnIndex(Colums.iscursocial);
						rec.setIscursocial(cur.getString(i));

						// 从members表里取出社区对应的会员信息
						Member tempmem = memdb.getMemberSelf(rec.getId());
						rec.setIdentity(tempmem);

						list.add(rec);

					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (SQLException e) {

		}
		// On a query error the list holds whatever rows were built before it, possibly none.
		return list;
	}

	/**
	 * Keys are column names and all values are strings; quoting and escaping are left to
	 * SqlSentenceHelper.insert.
	 */
	private void setSocialContent(Map<String, String> contents, Social rec) {
		contents.put(Colums.cid, rec.getId());
		contents.put(Colums.name, rec.getListname());
		contents.put(Colums.summary, rec.getListdesc());

		contents.put(Colums.phonenum, rec.getPhonenum());
		contents.put(Colums.createrid, rec.getCreatorid());
		contents.put(Colums.creatername, rec.getNickname());
		contents.put(Colums.ismysocial, rec.getIsmysocial());
		contents.put(Colums.iscursocial, rec.getIscursocial());

	}
}
