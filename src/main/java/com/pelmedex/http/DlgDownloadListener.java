/*
 * Shows a modal horizontal progress dialog for a download, then either hands the file name to a
 * wrapped listener or opens the file with the package installer. onDownloadBegin must run first,
 * because it creates the dialog that the other two callbacks use.
 */
package com.pelmedex.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DlgDownloadListener implements HttpHelperWraper.DownloadListener {
	private Context mctx;
	private boolean mbNeedShutdown = false;
	private ProgressDialog mProDlg;
	/**
	 * When set, this listener gets only the end callback, and the install step is skipped.
	 */
	HttpHelperWraper.DownloadListener mlistener;
	
	public DlgDownloadListener(Context ctx,boolean bNeedShutdown)
	{
		   mbNeedShutdown = bNeedShutdown;
		   mctx = ctx;
	}
	public DlgDownloadListener(Context ctx,boolean bNeedShutdown,HttpHelperWraper.DownloadListener listener)
	{
		   mbNeedShutdown = bNeedShutdown;
		   mctx = ctx;
		   mlistener = listener;
	}
	public void onDownloadBegin(int total) {
		
		mProDlg = new ProgressDialog(mctx);
        mProDlg.setProgressStyle(
                       ProgressDialog.STYLE_HORIZONTAL);
        mProDlg.setIndeterminate(false);
        mProDlg.setCancelable(false);
        mProDlg.setMax(total);
        mProDlg.show();
        
	}

	public void onDownloadUpdateProgress(int cur) {
		mProDlg.setProgress(cur);
	}

	public void onDownloadEnd(String filename) {
		mProDlg.cancel();
		
		if(mlistener != null)
			mlistener.onDownloadEnd(filename);
		else{
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.fromFile(new File(filename)),
			   "application/vnd.android.package-archive");
		    mctx.startActivity(intent);
			if(mbNeedShutdown)
			{
				   // Ends this app's process right after starting the installer, but only when the
				   // constructor flag asked for it.
				   android.os.Process.killProcess(android.os.Process.myPid());  
			}
		}
	}

}
