/*
 * Checks where PelmeDexDBCtrl keeps a user's database. With external storage mounted, the file is
 * created at the path SDCardAccessor gives, at DB_VERSION, and a lowered stored version is raised
 * again on the next open. After an unmount broadcast, the file appears at the application's
 * internal database path.
 */
package com.pelmedex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDCardDBTest {

	/**
	 * Opens the file directly to read its stored version, and closes it so later opens are not
	 * blocked.
	 */
	private int version(String path) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		int v = db.getVersion();
		db.close();
		return v;
	}

	@Test
	public void withAnSdCardTheAccountDbIsCreatedThereAndUpgradedInPlace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// releaseSource lets go of the database before the test reopens the file itself.
		new PelmeDexDBCtrl(app, "a@b.c").releaseSource();
		String path = SDCardAccessor.getUserDataFullPath("a@b.c");
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));
		assertEquals(PelmeDexDBCtrl.DB_VERSION, version(path));

		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Storing DB_VERSION - 1 makes the next PelmeDexDBCtrl find an older file and upgrade it
		// in place back to DB_VERSION.
		db.setVersion(PelmeDexDBCtrl.DB_VERSION - 1);
		db.close();
		new PelmeDexDBCtrl(app, "a@b.c").releaseSource();
		assertEquals(PelmeDexDBCtrl.DB_VERSION, version(path));
	}

	@Test
	public void whenTheSdCardGoesTheDbMovesToInternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		PelmeDexDBCtrl ctrl = new PelmeDexDBCtrl(app, "u@x.y");
		// Before the broadcast, nothing exists internally yet.
		assertTrue(!app.getDatabasePath("u@x.y").exists());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		// Broadcast receivers run on the main looper, so nothing moves until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getDatabasePath("u@x.y").exists());
		ctrl.releaseSource();
	}
}
