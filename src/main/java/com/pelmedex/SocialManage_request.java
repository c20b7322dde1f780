/*
 * Form for applying to join the community whose id arrives as the "socialid" extra. The confirm
 * button validates name, department and reason, then posts them with the user id as a
 * user_joinlist.json request. onNetSuccess parses the returned identity, attaches it to the
 * matching community in SocialManage.msearchlist and adds that community to the user account.
 * Cancel and the title's left button both close the form.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.database.Member;
import com.pelmedex.database.Social;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.parser.CommonJsonParser;
import com.pelmedex.parser.MembersParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManage_request extends ActivityBase implements OnClickListener, OnNetListener, OnItemClickListener
{
	EditText metDepartment;
	EditText metName;
	EditText metReason;
	String msocialid;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialmanage_request);
		initTitle(R.drawable.menu_btn_selector, R.drawable.menu_btn_selector,"申请加入社区", null, this, null, null);

		Intent intent = getIntent();
		// Null if the caller omitted the extra; it is sent as listid and is also the key that
		// onNetSuccess matches against.
		msocialid = intent.getStringExtra("socialid");		
		metName = (EditText)findViewById(R.id.name);
		metDepartment = (EditText)findViewById(R.id.department);
		metReason = (EditText)findViewById(R.id.reason);
		Button btn = (Button)findViewById(R.id.cancel);
		btn.setOnClickListener(this);
		Button btn1 = (Button)findViewById(R.id.confirm);
		btn1.setOnClickListener(this);
	}
	
	private void requestAddSocial()
	{
		String name = metName.getText().toString();
		String department = metDepartment.getText().toString();
		String reason = metReason.getText().toString();
		// Checked in the order name, department, reason; the first empty field shows its message
		// and stops before any request is made.
		if (name==null || name.length()==0)
		{
			Toast.makeText(this, getstring(R.string.social_request_err_name), 2000).show();
			return;
		}
		
		if (department==null || department.length()==0)
		{
			Toast.makeText(this, getstring(R.string.social_request_err_department), 2000).show();
			return;
		}
		if (reason==null || reason.length()==0)
		{
			Toast.makeText(this, getstring(R.string.social_request_err_reason), 2000).show();
			return;
		}
		
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "user_joinlist.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		// onNetSuccess reads listid back from this same map to find the community, so the key must
		// stay the same in both places.
		requestparams.put("listid", msocialid);
		requestparams.put("userid", getUserAccount().userid);
		requestparams.put("username", name);
		requestparams.put("department", department);
		requestparams.put("reason", reason);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.public_button_left:
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			requestAddSocial();
			break;
		default:
			break;			
		} 
		
		
	}	
	
	@Override
	public void onNetSuccess(HttpRequestParam param)
	{
		// The success message is shown before the reply is parsed, so it appears even when the
		// identity cannot be read.
		Toast.makeText(this, getstring(R.string.social_request_ok), 2000).show();
		try
		{
			Member mem = MembersParser.parserMember(param.nodesresult.getJSONObject("identity"));
			List<Social> lst = SocialManage.msearchlist;
			String listid = (String)param.nodesrequest.get("listid"); 
			// Only the first community with a matching id gets the identity and is added to the
			// account; with no match, the account is left unchanged.
			for (Social it : lst)
			{
				if (it.getId().equals(listid))
				{
					it.setIdentity(mem);
					getUserAccount().addSocial(it);
					break;
				}
			}
		} catch (JSONException e)
		{
		}
		
		// A JSON error skips the account update but still falls through to here, so the loading
		// indicator is always hidden.
		removeLoading();
	}

	@Override
	public void onNetError(HttpRequestParam param)
	{
		removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();		
	}	
	
	private HashMap<String,Object> parseFromJson(JSONObject nodesresult)
	{
		HashMap<String,Object> retlist = null;
		CommonJsonParser parser = new CommonJsonParser();
		try
		{
			retlist =  parser.parse(nodesresult);
		} catch (JSONException e)
		{
		}
		return retlist;
	}	

	/**
	 * Required by OnItemClickListener; taps are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{		
	}
}
