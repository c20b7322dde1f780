/*
 * Shows a paged list of project-management items for the current identity and opens the detail
 * screen for a tapped item. onCreate reads the identity and status from the host activity and
 * requests the first page; onNetSuccess appends each returned page to mList, and onItemClick
 * either requests the next page or opens the detail screen. start, mList and status are shared by
 * all three paths, and a "status_change" message resets them and reloads from offset zero.
 */
package com.pelmedex.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.PmDetailActivity;
import com.pelmedex.ProjectManagementActivity;
import com.pelmedex.R;
import com.pelmedex.adapter.PMAdapter;
import com.pelmedex.bean.ProjectManagementItem;
import com.pelmedex.common.PelmedexApi;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.List;

// 项目管理首页

public class ProjectMangementFragment extends Fragment implements HttpHelperWraper.OnNetListener,
		AdapterView.OnItemClickListener, MsgCenter.OnMsgListener {

	private PullRefreshHitMoreListView mListView;
	private List<ProjectManagementItem> mList;
	private PMAdapter mAdapter;
	private ProjectManagementActivity mContext;
	/**
	 * Offset of the page last requested; it begins at 0 and grows by length each time the footer
	 * row is tapped.
	 */
	private int start;
	private final int length = 20;
	private String listid;
	private String spaceid;
	private String ids;
	private int status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> types = new ArrayList<String>();
		types.add("status_change");
		// Subscribes to "status_change" messages so onMsg can reload the list; onDestroy removes
		// this listener.
		MsgSender.setOnMsgListener(this, types);
		mList = new ArrayList<ProjectManagementItem>();
		mAdapter = new PMAdapter(getActivity(), mList);
		mContext = (ProjectManagementActivity) getActivity();
		// The host must be a ProjectManagementActivity with a current social identity; spaceid is
		// set equal to listid for every request.
		listid = mContext.getUserAccount().getCurSocial().getIdentity()
				.getListid();
		ids = mContext.getUserAccount().getCurSocial().getIdentity().getId();
		spaceid = listid;
		status = mContext.getStatusCode();

		// The first page is requested here, before any view exists, so results may arrive before
		// onCreateView has set up the list.
		PelmedexApi.getPMList(getActivity(), ids, listid, spaceid, "", String.valueOf(status), String.valueOf(start), String.valueOf(length), this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgSender.removeOnMsgListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		View v = inflater.inflate(R.layout.common_list, null);
		// The shared list layout carries a letter index, which this screen hides.
		v.findViewById(R.id.letter_list_view).setVisibility(View.GONE);
		this.mListView = (PullRefreshHitMoreListView) v
				.findViewById(R.id.common_list);
		this.mListView.setOnItemClickListener(this);
		this.mListView.setAdapter(mAdapter);
		fl.addView(v);
		return fl;
	}

	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// The response must contain a "pmlist" array; each page is appended to mList rather than
		// replacing it.
		JSONObject obj = JSON.parseObject(param.jsonstr);
		JSONArray ja = obj.getJSONArray("pmlist");
		List<ProjectManagementItem> tempList = JSON.parseArray(
				ja.toJSONString(), ProjectManagementItem.class);
		mList.addAll(tempList);
		mAdapter.setList(mList);
		// A short or empty page hides the "load more" footer and a full one keeps it. For example,
		// 7 items or none hide it, while 20 items keep it visible. The 20 matches length.
		if (tempList.size() < 20) {
			mListView.onFooterHide();
		} else {
			mListView.onFooterVisible();
		}
	}

	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(getActivity(), "未能获取项目列表", Toast.LENGTH_SHORT).show();
		// start is rolled back only when the failed request asked for the current offset, so the
		// next footer tap asks for the same page again; for example, a failed request at 40 sets
		// start to 20, and the next tap asks for 40.
		if (Integer.parseInt((String) param.nodesrequest.get("start")) == start) {
			start -= length;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item positions are shifted by one, so position p shows mList[p-1] and the row after the
		// last item is the footer; with 20 items, tapping position 21 loads the next page.
		if (position - 1 == mList.size()) {
			// 点击底部，加载下一页
			start += length;
			PelmedexApi.getPMList(getActivity(), ids, listid, spaceid, "", String.valueOf(status), String.valueOf
					(start), String.valueOf(length), this);
			return;
		}

		Intent it = new Intent(mContext,PmDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the tapped item under the key "pm_item".
		bundle.putSerializable("pm_item",mList.get(position -1));
		it.putExtras(bundle);
		startActivity(it);
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		// 项目状态改变，重新初始化
		if (msg.getType().equals("status_change")) {
			// The message data is the new status code as an Integer; the list and offset are reset
			// before the null-activity check, and the reload runs on the UI thread.
			status = (Integer) msg.getData();
			mList.clear();
			start = 0;
			if(getActivity() ==null){
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mAdapter.setList(mList);
					PelmedexApi.getPMList(getActivity(), ids, listid, spaceid, "", String.valueOf(status), String
							.valueOf(start), String.valueOf(length), ProjectMangementFragment.this);
					
				}
			});

		}

	}

}
