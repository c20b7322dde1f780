/*
 * Final registration step for a phone number passed in the launching intent. It collects a
 * password and a name and hands them to LoginHelper to register.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelmedex.helper.LoginHelper;

public class RegisteUserInfo extends ActivityBase implements View.OnClickListener {
	LoginHelper mloginhelper;
	String mphonenum;
	ProgressBar mpb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe_userinfo);

		// The activity itself handles the left title button, which closes it.
		initTitle(R.drawable.ico_back, 0, "注册", null, this, null,null);
		mpb = (ProgressBar) findViewById(R.id.pb);

		Intent it = getIntent();
		if (it != null) {
			mphonenum = it.getStringExtra("phonenum");
		}
		// Without a phone number the screen closes at once; the register button listener and the
		// helper are set up only in the other branch.
		if (mphonenum == null || mphonenum.length() == 0) {
			Toast.makeText(this, "phonenum error", 2000).show();
			finish();
		} else {
			Button btn = (Button) findViewById(R.id.registe);
			btn.setOnClickListener(this);
			mloginhelper = new LoginHelper(this);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.public_button_left:
			finish();
			break;
		case R.id.registe:{
			String pwd = ((EditText)findViewById(R.id.input_pwd)).getText().toString();
			String name = ((EditText)findViewById(R.id.input_name)).getText().toString();
			// The raw, untrimmed input is passed with a null first argument.
			mloginhelper.requestRegiste(null, pwd, name, mphonenum);
		}break;
		}
	}
}
