/*
 * Lists files page by page, either from a user's folder or from a space, depending on the "from"
 * extra. onCreate reads the extras, and initView wires up the list and makes the first request
 * through the cache. Later pull refreshes, the refresh button and the footer send uncached
 * requests, and makehttpparam builds every request from the shared start and length. onNetSuccess
 * appends each page, advances start and changes the footer text to mark the end. Tapping a file
 * asks for confirmation and then opens its source URL in another app.
 */
package com.pelmedex;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.adapter.SpaceFileListAdapter;
import com.pelmedex.bean.SpaceFileItem;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.MyListView;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 空间文件列表
 */

public class SpaceFileListActivity extends ActivityBase implements
		AdapterView.OnItemClickListener, View.OnClickListener, HttpHelperWraper.OnNetListener {
	private MyListView mFileListView;
	private List<SpaceFileItem> fileList = new ArrayList<SpaceFileItem>();
	private SpaceFileListAdapter fileAdapter;
	/**
	 * start is the offset sent with the next request and moves forward by length after each reply;
	 * length is the page size.
	 */
	private int start = 0, length = 20;
	private PublicTopView puTopView;
	private LinearLayout list_footer;// 加载更多视图对象
	private TextView list_footer_more;
	private LinearLayout list_footer_loading;
	/**
	 * Stays true until the footer has been attached after the first finished reply.
	 */
	private boolean isNeedFoot;// 是否需要尾部
	private String from;
	private String userid;
	private String folderid;
	private String foldername;
	private String spaceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_file_list);
		// 接受两类意图的intent
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// "userinfo" supplies a user's folder and "space" supplies a space id; any other value, or
		// none, leaves both unset, and makehttpparam then takes the space branch with a null
		// spaceid.
		if (from != null && from.equals("userinfo")) {
			userid = intent.getStringExtra("userid");
			folderid = intent.getStringExtra("folderid");
			foldername = intent.getStringExtra("foldername");
		} else if (from != null && from.equals("space")) {
			spaceid = intent.getStringExtra("spaceid");
		}
		initView();
	}

	private void initView() {
		puTopView = (PublicTopView) findViewById(R.id.head);
		mFileListView = (MyListView) findViewById(R.id.file_list);

		Button ref = (Button) findViewById(R.id.refresh);
		ref.setOnClickListener(this);

		list_footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_footer, null);
		list_footer_more = (TextView) list_footer
				.findViewById(R.id.footer_more);
		list_footer_loading = (LinearLayout) list_footer
				.findViewById(R.id.footer_loading);
		// The footer is added before setAdapter and removed below; onNetSuccess adds it back
		// through isNeedFoot once a page has finished loading.
		mFileListView.addFooterView(list_footer);
		mFileListView.setClickable(false);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		View rootv = this.getWindow().findViewById(android.R.id.content);
		rootv.getWindowVisibleDisplayFrame(frame);

		fileAdapter = new SpaceFileListAdapter(this, fileList);
		mFileListView.setAdapter(fileAdapter);
		mFileListView.setOnItemClickListener(this);
		mFileListView
				.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull refresh restarts from offset 0 and restores the footer text,
						// which clears an earlier "no more files" end marker.
						start = 0;
						requestFiles();
						list_footer_more.setText("点击加载更多...");
					}
				});
		mFileListView.changeToOnRefresh();
		mFileListView.removeFooterView(list_footer);
		isNeedFoot = true;
		// 缓存获取空间文件
		requestSpaceFileWithCache();
		// init title
		if (from != null && from.equals("space")) {
			initTitle(R.drawable.icon_back, 0, "空间文件列表", null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null, null);
		} else {
			initTitle(R.drawable.icon_back, 0, foldername, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null, null);
		}
	}

	// 缓存获取空间文件
	private void requestSpaceFileWithCache() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.expiretime = 0x0fffffff;
		makehttpparam(param, true);
		http.AsyncTaskWithCache(param);
		showLoading();
	}

	/*
	 * 获取文件列表
	 */
	protected void requestFiles() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makehttpparam(param, false);
		http.AsyncTask(param);
		showLoading();
	}

	/**
	 * 封装请求参数
	 */
	void makehttpparam(HttpHelperWraper.HttpRequestParam param, boolean bhavecache) {
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		// Both modes tie the request to the current community. identify names the cache entry:
		// community, identity and folder ids for a user folder, or community and space ids for a
		// space.
		String listid = getUserAccount().getCurSocial().getId();
		String ids = getUserAccount().getCurSocial().getIdentity().getId();
		if (from != null && from.equals("userinfo")) {
			param.task = "folder_getFolderFiles.json";
			param.cachetype = CacheDataCtrl.CacheType.Userinfo_File_Cache;
			requestparams.put("ids", userid);
			requestparams.put("folderid", folderid);
			param.identify = listid + "_" + ids + "_" + folderid;
		} else {
			param.task = "space_getFiles.json";
			param.cachetype = CacheDataCtrl.CacheType.SpaceFile_Cache;
			requestparams.put("ids", ids);
			requestparams.put("spaceid", spaceid);
			param.identify = listid + "_" + spaceid;
		}
		param.ctx = this;
		param.listener = this;
		// The shared offset is read when the request is built, so a footer tap after the first
		// page sends start "20".
		requestparams.put("start", start + "");
		requestparams.put("length", length + "");
		requestparams.put("listid", listid);
		param.nodesrequest = requestparams;
		param.expiretime = 0;
		param.activitybase = this;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last row is the footer: it loads the next page unless the last one came back empty.
		if (position == parent.getCount() - 1) {
			// The footer sends a request only when its text is showing and is not the end marker
			// set in onNetSuccess; it then switches to the loading view until a reply or an error
			// restores it.
			if (list_footer_more.getVisibility() == View.VISIBLE && !list_footer_more.getText().toString().contains("没有")) {
				list_footer_more.setVisibility(View.GONE);
				list_footer_loading.setVisibility(View.VISIBLE);
				requestFiles();
			}
			return;
		}
		SpaceFileItem fileItem = (SpaceFileItem) parent
				.getItemAtPosition(position);
		final String path = fileItem.getSource_url();
		final CustomDlg dlg = new CustomDlg(this, R.style.popDialog);
		dlg.setDisplayView(null, "确定下载该附件", "确定", "取消");
		// The left button confirms: the file's source URL is opened with ACTION_VIEW, which hands
		// it to whichever app handles that URL.
		dlg.setLBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW,
						Uri.parse(path));
				startActivity(it);
				dlg.cancel();
			}
		});
		dlg.setRBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			mFileListView.changeToOnRefresh();
			mFileListView.setSelection(0);
			start = 0;
			requestFiles();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// 获取数组
		JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("files");
		List<SpaceFileItem> list = JSON.parseArray(ja.toJSONString(),
				SpaceFileItem.class);
		// A reply for offset "0" replaces the list, so a refresh, or a fresh reply that follows
		// the cached one, does not duplicate rows.
		if (param.nodesrequest.get("start").equals("0")) {
			fileList.clear();
		}
		// The offset moves forward one page on each reply, e.g. from 0 to 20 after the first.
		start += length;
		fileList.addAll(list);
		fileAdapter.notifyDataSetChanged();
		// The refresh header, the end marker and the footer are updated only when bendreq is set
		// on the reply.
		if (param.bendreq) {
			mFileListView.onRefreshComplete();
			if (list.size() == 0) {
				// This text contains "没有", which onItemClick checks to stop paging.
				list_footer_more.setText("没有文件了");
			}

			if (isNeedFoot) {
				isNeedFoot = false;
				mFileListView.addFooterView(list_footer);
			}
			list_footer_more.setVisibility(View.VISIBLE);
			list_footer_loading.setVisibility(View.GONE);
		}
		removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();
		mFileListView.onRefreshComplete();
		// On failure the footer goes back to its tappable text so the same page can be retried,
		// since start is unchanged.
		list_footer_more.setVisibility(View.VISIBLE);
		list_footer_loading.setVisibility(View.GONE);
	}
}
