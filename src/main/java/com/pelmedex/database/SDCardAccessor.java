package com.pelmedex.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's files on external storage, all under "zhiliren" at the storage root, and the
 * listeners told when the storage comes and goes.
 */
public class SDCardAccessor {

	private static final Map<SDCardStatusChangedCtrl, Receiver> receivers = new HashMap<SDCardStatusChangedCtrl, Receiver>();

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Calls ChangedAvailable on ctrl when external storage is mounted and ChangedUnAvailable when
	 * it goes away, until unadvise.
	 */
	static void advise(SDCardStatusChangedCtrl ctrl, Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addDataScheme("file");
		Receiver receiver = new Receiver(ctrl, context.getApplicationContext());
		synchronized (receivers) {
			unadvise(ctrl);
			receivers.put(ctrl, receiver);
		}
		receiver.context.registerReceiver(receiver, filter);
	}

	static void unadvise(SDCardStatusChangedCtrl ctrl) {
		Receiver receiver;
		synchronized (receivers) {
			receiver = receivers.remove(ctrl);
		}
		if (receiver != null) {
			receiver.context.unregisterReceiver(receiver);
		}
	}

	private static class Receiver extends BroadcastReceiver {
		final SDCardStatusChangedCtrl ctrl;
		final Context context;

		Receiver(SDCardStatusChangedCtrl ctrl, Context context) {
			this.ctrl = ctrl;
			this.context = context;
		}

		@Override
		public void onReceive(Context c, Intent intent) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				ctrl.ChangedAvailable();
			} else {
				ctrl.ChangedUnAvailable();
			}
		}
	}

	private static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhiliren";
	}

	/**
	 * The database file of the account named email.
	 */
	public static String getUserDataFullPath(String email) {
		return getRootPath() + "/data/" + email + ".db";
	}

	/**
	 * The folder of downloaded and temporary pictures; callers create it when they need it.
	 */
	public static String getImageCachePath() {
		return getRootPath() + "/imagecache";
	}

	/**
	 * A new file name in the picture cache for a photo about to be taken or reduced; the folder
	 * is created.
	 */
	public static String getTempImageFileName() {
		File dir = new File(getImageCachePath());
		dir.mkdirs();
		return new File(dir, "temp_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * The file whose first line stands in for the server's answer to task in tests.
	 */
	public static String getTestJsonFullPath(String task) {
		return getRootPath() + "/testjson/" + task;
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
