/*
 * Base for the table controllers. It holds the shared m_db handle, which setDB, onCreate or
 * onUpgrade set, and a listener list that onDataChanged walks in the order listeners were added.
 * beginT and endT must be called as a pair, and endT always marks the transaction successful
 * before ending it.
 */
package com.pelmedex.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataCtrlBase
{	
	/**
	 * The same listener can be added twice and is then called twice. remove drops one occurrence.
	 */
	List<OnDataChanged> listeners = new ArrayList<OnDataChanged>();
	public void setDataChangedListener(OnDataChanged lis)
	{
		listeners.add(lis);
	}
	
	public void removeDataChangedListener(OnDataChanged lis)
	{
		listeners.remove(lis);
	}
	
	protected void onDataChanged()
	{
		for ( OnDataChanged rec : listeners)
		{
			rec.onDataChanged();
		}
	}
	
	protected SQLiteDatabase m_db;
	public void setDB(SQLiteDatabase db)
	{
		m_db = db;
	}
	
	public void onCreate(SQLiteDatabase db)
	{
		m_db = db;
	}

	public void onUpgrade(SQLiteDatabase db, int oldv, int newv)
	{
		m_db = db;
	}

	protected void beginT()
	{
		m_db.beginTransaction();
	}
	
	protected void endT()
	{
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
}
