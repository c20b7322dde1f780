/*
 * Collects a feedback text and submits it through HttpHelperWraper as the "user_feedback.json"
 * task, along with the current account's ids, list name, identity name and a stored phone value.
 * onCreate sets up the title bar and text field, then initData caches the account fields. The
 * right title button checks the trimmed text, fills the request in makeparam, starts it with a
 * loading indicator and finishes the screen. The success and error callbacks remove the indicator
 * and show a toast.
 */
package com.pelmedex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.database.Social;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedbackActivity extends ActivityBase implements HttpHelperWraper.OnNetListener{
	
	/**
	 * Filled once in initData from the current Social account; makeparam sends them as request
	 * fields.
	 */
	private String ids, listsname, username, phone;
	private SharedPreferences sharedPrefs;
	/**
	 * Set by getFeedback to the trimmed input; makeparam reads it, so getFeedback must run before
	 * sendRequest.
	 */
	private String content = "";
	private EditText etFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		
		initView();
		initData();
	}
	
	private void initView() {
		initTitle(R.drawable.ico_back,
				R.drawable.top_03, "意见反馈",
				null, leftlis, rightlis, null);
		etFeedback = (EditText) findViewById(R.id.et_feedback);
	}
	
	private void initData() {
		sharedPrefs = getSharedPreferences("auto", MODE_PRIVATE);
		Social currSocial = this.getUserAccount().getCurSocial();
		this.ids = currSocial.getIds();
		this.listsname = currSocial.getListname();
		this.username = currSocial.getIdentity().getName();
		// The "name" entry of the "auto" preferences is sent as the phone field; a missing key
		// gives an empty string.
		this.phone = sharedPrefs.getString("name", "");
	}
	
	//意见反馈
	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FeedbackActivity.this.finish();
		}
	};
	View.OnClickListener rightlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only non-empty text sends and closes the screen; otherwise getFeedback shows a hint
			// toast and the screen stays open.
			if(getFeedback()){
				sendRequest();
				finish();
			}
			
		}
	};
	
	private boolean getFeedback() {
		boolean ret = true;
		
		// Because of the trim, input of only spaces such as "   " becomes "" and is rejected.
		content = etFeedback.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "您还没有提出建议哟！", Toast.LENGTH_SHORT).show();
			ret = false;
		}
		return ret;
	}
	
	//意见反馈
	public void sendRequest(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		// Results arrive through onNetSuccess or onNetError, because makeparam registers this
		// activity as the listener.
		http.AsyncTask(param);
		showLoading();
	}
	
	void makeparam(HttpHelperWraper.HttpRequestParam param){
		// If getParam returns null, no task or fields are set.
		if(param != null){
			param.task = "user_feedback.json";
			param.ctx = this;
			param.listener = this;
			param.activitybase = this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", ids);
			requestparams.put("listsname", listsname);
			requestparams.put("username", username);
			requestparams.put("phone", phone);
			// "from" is always sent as the literal "1".
			requestparams.put("from", "1");
			requestparams.put("content", content);
			
			param.nodesrequest = requestparams;
		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		String rstmsg= param.rstmsg;
		// A null server message shows no toast; the loading indicator is still removed above.
		if(rstmsg!=null){
			Toast.makeText(this, rstmsg, Toast.LENGTH_SHORT).show();
		}
	}
	
}
