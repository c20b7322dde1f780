/*
 * Lets the signed-in user change their password. checkAndSendRequest reads the three fields and
 * rejects any input the filter alters. isMatch then checks the fields against the password stored
 * in the "auto" preferences, which initData loads. Only when both checks pass does sendRequest
 * post the new password with the stored phone number and show a loading view. onNetSuccess shows
 * the server's "info" text, writes the new password back to preferences and closes the screen;
 * onNetError removes the loading view and shows the error message, leaving the stored password as
 * it was.
 */
package com.pelmedex;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.util.CheckInputUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasActivity extends ActivityBase implements
		OnNetListener,OnClickListener {

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etRepeatNewPassword;

	private Button btSubmit;

	/**
	 * Stored password loaded by initData; isMatch compares the typed old password with it, and
	 * savePassword updates only the preferences, not this field.
	 */
	private String oldLocalPassword = "";
	private String oldPassword = "";
	private String newPassword = "";
	private String repeatNewPassword = "";

	
	
	private SharedPreferences sharedPrefs; // auto
	private String username;// 保存在preference里面登录用户的手机号码

	
	OnClickListener leftlis = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
/**
 * The title's right button runs the same check-and-send path as the submit button, then finishes
 * at once, so the screen closes before any reply arrives and whether or not the input passed.
 */
OnClickListener rightlis = new OnClickListener() {
	public void onClick(View v) {
		checkAndSendRequest();
		finish();
	}
};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pas_activity);

		initViews();
		initData();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_submit:
			checkAndSendRequest();
			break;

		default:
			break;
		}

	}

	/**
	 * 对用户输入进行检查，并发送网络请求通知服务端修改密码
	 */
	private boolean checkAndSendRequest() {
		boolean ret=false;
		oldPassword = etOldPassword.getText().toString().trim();
		newPassword = etNewPassword.getText().toString().trim();
		repeatNewPassword = etRepeatNewPassword.getText().toString().trim();

		// 获取过滤字符后的字符串
		String oldPasswordgFilter = CheckInputUtil.stringFilter(oldPassword);
		String newPasswordFilter = CheckInputUtil.stringFilter(newPassword);
		String repeatNewPasswordFilter = CheckInputUtil
				.stringFilter(repeatNewPassword);

		// A filtered string can only be shorter if the filter removed characters, so a removal in
		// any of the three fields rejects the whole form before isMatch runs.
		if (oldPassword.length() > oldPasswordgFilter.length()
				|| newPassword.length() > newPasswordFilter.length()
				|| repeatNewPassword.length() > repeatNewPasswordFilter
						.length()) {
			Toast.makeText(this, "密码格式错误！请输入除汉字以外的其他字符",
					Toast.LENGTH_SHORT).show();
		} else {
			// 检查两次密码输入

			if(isMatch()){
				sendRequest();
				ret=true;
			}

		}
		return ret;
	}


	private void initViews() {
		
		initTitle(R.drawable.ico_back, 0, "修改密码",null, leftlis, rightlis,
				null);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etRepeatNewPassword = (EditText) findViewById(R.id.et_repeat_new_password);
		btSubmit = (Button) findViewById(R.id.bt_submit);

		btSubmit.setOnClickListener(this);
	}

	/**
	 * 加载之前保存的用户数据
	 */
	private void initData() {

		sharedPrefs = getSharedPreferences("auto", MODE_PRIVATE);
		oldLocalPassword = sharedPrefs.getString("password", "");
		username = sharedPrefs.getString("name", "");
	}
	/**
	 * 检查输入数据是否符合要求，若不符合，弹出提示框，并返回false，或者返回true
	 * @return
	 */
	private boolean isMatch() {
		// Checks run in a fixed order and stop at the first failure with a single toast; for
		// example, with a correct old password, a new password "abc12" (5 chars) fails the length
		// check and the repeat field is never examined.
		boolean ret=false;
		if (!oldLocalPassword.equals(oldPassword)) {
			Toast.makeText(this, "密码错误!请重新输入", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (newPassword.length() < 6) {
			Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (newPassword.equals(oldLocalPassword)) {
			Toast.makeText(this, "旧密码和新密码输入的一样，请重新输入", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (TextUtils.isEmpty(repeatNewPassword)) {
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (repeatNewPassword.length() < 6) {
			Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (!repeatNewPassword.equals(newPassword)) {
			Toast.makeText(this, "两次密码不相同", Toast.LENGTH_SHORT).show();
			return ret;
		}
		
		ret=true;
		return ret;
	}

	private void savePassword() {

		Editor edit = sharedPrefs.edit();
		// commit writes synchronously, so the new value is stored before onNetSuccess calls
		// finish, and a later visit to this screen compares against it.
		edit.putString("password", newPassword);
		edit.commit();

	}

	
	public void sendRequest(){
		HttpHelperWraper http=new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTask(param);
		// Shown after the request is dispatched; both onNetSuccess and onNetError remove it.
		showLoading();
	}
	void makeparam(HttpRequestParam param){
		if(param!=null){
			param.task="user_modifyPassword.json";
			param.ctx=this;
			param.listener=this;
			param.activitybase=this;
			
			HashMap<String,Object> requestparams=new HashMap<String, Object>();
			// The phone number comes from the "name" preference read in initData, not from any
			// field on this screen.
			requestparams.put("password", newPassword);
			requestparams.put("mobilephone", username);
			
			param.nodesrequest=requestparams;
		}
		
	}
	@Override
	public void onNetSuccess(HttpRequestParam param) {
		JSONObject nodesresult = param.nodesresult;
		String rtMsg = "";
		try {
			// If the reply lacks "info", the exception is caught and an empty toast is shown, but
			// the password is still saved as changed.
			rtMsg = nodesresult.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, rtMsg, Toast.LENGTH_SHORT).show();
		savePassword();
		removeLoading();
		finish();
	}
	@Override
	public void onNetError(HttpRequestParam param) {
		
		removeLoading();
		String rstmsg = param.rstmsg;
		Toast.makeText(this, rstmsg, Toast.LENGTH_SHORT).show();
	}

}
