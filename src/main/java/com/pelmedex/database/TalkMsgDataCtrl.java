/*
 * Stores private messages in two SQLite tables: letters holds each message, and letterpairs holds
 * one row per conversation partner that points at its latest letter and carries an unread count.
 * onCreate and onUpgrade store the handle they receive in m_db, which every other method uses.
 * Writes turn a record into a column-to-value map and pass it to insertRow, and the batch methods
 * wrap those per-row calls in one transaction. Reads turn cursor rows back into records, adding
 * config files to each letter and member info to each pair.
 */
package com.pelmedex.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkMsgDataCtrl extends DataCtrlBase{


	/**
	 * letterid is the INTEGER PRIMARY KEY, so inserting a letter whose id already exists fails
	 * with a constraint error, which the insert methods catch and print.
	 */
	private static final String DB_CreateTable_letters = "create table if not exists "+Colums.table_letters+" ("+Colums.letterid+" INTEGER PRIMARY KEY,"+Colums.sid+" VARCHAR(30),"+Colums.tid+"  VARCHAR(255),"+Colums.content+" TEXT,"+Colums.time+" INTEGER,"+Colums.ishaveattatchfile+" smallint )";
	/**
	 * Keyed by tid, the partner's id, so each partner has at most one pair row; lastletterid
	 * matches letters.letterid and is the join key in getLetterPairsList.
	 */
	private static final String DB_CreateTable_letterpairs = "create table if not exists "+Colums.table_letterpairs+" ("+Colums.tid+" INTEGER PRIMARY KEY,"+Colums.cid+" INTEGER,"+Colums.lastletterid+" INTEGER,"+Colums.time+" INTEGER,"+Colums.unreadcount+" INTEGER )";
	
	@Override
	public void onCreate(SQLiteDatabase db) {

		m_db = db;
		
		db.execSQL(DB_CreateTable_letters);
		db.execSQL(DB_CreateTable_letterpairs);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		m_db = db;
		if(newv > oldv){
			
			// Databases below version 3 lack these tables, so upgrading from 2 to 4 creates them
			// and upgrading from 3 to 4 does nothing here.
			if(oldv < 3){
				db.execSQL(DB_CreateTable_letters);
				db.execSQL(DB_CreateTable_letterpairs);
			}
			
		}
		
	}
	
	public void insertLetter(MsgDetailRec rec){
        Map<String,String> contents=new HashMap<String,String>();
        setLetterContent(contents, rec);
        try
        {
        	insertRow(Colums.table_letters, contents);
        }
        catch (SQLException ex)
        {
        	ex.printStackTrace();
        }
        
        // Attachments are stamped with this letter's id before they are stored, so they can later
        // be looked up by letter id, as getLettersList does; this step runs even if the letter
        // insert failed.
        if(rec.getConfiglist() != null && rec.getConfiglist().size() > 0){
        	setLetteridForConfig(rec.getPrivateletterid(), rec.getConfiglist());
        	// The helper is handed this class's database handle instead of getting its own.
        	ConfigDataCtrl cdc = new ConfigDataCtrl();
        	cdc.setDB(m_db);
        	cdc.insertConfigList(rec.getConfiglist());
        }
        
	}
	
	/**
	 * Builds one parameterised insert from the map, with keys as the column list and values bound
	 * to ? marks. Each key and its value are read in the same pass, so values stay aligned with
	 * their columns even though HashMap order is arbitrary. For example, {sid=a, tid=b} gives
	 * "insert into T (sid,tid) values (?,?)" with args [a,b].
	 */
	private void insertRow(String table, Map<String,String> contents) throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[contents.size()];
		int n = 0;
		for(Map.Entry<String,String> e : contents.entrySet()){
			if(n > 0){
				cols.append(",");
				marks.append(",");
			}
			cols.append(e.getKey());
			marks.append("?");
			args[n++] = e.getValue();
		}
		m_db.execSQL("insert into "+table+" ("+cols+") values ("+marks+")", args);
	}
	
	void setLetteridForConfig(String letterid, List<Config_file> list){
		for(Config_file item : list){
			item.setLetterid(letterid);
		}
	}
	
	/**
	 * A duplicate tid fails the primary key and the error is only printed, so an existing pair row
	 * is not updated. No unreadcount is written, so a new row holds NULL there.
	 */
	public void insertLetterPair(MsgPairRec rec){
        Map<String,String> contents=new HashMap<String,String>();
        setLetterPairsContent(contents, rec);
        try
        {
        	insertRow(Colums.table_letterpairs, contents);
        }
        catch (SQLException ex)
        {
        	ex.printStackTrace();
        }
	}
	
	/**
	 * For each pair this stores the pair row, its last message and the partner's contact, all
	 * inside one transaction. SQL errors in insertLetterPair and insertLetter are caught inside
	 * those methods, so they do not stop the loop or the commit.
	 */
	public void insertLetterPairs(List<MsgPairRec> list){

		m_db.beginTransaction();
		for(MsgPairRec item : list){
			insertLetterPair(item);
			insertLetter(item.getLastmsg());
			
			   //更新联系人数据库数据
	        MemberDataCtrl mdc = new MemberDataCtrl();
	        mdc.setDB(m_db);
	        mdc.insertContact(item.getIdentity());
			
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	public void clearLetterPairs(){
		
		try{
			m_db.execSQL("delete from "+Colums.table_letterpairs);
		}  
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void insertLetters(List<MsgDetailRec> list){
		m_db.beginTransaction();
		for(MsgDetailRec item : list)
		{
			insertLetter(item);  
		}
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
		
	}
	
	public void clearUnReadTalkMsgDetailsData(String tid){
		
		try
        {
			// Resets the count on the single pair row keyed by tid. The INTEGER column's affinity
			// stores the quoted '0' as the integer 0, and an unknown tid updates nothing.
			m_db.execSQL("update "+Colums.table_letterpairs+" set "+Colums.unreadcount+"='0' where "+Colums.tid+"=?", new Object[]{tid});
        }  
        catch (SQLException ex)
        {
        	ex.printStackTrace();
        }
	}
	
	public void deletePairLetters(String sid, String tid){
		
		this.m_db.beginTransaction();
		
		try
        {
        	// The two deletes remove both directions of the conversation: this one removes
        	// sid-to-tid letters, and the next binds the same args to swapped columns to remove
        	// tid-to-sid letters.
        	m_db.execSQL("delete from "+Colums.table_letters+" where "+Colums.tid+"=? and "+Colums.sid+"=?", new Object[]{tid, sid});
        	
        	m_db.execSQL("delete from "+Colums.table_letters+" where "+Colums.sid+"=? and "+Colums.tid+"=?", new Object[]{tid, sid});

        	// The pair row is keyed only by tid, so it is deleted whatever sid is.
        	m_db.execSQL("delete from "+Colums.table_letterpairs+" where "+Colums.tid+"=?", new Object[]{tid});

        }  
        catch (SQLException ex)
        {
        	ex.printStackTrace();
        }
		
		// Success is marked outside the try, so deletes that finished before an exception are
		// still committed.
		this.m_db.setTransactionSuccessful();
		this.m_db.endTransaction();
		
	}
	
	//取sid与tid之间往来的所有message
	public List<MsgDetailRec> getLettersList(String sid, String tid){
		List<MsgDetailRec> list = new ArrayList<MsgDetailRec>();

		// The args bind sid,tid for the first select and tid,sid for the second, which covers both
		// directions. UNION also drops exact duplicate rows, and with no order by, the row order
		// is left to SQLite.
		String sql = "select * from "+Colums.table_letters+" where "+Colums.sid+"=? and "+Colums.tid+"=? union "+
		"select * from "+Colums.table_letters+" where "+Colums.sid+"=? and "+Colums.tid+"=?";
		
		try
        {
			Cursor cur = m_db.rawQuery(sql, new String[]{String.valueOf(sid), String.valueOf(tid), String.valueOf(tid), String.valueOf(sid)});
			if (cur != null)
			{
				if ((cur.moveToFirst()))
				{
					do {
						MsgDetailRec item = new MsgDetailRec();
						setLetterInfo(cur, item);
						
						// Each letter runs its own attachment query, so N letters cost N extra
						// queries.
						ConfigDataCtrl cdc = new ConfigDataCtrl();
						cdc.setDB(m_db);
						List<Config_file> files = cdc.getConfigFilesByLetterid(item.getPrivateletterid());
						item.setConfiglist(files);
						list.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
			}
        }
        catch (SQLException ex)
        {
        }
		
		return list;
	}
	
	//取消息对的列表，按照时间，最新的排在最上面
	public List<MsgPairRec> getLetterPairsList(String cid){
		List<MsgPairRec> list = new ArrayList<MsgPairRec>();
		
		// Left joins keep a pair row even when no member or letter matches, and those columns then
		// read as null. The aliases match the plain column names the setters look up. In a
		// descending sort, SQLite puts NULL times last.
		String sql = "select t1.unreadcount as unreadcount, t2.uid as uid,t2.cid as cid,"+//member info
					"t2.name as name,t2.userhead as userhead,t2.userhead150 as userhead150,"+//member info 
					"t3.letterid as letterid,t3.sid as sid,t3.tid as tid,t3.content as content,t3.time as time,t3.ishaveattatchfile as ishaveattatchfile "+ //letter info
		             " from "+Colums.table_letterpairs+" as t1 "+
		             "left join memberinfo as t2 on t1.tid=t2.uid "+
		             " left join letters as t3 on t1.lastletterid=t3.letterid where t1.cid=? order by t3.time desc";
		
		try
        {
			Cursor cur = m_db.rawQuery(sql, new String[]{String.valueOf(cid)});
			if (cur != null)
			{
				if ((cur.moveToFirst()))
				{
					do {
						MsgPairRec item = new MsgPairRec();
						
						Member mem = new Member();
						MemberDataCtrl.setMemberInfo(cur, mem);
						
						MsgDetailRec msg = new MsgDetailRec();
						setLetterInfo(cur, msg);
						
						item.setIdentity(mem);
						item.setLastmsg(msg);
						
						setLetterPairInfo(cur, item);
						
						list.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
			}
        }
        catch (SQLException ex)
        {
        	ex.printStackTrace();
        }
		
		return list;
	}
	
    /**
     * getColumnIndex returns -1 for an absent column, so with a partial projection those fields
     * are left unset and nothing fails.
     */
    private void setLetterInfo(Cursor cur, MsgDetailRec rec){
    	
    	 int i=cur.getColumnIndex(Colums.letterid);
         if(i!=-1){
        	 rec.setPrivateletterid(cur.getString(i));
         }
         
         i=cur.getColumnIndex(Colums.sid);
         if(i!=-1){
        	 rec.setFromids(cur.getString(i));
         }
         
         i=cur.getColumnIndex(Colums.tid);
         if(i!=-1){
        	 rec.setToids(cur.getString(i));
         }
         
         i=cur.getColumnIndex(Colums.content);
         if(i!=-1){
        	 rec.setContent(cur.getString(i));
         }
         
         i=cur.getColumnIndex(Colums.time);
         if(i!=-1){
        	 rec.setCreateTime(cur.getLong(i));
         }
    	 
         i=cur.getColumnIndex(Colums.ishaveattatchfile);
         if(i!=-1){
        	 rec.setIshaveattatchfile(cur.getInt(i));
         }

    }
    
    private void setLetterPairInfo(Cursor cur, MsgPairRec rec){
    	 int i = cur.getColumnIndex(Colums.unreadcount);
    	 if(i != -1){
    		 rec.setUnread(cur.getString(i));
    	 }
    }
    
	private void setLetterContent(Map<String, String> contents, MsgDetailRec rec){
        contents.put(Colums.letterid, rec.getPrivateletterid());
        contents.put(Colums.sid, rec.getFromids());
        contents.put(Colums.tid, rec.getToids());
        contents.put(Colums.content, rec.getContent());
        // The flag and the time become their decimal text, so 1 becomes "1", because insertRow
        // binds only strings.
        contents.put(Colums.ishaveattatchfile, rec.getIshaveattatchfile()+"");
        contents.put(Colums.time, String.valueOf(rec.getCreateTime()));
	}

	private void setLetterPairsContent(Map<String, String> contents, MsgPairRec rec){
        // getIdentity and getLastmsg must both be non-null, because the partner id becomes the
        // pair key and the last letter's id and time are copied from them.
        contents.put(Colums.tid, rec.getIdentity().getId());
        contents.put(Colums.cid, String.valueOf(rec.getIdentity().getListid()));
        contents.put(Colums.lastletterid, rec.getLastmsg().getPrivateletterid());
        contents.put(Colums.time, String.valueOf(rec.getLastmsg().getCreateTime()));
	}
	
	public static final class Colums{
		
		static String table_letters ="letters";
		static String table_letterpairs="letterpairs";
		
		static String letterid="letterid"; //私信的id
		static String cid="cid";       //联系人的cid
		static String sid="sid";       //该消息发送者
		static String tid="tid";       //消息接收者
		static String content="content"; //内容
		static String time="time";     //发送时间
		static String ishaveattatchfile="ishaveattatchfile"; //是否有附件
		static String lastletterid="lastletterid"; //消息对的最后一条消息
		static String unreadcount="unreadcount";    //未读消息的数量
		
	}
	
	
}
