/*
 * Shows an app's form entries in pages, with one list row per group of items, read from the "app"
 * extra. Each response's "formlist" object maps numeric keys to arrays; the keys are sorted
 * highest first and each array is appended as one row. A pull refresh, or a "saveFormDateDone"
 * message from MsgCenter, clears the list and loads page 1 again, and tapping the last row loads
 * the next page. If the list is still empty after a response, FormDetailActivity is opened with
 * the same extras as the write button.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.AppNewsAdapter;
import com.pelmedex.bean.App;
import com.pelmedex.bean.AppFormItem;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.PullRefreshHitMoreListView.OnRefreshRequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppNewsActivity extends ActivityBase implements OnNetListener ,OnRefreshRequestListener,OnItemClickListener,MsgCenter.OnMsgListener{

	private App app;
	private PullRefreshHitMoreListView listViewLV;
	private AppNewsAdapter adatper;
	
	/**
	 * pageno is 1-based; both values are sent as strings.
	 */
	private int pagesize = 20;
	private int pageno = 1;
	private List<List<AppFormItem>> list = new ArrayList<List<AppFormItem>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_form_list);
		app = (App) getIntent().getSerializableExtra("app");
		initView();
		requestFormList(pageno);
		// The listener is removed again in onDestroy.
		MsgCenter.getInstance().setOnMsgListener(this, Arrays.asList("saveFormDateDone"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgCenter.getInstance().removeOnMsgListener(this);
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		// A filed or edited entry loads the list again, on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onRefresh();
			}
		});
	}

	private  void initView(){
		listViewLV = (PullRefreshHitMoreListView) findViewById(R.id.list_view);
		listViewLV.setonRefreshListener(this);
		listViewLV.setOnItemClickListener(this);
		
		initTitle(R.drawable.ico_back, R.drawable.ico_write, app.getAppname(), null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*----------返回------------*/
				AppNewsActivity.this.finish();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppNewsActivity.this, FormDetailActivity.class);
				// mecompid "0" with the app's compformid; the same extras are used when a response
				// leaves the list empty.
				intent.putExtra("mecompid", "0");
				intent.putExtra("compformid", app.getCompformid());
				intent.putExtra("name", app.getAppname());
				intent.putExtra("from","app");
				startActivity(intent);
			}
		}, null);
		adatper= new AppNewsAdapter(list,this);
		listViewLV.setAdapter(adatper);
		
	}
	
	//请求..
	private void requestFormList(int pageno) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		param.task = "queryCompFormBycompid.json";
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("applyid", String.valueOf(app.getAppid()));
		requestparams.put("pagesize", String.valueOf(pagesize));
		requestparams.put("pageno", String.valueOf(pageno));
		param.ctx = this;
		param.flag= "app";
		param.listener = this;;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);;
		showLoading();
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		
		// fastjson's getJSONObject gives null when "formlist" is absent, in which case nothing is
		// added.
		JSONObject parseObject = JSON.parseObject(param.jsonstr).getJSONObject("formlist");
		if (parseObject!=null) {
			List<String> sortList = new ArrayList<String>();
			for (Iterator iterator = parseObject.keySet().iterator(); iterator.hasNext();) {
			 String key = (String) iterator.next();
			 Log.d("key", key);

			 sortList.add(key);

			}
			// Keys are sorted as integers, newest (highest) first. For example, "2", "10", "9"
			// becomes 10, 9, 2, where a string sort would give "9", "2", "10". A non-numeric key
			// makes parseInt throw NumberFormatException.
			Collections.sort(sortList, new Comparator<String>() {

				@Override
				public int compare(String s1, String s2) {
					int key1 = Integer.parseInt(s1);
					int key2 = Integer.parseInt(s2);
					return key2-key1;
				}
			});
			
			// Each page is appended in key order, so later pages continue newest first.
			for (String key : sortList) {
				JSONArray nodes = parseObject.getJSONArray(key);
				List<AppFormItem> itemList= JSON.parseArray(nodes.toJSONString(), AppFormItem.class);
				 list.add(itemList);
			}
			adatper.notifyDataSetChanged();
		}
		
		// The end is assumed when a page has fewer keys than pagesize, counting groups and not
		// items; 12 keys with pagesize 20 marks the end.
		listViewLV.onFooterRefreshEnd(parseObject == null || parseObject.size() < pagesize); //结束数据拉取
		listViewLV.onPullRefreshEnd();//结束刷新请求
		removeLoading();
		// Checked after every response, later pages included.
		if (list.size()==0) {
			Intent intent = new Intent();
			intent.setClass(this, FormDetailActivity.class);
			intent.putExtra("mecompid", "0");
			intent.putExtra("compformid", app.getCompformid());
			intent.putExtra("name", app.getAppname());
			intent.putExtra("from","app");
			startActivity(intent);
		}
		
		
		
	}

	@Override
	public void onNetError(HttpRequestParam param) {
		// A failed later page rolls pageno back so the next tap asks for the same page; page 1
		// stays 1.
		if (pageno > 1) {
			pageno--;
		}
		listViewLV.onFooterRefreshEnd(false);
		listViewLV.onPullRefreshEnd();
		removeLoading();
	}

	@Override
	public void onRefresh() {
		// The list is emptied before the request, so rows from before the refresh are not mixed
		// with page 1.
		list.clear();
		adatper.notifyDataSetChanged();
		pageno = 1;
		requestFormList(pageno);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The last position is taken as the footer "more" row.
		if (position == (parent.getCount()-1)) {
				if (listViewLV.onFooterRefreshBegin()) {
					pageno++;
					requestFormList(pageno);
				}
			
		}else {
			// Each row is one group; its first item's mecompformid opens it, so an empty group
			// would make get(0) throw.
			List<AppFormItem> item = (List<AppFormItem>) listViewLV.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.setClass(this, FormDetailActivity.class);
			intent.putExtra("mecompid", item.get(0).getMecompformid());
			intent.putExtra("compformid", app.getCompformid());
			intent.putExtra("name", app.getAppname());
			intent.putExtra("from","app");
			startActivity(intent);
		}
	}
}
