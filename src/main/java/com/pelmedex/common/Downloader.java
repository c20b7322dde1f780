package com.pelmedex.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a file to the system download manager, which saves it under the public Downloads folder
 * with the given name and shows its progress in the notification bar.
 */
public class Downloader {
	private Context mctx;

	public Downloader(Context ctx) {
		mctx = ctx;
	}

	public void enqueue(String url, String fileName) {
		DownloadManager manager = (DownloadManager) mctx.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setTitle(fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		manager.enqueue(request);
	}
}
