/*
 * Searches the server's community list by keyword and pages the results into a pull-refresh list
 * that has a tap-to-load footer. onCreate fetches the unfiltered first page through the cache. The
 * search button resets the offset and fetches page one for the typed keyword. Tapping the footer
 * advances start by count and fetches the next page for the same keyword. Every reply arrives in
 * onNetSuccess, which drops replies whose "name" parameter no longer matches msearchkey, so only
 * pages for the current keyword reach msearchlist.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.pelmedex.adapter.SocialListAdapter;
import com.pelmedex.database.Social;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialSearch extends ActivityBase implements View.OnClickListener,
		HttpHelperWraper.OnNetListener,AdapterView.OnItemClickListener {
	/**
	 * Rows collected for the current keyword; cleared on a new search and whenever a first page
	 * arrives, then pushed to the adapter.
	 */
	public List<Social> msearchlist=new ArrayList<Social>();
	PullRefreshHitMoreListView mlistview;
	
 		/**
 		 * start is the offset of the page last requested and count is the page size, so paging
 		 * moves start through 0, 20, 40 and on.
 		 */
 		int start,count=20;
	boolean misDataFromDB;
	EditText metSearchKey;
	// The keyword whose results are listed; the footer pages it.
	String msearchkey;
	SocialListAdapter<Social> madapter;
	InputMethodManager imm;
	ToastFuncList mtoastlist;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.socialsearch);
	initTitle(R.drawable.ico_back,R.drawable.icon_home, "社区管理", null, SocialSearch.this, SocialSearch.this, null);
	mlistview=(PullRefreshHitMoreListView)findViewById(R.id.socialmanage_list);
	mlistview.setOnItemClickListener(this);
	metSearchKey=(EditText)findViewById(R.id.socialmanage_input);
	Button btn=(Button)findViewById(R.id.socialmanage_search);
	btn.requestFocus();
	btn.setOnClickListener(this);
	imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	
	madapter=new SocialListAdapter<Social>(this, new ArrayList<Social>(), null);
	mlistview.setAdapter(madapter);		
	mlistview.onFooterHide();
	requestSocialListWithCache(start, count, null);
}


/**
 * Sends an uncached request and records key as msearchkey first, so onNetSuccess can tell this
 * reply from replies for an older keyword; a null key leaves out the "name" parameter and lists
 * everything.
 */
private void requestSocialList(final int start,int count,String key)
	{
		msearchkey=key;
		HttpHelperWraper http=new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param=http.getParam();
		param.task="list_searchLists.json";
		param.ctx=this;
		param.listener=this;
		HashMap<String, Object> requestparams=new HashMap<String, Object>();
		if(key!=null)
		{
			requestparams.put("name",key);
		}
		requestparams.put("start",String.valueOf(start));
		requestparams.put("length",String.valueOf(count));
		param.nodesrequest=requestparams;
		http.AsyncTask(param);
		mlistview.changeToOnRefresh();
		showLoading();
	}
	
	/**
	 * Sends the same request as requestSocialList but through the cache, and leaves msearchkey
	 * unchanged; at startup msearchkey is still null, which matches the missing "name" parameter,
	 * so onNetSuccess accepts both the cached and the fresh reply.
	 */
	private void requestSocialListWithCache(final int start,int count,String key)
	{
		HttpHelperWraper http=new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param=http.getParam();
		param.task="list_searchLists.json";
		param.ctx=this;
		param.listener=this;
		param.activitybase=this;
		HashMap<String, Object> requestparams=new HashMap<String, Object>();
		if(key!=null)
		{
			requestparams.put("name",key);
		}
		requestparams.put("start",String.valueOf(start));
		requestparams.put("length",String.valueOf(count));
		param.nodesrequest=requestparams;
		http.AsyncTaskWithCache(param);
		mlistview.changeToOnRefresh();
		showLoading();
	}

	@Override
	public void onClick(View v) {
		if(imm.isActive())
		{
			imm.hideSoftInputFromWindow(metSearchKey.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.text:
			mtoastlist.showanimation();
			break;
		case R.id.public_button_left:
			finish();break;
		case R.id.public_button_right:
			Intent it=new Intent(this,HomeTabActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		case R.id.socialmanage_search:
			String key=metSearchKey.getText().toString();
			if (key==null||key.length()==0) {
				Toast.makeText(this, getstring(R.string.toast_no_input), Toast.LENGTH_SHORT).show();
				break;
			}
			else {
				// Clearing the adapter empties the old results right away while the new first page
				// loads; start goes back to 0 so the reply replaces the list rather than appending
				// to it.
				msearchlist.clear();madapter.updateList(msearchlist);
				start=0;
				requestSocialList(start,count, key);
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		List<Social> tempList=new ArrayList<Social>();
		madapter.notifyDataSetChanged();			
		if(param.task.equals("list_searchLists.json"))
		{
			Object name=param.nodesrequest.get("name");
			// Compares keywords in a null-safe way: with msearchkey "abc", a late reply for the
			// startup request (no "name") or for "ab" is dropped here before it touches the list.
			if(msearchkey==null?name!=null:!msearchkey.equals(name))
				return;
			try
			{
				tempList = JSON.parseArray(JSON.parseObject(param.jsonstr).getString("list"), Social.class);
				// A first page replaces the list: a stale cached page is followed by the fresh one.
				if("0".equals(param.nodesrequest.get("start")))
					msearchlist.clear();
				if(tempList!=null&&tempList.size() > 0)
				{
					msearchlist.addAll(tempList);
				}
			}
			catch(JSONException e){}
			// Runs even when parsing failed; tempList then stays empty and the list keeps what it
			// already had.
			madapter.updateList(msearchlist);
			mlistview.onFooterVisible();
			madapter.notifyDataSetChanged();
		}
		
		// An empty page, a parse failure or a reply for another task all end here: the toast
		// reports no results and the footer is hidden, so no further page can be requested.
		if(tempList==null||tempList.size()==0){
			Toast.makeText(SocialSearch.this, getstring(R.string.social_search_null), Toast.LENGTH_SHORT).show();
			mlistview.onFooterHide();
		}else{
			mlistview.onFooterRefreshEnd(false);
			
		}
		mlistview.onPullRefreshEnd();
		
		removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		Toast.makeText(this,R.string.neterr_message,Toast.LENGTH_SHORT).show();
		mlistview.onFooterHide();
		mlistview.onPullRefreshEnd();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int pos, long id) {
		// The footer is the last row. When onFooterRefreshBegin returns true a page load starts
		// and the offset moves by one page, e.g. from 20 to 40, keeping the current msearchkey.
		if (pos == parent.getCount() - 1) {
			if(mlistview.onFooterRefreshBegin())
			{
				start += count;
				requestSocialList(start,count,msearchkey);
			}
		} else {
			Social rec = (Social)parent.getItemAtPosition(pos);
			if(imm.isActive())
			{
				imm.hideSoftInputFromWindow(metSearchKey.getWindowToken(), 0);
			}
			Intent it = new Intent(this, SocialManage_summary.class);
			it.putExtra("creatername", rec.getNickname());
			it.putExtra("socialname", rec.getListname());
			it.putExtra("socialsumary", rec.getListdesc());
			it.putExtra("socialusercount", rec.getCountUser());
			it.putExtra("sociallogo", rec.getLoginlogo());
			it.putExtra("socialid", rec.getId());	
			it.putExtra("canApplyFlag", rec.isCanApplyFlag());
			it.putExtra("activeType", rec.getActiveType());			
			startActivity(it);
		}
	}
}
