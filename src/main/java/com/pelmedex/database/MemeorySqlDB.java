/*
 * Opens the app's SQLite database at PelmeDexDBCtrl.DB_VERSION and hands creation and upgrade to
 * an InnerDBCtrl; setDBCtrl must be called before the database is first opened, or those callbacks
 * do nothing.
 */
package com.pelmedex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MemeorySqlDB extends SQLiteOpenHelper
	{
		private InnerDBCtrl m_clDBCtrl = null;
		
		public MemeorySqlDB(Context context, String edb_name) 
		{
			super(context, edb_name, null, PelmeDexDBCtrl.DB_VERSION);
		}
		public static String getDataBasePath(Context context)
		{
        	// Absolute path that getDatabasePath returns for an empty name, without opening
        	// anything.
        	String ret = context.getDatabasePath("").getAbsolutePath();
        	return ret;
		}
		
		public void setDBCtrl(InnerDBCtrl clDBCtrl)
		{
			m_clDBCtrl = clDBCtrl;
		}
		
		public void onCreate(SQLiteDatabase db) 
		{
			if (null != m_clDBCtrl)
			{
				m_clDBCtrl.onDBCreate(db);
			}
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			if (null != m_clDBCtrl)
			{
				m_clDBCtrl.onDBUpgrade(db, oldVersion, newVersion);
			}
		}

	}
