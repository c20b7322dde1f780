/*
 * Second step of a password reset, with a new-password field, a repeat field and a confirm button.
 * The click listener checks the inputs in order: a non-empty new password, then a non-empty
 * repeat, then that the two are equal. It shows a toast for the first check that fails.
 */
package com.pelmedex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ForgetTwoActivity extends ActivityBase{

	private Button mFinish;
	private EditText mPwd;
	private EditText mRePwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_two);
		initView();
	}
	
	
	private void initView(){
		// The title text is "确定", and the title bar has no click listeners.
		initTitle(0, R.drawable.black_btn_selector, "确定", null, null, null, null);
		
		mFinish = (Button) findViewById(R.id.login_login_button);
		// The two password fields reuse the login layout's login_name and login_password ids.
		mPwd = (EditText) findViewById(R.id.login_name);
		mRePwd = (EditText) findViewById(R.id.login_password);
		mFinish.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Trimming makes whitespace-only input count as empty, so "abc " and "abc" are treated
			// as equal.
			String passw = mPwd.getText().toString().trim();
			String rePassw = mRePwd.getText().toString().trim();
			if(passw == null || passw.equals("")) {
				Toast.makeText(getApplicationContext(), "请填写新密码", Toast.LENGTH_SHORT).show();
			} else if(rePassw == null || rePassw.equals("")) {
				Toast.makeText(getApplicationContext(), "请再次填写新密码", Toast.LENGTH_SHORT).show();
			} else if(!passw.equals(rePassw)) {
				Toast.makeText(getApplicationContext(), "两次填写的密码不一致", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
