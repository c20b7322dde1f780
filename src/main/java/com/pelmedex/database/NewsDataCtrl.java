/*
 * Stores news posts in SQLite as a cache of the latest batch per feed, and rebuilds them as
 * MiniBlog objects. The mutable static Colums.table picks which one of ten same-shaped tables
 * every insert, delete and lookup uses, and setTable changes it from a region code and a type
 * code. A batch write first selects the table, then clears it and stores each post inside one
 * transaction. Storing a post also stores its child post, its configs and its author's member
 * record. Reading goes the other way: it rebuilds each post with its child, its configs and the
 * cached author avatars. m_db must be set by onCreate, onUpgrade or setDB before any read or
 * write.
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

public class NewsDataCtrl extends DataCtrlBase
{
	/**
	 * Table and column names. table is static and mutable, so every instance shares it, and it
	 * holds whichever table setTable chose last.
	 */
	public static final class Colums
	{
		/**
		 * 消息表
		 */
		static String table = "news_myfocus_all";

		static String table_myfocus_all = "news_myfocus_all";
		static String table_myfocus_pic = "news_myfocus_pic";
		static String table_myfocus_text = "news_myfocus_text";
		static String table_myfocus_file = "news_myfocus_file";
		static String table_myfocus_vedio = "news_myfocus_vedio";

		static String table_all_all = "news_all";
		static String table_all_pic = "news_all_pic";
		static String table_all_text = "news_all_text";
		static String table_all_file = "news_all_file";
		static String table_all_vedio = "news_all_vedio";
		

		/**
		 * 消息ID
		 */
		static String nid = "nid";

		static String cid = "cid";
		
		static String chilid = "childid";

		static String listid = "listid";
		/**
		 * 作者姓名
		 */
		static String author = "author";
		/**
		 * 作者ID
		 */
		static String authorid = "authorid";
		/**
		 * 转发数
		 */
		static String repeatCount = "repeatCount";
		/**
		 * 评论数
		 */
		static String commentCount = "commentCount";
		/**
		 * 喜爱数
		 */
		static String loveCount = "loveCount";
		/**
		 * 发生时间
		 */
		static String time = "time";
		/**
		 * 更新时间
		 */
		static String updateTime = "updateTime";
		/**
		 * 消息内容
		 */
		static String content = "content";
		
		static String title = "title";

	}

	/**
	 * Builds the same schema for any table name. nid is the INTEGER primary key, so a replace with
	 * an existing nid overwrites that row.
	 */
	String getCreateTableStr(String table)
	{
		String DB_CreateTable = "create table if not exists " + table + " ("
				+ Colums.nid + " INTEGER primary key,"
				+ Colums.author + " VARCHAR(30),"
				+ Colums.authorid + " VARCHAR(15),"
				+ Colums.listid + "  VARCHAR(15),"
				+ Colums.repeatCount + " INTEGER,"
				+ Colums.commentCount + " INTEGER,"
				+ Colums.loveCount + " INTEGER,"
				+ Colums.time + " INTEGER,"
				+ Colums.updateTime + " INTEGER,"
				+ Colums.cid + " VARCHAR(15),"
				+ Colums.chilid + " VARCHAR(15)," + Colums.content + " TEXT,"
				+ Colums.title + " TEXT )";
		return DB_CreateTable;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Keeps the open database so that later inserts and queries on this object can reach it.
		m_db = db;
		db.execSQL(getCreateTableStr(Colums.table_all_all));
		db.execSQL(getCreateTableStr(Colums.table_all_text));
		db.execSQL(getCreateTableStr(Colums.table_all_pic));
		db.execSQL(getCreateTableStr(Colums.table_all_file));
		db.execSQL(getCreateTableStr(Colums.table_all_vedio));

		db.execSQL(getCreateTableStr(Colums.table_myfocus_all));
		db.execSQL(getCreateTableStr(Colums.table_myfocus_text));
		db.execSQL(getCreateTableStr(Colums.table_myfocus_pic));
		db.execSQL(getCreateTableStr(Colums.table_myfocus_file));
		db.execSQL(getCreateTableStr(Colums.table_myfocus_vedio));
		
		// Once all ten tables exist, the shared selection is reset to the focus "all" table.
		Colums.table = Colums.table_myfocus_all;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv)
	{
		m_db = db;
		// The steps run only on an upward version change and are cumulative. For example, oldv 1
		// runs update2 and then update3, so the tables exist before the title column is added to
		// them.
		if (newv > oldv)
		{
			if (oldv < 2)
			{
				update2(db);
			}
			if (oldv < 3)
			{
				update3(db);
			}
		}
	}

	/**
	 * Uses "create if not exists", so tables that already exist are left as they are. The
	 * selection is reset the same way as in onCreate.
	 */
	void update2(SQLiteDatabase db)
	{
		try
		{
			db.execSQL(getCreateTableStr(Colums.table_all_all));
			db.execSQL(getCreateTableStr(Colums.table_all_text));
			db.execSQL(getCreateTableStr(Colums.table_all_pic));
			db.execSQL(getCreateTableStr(Colums.table_all_file));
			db.execSQL(getCreateTableStr(Colums.table_all_vedio));

			db.execSQL(getCreateTableStr(Colums.table_myfocus_all));
			db.execSQL(getCreateTableStr(Colums.table_myfocus_text));
			db.execSQL(getCreateTableStr(Colums.table_myfocus_pic));
			db.execSQL(getCreateTableStr(Colums.table_myfocus_file));
			db.execSQL(getCreateTableStr(Colums.table_myfocus_vedio));
			
			Colums.table = Colums.table_myfocus_all;
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * All ten alter statements share one try block. The first one that throws skips the rest, and
	 * the error is only printed.
	 */
	void update3(SQLiteDatabase db)
	{
		try
		{
			db.execSQL("alter table " + Colums.table_myfocus_all
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_myfocus_text
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_myfocus_pic
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_myfocus_file
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_myfocus_vedio
					+ " add column title TEXT ");

			db.execSQL("alter table " + Colums.table_all_all
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_all_text
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_all_pic
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_all_file
					+ " add column title TEXT ");
			db.execSQL("alter table " + Colums.table_all_vedio
					+ " add column title TEXT ");

		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes one post into whichever table Colums.table names at the moment of the call.
	 * setSentence may store the child post, the configs and the member before this row is written.
	 */
	public void insertSocialData(MiniBlog data, String cid)
	{
		Map<String, String> contents = new HashMap<String, String>();
		setSentence(contents, data, cid);
		ContentValues values = toContentValues(contents);
		try
		{
			m_db.replaceOrThrow(Colums.table, null, values);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Every value is put as a String. The INTEGER columns receive numeric text such as "12".
	 */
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
	 * Selects the table first, because deleteNews and every insert go by Colums.table. For
	 * example, type "6" with region "1" clears news_myfocus_pic and refills it with datas.
	 */
	public void insertSocialsData(List<MiniBlog> datas, String cid,
			String type, String region)
	{
		setTable(type, region);
		m_db.beginTransaction();
		try
		{
			// Removes every row in the selected table, including rows with other cids and child
			// rows. After the transaction commits, the table holds only this batch.
			deleteNews();
			for (MiniBlog data : datas)
			{
				// Catches per post, so a SQLException that escapes one post does not stop the rest
				// of the batch.
				try
				{
					insertSocialData(data, cid);
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			// Reached only if no unchecked exception escapes the loop. Otherwise endTransaction
			// rolls back the delete as well as the inserts.
			m_db.setTransactionSuccessful();
		} finally
		{
			m_db.endTransaction();
		}
	}

	private void deleteNews()
	{
		try
		{
			m_db.execSQL("delete from " + Colums.table);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the row map for one post, converting numbers to text with "" + value. It also writes
	 * configs, the child post and the author member through the same m_db, so those writes join
	 * any open transaction.
	 */
	private void setSentence(Map<String, String> contents, MiniBlog rec,
			String cid)
	{
		contents.put(Colums.nid, "" + rec.getId());
		contents.put(Colums.author, rec.getUserName());
		contents.put(Colums.authorid, rec.getIds());
		contents.put(Colums.commentCount, "" + rec.getReplynum());
		contents.put(Colums.content, rec.getContent());
		contents.put(Colums.title, rec.getTitle());
		contents.put(Colums.listid, rec.getListid());
		contents.put(Colums.loveCount, "" + rec.getCollectionnum());
		contents.put(Colums.repeatCount, "" + rec.getFowardnum());
		contents.put(Colums.time, "" + rec.getTimeLong());
		contents.put(Colums.updateTime, "" + rec.getUpdatetime());
		contents.put(Colums.cid, cid);
		ConfigDataCtrl ctr;
		// Configs are written only when the post has a config list.
		if (rec.getConfiglist() != null)
		{
			ctr = new ConfigDataCtrl();
			ctr.setDB(m_db);
			ctr.insertSocialsData(rec.getConfiglist());
		}
		// Stores the child's id in this row and writes the child as its own row in the same table
		// with cid "child". getAllNews with a real cid does not list it, but getOneNews finds it
		// by nid.
		if (rec.getChildAbs() != null)
		{
			contents.put(Colums.chilid, "" + rec.getChildAbs().getId());
			insertSocialData(rec.getChildAbs(), "child");
		}

		// //////////缓存用户//////////////////////
		Member m = new Member();
		m.setName(rec.getUserName());
		m.setId(rec.getIds());
		m.setListid(rec.getListid());
		m.setUserhead(rec.getUserhead());
		m.setUserhead150(rec.getUserhead150());
		MemberDataCtrl mdatactrl = new MemberDataCtrl();
		mdatactrl.setDB(m_db);
		// The author is cached only when listid is not null, not "0" and not the literal text
		// "null".
		if (m.getListid() != null && !m.getListid().equals("0") && !m.getListid().equals("null"))
		{
			mdatactrl.insertContactOnly(m);
		}
	}

	/**
	 * Maps the codes to a table. For example, region "0" with type "17" selects news_all_vedio,
	 * and region "1" with type "3" selects news_myfocus_text. A region or type outside these
	 * values leaves Colums.table unchanged.
	 */
	void setTable(String type, String region)
	{
		if (region.equals("0"))
		{
			if (type.equals("0"))
			{
				Colums.table = Colums.table_all_all;
			}
			else if (type.equals("3"))
			{
				Colums.table = Colums.table_all_text;
			}
			else if (type.equals("6"))
			{
				Colums.table = Colums.table_all_pic;
			}
			else if (type.equals("9"))
			{
				Colums.table = Colums.table_all_file;

			}
			else if (type.equals("17"))
			{
				Colums.table = Colums.table_all_vedio;

			}
		}
		else if (region.equals("1"))
		{
			if (type.equals("0"))
			{
				Colums.table = Colums.table_myfocus_all;
			}
			else if (type.equals("3"))
			{
				Colums.table = Colums.table_myfocus_text;
			}
			else if (type.equals("6"))
			{
				Colums.table = Colums.table_myfocus_pic;
			}
			else if (type.equals("9"))
			{
				Colums.table = Colums.table_myfocus_file;
			}
			else if (type.equals("17"))
			{
				Colums.table = Colums.table_myfocus_vedio;
			}
		}
	}

	/**
	 * Selects the table, then reads the 20 newest rows for cid by time. Each row is completed with
	 * its child post, its configs and the author avatars from the member cache.
	 */
	public List<MiniBlog> getAllNews(String cid, String type, String region)
	{
		setTable(type, region);
		List<MiniBlog> list = new ArrayList<MiniBlog>();
		String get = "select * from " + Colums.table + " where " + Colums.cid
				+ " = ? order by " + Colums.time + " desc limit 20";
		
		Cursor cur = null;
		try
		{
			cur = m_db.rawQuery(get, new String[] { String.valueOf(cid) });
			if (cur != null && cur.moveToFirst())
			{
				MemberDataCtrl mdatactrl = new MemberDataCtrl();
				mdatactrl.setDB(m_db);
				do
				{
					MiniBlog m = new MiniBlog();
					int i = cur.getColumnIndex(Colums.content);
					m.setContent(cur.getString(i));
					
					i = cur.getColumnIndex(Colums.title);
					m.setTitle(cur.getString(i));
					
					i = cur.getColumnIndex(Colums.author);
					m.setUsername(cur.getString(i));
					i = cur.getColumnIndex(Colums.authorid);
					m.setIds(cur.getString(i));
					i = cur.getColumnIndex(Colums.commentCount);
					m.setReplynum(cur.getInt(i));
					i = cur.getColumnIndex(Colums.listid);
					m.setListid(cur.getString(i));
					i = cur.getColumnIndex(Colums.loveCount);
					m.setCollectionnum(cur.getInt(i));
					i = cur.getColumnIndex(Colums.nid);
					m.setId(cur.getInt(i));
					i = cur.getColumnIndex(Colums.repeatCount);
					m.setFowardnum(cur.getInt(i));
					i = cur.getColumnIndex(Colums.time);
					m.setCreatetime(cur.getLong(i));
					i = cur.getColumnIndex(Colums.updateTime);
					m.setUpdatetime(cur.getLong(i));
					i = cur.getColumnIndex(Colums.chilid);
					// The child id is read as an int and passed to getOneNews as text, which
					// returns null when no row has that nid.
					int chilid = cur.getInt(i);
					m.setChildAbs(getOneNews(chilid + ""));
					ConfigDataCtrl ctr = new ConfigDataCtrl();
					ctr.setDB(m_db);
					List<Config> files = ctr.getConfigs(String.valueOf(m
							.getId()));
					// Configs are set only when at least one exists. Otherwise the MiniBlog keeps
					// whatever its default is.
					if (files != null && files.size() > 0)
					{
						m.setConfiglist(files);
					}
					// ////设置一些显示需要的
					Member member = mdatactrl.getMemberByIds(m.getListid(),
							m.getIds());
					// Avatars are filled only when a member cached under this listid and author id
					// is found.
					if (member != null)
					{
						m.setUserhead(member.getUserhead());
						m.setUserhead150(member.getUserhead150());
					}
					list.add(m);
				} while (cur.moveToNext());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}

		return list;
	}

	/**
	 * Looks the nid up in the currently selected table and returns null when no row matches. It
	 * recurses through child ids, so a chain of nested children is rebuilt.
	 */
	public MiniBlog getOneNews(String id)
	{
		MiniBlog m = null;
		String get = "select * from " + Colums.table + " where " + Colums.nid
				+ " = ?";

		Cursor cur = m_db.rawQuery(get, new String[] { String.valueOf(id) });

		if (cur != null)
		{
			if (cur.moveToFirst())
			{
				m = new MiniBlog();

				int i = cur.getColumnIndex(Colums.content);
				m.setContent(cur.getString(i));
				
				i = cur.getColumnIndex(Colums.title);
				m.setTitle(cur.getString(i));
				
				i = cur.getColumnIndex(Colums.author);
				m.setUsername(cur.getString(i));
				i = cur.getColumnIndex(Colums.authorid);
				m.setIds(cur.getString(i));
				i = cur.getColumnIndex(Colums.commentCount);
				m.setReplynum(cur.getInt(i));
				i = cur.getColumnIndex(Colums.listid);
				m.setListid(cur.getString(i));
				i = cur.getColumnIndex(Colums.loveCount);
				m.setCollectionnum(cur.getInt(i));
				i = cur.getColumnIndex(Colums.nid);
				m.setId(cur.getInt(i));
				i = cur.getColumnIndex(Colums.repeatCount);
				m.setFowardnum(cur.getInt(i));
				i = cur.getColumnIndex(Colums.time);
				m.setCreatetime(cur.getLong(i));
				i = cur.getColumnIndex(Colums.updateTime);
				m.setUpdatetime(cur.getLong(i));

				i = cur.getColumnIndex(Colums.chilid);
				String chilid = cur.getString(i);
				// The child id is read as a string here, so a null or empty value ends the
				// recursion.
				if (chilid != null && !chilid.equals(""))
				{
					m.setChildAbs(getOneNews(chilid));
				}
			}
			cur.close();
		}
		return m;
	}

}
