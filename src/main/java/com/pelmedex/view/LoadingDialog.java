package com.pelmedex.view;

import android.app.Dialog;
import android.content.Context;

import com.pelmedex.R;

/**
 * The dialog shown while a request runs: a spinning bar and a short text.
 */
public class LoadingDialog
{
	public static Dialog getLoadingDialog(Context context)
	{
		Dialog dialog = new Dialog(context, R.style.LoadingDialog);
		dialog.setContentView(R.layout.loading);
		return dialog;
	}
}
