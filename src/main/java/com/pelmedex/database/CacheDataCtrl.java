/*
 * Keeps a cache of JSON responses in the SQLite table cache, with one row for each pair of cache
 * type and identify string, enforced by a unique index. insertRec saves only the first page of a
 * request, stamped with the current time. getCacheData and getCacheTime read an entry back,
 * clearCache drops one entry, and checkCache trims old rows for two cache types. getLatestNewsNum
 * and getLatestNewsTime parse the cached text's json array into news items, then count the newer
 * ones or find the newest time. Every method works through m_db, which onCreate or onUpgrade sets.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.NewsListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON数据的自动缓存 
 *
 */
public class CacheDataCtrl extends DataCtrlBase {
	
	/**
	 * Numeric cache kinds stored in the cachetype column; together with identify they pick out one
	 * cache entry, so each kind of list needs its own value.
	 */
	public class CacheType{
		public static final int  MyfocusFeed_Cache=0;
		public static final int  AllFeed_Cache=1;
		public static final int AtmeFeed_Cache=2;
		public static final int AtmeComment_Cache=3;
	 	public static final int MyCommentRecieve_Cache = 4;
	 	public static final int MyCommentSend_Cache = 5;
		/*
		 * 所有的聊天信息对
		 */
		public static final int MsgTalkPair_Cache = 6;
		/*
		 * 所有的聊天内容
		 */
		public static final int MsgTalkDetail_Cache = 7;
		/*
		 * 个人的消息
		 */
		public static final int PersonalFeed_Cache = 8;
		public static final int MyCollection_Cache = 9;
		/*
		 * 评论缓存
		 */
		public static final int FeedComment_Cache = 10;
		/*
		 * 相册
		 */
		public static final int AlbumDetailList_Cache =11;
		public static final int Login_Cache =12;

		public static final int AlbumList_Cache = 13;
		/**
		 * FolderList
		 */
		public static final int FolderList_Cache=14;
		/**
		 * MusicFolderList
		 */
		public static final int MusicFolderList_Cache=15;
		/**
		 * VideoFolderList
		 */
		public static final int VideoFolderList_Cache=16;
		/**
		 * Organization List
		 */
		public static final int Org_Cache = 17;
		/**
		 * Project List
		 */
		public static final int Project_Cache = 18;
		
		/**
		 * Group List
		 */
		public static final int Group_Cache =19;
		
		/**
		 * Activity list
		 */
		public static final int Activity_Cache=20;
		
		/**
		 * Space All Feed
		 */
		public static final int SpaceAllFeed_Cache=21;
		/**
		 * Space Pics
		 */
		public static final int SpacePics_Cache=22;

		public static final int PersonNotification_Cache=23;
		
		public static final int SocialNotification_Cache=24;
		public static final int SystemNotification_Cache=25;
		 /**
         * Form List
         */
        public static final int FormList_Cache = 26;
        /**
         * Form Detail
         */
        public static final int FormDetail_Cache = 27;

		/*
		 * 类别
		 */
	    public static final int Category_Cache = 28;
	    /**
         * space Music
         */
        public static final int SpaceMusic_Cache = 29;
        /**
         * space Vedio
         */
        public static final int SpaceVedio_Cache = 30;
        /**
         * space File
         */
        public static final int SpaceFile_Cache = 31;
        /**
         * userinfo Music
         */
        public static final int Userinfo_Music_Cache = 32;
        /**
         * userinfo Vedio
         */
        public static final int Userinfo_Vedio_Cache = 33;
        /**
         * userinfo File
         */
        public static final int Userinfo_File_Cache= 34;
        /**
         * personnal info
         */
        public static final int Personnal_info_Cache =  35;
        
        /**
         * init_form info
         */
        public static final int InitForm_info_Cache =  36;
        
        /**
         * Member Cache
         */
        public static final int Member_All =  37;
        
        /**
         * Approval receive
         */
        public static final int Approval_Receive_Cache =  38;
        
        /**
         * Approval send
         */
        public static final int Approval_Send_Cache =  39;
        
        public static final int Approval_Get_Comment_Cache =  40;
        
        public static final int AlbumList_Space_Cache =  41;
        public static final int FolderList_Space_Cache =  42;
		public static final int MusicFolderList_Space_Cache =  43;
		public static final int VideoFolderList_Space_Cache =  44;
		public static final int My_Social_List =  45;
        
	}
	
	/**
	 * _id is an INTEGER PRIMARY KEY, so SQLite assigns a row id when an insert leaves it out; time
	 * holds milliseconds from System.currentTimeMillis.
	 */
	private static final String DB_CreateTable = "create table if not exists " + Colums.table
			+ " ("
			+ Colums._id               	+ " INTEGER PRIMARY KEY,"
			+ Colums.cachetype  		+ " smallint," 
			+ Colums.identify   	+ "  VARCHAR(255)," 	//cache identify 
		    + Colums.jsondata   	+ " TEXT,"
			+ Colums.time   		+ " INTEGER )";

