/*
 * Stores and reads members in SQLite across four tables: a full member table, plus memberinfo,
 * lastcontacts and mylovers rows that share a uid and a cid column. onCreate and onUpgrade build
 * the schema and assign m_db, the handle every other method uses. Writes fill a column-to-value
 * map with the private set*Content helpers and pass it to SqlSentenceHelper.insert. Reads run
 * parameterised queries and map each cursor row through setMemberInfo, which copies only the
 * columns the row has. The insert, delete and query methods catch SQLException and print or ignore
 * it, so callers see failures only as empty lists, null, false or an empty Member.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberDataCtrl extends DataCtrlBase
{
	/**
	 * Table and column names shared by the create statements, the queries and the getColumnIndex
	 * lookups in setMemberInfo; renaming one changes all three, but databases already created keep
	 * the old names.
	 */
	public static final class Colums 
	{	
		static String table = "member";
		static String table_memberinfo = "memberinfo";
		static String table_lastcontacts = "lastcontacts";
		static String table_mylovers = "mylovers";
		
		static String uid = "uid";
		static String name = "name";
		static String summary = "summary";
		static String phonenum = "phonenum";
		static String sex="sex";
		static String birthday = "birthday";
		static String mail = "mail";		
		static String department = "department";
		static String responsibility ="responsibility";
		static String ismylover = "ismylover";
		static String isloveme = "isloveme";
		static String cid = "cid";
		static String sortkey = "sortkey";
		static String isself = "isself";
		static String iscontact = "iscontact";	
		static String userhead = "userhead";	
		static String userhead150 = "userhead150";	
		static String lastcontacttime = "lastcontacttime";
	}
	
	/**
	 * uid alone is the primary key, so a second insert with the same uid fails even under another
	 * cid, and insertMember only prints that error.
	 */
	private static final String DB_CreateTable     = 
		"create table if not exists " + Colums.table +						// table name 
	    " ("  														
		+ Colums.uid + " INTEGER PRIMARY KEY,"							// id
	    + Colums.name + " VARCHAR(30),"        							// 姓名
	    + Colums.summary + "  VARCHAR(255),"   					  		// 概要
	    + Colums.phonenum + " VARCHAR(20)," 			     	 		// 手机号
	    + Colums.sex+" INTEGER,"											// 性别
	    + Colums.birthday + " INTEGER," 									// 生日
	    + Colums.mail+" VARCHAR(40)," 										// email
	  	+ Colums.department +" INTEGER,"									// 部门
	  	+ Colums.responsibility + " INTEGER,"								// 职责
	  	+ Colums.ismylover + " smallint,"									// 是否被我关注
	  	+ Colums.isloveme + " smallint,"									// 是否关注我
	  	+ Colums.cid + " INTEGER,"											// 组织id
	  	+ Colums.sortkey + " VARCHAR(30),"									// 联系人列表名字选后首字母，作为排序键值
	  	+ Colums.iscontact + " smallint,"									// 是否是联系人
	    + Colums.isself + " smallint" +										// 是否是自己								
	    " )"; 
	
	private static String DB_CreateIdx1 = "create unique index idxmember on "
														+ "(" + Colums.uid + "," + Colums.cid + ")";
	
	/**
	 * Display data joined by uid in getMemberListMyFocus and getMemberListContact; onUpgrade adds
	 * phonenum by alter table for databases upgraded from versions 3 through 13.
	 */
	private static final String DB_CreateTable_memberinfo     = 
		"create table if not exists " + Colums.table_memberinfo +						// table name 
	    " ("  														
		+ Colums.uid + " INTEGER PRIMARY KEY,"							// id
		+ Colums.cid + " INTEGER,"
	    + Colums.name + " VARCHAR(30),"        							// 姓名
	    + Colums.userhead + " VARCHAR(255)," 			     	 		// 头像大图
	    + Colums.userhead150 + " VARCHAR(255)," 			     	 	// 头像小图
	    + Colums.phonenum + " VARCHAR(20)"   						 	// 手机号
	    
	    + " )"; 
	
	private static String DB_CreateIdx_memberinfo = "create unique index minfo_uidcid on " + Colums.table_memberinfo +
													" (" + Colums.uid + "," + Colums.cid + ")";
	
	/**
	 * uid is the primary key, so inserting a contact that is already present fails and its
	 * lastcontacttime keeps the earlier value.
	 */
	private static final String DB_CreateTable_lastcontacts     = 
		"create table if not exists " + Colums.table_lastcontacts +						// table name 
	    " ("  														
		+ Colums.uid + " INTEGER PRIMARY KEY," 							// id
		+ Colums.cid + " INTEGER,"
	    + Colums.lastcontacttime + " INTEGER"   		// 最后联系时间
	    + " )"; 
	
	private static String DB_CreateIdx_lastcontacts = "create unique index lastcontacts_uidcid on " + Colums.table_lastcontacts +
													" (" + Colums.uid + "," + Colums.cid + ")";
	
	/**
	 * Records only which uid is followed under which cid; name and pictures come from memberinfo
	 * through getMemberListMyFocus.
	 */
	private static final String DB_CreateTable_mylovers     = 
		"create table if not exists " + Colums.table_mylovers +						// table name 
	    " ("  														
		+ Colums.uid + " INTEGER PRIMARY KEY," 							// id
		+ Colums.cid + " INTEGER"
	    + " )"; 
	
	/**
	 * Each table is created before the unique index that names it, since an index on a missing
	 * table cannot be created; nothing is caught here, so an error propagates to the caller.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		m_db = db;
		db.execSQL(DB_CreateTable);
		db.execSQL(DB_CreateTable_memberinfo);
		db.execSQL(DB_CreateTable_lastcontacts);
		db.execSQL(DB_CreateIdx_memberinfo);
		db.execSQL(DB_CreateIdx_lastcontacts);
		db.execSQL(DB_CreateTable_mylovers);
	}
	
	/**
	 * 升级
	 * @param db
	 * @param oldVersion 老版本
	 * @param newVersion 新版本
	 */
	public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion)
	{
		m_db = db;
		if (newVersion > oldVersion)
		{
			// One try covers every step, so an SQLiteException skips the remaining steps and is
			// only printed, while the open helper still records the new version.
			try
			{
				// The create statements below already include phonenum, which is why the alter
				// further down excludes versions below 3; adding the column twice would fail.
				if (oldVersion < 3)
				{
					db.execSQL(DB_CreateTable_memberinfo);
					db.execSQL(DB_CreateTable_lastcontacts);
					db.execSQL(DB_CreateIdx_memberinfo);
					db.execSQL(DB_CreateIdx_lastcontacts);
				}
				if (oldVersion < 7) 
				{
					db.execSQL(DB_CreateTable_mylovers);
				}	
				
				// Example: upgrading from 5 to 14 skips the first block, creates mylovers since 5
				// < 7, and adds phonenum since 5 lies in 3..13; from 2, only the first two blocks
				// run.
				if(oldVersion >= 3 && oldVersion < 14)
				{
					db.execSQL("alter table " + Colums.table_memberinfo + " add " + Colums.phonenum + " varchar(20)");
				}
			}
			catch(SQLiteException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	//////// CREATE END /////////

	// INSERT
	public void insertMember(Member rec, boolean isself)
	{
		// Writes one member row; a rejected insert, such as a repeated uid, is printed and
		// otherwise ignored.
		Map<String, String> contents = new HashMap<String, String>();
		setMemberContent(contents,rec, isself);
		String strSql = SqlSentenceHelper.insert(Colums.table, contents);
		try 
		{
			m_db.execSQL(strSql);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void insertMembers(List<Member> list)
	{
		// One transaction commits all rows together; insertMember catches its own SQLException, so
		// a rejected row stops neither the others nor the commit.
		m_db.beginTransaction();
		for(Member rec : list)
		{
			insertMember(rec, false);
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	/**
	 * Same transaction pattern, writing memberinfo and lastcontacts rows for each member through
	 * insertContact.
	 */
	public void insertContacts(List<Member> list)
	{
		
		m_db.beginTransaction();
		for(Member rec : list)
		{
			insertContact(rec);
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	/**
	 * Same pattern again for followed members through insertMylvoer.
	 */
	public void insertMylovers(List<Member> list)
	{
		
		m_db.beginTransaction();
		for(Member rec : list)
		{
			insertMylvoer(rec);
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	//插入一个记录到联系人表和成员表里面
	public void insertContact(Member rec)
	{
		// The two inserts are independent: if memberinfo already holds this uid, that insert fails
		// and is printed, yet the lastcontacts row is still attempted.
		Map<String, String> contents = new HashMap<String, String>();
		setMemberInfoContent(contents, rec);
		String strSql = SqlSentenceHelper.insert(Colums.table_memberinfo, contents);
		try 
		{
			m_db.execSQL(strSql);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		// The map is reused, so leftover name, userhead or phonenum keys would name columns
		// lastcontacts does not have and make that insert fail.
		contents.clear();
		setContactContent(contents, rec);
		strSql = SqlSentenceHelper.insert(Colums.table_lastcontacts, contents);
		try 
		{
			m_db.execSQL(strSql);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	//插入一个记录到我关注的人表和成员表里面
	public void insertMylvoer(Member rec)
	{
		// Mirrors insertContact but the second row goes to mylovers, so a member already in
		// memberinfo can still be marked as followed.
		Map<String, String> contents = new HashMap<String, String>();
		setMemberInfoContent(contents, rec);
		String strSql = SqlSentenceHelper.insert(Colums.table_memberinfo, contents);
		try 
		{
			m_db.execSQL(strSql);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		contents.clear();
		setMyloverContent(contents, rec);
		strSql = SqlSentenceHelper.insert(Colums.table_mylovers, contents);
		try 
		{
			m_db.execSQL(strSql);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	//此好友否为关注的人
	public boolean isMylvoer(Member rec)
	{
		// Matches on uid only, with no cid filter, so a follow recorded under any cid gives true.
		boolean bret = false;
		String strSql =  "select * from " + Colums.table_mylovers +	" where " + Colums.uid + "=?";
		Cursor cur = null;
		try
		{
		cur = m_db.rawQuery(strSql, new String[] { String.valueOf(rec.id) });
		if( cur != null )
		{
			if( cur.moveToFirst() )
			{
				bret = true;
			}
		cur.close();
		}
		}
		catch (SQLException e) 
		{
			// 查询失败时视为未关注
		}
		
		return bret;
	}
	
	//只插入一条联系人数据，不插入到最近联系人里
	public void insertContactOnly(Member rec)
	{
		// Same memberinfo write as insertContact without a lastcontacts row, so
		// getMemberListContact will not list this member.
		Map<String, String> contents = new HashMap<String, String>();
		setMemberInfoContent(contents, rec);
		String strSql = SqlSentenceHelper.insert(Colums.table_memberinfo, contents);
		try 
		{
			m_db.execSQL(strSql);
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	//删除关注好友表
	public void deleteFocusMembers(String cid){
		// Removes every follow row for the given cid in one statement, with cid bound as a
		// parameter.
		m_db.beginTransaction();
		try 
		{
			m_db.execSQL("delete from " + Colums.table_mylovers + " where " + Colums.cid + "= ?", new Object[] { cid });
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	//删除一条关注记录
	public void cancelFocusMember(Member m){
		// Deletes by uid alone, so the follow is removed under every cid at once.
		try 
		{
			m_db.execSQL("delete from " + Colums.table_mylovers + " where " + Colums.uid + " = ?", new Object[] { String.valueOf(m.id) });
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	// SELECT 
	public List<Member> getMemberList(String cid)
	{
		// isself=0 leaves out the row written with isself true, which getMemberSelf reads instead.
		String strSql =  "select * from " + Colums.table +
		" where " + Colums.cid + "=?" + " and " + Colums.isself + "=0";
		List<Member> list = new ArrayList<Member>();
		Cursor cur = null;
		try
		{
			cur = m_db.rawQuery(strSql, new String[] { cid });
			if( cur != null )
			{
				 if( cur.moveToFirst() )
				 {
					 do
					 {
						Member rec = new Member();
						setMemberInfo(cur, rec);
						list.add(rec);
					 } 
				     while(cur.moveToNext());
				 }
				 cur.close();
			}
		}
		catch (SQLException e) 
		{
			// 查询失败时返回空列表
		}
		return list;
	}
	
	public List<Member> getMemberListMyFocus(String cid)
	{
		
		// Aliases give the joined columns the plain names setMemberInfo looks up; although this is
		// a left join, the where on t2.cid drops follows with no memberinfo row, because their
		// t2.cid is NULL and never equals the argument.
		String strSql =  "select t1." + Colums.cid + " as " + Colums.cid + "," +
		" t1." + Colums.uid + " as " + Colums.uid + "," +
		" t2." + Colums.name + " as " + Colums.name + "," +
		" t2." + Colums.userhead + " as " + Colums.userhead + "," +
		" t2." + Colums.userhead150 + " as " + Colums.userhead150 + "," +
		" t2." + Colums.phonenum + " as " + Colums.phonenum +
					" from  " + Colums.table_mylovers +
				" as t1 " + " left join " +
				Colums.table_memberinfo + " as t2 " +
				" on t1." + Colums.uid + "=" + "t2." + Colums.uid +
				" where t2." + Colums.cid + "=?";
		List<Member> list = new ArrayList<Member>();
		Cursor cur = null;
		try
		{
			cur = m_db.rawQuery(strSql, new String[] { cid });
			if( cur != null )
			{
				 if( cur.moveToFirst() )
				 {
					 do
					 {
						Member rec = new Member();
						setMemberInfo(cur, rec);
						// mylovers has no ismylover column, so the focus flag is set here for
						// every row.
						rec.isfocus = "1";
						list.add(rec);
					 } 
				     while(cur.moveToNext());
				 }
				 cur.close();
			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return list;
	}
	public List<Member> getMemberListContact(String cid)
	{
		
		// Filters on the lastcontacts cid and sorts newest first; a contact with no memberinfo row
		// still appears with null name and pictures, and phonenum is not selected, so the phone
		// stays unset.
		String strSql =  "select t1." + Colums.uid + " as " + Colums.uid + "," +
		" t1." + Colums.cid + " as " + Colums.cid + "," +
		" t2." + Colums.name + " as " + Colums.name + "," +
		" t2." + Colums.userhead + " as " + Colums.userhead + "," +
		" t2." + Colums.userhead150 + " as " + Colums.userhead150 + 
					" from  " + Colums.table_lastcontacts +
				" as t1 " + " left join " +
				Colums.table_memberinfo + " as t2 " +
				" on t1." + Colums.uid + "=" + "t2." + Colums.uid +
				" where t1." + Colums.cid + "=?" + " order by t1." + Colums.lastcontacttime + " desc";
		List<Member> list = new ArrayList<Member>();
		Cursor cur = null;
		try
		{
			cur = m_db.rawQuery(strSql, new String[] { cid });
			if( cur != null )
			{
				 if( cur.moveToFirst() )
				 {
					 do
					 {
						Member rec = new Member();
						setMemberInfo(cur, rec);
						list.add(rec);
					 } 
				     while(cur.moveToNext());
				 }
				 cur.close();
			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return list;
	}
	public Member getMemberByIds(String cid, String ids)
	{
		// Placeholders take ids as uid and then cid; uid is the memberinfo primary key, so at most
		// one row returns, and null is returned when none matches.
		String strSql =  "select * from " + Colums.table_memberinfo + 
					" where " + Colums.uid + "=?" +
					" and " + Colums.cid + "=?";
		Member rec = null;
		Cursor cur = null;
		try
		{
			cur = m_db.rawQuery(strSql, new String[] { ids, cid });
			if( cur != null )
			{
				 if( cur.moveToFirst() )
				 {
					 do
					 {
						rec = new Member();
						setMemberInfo(cur, rec);
					 } 
				     while(cur.moveToNext());
				 }
				 cur.close();
			}
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return rec;
	}
	public Member getMemberSelf(String cid)
	{
		// Never returns null: with no isself=1 row for cid the caller gets a fresh Member holding
		// only its defaults, and only the first matching row is read.
		Member member = new Member();
		String strSql =  "select * from " + Colums.table +
		" where " + Colums.cid + "=?" + " and " + Colums.isself + "=1";
		Cursor cur = null;
		try
		{
			cur = m_db.rawQuery(strSql, new String[] { cid });
			if( cur != null )
			{
				 if( cur.moveToFirst() )
				 {
						setMemberInfo(cur, member);
				 }
				 cur.close();
			}
		}
		catch (SQLException e) 
		{
			// 查询失败时返回空成员
		}
		return member;
		
	}
	
	//get
	public static void setMemberInfo(Cursor cur, Member rec)
	{
		// getColumnIndex gives -1 for a column the cursor lacks, so each field is copied only when
		// present and the rest of rec is left untouched; this lets one mapper serve member rows,
		// memberinfo rows and both joins, e.g. a getMemberListContact row sets only list id, name,
		// id and both pictures.
		int i = cur.getColumnIndex(Colums.cid);
		if( i != -1 )
			rec.setListid(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.name);
		if( i != -1 )
			rec.setName(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.summary);
		if( i != -1 )
			rec.setSummary(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.phonenum);
		if( i != -1 )
			rec.setPhone(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.uid);
		if( i != -1 )
			rec.setId(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.sex);
		if( i != -1 )
			rec.setSex(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.birthday);
		// Read as a long to match the INTEGER column that setMemberContent fills with
		// String.valueOf of the birthday.
		if( i != -1 )
			rec.setBirthday(cur.getLong(i));
		
		i = cur.getColumnIndex(Colums.department);
		if( i != -1 )
			rec.setDepartment(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.responsibility);
		if( i != -1 )
			rec.setResponsibility(cur.getString(i));
		
		
		i = cur.getColumnIndex(Colums.ismylover);
		if( i != -1 )
			rec.isfocus = cur.getString(i);
		
		i = cur.getColumnIndex(Colums.isloveme);
		if( i != -1 )
			rec.isfocused = cur.getString(i);
		
		i = cur.getColumnIndex(Colums.mail);
		if( i != -1 )
			rec.setMail(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.sortkey);
		if( i != -1 )
			rec.setSortkey(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.iscontact);
		if( i != -1 )
			rec.setIscontact(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.userhead);
		if( i != -1 )
			rec.setUserhead(cur.getString(i));
		
		i = cur.getColumnIndex(Colums.userhead150);
		if( i != -1 )
			rec.setUserhead150(cur.getString(i));
	}
	
	//set
	private void setMemberContent(Map<String, String> contents, Member rec, boolean isself)
	{
		// Fills all fifteen member-table columns, keyed by Colums names with string values for
		// SqlSentenceHelper.insert.
		contents.put(Colums.cid, String.valueOf(rec.getListid()));
		contents.put(Colums.name, rec.getName());
		contents.put(Colums.summary, rec.getSummary());
		contents.put(Colums.phonenum, rec.getPhone());
		contents.put(Colums.uid, String.valueOf(rec.getId()));
		contents.put(Colums.sex, rec.getSex());
		contents.put(Colums.birthday, String.valueOf(rec.getBirthday()));
		contents.put(Colums.department, rec.getDepartment());
		
		contents.put(Colums.responsibility, rec.getResponsibility());
		contents.put(Colums.ismylover, rec.isfocus);
		contents.put(Colums.isloveme, rec.isfocused);
		
		contents.put(Colums.mail,rec.getMail());
		// Written as 1 or 0 because getMemberList and getMemberSelf filter on isself=0 and
		// isself=1.
		contents.put(Colums.isself, isself ? "1":"0");
		contents.put(Colums.iscontact, rec.iscontact);
		contents.put(Colums.sortkey, rec.getSortkey());
	}
	
	private void setMemberInfoContent(Map<String, String> contents, Member rec)
	{
		// Fills all six memberinfo columns; this one map shape feeds insertContact, insertMylvoer
		// and insertContactOnly.
		contents.put(Colums.cid, rec.getListid());
		contents.put(Colums.name, rec.getName());
		contents.put(Colums.uid, String.valueOf(rec.getId()));
		contents.put(Colums.userhead, rec.getUserhead());
		contents.put(Colums.userhead150, rec.getUserhead150());
		contents.put(Colums.phonenum, rec.getPhone());
	}
	
	private void setContactContent(Map<String, String> contents, Member rec)
	{
		// 最后联系时间即为当前时间
		contents.put(Colums.cid, String.valueOf(rec.getListid()));
		contents.put(Colums.uid, String.valueOf(rec.getId()));
		// Epoch milliseconds, which getMemberListContact sorts descending, so the latest inserted
		// contact comes first.
		contents.put(Colums.lastcontacttime, String.valueOf(System.currentTimeMillis()));
	}
	
	private void setMyloverContent(Map<String, String> contents, Member rec)
	{
		// Only cid and uid are stored; display data lives in memberinfo.
		contents.put(Colums.cid, String.valueOf(rec.getListid()));
		contents.put(Colums.uid, String.valueOf(rec.getId()));
	}
}
