/*
 * Shows a paged list of audio or video items, either for a space or for one user's folder,
 * depending on the "from" and "type" intent extras. onCreate reads the extras, and initView builds
 * the list and issues a first request that goes through the cache. makehttpparam then picks the
 * task, the cache key and the paging parameters. Results arrive in onNetSuccess, which appends
 * each page to fileList and moves the shared offset start forward. Pull-to-refresh and the refresh
 * button set start back to 0, and tapping the footer loads the next page.
 */
package com.pelmedex;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.MediaAdapter;
import com.pelmedex.bean.MediaItem;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.MyListView;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaListActivity extends ActivityBase 
	implements AdapterView.OnItemClickListener, View.OnClickListener, HttpHelperWraper.OnNetListener {

	private String spaceid;
	private String folderid;
	private String foldername;
	private String type;
	/**
	 * "userinfo" reads folderid, foldername and userid, while "space" reads spaceid. Any other
	 * value leaves all of them null.
	 */
	private String from;
	private String userid;
	private PublicTopView puTopView;
	private MyListView mMediaListView;
	private LinearLayout list_footer;
	private TextView list_footer_more;
	private LinearLayout list_footer_loading;
	private List<MediaItem> fileList = new ArrayList<MediaItem>();
	private MediaAdapter adapter;
	/**
	 * Offset of the next page to request. It is set back to 0 on refresh and grows by length after
	 * each successful response.
	 */
	private int start = 0;
	private int length = 20;
	/**
	 * The footer is removed during setup and re-added once, after the first final response. This
	 * flag stops it from being added twice.
	 */
	private boolean isNeedFoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_file_list);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		type = intent.getStringExtra("type");
		if (from != null && from.equals("userinfo")) {
			folderid = intent.getStringExtra("folderid");
			foldername = intent.getStringExtra("foldername");
			userid = intent.getStringExtra("userid");
		}else if (from != null && from.equals("space")) {
			spaceid = intent.getStringExtra("spaceid");
		}
		initView();
	}

	private void initView() {
		puTopView = (PublicTopView) findViewById(R.id.head);
		mMediaListView = (MyListView) findViewById(R.id.file_list);
		Button ref = (Button) findViewById(R.id.refresh);
		ref.setOnClickListener(this);
		list_footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_footer, null);
		list_footer_more = (TextView) list_footer.findViewById(R.id.footer_more);
		list_footer_loading = (LinearLayout) list_footer.findViewById(R.id.footer_loading);
		// The footer is attached before setAdapter and then removed again at the end of setup. On
		// older Android versions a footer can only be added before the adapter is set, so this
		// keeps the later addFooterView in onNetSuccess possible.
		mMediaListView.addFooterView(list_footer);
		mMediaListView.setClickable(false);
		Rect frame = new Rect();    
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		View rootv = getWindow().findViewById(android.R.id.content);
		rootv.getWindowVisibleDisplayFrame(frame); 
		adapter = new MediaAdapter(this, fileList);
		mMediaListView.setAdapter(adapter);
		mMediaListView.setOnItemClickListener(this);
		mMediaListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With start at 0, onNetSuccess sees "0" in the request and clears the old items
				// before adding the new page.
				start = 0;
				requestMedias();
				// Resets the footer text so that a previous "no more files" state no longer blocks
				// loading more.
				list_footer_more.setText("点击加载更多...");
			}
		});
		mMediaListView.changeToOnRefresh();
		mMediaListView.removeFooterView(list_footer);
		isNeedFoot = true;
		// The first load goes through the cache path. Later loads call requestMedias, which skips
		// the cache.
		requestSpaceMediasWithCache();
		String title;
		if(type != null && type.equals("music")){
			if (from != null && from.equals("userinfo")) {
				title = foldername;
			}else{
				title = "空间音频列表";
			}
		}else{
			if (from != null && from.equals("userinfo")) {
				title = foldername;
			}else{
				title = "空间视频列表";
			}
		}
		initTitle(R.drawable.ico_back, 0, title, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null);
	}

	/**
	 * Sets expiretime to 0 and sends the request through AsyncTaskWithCache, using the cache
	 * identity and type that makehttpparam sets.
	 */
	private void requestSpaceMediasWithCache() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.expiretime = 0;
		makehttpparam(param,true);
		http.AsyncTaskWithCache(param);
		showLoading();
	}

	protected void requestMedias() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makehttpparam(param,false);
		http.AsyncTask(param);
		showLoading();
	}

	/**
	 * Picks the task name, cache identity and cache type from type × from. If either value matches
	 * no branch, no task is set, and only start, length and listid are sent.
	 */
	void makehttpparam(HttpHelperWraper.HttpRequestParam param,boolean bhavecache) {
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		String listid = getUserAccount().getCurSocial().getId();
		String ids = getUserAccount().getCurSocial().getIdentity().getId();
		if (type != null && type.equals("music")) {
			if (from != null && from.equals("userinfo")) {
				requestparams.put("ids", userid);
				param.task = "music_getAudioFiles.json";
				// For listid "12", identity id "3" and folderid "5", this gives "12_3_5", so every
				// user folder gets its own cache entry.
				param.identify = new StringBuilder().append(listid).append("_").append(ids).append("_").append(folderid).toString();
				param.cachetype = CacheDataCtrl.CacheType.Userinfo_Music_Cache;
				requestparams.put("audiofolderid", folderid);
			}else if (from != null && from.equals("space")) {
				requestparams.put("ids", ids);
				requestparams.put("spaceid", spaceid);
				param.task = "space_getAudio.json";
				// identify joins listid and spaceid with an underscore, so listid "12" and spaceid
				// "7" give "12_7". The userinfo branches use the identity id and the folder id instead.
				param.identify = new StringBuilder().append(listid).append("_").append(spaceid).toString();
				param.cachetype = CacheDataCtrl.CacheType.SpaceMusic_Cache;
				requestparams.put("start", new StringBuilder().append(start).toString());
				requestparams.put("length", new StringBuilder().append(length).toString());
			}
		} else if (type != null && type.equals("vedio")) {
			if (from != null && from.equals("userinfo")) {
				requestparams.put("ids", userid);
				param.task = "music_getVedioFiles.json";
				param.identify = new StringBuilder().append(listid).append("_").append(ids).append("_").append(folderid).toString();
				param.cachetype = CacheDataCtrl.CacheType.Userinfo_Vedio_Cache;
				requestparams.put("vediofolderid", folderid);
			} else if (from != null && from.equals("space")) {
				requestparams.put("ids", ids);
				requestparams.put("spaceid", spaceid);
				param.task = "space_getVedio.json";
				param.identify = new StringBuilder().append(listid).append("_").append(spaceid).toString();
				param.cachetype = CacheDataCtrl.CacheType.SpaceVedio_Cache;
				requestparams.put("start", new StringBuilder().append(start).toString());
				requestparams.put("length", new StringBuilder().append(length).toString());
			}
		}
		// These run for every branch. In the space branches they overwrite the same start and
		// length values with equal strings.
		requestparams.put("start",String.valueOf(start));
		requestparams.put("length",String.valueOf(length));
		requestparams.put("listid", listid);
		param.nodesrequest = requestparams;
		param.activitybase = this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click on the last position while the footer is attached means "load more". Text
		// containing "没有" is the end marker set in onNetSuccess, and it stops further requests.
		if (position == parent.getCount() - 1 && mMediaListView.getFooterViewsCount() > 0) {
			if (list_footer_more.getVisibility() == View.VISIBLE && !list_footer_more.getText().toString().contains("没有")) {
				list_footer_more.setVisibility(View.GONE);
				list_footer_loading.setVisibility(View.VISIBLE);
				requestMedias();
			}
			return;
		}
		// Any other row opens NewsDetailActivity, passing the item's app type, id and name, with
		// from = 9.
		MediaItem item = (MediaItem) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(this, NewsDetailActivity.class);
		intent.putExtra("apptype", item.getApptype());
		intent.putExtra("apptypeid", item.getApptypeid());
		intent.putExtra("name", item.getName());
		intent.putExtra("from", 9);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.refresh:
			// Shows the refresh header, scrolls to the top and reloads from offset 0.
			mMediaListView.changeToOnRefresh();
			mMediaListView.setSelection(0);
			start = 0;
			requestMedias();
			break;

		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		JSONObject jo = JSON.parseObject(param.jsonstr);
		// The "audios" array is read for both music and video responses.
		JSONArray ja = jo.getJSONArray("audios");
		List<MediaItem> list = JSON.parseArray(ja.toJSONString(), MediaItem.class);
		// The request stored start as a string, so a first-page request compares equal to "0" and
		// replaces the list instead of appending to it.
		if(param.nodesrequest.get("start").equals("0")){
			fileList.clear();
		}
		// For example, with start 0 and length 20, the next request asks for start 20.
		start = start+length;
		fileList.addAll(list);
		adapter.notifyDataSetChanged();
		// Only a response marked bendreq finishes the refresh header and updates the footer.
		if(param.bendreq){
			mMediaListView.onRefreshComplete();
			// An empty page sets the end text, which onItemClick checks before loading more.
			if(list.size() == 0){
				list_footer_more.setText("没有文件了");
			}
			if(isNeedFoot){
				isNeedFoot = false;
				mMediaListView.addFooterView(list_footer);
			}
			list_footer_more.setVisibility(View.VISIBLE);
			list_footer_loading.setVisibility(View.GONE);
		}
		removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// On error the footer goes back to the "more" text, so the user can tap to try again.
		removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();
		mMediaListView.onRefreshComplete();
		list_footer_more.setVisibility(View.VISIBLE);
		list_footer_loading.setVisibility(View.GONE);
	}
}
