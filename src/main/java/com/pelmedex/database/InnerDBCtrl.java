/*
 * Callbacks for a controller to create its tables, or upgrade them between database versions.
 */
package com.pelmedex.database;

import android.database.sqlite.SQLiteDatabase;

interface InnerDBCtrl {
	
	void onDBUpgrade(SQLiteDatabase db, int oldv, int newv);

	void onDBCreate(SQLiteDatabase db);
}
