/*
 * A profile editing screen. It reads nickname, sex and summary from the launching intent and shows
 * them in the fields and radio buttons. When the title's right button is pressed, it sends the
 * user id, the current social's id and only the changed values to editUserInfo.json. On success it
 * copies those same values into the local identity of that social and closes the screen.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelmedex.database.Social;
import com.pelmedex.database.UserAccount;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

public class UserInfoEdit extends ActivityBase  implements View.OnClickListener, HttpHelperWraper.OnNetListener {
	/**
	 * These hold the values from the intent; requestEdit compares the fields against them so that
	 * unchanged fields are left out of the request.
	 */
	String mnickname;
	String msex;
	String msummary;
	EditText metName;
	EditText metSummary;
	RadioButton mrbNan;
	RadioButton mrbNv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_edit);
		initTitle(R.drawable.menu_btn_selector,R.drawable.menu_btn_selector,"编辑资料",null,null,this,null);
		Intent it = getIntent();
		mnickname = it.getStringExtra("name");
		msex = it.getStringExtra("sex");
		msummary = it.getStringExtra("summary");
		
		metName = (EditText)findViewById(R.id.nickname);
		metName.setText(mnickname);
		metSummary = (EditText)findViewById(R.id.summary);
		metSummary.setText(msummary);
		RadioGroup group = (RadioGroup)findViewById(R.id.sex_select);
		
		mrbNan = (RadioButton)findViewById(R.id.sex_nan);
		mrbNv = (RadioButton)findViewById(R.id.sex_nv);
		// Any value other than "0" checks the second button.
		if(msex.equals("0")) //0为男1为女
			mrbNan.setChecked(true);
		else 
			mrbNv.setChecked(true);
        
	}
	@Override
    protected void onResume() {
        super.onResume();
    }
	/**
	 * Only the right title button starts a save; any other view id does nothing.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.public_button_right:
			requestEdit();
			break;
		}
	}
	private void requestEdit(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		
		param.task = "editUserInfo.json";
		param.ctx = this;
		param.listener = this;
		
		UserAccount user = getUserAccount();
		HashMap<String,Object> requestparams = new HashMap<String, Object>();
		requestparams.put("userid", user.userid);
		requestparams.put("socialid", user.getCurSocial().getId());
		
		String newname = metName.getText().toString();
		// If the nickname "Tom" is left as "Tom", no nickname key is sent, so onNetSuccess gets
		// null for it and keeps the local name.
		if(!newname.equals(mnickname)){
			requestparams.put("nickname", newname);
		}
		String newsummary = metSummary.getText().toString();
		if(!newsummary.equals(msummary)){
			requestparams.put("summary", newsummary);
		}
		// Sex is sent only when the checked button differs from the starting value. With a
		// starting value such as "2", the second button starts checked, neither test passes and no
		// sex key is sent.
		if(mrbNan.isChecked() && msex.equals("1"))
			requestparams.put("sex", "0");
		if(mrbNv.isChecked() && msex.equals("0"))
			requestparams.put("sex", "1");
		
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
	}
	
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		UserAccount user = getUserAccount();
		// Values are read back from the request map, not from the response, so the local identity
		// gets exactly what was sent. Missing keys come back null and are skipped.
		String cid = (String)param.nodesrequest.get("socialid");
		Social so = user.getSocial(cid);
		
		String name = (String)param.nodesrequest.get("nickname");
		if(name != null)
			so.getIdentity().setName(name);
		String summary = (String)param.nodesrequest.get("summary");
		if(summary != null)
			so.getIdentity().setSummary(summary);
		String sex = (String)param.nodesrequest.get("sex");
		if(sex !=null)
			so.getIdentity().setSex(sex);
		// The screen closes only after the local identity has been updated.
		this.finish();
	}
	/**
	 * On failure the server message is shown and the screen stays open with the edited values, so
	 * the user can try again.
	 */
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(this, param.rstmsg, 2000).show();
	}

}
