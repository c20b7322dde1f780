/*
 * Watches incoming SMS PDUs and, for messages from one sending number, takes a six-character code
 * out of the body and puts it into the input field of a newly inflated verification layout.
 */
package com.pelmedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelmedex.R;

public class MesBroadReceiver extends BroadcastReceiver {

	private String body = "";
	private String address = "";
	// 验证码短信的发送号码，只处理来自该号码的短信
	private String phoneString = "1065505928286976";
	private EditText editText;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MesBroadReceiver", "进入接受者");
		Bundle bundle = intent.getExtras();
		Object[] objs = (Object[]) bundle.get("pdus");
		// A long SMS can arrive as several PDUs, so each one is decoded and checked on its own.
		for (Object obj : objs) {
			byte[] pdu = (byte[]) obj;
			SmsMessage sms = SmsMessage.createFromPdu(pdu);
			address = sms.getOriginatingAddress();
			if (address.equals(phoneString)) {
				// Takes characters 10 to 15 of the trimmed body. This needs at least 16
				// characters, or substring throws.
				body = sms.getMessageBody().trim().substring(10, 16);
				View view = View.inflate(context, R.layout.checkphone, null);
				editText = (EditText) view.findViewById(R.id.input_code);
				editText.setText(body);
			}
		}
	}

}