	/**
	 * Unique over cachetype and identify, so at most one row exists for each pair; this is why
	 * getCacheData and getCacheTime read only the first row.
	 */
	private static String DB_CreateIdx1  ="create unique index idxcache on "+Colums.table +" ("
			+ Colums.cachetype  		+ "," 
			+ Colums.identify   	+ ")"; 
				
	public static final class Colums {
		static String table = "cache";
		
		static String _id = "_id";
		//请求的缓存类型
		static String cachetype="cachetype";
		static String jsondata="jsondata";
		static String time = "time";
		static String identify = "identify";
	}
	
	/**
	 * 这个地方会自动被创建，但只会被调用一次
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		m_db = db;
		db.execSQL(DB_CreateTable);
		db.execSQL(DB_CreateIdx1);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldv,int newv)
	{
		m_db = db;
		if(newv > oldv)
		{
			if (oldv < newv)
			{
				db.execSQL(DB_CreateTable);
				// On upgrade the index may already exist, and this statement has no "if not
				// exists", so it throws SQLException; catching it lets the upgrade carry on.
				try {
					db.execSQL(DB_CreateIdx1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 插入单行,更新数据库
	 */
	public void insertRec(HttpHelperWraper.HttpRequestParam param){
		// 只缓存第一页
		String start = (String) param.nodesrequest.get("start");
		// Only a request whose start parameter is the text "0" is stored; later pages, or a
		// request with no start, are ignored.
		if(start!=null &&  start.equals("0")){
			CacheDataRec rec = new CacheDataRec();
			rec.cachetype=String.valueOf(param.cachetype);
			rec.identify=param.identify;
			rec.jsondata=param.jsonstr;
			Map<String, String> contents = new HashMap<String, String>();
			setMemberContent(contents, rec);
			String sql = SqlSentenceHelper.insert(Colums.table, contents);
			try {
				// SQL errors are printed and dropped, so the caller sees no failure.
				m_db.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 检查是否需要清除缓存数据
	 */
	public void checkCache(int cacheType){
		// Only personal feeds and feed comments are trimmed, each with a limit of 50; any other
		// type returns without touching the table.
		if(CacheType.PersonalFeed_Cache==cacheType){
			List<String> listid = getNeedDelIdByCacheType(CacheType.PersonalFeed_Cache,50);
			deleteRecByIds(listid);
		}if(CacheType.FeedComment_Cache==cacheType){
			List<String> listid = getNeedDelIdByCacheType(CacheType.FeedComment_Cache,50);
			deleteRecByIds(listid);
		}
	}
	/**
	 * 获取需要删除的ids
	 * @return
	 */
	List<String> getNeedDelIdByCacheType(int cacheType,int maxcount){
		 
		List<String> listid=new ArrayList<String>();
		// cacheType is an int, so joining it into the SQL text adds only digits.
		String sql="select "+Colums._id+" from "+Colums.table +" where "+Colums.cachetype+"="+ cacheType
				+" order by "+Colums.time+" asc ";
		try {
			Cursor cur = m_db.rawQuery(sql, null);
			int idx =0;
				if(cur!=null){
					int count = cur.getCount();
					if(count >=maxcount*2){
						if(cur.moveToFirst()){
						do{
							int colidx=cur.getColumnIndex(Colums._id);
							String id=cur.getString(colidx);
							listid.add(id);
						}while(++idx < maxcount && cur.moveToNext());
						}
					}
					cur.close();
				}
		} catch (SQLException e) {}
		return listid;
		
	}
	
	/**
	 * Deletes the rows whose _id is in the list, joined into one comma-separated IN clause; ids 3,
	 * 7 and 9 give "in (3,7,9)". An empty list returns at once and runs no statement.
	 */
	void deleteRecByIds(List<String> listid){
		if(listid.size()==0) return ;
		String sqlids="";
		boolean bfirst=true;
		for(String id:listid){
			if(bfirst){
				sqlids+=id;
				bfirst=false;
			}else{
				sqlids+=","+id;
			}
		}
		try {
			m_db.execSQL("delete from "+Colums.table+" where "+Colums._id+" in ("+sqlids+")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Removes the entry for this pair; identify is bound as a parameter, so a null identify is
	 * matched as the text "null".
	 */
	public void clearCache(int req_type,String identify){
		String sql = "delete from "+Colums.table+" where "+Colums.cachetype+"="+req_type +
				" and "+Colums.identify+" = ?";
		try {
			m_db.execSQL(sql, new Object[]{String.valueOf(identify)});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 按照请求获取页面json的缓存
	 */
	public String  getCacheData(int req_type,String identify){
		String rst=null;
		String sql="select * from "+Colums.table +
		" where "+Colums.cachetype+"="+ req_type
		+" and "+Colums.identify+"=?";
		try {
			Cursor cur = m_db.rawQuery(sql, new String[]{String.valueOf(identify)});
			int idx = 0;
			if(cur!=null){
				if(cur.moveToFirst()){
					idx=cur.getColumnIndex(Colums.time);
					idx=cur.getColumnIndex(Colums.jsondata);
					rst=cur.getString(idx);
				}
				cur.close();
			}
		} catch (SQLException e) {}
			
			return rst;
	}
	/**
	 * 获取缓存时间
	 */
	public long getCacheTime(int req_type,String identify){
		// A result of 0 means no entry was found or the query failed.
		long rst=0;
		String sql="select "+ Colums.time+" from "+Colums.table +
		" where "+Colums.cachetype+"="+ req_type
		+" and "+Colums.identify+"=?";
		try {
			Cursor cur = m_db.rawQuery(sql, new String[]{String.valueOf(identify)});
			int idx = 0;
			if(cur!=null){
				if(cur.moveToFirst()){
					idx=cur.getColumnIndex(Colums.time);
					rst=cur.getLong(idx);
				}
				cur.close();
			}
		} catch (SQLException e) {}
		return rst;
	}

	/**
	 * 获取比localTime更新的信息的数量
	 */
	public int getLatestNewsNum(int cachetype, String identify, long localTime){
		int rst = 0;
		String sql = "select jsondata from " + Colums.table 
					+ " where cachetype = " + cachetype
					+ " and identify = ?";

		Cursor c = null;
		try {
			c = m_db.rawQuery(sql, new String[]{String.valueOf(identify)});
			// When no row matches, moveToFirst returns false and the count stays 0.
			if(c.moveToFirst()) {
				String json = c.getString(c.getColumnIndex("jsondata"));
				if(null != json && !TextUtils.isEmpty(json.trim())) {
					JSONObject jObj = new JSONObject(json);
					if(jObj.has("json") && !jObj.isNull("json")) {
						String jstmp = jObj.getString("json");
						if(null != jstmp && !TextUtils.isEmpty(jstmp.trim())) {
							JSONArray jArray = new JSONArray(jstmp);
							ArrayList<MiniBlog> mbList = NewsListParser.parse(jArray);
							for(int i = 0; i < mbList.size(); ++i) {
								String time = mbList.get(i).getTimeLong();
								if(Long.parseLong(time) > localTime) {
									rst++;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != c) {
				c.close();
			}
		}
		return rst;
	}

	/**
	 * 获取新闻最新时间
	 */
	public long getLatestNewsTime (int cachetype, String identify) {
		String sql = "select jsondata from " + Colums.table 
				+ " where cachetype = " + cachetype
				+ " and identify = ?";
		long rst = 0;
		Cursor c = null;
		try {
			c = m_db.rawQuery(sql, new String[]{String.valueOf(identify)});
			if(c.moveToFirst()) {
				String json = c.getString(c.getColumnIndex("jsondata"));
				if(null != json && !TextUtils.isEmpty(json.trim())) {
					JSONObject jObj = new JSONObject(json);
					if(jObj.has("json") && !jObj.isNull("json")) {
						String jstmp = jObj.getString("json");
						if(null != jstmp && !TextUtils.isEmpty(jstmp.trim())) {
							JSONArray jArray = new JSONArray(jstmp);
							ArrayList<MiniBlog> mbList = NewsListParser.parse(jArray);
							if(mbList.size() > 0) {
								rst = Long.parseLong(mbList.get(0).getTimeLong());
							} 
							for(int i = 1; i < mbList.size(); ++i) {
								long time = Long.parseLong(mbList.get(i).getTimeLong());
								if(time > rst) {
									rst = time;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != c) {
				c.close();
			}
		}
		return rst;
	}
	
	/**
	 * 为可更改的字段赋值
	 */
	private void setMemberContent(Map<String, String> contents, CacheDataRec rec){		
		contents.put(Colums.cachetype, rec.getCachetype());
		contents.put(Colums.identify, rec.getIdentify());
		contents.put(Colums.jsondata, rec.getJsondata());
		// The time is set on every write, so each row records when it was cached;
		// getNeedDelIdByCacheType sorts on this value to find the oldest rows.
		String curtime = String.valueOf(System.currentTimeMillis());
		contents.put(Colums.time, curtime);
	}
	
}
