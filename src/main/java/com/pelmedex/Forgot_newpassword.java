/*
 * Handles the second step of password recovery. It takes a phone number from the launching Intent
 * and checks the two typed passwords on the device. It then sends both passwords and the number to
 * the password-modify endpoint, and on success logs straight in with the new password. The request
 * map stored in the param is read back in onNetSuccess, so the login uses exactly the values that
 * were sent.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.helper.LoginHelper;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

public class Forgot_newpassword extends ActivityBase implements View.OnClickListener, HttpHelperWraper.OnNetListener{
	
	LoginHelper mloginhelper;
	/**
	 * Holds the phone number from the "phonenum" extra. onCreate closes the screen when it is
	 * missing or empty, so every later method can rely on it being non-empty.
	 */
	String mphonenum;
	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_newpassword);
		//获取标题栏
		initTitle(R.drawable.ico_back, 0, "修改密码", null, leftlis, null, null);
		
		Intent it = getIntent();
		if (it != null)
			mphonenum = it.getStringExtra("phonenum");
		if (mphonenum == null || mphonenum.length() == 0) {
			Toast.makeText(this, "phonenum error", Toast.LENGTH_SHORT).show();
			finish();
			// This return is needed because finish() only schedules the close; without it the
			// button listener and LoginHelper would still be set up.
			return;
		}
		Button btn = (Button)findViewById(R.id.modify);
		btn.setOnClickListener(this);
		
		//登录帮助类，
		mloginhelper = new LoginHelper(this);
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own message: empty
	 * first password, first shorter than 6, empty second, then second shorter than 6 or not equal
	 * to the first. For example, "abc123" and "abc124" pass the first three checks and fail on the
	 * match. The request is built only when all checks pass.
	 */
	private void requestModify(String pwd, String pwd_again){
		//输入验证
		if (pwd == null || pwd.length() == 0) {
			Toast.makeText(this, getstring(R.string.forgot_pwd_err_password_required), Toast.LENGTH_SHORT).show();
			return ;
		} else if (pwd == null || pwd.length() < 6) {
			Toast.makeText(this, getstring(R.string.forgot_pwd_err_bit_little), Toast.LENGTH_SHORT).show();
			return ;
		} else if (pwd_again == null || pwd_again.length() == 0) {
			Toast.makeText(this, getstring(R.string.forgot_pwd_err_password_again_required), Toast.LENGTH_SHORT).show();
			return ;
		} else if (pwd_again== null || pwd_again.length() < 6 || !pwd_again.equals(pwd)) {
			Toast.makeText(this, getstring(R.string.forgot_pwd_err_not_match), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "user_modifyPassword.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("password",pwd);
		requestparams.put("repassword", pwd_again);
		requestparams.put("mobilephone",mphonenum);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		// The loading view stays until onNetSuccess or onNetError removes it.
		showLoading();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modify:
			String pwd = ((EditText)findViewById(R.id.input_pwd)).getText().toString();
			String pwdagain = ((EditText)findViewById(R.id.input_pwd_again)).getText().toString();
			requestModify(pwd, pwdagain);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		Toast.makeText(this, "修改密码成功！", Toast.LENGTH_SHORT).show();
		// Login reuses the values from the request map built in requestModify, keyed "mobilephone"
		// and "password", so nothing has to be read from the input fields again.
		mloginhelper.setProgressBarStatus(1);
		mloginhelper.requestLogin((String)param.nodesrequest.get("mobilephone"),
				(String)param.nodesrequest.get("password"));
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(this, param.rstmsg, Toast.LENGTH_SHORT).show();
		removeLoading();
	}

}
