/*
 * Phone verification screen for two flows chosen by the "from" extra: 0 leads to a new-password
 * screen and 1 leads to registration. The user first asks the server to send a code to a phone
 * number, then enters a 6-character code that the server checks against the stored number. An
 * SmsReceiver watching the SMS content provider is given the code field. After a successful code
 * request, a background thread counts down on the request button, and the volatile flags mbstop
 * and mcountdownid let other paths stop it. A successful check opens the next screen with the
 * phone number and finishes.
 */
package com.pelmedex;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.receiver.SmsReceiver;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Checkphone extends ActivityBase implements View.OnClickListener,HttpHelperWraper.OnNetListener{

	private EditText input_code;
	Button mRequestCode;
	Button mCheckCode;
	String mphonenum;
	
	/**
	 * Ends the countdown loop; it is set by a successful check, a network error and onDestroy.
	 */
	volatile boolean mbstop;
	/**
	 * Each countdown thread keeps the value it incremented, so any later increment makes older
	 * threads exit and skip resetting the button.
	 */
	volatile int mcountdownid;
	/**
	 * Seconds left on the button; the countdown thread decrements it, and it is reset to 180 when
	 * a countdown ends or on a network error.
	 */
	int msecondlimit = 180;
	
	/**
	 * Stays -1 without the extra, and then no title is set and neither navigation branch in
	 * onNetSuccess applies.
	 */
	int mfrom = -1;
	Intent service; 
	private ContentObserver mSmscontentobserver;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.checkphone);
          
        input_code = (EditText) findViewById(R.id.input_code);
        
        ContentObserver co = new SmsReceiver(new Handler(),this,input_code);
        // Descendant URIs are observed too; the observer is kept in a field so onDestroy can
        // unregister it.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, co);
        mSmscontentobserver = co;
     
        Intent it = getIntent();
        if(it != null)
        {
        	mfrom = it.getIntExtra("from", -1);
        }
        if(mfrom == 0){
            initTitle(R.drawable.ico_back,0, "找回密码",
    				null, leftlis,
    				null, null);
        }else if(mfrom == 1)
        {
            initTitle(R.drawable.ico_back,0, "注册",
    				null, leftlis,
    				null, null);
        }
        
        Button btn = (Button) findViewById(R.id.request_code);
        btn.setOnClickListener(this);
        mRequestCode = btn;
        
        btn = (Button) findViewById(R.id.check_code);
        btn.setOnClickListener(this);
        mCheckCode = btn;
    }
	
	View.OnClickListener leftlis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	};
	

	@Override
	protected void onDestroy()
	{
		if(mSmscontentobserver != null)
		{
			getContentResolver().unregisterContentObserver(mSmscontentobserver);
		}
		mbstop = true;
		// Bumping the id makes a running countdown's final runnable return without touching this
		// finished screen.
		mcountdownid++;
		super.onDestroy();
	}
	
	private void requestPhoneCode(String phone)
	{
		if(phone == null || phone.equals(""))
		{
			Toast.makeText(this,getstring(R.string.phone_number_required), Toast.LENGTH_SHORT).show();
		}
		else
		{	
			// Accepts exactly 11 digits: 13 or 18 followed by any digit, or 15 followed by any
			// digit but 4, then eight digits; for example, 15412345678 fails.
			String phoneRegex = "^(13\\d|15[0-35-9]|18\\d)\\d{8}$"; 
			Pattern phonePattern =  Pattern.compile(phoneRegex); 
			Matcher phoneMatcher = phonePattern.matcher(phone);
			if(!phoneMatcher.matches()){ 
				Toast.makeText(this, getstring(R.string.right_phone_number_required), Toast.LENGTH_SHORT).show();
			
			}else
			{
				HttpHelperWraper http = new HttpHelperWraper();
				HttpHelperWraper.HttpRequestParam param = http.getParam();
				
				if(mfrom == 0)
				{
					param.task = "user_checkPhoneConfirm.json";
				}
				else if(mfrom == 1){
					param.task = "user_registerPhoneConfirm.json";
				}
				
				param.ctx = this;
				param.listener = this;
				HashMap<String,Object> requestparams = new HashMap<String, Object>();
			    requestparams.put("mobilephone", phone);  				
			    param.nodesrequest = requestparams;  
			    
			    // The check step uses this stored number, not the phone field, so checking a code
			    // before any request passes null and shows the phone-required message.
			    mphonenum = phone;
			    mbstop = false;
			    // The button stays disabled until the countdown ends or the request fails.
			    mRequestCode.setEnabled(false);
			    
				http.AsyncTask(param);
				showLoading();
			}
		}
	}
	
	private void requestCheckCode(String phone, String key)
	{
		if(phone == null || phone.equals(""))
		{
			Toast.makeText(this, getstring(R.string.phone_number_required), Toast.LENGTH_SHORT).show();
		}
		else
		{
			String phoneRegex = "^(13\\d|15[0-35-9]|18\\d)\\d{8}$"; 
			Pattern phonePattern =  Pattern.compile(phoneRegex); 
			Matcher phoneMatcher = phonePattern.matcher(phone);
			if(!phoneMatcher.matches()){ 
				Toast.makeText(this, getstring(R.string.right_phone_number_required), Toast.LENGTH_SHORT).show();
			}
			else if(key == null || key.length() != 6)
			{
				Toast.makeText(this, getstring(R.string.validate_code_required), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				HttpHelperWraper http = new HttpHelperWraper();
				HttpHelperWraper.HttpRequestParam param = http.getParam();
				
				param.task = "user_toCheckPhoneConfirm.json";
				
				param.ctx = this;
				param.listener = this;
				HashMap<String,Object> requestparams = new HashMap<String, Object>();
			    requestparams.put("mobilephone", phone);  		
			    requestparams.put("key", key);  		
			    
			    param.nodesrequest = requestparams;  	
			    
			    mRequestCode.setEnabled(false);
			    mCheckCode.setEnabled(false);
				http.AsyncTask(param);
				showLoading();
			}
		}
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();
		
		
	}
	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			case R.id.request_code:
				{
					EditText eText = (EditText) findViewById(R.id.input_phone);
					String phonenum = eText.getText().toString().trim();
					requestPhoneCode(phonenum);
					
					break;
				}
			case R.id.check_code:
				{
					String code = ((EditText) findViewById(R.id.input_code)).getText().toString().trim();
					requestCheckCode(mphonenum, code);
					break;
				}
			default:
				break;
		}
	}
  
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		if(param.task.equals("user_checkPhoneConfirm.json") || param.task.equals("user_registerPhoneConfirm.json"))
		{
			Toast.makeText(Checkphone.this,getstring(R.string.forgot_pwd_toast_code_sended),
					   Toast.LENGTH_SHORT).show();
			
			// count down on the request button until the limit runs out or the check succeeds
			final int countdownid = ++mcountdownid;
			new Thread(new Runnable(){				
				@Override
				public void run() {
					while(true)
					{
						// Testing both before and after the one-second sleep keeps a stop that
						// happens during the sleep from producing one more tick.
						if(mbstop || countdownid != mcountdownid)
						{
							break;
						}
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							
						}
						if(mbstop || countdownid != mcountdownid)
						{
							break;
						}
						
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// The first tick shows 180 after one second, and the loop breaks
								// once the value reaches 0, so the full countdown takes about 180
								// seconds.
								mRequestCode.setText("("+String.valueOf(msecondlimit)+")获取手机验证码");
							}							
						});
						
						msecondlimit --;
						if(msecondlimit == 0)
						{
							break;
						}

					}
					
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Only the current countdown may re-enable the button; a superseded
							// one leaves it to the newer thread.
							if(countdownid != mcountdownid)
							{
								return;
							}
							mRequestCode.setEnabled(true);
							msecondlimit = 180;
							mRequestCode.setText("获取手机验证码");
						}							
					});
				}
			}).start();
			
		}
		else if(param.task.equals("user_toCheckPhoneConfirm.json"))
		{
			mCheckCode.setEnabled(true);
			// Stopping the countdown lets its final runnable re-enable the request button, because
			// the id is unchanged.
			mbstop = true;
			
			if(mfrom == 0)
			{
				Intent it=new Intent(Checkphone.this, Forgot_newpassword.class);
				it.putExtra("phonenum", mphonenum);
				startActivity(it);
				finish();
			}
			else if(mfrom == 1)
			{
				Intent it=new Intent(Checkphone.this,RegisteUserInfo.class);
				it.putExtra("phonenum", mphonenum);
				startActivity(it);	
				finish();
			}

		}
		
		removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// param.rstmsg carries the failure message. Both buttons are unlocked and any countdown is
		// stopped so the user can retry.
		Toast.makeText(Checkphone.this, param.rstmsg, Toast.LENGTH_SHORT).show();
		
		mbstop = true;
		mRequestCode.setEnabled(true);
		mCheckCode.setEnabled(true);
		msecondlimit = 180;
		removeLoading();
	}
	
}
