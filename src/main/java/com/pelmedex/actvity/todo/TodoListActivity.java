package com.pelmedex.actvity.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.adapter.todo.TodoListAdapter;
import com.pelmedex.bean.todo.TodoList;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.PullRefreshHitMoreListView.OnRefreshRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TodoListActivity extends ActivityBase implements OnNetListener,
		OnRefreshRequestListener, OnItemClickListener {

	private PublicTopView publicTopView;
	private PullRefreshHitMoreListView listviewLV;
	private List<TodoList> todoListItems = new ArrayList<TodoList>();

	private String ids;
	private TodoListAdapter adapter;

	/**
	 * The page number is 1-based; footer taps advance it, and both refresh and a new list reset
	 * it.
	 */
	private int pageno = 1;
	/**
	 * The literal 20 in onNetSuccess and onItemClick must stay equal to this value.
	 */
	private int pagesize = 20;

	private String spaceid;

	private final int REQUEST_CREATE_TODO_LIST = 0;
	/**
	 * When set, the next onNetSuccess clears the rows before appending; onRefresh clears at once
	 * instead.
	 */
	private boolean shouldClearListFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_list_layout);

		Intent intent = getIntent();
		ids = intent.getStringExtra("ids");
		spaceid = intent.getStringExtra("spaceid");
		initView();
		requestTodoList(pageno);
	}

	private void initView() {
		publicTopView = (PublicTopView) findViewById(R.id.head);
		listviewLV = (PullRefreshHitMoreListView) findViewById(R.id.listview_lv);
		listviewLV.setonRefreshListener(this);
		listviewLV.setOnItemClickListener(this);
		
		// The identity's id is compared, not its ids string, to decide whether the user may create
		// lists here.
		if (ids != null && ids.equals(getUserAccount().getCurSocial().getIdentity().getId())) {
			initTitle(R.drawable.ico_back, R.drawable.ico_write, "任务列表",null,
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					},
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent it = new Intent(TodoListActivity.this,CreteTodoListActivity.class);
							it.putExtra("spaceid", spaceid);
							startActivityForResult(it, REQUEST_CREATE_TODO_LIST);
						}
					}, 
					null);
		}else{
			initTitle(R.drawable.ico_back,
					0,
					"任务列表", null,
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					}, null, null);
		}
		
		adapter = new TodoListAdapter(this, todoListItems);
		listviewLV.setAdapter(adapter);
	}

	private void requestTodoList(int pageno) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		param.task = "gettodolist.json";
		requestparams.put("ids", ids);
		// listid always comes from the current identity, even when viewing another ids.
		requestparams.put("listid", getUserAccount().getCurSocial()
				.getIdentity().getListid());

		// spaceid is sent only when the launching Intent supplied one.
		if (spaceid != null) {
			requestparams.put("spaceid", spaceid);
		}
		requestparams.put("pagesize", String.valueOf(pagesize));
		requestparams.put("pageno", String.valueOf(pageno));
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		// Clearing here rather than when the request starts keeps the old rows on screen while a
		// reload after creation is in flight.
		if(shouldClearListFlag){
			todoListItems.clear();
			shouldClearListFlag = false;
		}
		
		JSONObject object = JSON.parseObject(param.jsonstr);
		JSONArray array = object.getJSONArray("todolist");
		// A missing or empty array adds nothing, but the adapter is still notified and the footer
		// is then hidden.
		if (array != null && array.size() > 0) {
			List<TodoList> datalist = JSON.parseArray(array.toJSONString(),
					TodoList.class);
			todoListItems.addAll(datalist);
		}

		adapter.notifyDataSetChanged();
		// Both indicators are ended because the reply may answer either a footer load or a pull
		// refresh.
		listviewLV.onFooterRefreshEnd(false);
		listviewLV.onPullRefreshEnd();

		// 20 matches pagesize. A page shorter than that, or none, is the last, so the footer is
		// hidden; a full one shows it again (after a refresh, say).
		if (array == null || array.size() < 20) {
			listviewLV.onFooterHide();
		} else {
			listviewLV.onFooterVisible();
		}
		removeLoading();
	}

	@Override
	public void onNetError(HttpRequestParam param) {
		listviewLV.onFooterRefreshEnd(false);
		listviewLV.onPullRefreshEnd();
		// After an error the footer is hidden, so no further page is offered until a refresh.
		listviewLV.onFooterHide();
		removeLoading();
	}

	@Override
	public void onRefresh() {
		todoListItems.clear();
		adapter.notifyDataSetChanged();
		pageno = 1;
		requestTodoList(pageno);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表未隐藏"加载更多"时，最后一项为加载更多
		if (todoListItems.size() >= 20) {
			if (position == parent.getCount() - 1) {
				// pageno advances only when onFooterRefreshBegin returns true.
				if (listviewLV.onFooterRefreshBegin()) {
					pageno++;
					requestTodoList(pageno);
				}
			} else {
				showTodoItemList(position);
			}
		} else {
			showTodoItemList(position);
		}
	}

	private void showTodoItemList(int position) {
		// getItemAtPosition uses the list view's own positions, the same ones onItemClick
		// receives.
		TodoList item = (TodoList) listviewLV.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("ids", ids);
		intent.putExtra("todolistid", String.valueOf(item.getId()));
		intent.putExtra("spaceid", spaceid);
		intent.putExtra("from", "todo_list");
		intent.setClass(TodoListActivity.this, TodoItemListActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled creation leaves the list as it is.
		if(requestCode == REQUEST_CREATE_TODO_LIST &&
				resultCode == RESULT_OK){
			pageno = 1;
			shouldClearListFlag = true;
			requestTodoList(pageno);
		}
	}
}
