package com.pelmedex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but for a database file at an absolute path (on external storage): the
 * file and its folder are created on first use, and the stored version decides between onCreate
 * and onUpgrade.
 */
public abstract class SDSQLiteOpenHelper {

	private final String mPath;
	private final CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDSQLiteOpenHelper(Context context, String path, CursorFactory factory, int version) {
		mPath = path;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		new File(mPath).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
		int version = db.getVersion();
		if (version != mNewVersion) {
			if (version > mNewVersion) {
				db.close();
				throw new SQLiteException("Can't downgrade database from version " + version + " to " + mNewVersion);
			}
			boolean success = false;
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
				success = true;
			} finally {
				db.endTransaction();
				if (!success) {
					db.close();
				}
			}
		}
		mDatabase = db;
		return db;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
