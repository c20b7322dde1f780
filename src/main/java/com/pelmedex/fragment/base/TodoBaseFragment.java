package com.pelmedex.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.actvity.todo.TodoItemDetailActivity;
import com.pelmedex.actvity.todo.TodoItemListActivity;
import com.pelmedex.adapter.ToDoItemAdapter;
import com.pelmedex.bean.todo.TodoItem;
import com.pelmedex.common.PelmedexApi;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TodoBaseFragment extends Fragment implements IFragment, AdapterView.OnItemClickListener,
		HttpHelperWraper.OnNetListener, MsgCenter.OnMsgListener, PullRefreshHitMoreListView.OnRefreshRequestListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * The same list object is handed to the adapter, so any change here shows on the next notify
	 * or setList.
	 */
	protected List<TodoItem> mList;
	private ToDoItemAdapter mAdapter;
	private PullRefreshHitMoreListView listView;
	/**
	 * Set back to 0 whenever the list is reloaded from the start.
	 */
	protected int pageNo;
	/**
	 * A full page of 20 items is what keeps the "load more" footer visible.
	 */
	protected final int pageSize = 20;
	protected ActivityBase mContext;
	protected String ids;
	protected String listId;
	private String mIds;
	protected int itemPos;
	protected String spaceId = "0";
	protected String chargerOrCreater = "1";
	protected String todoListId = "0";
	private View v;
	protected View noDataView;
	/**
	 * -1 means no refresh message is pending; any other value makes the next list response replace
	 * mList instead of appending to it.
	 */
	private int actionCode = -1;

	public TodoBaseFragment() {
		pageNo = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (ActivityBase) getActivity();
		final UserAccount userAccount = mContext.getUserAccount();
		listId = userAccount.getCurSocial().getId();
		ids = ((TodoItemListActivity) getActivity()).getIds();
		mIds = ((ActivityBase) getActivity()).getUserAccount().getCurSocial()
				.getIds();
		todoListId = ((TodoItemListActivity) getActivity()).getTodoListId();
		spaceId = ((TodoItemListActivity) getActivity()).getSpaceId();
		String from = ((TodoItemListActivity) getActivity()).getFrom();
		// Any non-null origin switches the filter from "1" to "0".
		if(from != null){
			chargerOrCreater = "0";
		}
		if(todoListId == null){
			todoListId = "0";
		}
		// The list and adapter must exist before the first request is sent at the end of this
		// method.
		mList = new ArrayList<TodoItem>();
		mAdapter = new ToDoItemAdapter(getActivity(), mList, mIds);
		List<String> types = new ArrayList<String>(1);
		types.add("msg_filter_charger_or_creator");
		types.add("msg_refresh_todo_list");
		// Registration for both types is what routes filter changes and refresh requests to onMsg.
		MsgSender.setOnMsgListener(this, types);
		getTodoItemList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		FrameLayout fl = new FrameLayout(getActivity());
		
		fl.setLayoutParams(params);
		
		// Kept in v so showNoData can later find the stub inside this layout.
		v = inflater.inflate(R.layout.common_list, null);
		v.findViewById(R.id.letter_list_view).setVisibility(View.GONE);
		listView = (PullRefreshHitMoreListView) v.findViewById(R.id.common_list);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setonRefreshListener(this);
		// The footer stays hidden until a full page arrives.
		listView.onFooterHide();
		
		fl.addView(v);
		
		return fl;
	}

	/**
	 * The first call inflates the ViewStub and caches the result; later calls only make it visible
	 * again.
	 */
	private void showNoData(View v) {
		if (noDataView != null) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			ViewStub stub = (ViewStub) v.findViewById(R.id.stub_no_data);
			noDataView = stub.inflate();
		}
	}

	private void showNormal() {
		if (noDataView != null) {
			noDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mList.size() > 0) {
			// Row 0 is the pull header, so adapter position p maps to mList index p - 1; with 20
			// items the footer is position 21, which loads the next page.
			if (position - 1 == mList.size()) {
				listView.onFooterRefreshBegin();
				getTodoItemList();
			} else {
				Intent it = new Intent((TodoItemListActivity) getActivity(),
						TodoItemDetailActivity.class);
				it.putExtra("todoitem",
						(TodoItem) parent.getAdapter().getItem(position));
				it.putExtra("position", position - 1);
				it.putExtra("typeid", todoListId);
				it.putExtra("spaceid", spaceId);
				mContext.startActivity(it);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final TodoItem item = (TodoItem) parent.getAdapter().getItem(position);

		if (mList.size() > 0) {
			if (position - 1 != mList.size()) {
				// Only the item's creator, whose createid matches the current user's ids, may
				// delete it; everyone else gets a toast.
				if (!String.valueOf(item.getCreateid()).equals(mIds)) {
					Toast.makeText(mContext, "您无权删除该任务！", Toast.LENGTH_SHORT).show();
					return true;
				}
				itemPos = position-1;
				final CustomDlg cDlg = new CustomDlg(getActivity(),
						R.style.popDialog);
				cDlg.setDisplayView(null, "删除该条任务？", "确定", "取消");
				// The delete answer returns to onNetSuccess under the task "deletetodoitem.json".
				cDlg.setLBtnListner(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDlg.cancel();
						// 删除任务
						PelmedexApi.deleteTodoItem(getActivity(), mIds,
								String.valueOf(item.getId()), TodoBaseFragment.this);
					}

				});
				cDlg.setRBtnListner(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cDlg.cancel();
					}

				});
				cDlg.show();
			}
		}
		// Returning true on every path keeps the long press from also firing a click.
		return true;
	}

	@Override
	public void onRefresh() {
		// The adapter is notified at once so stale rows disappear before the new first page
		// arrives.
		pageNo = 0;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		getTodoItemList();
	}

	protected abstract void getTodoItemList();

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		if (param.task.equals("gettodoitemlist.json")) {
			// Clearing here, and not when the message arrives, leaves the old rows on screen until
			// fresh data replaces them.
			if(actionCode != -1){
				mList.clear();
				actionCode = -1;
			}
			JSONObject jo = JSON.parseObject(param.jsonstr);
			JSONArray ja = jo.getJSONArray("itemlist");
			List<TodoItem> tempList = JSON.parseArray(ja.toJSONString(),
					TodoItem.class);
			mList.addAll(tempList);
			Collections.sort(mList);
			for (int i = mList.size() - 1; i >= 0; i--) {
				if (mList.get(i).getEndtime() == 0) {
					TodoItem remove = mList.remove(i);
					// 没有结束时间的任务移到列表末尾
					mList.add(mList.size(), remove);
				}
			}
			mAdapter.setList(mList);
			listView.onPullRefreshEnd();
			// The footer shows only for a non-empty page whose size is a multiple of 20: 20 shows
			// it, while 13 or 0 hides it.
			if (tempList.size() % pageSize > 0 || tempList.size() == 0) {
				listView.onFooterHide();
			} else {
				listView.onFooterVisible();
			}
			if (mList.size() == 0) {
				showNoData(v);
			} else {
				showNormal();
			}
		} else if (param.task.equals("deletetodoitem.json")) {
			// This message type is one this fragment registered for, so onMsg reloads from page 0
			// with actionCode 0.
			Intent intent = new Intent();
			intent.putExtra("actiontype", 0);
			MsgSender.postMsg("msg_refresh_todo_list", intent);
		}
		// Runs for every task, so the loading indicator is removed even when the task matches
		// neither branch.
		mContext.removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Hiding the footer on failure stops the footer row from starting another request.
		listView.onPullRefreshEnd();
		listView.onFooterHide();
		mContext.removeLoading();
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		final String type = msg.getType();
		if (type.equals("msg_filter_charger_or_creator")) {
			// A null payload keeps the current filter value but still reloads.
			if (msg.getData() != null) {
				chargerOrCreater = (String) msg.getData();
			}
			mList.clear();
			pageNo = 0;
			// If the fragment is detached, the list is cleared but nothing is requested.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getTodoItemList();

					}
				});
			}
		}else if(type.equals("msg_refresh_todo_list")){
			if (getActivity() != null) {
				final Intent it = (Intent) msg.getData();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(it != null){
							// Actions 0 to 3 reload from page 0; a missing extra gives -1 and does
							// nothing.
							actionCode = it.getIntExtra("actiontype", -1);
							switch (actionCode) {
							case 0:
							case 1:
							case 2:
							case 3:
								pageNo = 0;
								getTodoItemList();
								break;

							default:
								break;
							}
						}
					}
				});
			}
		}
	}

}
