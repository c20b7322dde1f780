package com.pelmedex.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Saves pictures under the external storage root off the UI thread, one at a time, with
 * LocalMemory's saveDrawable. The worker thread has a Looper, so LocalMemory can show its toast
 * from there.
 */
public class AsyncImageSaver {

	private static AsyncImageSaver instance;

	private final Handler handler;
	private final LocalMemory memory = new LocalMemory();

	private AsyncImageSaver() {
		HandlerThread thread = new HandlerThread("AsyncImageSaver");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized AsyncImageSaver getInstance() {
		if (instance == null) {
			instance = new AsyncImageSaver();
		}
		return instance;
	}

	/**
	 * Saves d as dir/fileName.
	 */
	public void saveImage(final BitmapDrawable d, final String fileName, final String dir) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				memory.saveDrawable(d, fileName, dir);
			}
		});
	}

	/**
	 * Saves the cached copy of the picture at url into dir, named after the url.
	 */
	public void saveImage(final Context context, final String url, final String dir) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				memory.saveDrawable(context, url, dir);
			}
		});
	}
}
