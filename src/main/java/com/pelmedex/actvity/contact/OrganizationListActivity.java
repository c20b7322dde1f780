/*
 * Lets the user choose an organization name from a server list and returns it to the caller.
 * onCreate binds the adapter to orgList and requests "queryOriganize.json" with the current social
 * list's identity id and list id. onNetSuccess appends the returned names and refreshes the list,
 * and tapping a row returns that name as the "org" extra with RESULT_OK.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.adapter.contact.SimpleOrgAdapter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizationListActivity extends ActivityBase implements OnNetListener, OnItemClickListener{
	
	private PublicTopView publicTopView;
	private ListView organListLV;
	
	private SimpleOrgAdapter adapter;
	
	/**
	 * The adapter is built once over this list, so replies must add to this same instance and then
	 * notify the adapter; swapping in a new list would leave the view showing the old one.
	 */
	private List<String> orgList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organ_list_layout);
		// initView must run before requestOrgList so that adapter exists when the reply arrives.
		initView();
		initListener();
		requestOrgList();
		initTitle(R.drawable.ico_back, 0, "选择机构",null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		}, null, null);
	}
	private void requestOrgList() {
		HttpHelperWraper http = new HttpHelperWraper();
		HashMap<String, Object> requestparams;
		requestparams = new HashMap<String, Object>();
		HttpRequestParam param = http.getParam();
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		param.task = "queryOriganize.json";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		this.showLoading();
	}
	private void initListener() {
		organListLV.setOnItemClickListener(this);
	}
	private void initView() {
		publicTopView = (PublicTopView) findViewById(R.id.head);
		organListLV = (ListView) findViewById(R.id.organ_list_lv);
		adapter = new SimpleOrgAdapter(this, orgList);
		organListLV.setAdapter(adapter);
	}
	@Override
	public void onNetSuccess(HttpRequestParam param) {
		// The "list" field is parsed as an array of strings; a null result adds nothing, and a
		// toast is shown if the list is still empty afterwards.
		String list = JSON.parseObject(param.jsonstr).getString("list");
		List<String> orgs = JSON.parseArray(list,String.class);
		if(orgs != null){
			orgList.addAll(orgs);
		}
		adapter.notifyDataSetChanged();
		this.removeLoading();
		if(orgList.size() == 0){
			Toast.makeText(getApplicationContext(), "暂时还没有机构", 1000).show();
		}
	}
	@Override
	public void onNetError(HttpRequestParam param) {
		this.removeLoading();
	}
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The tapped row's string is sent back unchanged as the "org" extra, then the screen
		// closes.
		String item = (String) l.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("org", item);
		setResult(RESULT_OK, intent);
		finish();
	}
}
