/*
 * Registers a new account from an email, password, real name and phone, then sets up the local
 * user and opens the home tabs. The click listener checks the form and calls requestSocialList,
 * which starts the user_register.json request asynchronously and shows a loading indicator.
 * onNetSuccess or onNetError gets the reply and removes that indicator.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.common.Log;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.UserParser;

import java.util.HashMap;

public class RegisterActivity extends ActivityBase implements HttpHelperWraper.OnNetListener {
	private ImageButton mLoginBtn;
	private ImageButton mBackBtn;
	private EditText mEail;
	private EditText mPwd;
	private EditText mRealName;
	private EditText mPhone;
	private Button mRegBtn;
	/**
	 * The "auto" preferences store the entered email, the password and the returned user id.
	 */
	private SharedPreferences sharedPrefs;

	/**
	 * Shared by three buttons: the right button and the menu button both just close the screen.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_right) {
				finish();
			} else if (v.getId() == R.id.menu) {
				finish();
			} else if (v.getId() == R.id.login_reg_button) {
				String email = mEail.getText().toString().trim();
				String password = mPwd.getText().toString().trim();
				String realName = mRealName.getText().toString().trim();
				String phone = mPhone.getText().toString().trim();
				// Fields are checked in order: email, password, real name, phone. The first empty
				// one is named in a toast.
				if (email != null && !email.equals("")) {
					if (password != null && !password.equals("")) {
						if (realName != null && !realName.equals("")) {
							if (phone != null&&!phone.equals("")) {
								if (email.split("@").length !=2) {
									Toast.makeText(getApplicationContext(), "邮箱填写不正确",
											Toast.LENGTH_SHORT).show();
								}else {
									requestSocialList(email,password,realName,phone);
								}
							} else {
								Toast.makeText(getApplicationContext(), "手机号码不能为空",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "真实姓名不能为空",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "密码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "邮箱不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initViews();
		sharedPrefs = getSharedPreferences("auto",
				Context.MODE_PRIVATE);
	}

	private void initViews() {
		mLoginBtn = (ImageButton) findViewById(R.id.button_right);
		mBackBtn = (ImageButton) findViewById(R.id.menu);
		mEail = (EditText) findViewById(R.id.login_name);
		mPwd = (EditText) findViewById(R.id.login_password);
		mRealName = (EditText) findViewById(R.id.login_real_name);
		mPhone = (EditText) findViewById(R.id.login_password_phone);
		mRegBtn = (Button) findViewById(R.id.login_reg_button);
		mRegBtn.setOnClickListener(l);
		mLoginBtn.setOnClickListener(l);
		mBackBtn.setOnClickListener(l);
	}

	/**
	 * The first argument is sent as the email field.
	 */
	private void requestSocialList(String name, String password, String truename,String phone) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam reqparam = http.getParam();
		Log.d("qqqq", "urlhtt:"+http.url);
		reqparam.task = "user_register.json";
		reqparam.ctx = this;
		reqparam.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("email", name);
		requestparams.put("password", password);
		requestparams.put("truename", truename);
		requestparams.put("phone", phone);
		reqparam.nodesrequest = requestparams;
		http.AsyncTask(reqparam);
		// Shown after the request starts; both callbacks remove it.
		showLoading();
	}	

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		// The email and password are read back from the request map, because the reply is parsed
		// separately below.
		savePassWord((String) param.nodesrequest.get("email"),(String) param.nodesrequest.get("password"));
		GlobalVar gvar = (GlobalVar)getApplication();
		UserParser parser = new UserParser();
		// The database controller must be set up for this email before g_dbctrl is used below.
		gvar.initDBCtrl((String) param.nodesrequest.get("email"));
		parser.setUser(gvar.useraccount);
		parser.parser(param.nodesresult);
		// The user id is available only after the parser has filled the account from the reply.
		sharedPrefs.edit().putString("userid", gvar.useraccount.userid).commit();
		gvar.g_dbctrl.insertSocialData(gvar.useraccount.getSocials());
		Intent intent = new Intent(this,HomeTabActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void savePassWord(String name, String password) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("name", name);
		editor.putString("password", password);
		editor.commit();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();
	}

}
