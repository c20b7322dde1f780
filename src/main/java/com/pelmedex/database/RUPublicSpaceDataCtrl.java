/*
 * Keeps a short history of recently used spaces in one SQLite table where every column is text.
 * insert builds a row from a Space bean and may first delete one older row, either this space's
 * earlier entry or the oldest of five. getAll reads rows back through createSpaceObj, which parses
 * the numeric text into Space fields. Rows are identified for deletion by their stored insert
 * time.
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
 * @类名 : RUPublicSpaceDataCtrl
 * @描述 :最近使用的公共空间数据处理类（插入，删除，查询）
 */
public class RUPublicSpaceDataCtrl extends DataCtrlBase
{
	public static final class Colums
	{
		/**
		 * 最近使用的公共空间表
		 */
		static String table = "recently_used_spaces";

		/**
		 * 空间logo 登录用
		 */
		static String logo = "logo";
		/**
		 * list名字
		 */
		static String listname = "listname";
		/**
		 * 创建人名字
		 */
		static String creatorname = "creatorname";
		/**
		 * 成员总数
		 */
		static String membercount = "membercount";
		/**
		 * 空间状态
		 */
		static String status = "status";
		/**
		 * 空间类型
		 */
		static String listtype = "listtype";
		/**
		 * 空间id
		 */
		static String spaceid = "spaceid";
		/**
		 * 插入时间
		 */
		static String time = "time";
	}

	/**
	 * Every column is TEXT, so numbers are stored as strings and parsed back in createSpaceObj.
	 */
	private static final String dbCreateTable = "create table if not exists "
			+ Colums.table + " (" + Colums.logo + " TEXT,"
			+ Colums.listname + " TEXT,"
			+ Colums.creatorname + " TEXT,"
			+ Colums.membercount + " TEXT,"
			+ Colums.status + " TEXT,"
			+ Colums.listtype + " TEXT,"
			+ Colums.spaceid + " TEXT," + Colums.time + " TEXT )";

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
		if (newv > oldv)
		{
			// Versions below 9 create the table. update9 uses "if not exists", so it is harmless
			// when the table is already there.
			if (oldv < 9)
			{
				update9(db);
			}
		}
	}

	void update9(SQLiteDatabase db)
	{
		db.execSQL(dbCreateTable);
	}

	/**
	 * 插入一条空间信息
	 * 
	 * @param space
	 *            :空间信息
	 */
	public void insert(com.pelmedex.bean.Space space)
	{
		Map<String, String> contents = new HashMap<String, String>();
		setSentence(contents, space);
		ContentValues values = toContentValues(contents);
		// Loads the stored rows for this space id, newest first, so the last element is the
		// oldest.
		List<Space> all = getAll(space.getId()+"");
		try
		{
			long oldestTime = 0;
			if (all.size() > 0)
			{
				Space oldestSpace = all.get(all.size() - 1);
				//如果空间存在，更新最新的时间状态。不能重复的存相同空间信息
				for(Space sp:all){
					// When a stored row has the same id, its time is chosen. Because the loop runs
					// to the end, the last and oldest match wins.
					if(sp.getId() == space.getId()){
						oldestTime = sp.getTime();
					}
				}
				// With no match and exactly five rows, the oldest row's time is chosen, so the new
				// row replaces it. For example, rows at times 50, 40, 30, 20, 10 lead to deleting
				// time 10.
				if(oldestTime == 0){
					if(all.size()==5){
						oldestTime = oldestSpace.getTime();
					}
				}
			}
			// A time of 0 means nothing is deleted before the write.
			if(oldestTime > 0){
				delete(oldestTime);
			}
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
	public void delete(long time)
	{
		// Deletes every row whose time equals the given value, not just one row.
		String delete = "delete from " + Colums.table + " where " + Colums.time
				+ " = " + time;
		try
		{
			m_db.execSQL(delete);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有最近使用的空间数据
	 * 
	 * @param spaceid
	 *            :空间id
	 */
	public List<Space> getAll(String spaceid)
	{
		// Returns only the rows whose spaceid matches, ordered by time descending. The list is
		// empty when m_db is null.
		String get = "select * from " + Colums.table + " where "
				+ Colums.spaceid + " = ? order by "
				+ Colums.time + " desc";

		List<Space> spaceList = new ArrayList<Space>();
		Cursor cursor = null;
		if (m_db != null)
		{
			cursor = m_db.rawQuery(get, new String[] { String.valueOf(spaceid) });
			while (cursor.moveToNext())
			{
				Space space = createSpaceObj(cursor);
				spaceList.add(space);
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return spaceList;
	}

	/**
	 * construct space object from cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private Space createSpaceObj(Cursor cursor)
	{
		Space space = new Space();
		String logo = cursor.getString(cursor.getColumnIndex(Colums.logo));
		String listname = cursor.getString(cursor
				.getColumnIndex(Colums.listname));
		String creatorname = cursor.getString(cursor
				.getColumnIndex(Colums.creatorname));
		String membercount = cursor.getString(cursor
				.getColumnIndex(Colums.membercount));
		String status = cursor.getString(cursor.getColumnIndex(Colums.status));
		String listtype = cursor.getString(cursor
				.getColumnIndex(Colums.listtype));
		String spaceid = cursor.getString(cursor.getColumnIndex(Colums.spaceid));
		String time = cursor.getString(cursor.getColumnIndex(Colums.time));
		space.setLogo(logo);
		space.setListname(listname);
		space.setCreatorname(creatorname);
		// Integer.parseInt and Long.parseLong throw NumberFormatException if the stored text is
		// not a number, including null.
		space.setMembercount(Integer.parseInt(membercount));
		space.setStatus(Integer.parseInt(status));
		space.setListtype(listtype);
		space.setId(Integer.parseInt(spaceid));
		space.setTime(Long.parseLong(time));
		return space;
	}

	/**
	 * 添加数据
	 * 
	 * @param contents
	 * @param space
	 */
	private void setSentence(Map<String, String> contents, com.pelmedex.bean.Space space)
	{
		contents.put(Colums.logo, space.getLoginlogo());
		contents.put(Colums.listname, space.getListname());
		contents.put(Colums.creatorname, space.getCreatorname());
		contents.put(Colums.membercount, space.getMembercount() + "");
		contents.put(Colums.status, space.getStatus() + "");
		contents.put(Colums.listtype, space.getListtype());
		contents.put(Colums.spaceid, space.getId() + "");
		// The insert time in milliseconds becomes the key that delete and insert use to remove the
		// row later.
		contents.put(Colums.time, System.currentTimeMillis() + "");
	}
}
