/*
 * Opens a per-user SQLite file at the path SDCardAccessor gives for the id, using
 * PelmeDexDBCtrl.DB_VERSION, and passes create and upgrade callbacks to an InnerDBCtrl.
 */
package com.pelmedex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class SDCardSqlDB extends SDSQLiteOpenHelper {

	private InnerDBCtrl m_clDBCtrl;

	public SDCardSqlDB(Context context, String aut_id) {
		super(context, SDCardAccessor.getUserDataFullPath(aut_id), null,
				PelmeDexDBCtrl.DB_VERSION);
	}

	/**
	 * Must be called before the helper's create or upgrade callbacks run, or they dereference a
	 * null field.
	 */
	public void setDBCtrl(InnerDBCtrl clDBCtrl) {
		m_clDBCtrl = clDBCtrl;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		m_clDBCtrl.onDBCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		m_clDBCtrl.onDBUpgrade(db, oldVersion, newVersion);
	}
}
