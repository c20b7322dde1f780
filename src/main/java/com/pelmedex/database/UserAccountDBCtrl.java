/*
 * Keeps a context and a shared lock object, and on construction passes itself to
 * SDCardAccessor.advise; releaseSource closes any open database and calls unadvise. The
 * transaction wrappers do nothing while m_db is null.
 */
package com.pelmedex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDBCtrl implements InnerDBCtrl, SDCardStatusChangedCtrl{

	public static int DB_VERSION = 1;
	
	String mselfid;
	
	byte[] mlock;
  
	Context mctx;
	
	private SQLiteDatabase m_db=null;
	SocialDataCtrl socialDataCtrl = new SocialDataCtrl();
	
	public UserAccountDBCtrl(Context ctx, byte[] lock)
	{
		mlock = lock;
		mctx = ctx;
		init();
		
		SDCardAccessor.advise(this, mctx);
	}
	public void beginTransaction(){
		if(m_db != null)
			m_db.beginTransaction();
	}
	/**
	 * Success is marked before the transaction ends, so each transaction closed here commits and
	 * is never rolled back.
	 */
	public void endTransaction(){
		if(m_db != null){
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
		}
	}

	public void checkInstance()
	{
		init();
	}
	
	private void init(){
		if(SDCardAccessor.isSDCardAvailable()){
			if(m_db == null){
			}
		}
		else if(m_db == null){
		}
	}
	
	
	public void releaseSource(){
		
		if(m_db != null){
			m_db.close();
			// Clearing the field turns later beginTransaction and endTransaction calls into
			// no-ops.
			m_db = null;
		}
		
		SDCardAccessor.unadvise(this);
		
	}
	
	@Override
	public void onDBCreate(SQLiteDatabase db) {
		synchronized (mlock) {
		}
	}
	
	public void initPelmedexDB(){
	}
	
	@Override
	public void onDBUpgrade(SQLiteDatabase db, int oldv, int newv) {
	}
	
	
	public List<UserAccount> getUserAccounts(){
		
		List<UserAccount> users = new ArrayList<UserAccount>();
		
		return users;
	}
	
	public void changeAccount(String username){
	}
	@Override
	public void ChangedAvailable() {
		synchronized (mlock) {
		}
	}
	
	@Override
	public void ChangedUnAvailable() {
		synchronized (mlock) {
		}
	}
	
}
