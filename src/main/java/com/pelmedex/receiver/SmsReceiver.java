package com.pelmedex.receiver;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS provider while the phone check screen is open: when a message arrives, the
 * six-digit code of the newest one in the inbox goes into the code field.
 */
public class SmsReceiver extends ContentObserver {
	private Activity mActivity;
	private EditText mCodeText;

	public SmsReceiver(Handler handler, Activity activity, EditText codeText) {
		super(handler);
		mActivity = activity;
		mCodeText = codeText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor == null || !cursor.moveToFirst())
				return;
			Matcher m = Pattern.compile("\\d{6}").matcher(cursor.getString(0));
			if (m.find()) {
				final String code = m.group();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCodeText.setText(code);
					}
				});
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
