package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelmedex.helper.LoginHelper;

/**
 * Signs in with an account (email or phone) and a password, and leads to the registration and to
 * the forgotten password, both through the phone check. After a logout ("from" 0) the stored
 * password is forgotten, so the next start asks for it again.
 */
public class LoginActivity extends ActivityBase implements View.OnClickListener {
	private EditText mName;
	private EditText mPassword;
	private LoginHelper mloginhelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mloginhelper = new LoginHelper(this);
		// A typed password is checked by the server, never answered from the cache.
		mloginhelper.setNeedCache(false);
		if (getIntent().getIntExtra("from", -1) == 0)
			mloginhelper.clearPassWord();

		mName = (EditText) findViewById(R.id.login_name);
		mPassword = (EditText) findViewById(R.id.login_password);
		mName.setText(mloginhelper.getDefaultEmail());
		findViewById(R.id.login_login_button).setOnClickListener(this);
		findViewById(R.id.registe).setOnClickListener(this);
		findViewById(R.id.mail).setOnClickListener(this);
		findViewById(R.id.modify).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_button:
			mloginhelper.requestLogin(mName.getText().toString().trim(), mPassword.getText().toString());
			break;
		case R.id.registe:
			startActivity(new Intent(this, Checkphone.class).putExtra("from", 1));
			break;
		case R.id.mail:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.modify:
			startActivity(new Intent(this, Checkphone.class).putExtra("from", 0));
			break;
		default:
			break;
		}
	}
}
