/*
 * First step of a password reset, with fields for a phone number and a verification code. The
 * "下一步" title button opens ForgetTwoActivity and closes this screen. The phone and code buttons
 * share the same listener, which tells the three buttons apart by view id.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ForgetOneActivity extends ActivityBase{

	private EditText mPhone;
	private Button mPhoneBtn;
	private EditText mYzm;
	private Button mYzBtn;
	private Button mNextBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_one);
		initView();
	}
	
	
	private void initView(){
		// The shared listener is passed as the right title button's listener; it recognises that
		// button by public_button_rightbutton.
		initTitle(0, 0, "忘记密码", "下一步", null, null, clickListener);
		// The phone and code fields reuse the login layout's login_name and login_password ids.
		mPhone = (EditText) findViewById(R.id.login_name);
		mYzm = (EditText) findViewById(R.id.login_password);
		mPhoneBtn = (Button) findViewById(R.id.login_phone);
		mYzBtn = (Button) findViewById(R.id.yz_yzm);
		
		mPhoneBtn.setOnClickListener(clickListener);
		mYzBtn.setOnClickListener(clickListener);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.public_button_rightbutton) {//下一步
				Intent intent = new Intent(ForgetOneActivity.this,ForgetTwoActivity.class);
				startActivity(intent);
				// Finishing here means BACK from the second step does not return to this screen.
				ForgetOneActivity.this.finish();
			} else if(v.getId() == R.id.login_phone) {//手机号码验证
				
			} else if(v.getId() == R.id.yz_yzm) {//验证码验证
				
			} 
		}
	};
}
