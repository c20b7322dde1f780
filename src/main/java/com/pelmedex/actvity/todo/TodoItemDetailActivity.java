/*
 * Shows one to-do item passed in through the launching Intent and lets the user mark it finished
 * or unfinished, or delete it. onCreate reads the item, space id and type id from the Intent.
 * initView then binds the views and picks which buttons show, based on the item's state and on
 * whether the current identity created it, and fillData writes the item's fields into the text
 * views. Button clicks send an asynchronous request through HttpHelperWraper with this activity as
 * listener. onNetSuccess adds an "actiontype" extra to the launching Intent, posts it as
 * "msg_refresh_todo_list" and closes; the title's edit button opens EditTodoItemActivity, and a
 * RESULT_OK reply also closes this screen.
 */
package com.pelmedex.actvity.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.todo.TodoItem;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PublicTopView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TodoItemDetailActivity extends ActivityBase implements
		OnClickListener, OnNetListener {
	/** 编辑任务的请求码 */
	private static final int EDIT_TODO= 1;

	private Button deleteBTN;
	private Button doneBTN;
	private Button undoneBTN;

	private TextView todoTitleTXT;
	private TextView todoCreatorTXT;
	private TextView todoFinisherTXT;
	private TextView todoDescTXT;
	private TextView todoResponseTXT;
	private TextView todoStartTimeTXT;
	private TextView todoEndTimeTXT;
	private TextView todoStatusTXT;
	private TextView todoUpdateTimeTXT;
	private TextView todoPriorityTXT;

	private LinearLayout todoFinisherLIN;
	private LinearLayout todoUpdateTimeLIN;

	private PublicTopView publicTopView;
	private TodoItem todoitem;

	private String spaceid;
	private String typeid;
	/**
	 * The launching Intent is kept so onNetSuccess can add the action type to it and forward it,
	 * with its original extras, in the refresh message.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todo_item_detail_layout);
		intent = getIntent();
		// fillData skips everything when this extra is missing and the item is null.
		todoitem = (TodoItem) intent.getSerializableExtra("todoitem");
		spaceid = intent.getStringExtra("spaceid");
		typeid = intent.getStringExtra("typeid");
		// initView must run first, because fillData writes into the views that initView looks up.
		initView();
		fillData();

	}

	/**
	 * A null or empty name, creator or finisher leaves the layout's text unchanged. An empty
	 * description is blanked, and a missing responsible person or end time shows "无". Times are
	 * millisecond values formatted as yyyy-MM-dd in the device's default time zone, and 0 is
	 * treated as unset.
	 */
	private void fillData() {
		if (todoitem != null) {

			if (todoitem.getTodoname() != null
					&& !todoitem.getTodoname().equals("")) {
				todoTitleTXT.setText(todoitem.getTodoname());
			}

			if (todoitem.getTododesc() != null
					&& !todoitem.getTododesc().equals("")) {
				todoDescTXT.setText(todoitem.getTododesc());
			} else {
				todoDescTXT.setText("");
			}

			if (todoitem.getRecivename() != null
					&& !todoitem.getRecivename().equals("")) {
				todoResponseTXT.setText(todoitem.getRecivename());
			} else {
				todoResponseTXT.setText("无");
			}

			if (todoitem.getEndtime() != 0) {
				String date = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(todoitem.getEndtime()));
				todoEndTimeTXT.setText(date);
			} else {
				todoEndTimeTXT.setText("无");
			}

			if (todoitem.getCreatename() != null
					&& !todoitem.getCreatename().equals("")) {
				todoCreatorTXT.setText(todoitem.getCreatename());
			}

			if (todoitem.getCreateTime() != 0) {
				String date = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(todoitem.getCreateTime()));
				todoStartTimeTXT.setText(date);
			}
			// Priorities 0 to 3 map to the four labels; any other value keeps whatever text the
			// layout had.
			if(todoitem.getPriority()==0){
				todoPriorityTXT.setText("无");
			}else if(todoitem.getPriority()==1){
				todoPriorityTXT.setText("一般");
			}else if(todoitem.getPriority()==2){
				todoPriorityTXT.setText("重要");
			}else if(todoitem.getPriority()==3){
				todoPriorityTXT.setText("紧急");
			}
			// States 0 to 3 map to the four labels; the same state value also decides which
			// buttons initView shows.
			if (todoitem.getState() == 0) {
				todoStatusTXT.setText("待办");
			} else if (todoitem.getState() == 1) {
				todoStatusTXT.setText("已完成");
			} else if (todoitem.getState() == 2) {
				todoStatusTXT.setText("停止");
			} else if (todoitem.getState() == 3) {
				todoStatusTXT.setText("取消");
			}

			// Finish time and finisher are filled only for state 1. For state 0, initView hides
			// their rows; for states 2 and 3 the rows keep the layout's text.
			if (todoitem.getState() == 1) {

				if (todoitem.getUpdateTime() != 0) {
					String date = new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(todoitem.getUpdateTime()));
					todoUpdateTimeTXT.setText(date);
				}

				if (todoitem.getFinishname() != null
						&& !todoitem.getFinishname().equals("")) {
					todoFinisherTXT.setText(todoitem.getFinishname());
				}

			}

		}
	}

	private void initView() {
		publicTopView = (PublicTopView) findViewById(R.id.head);
		todoTitleTXT = (TextView) findViewById(R.id.todo_title_tv);
		todoDescTXT = (TextView) findViewById(R.id.todo_desc_tv);
		todoResponseTXT = (TextView) findViewById(R.id.todo_response_tv);
		todoEndTimeTXT = (TextView) findViewById(R.id.todo_endtime_tv);
		todoStatusTXT = (TextView) findViewById(R.id.todo_status_tv);
		todoCreatorTXT = (TextView) findViewById(R.id.todo_creator_tv);
		todoFinisherTXT = (TextView) findViewById(R.id.todo_finisher_tv);
		todoUpdateTimeTXT = (TextView) findViewById(R.id.todo_updatetime_tv);
		todoFinisherLIN = (LinearLayout) findViewById(R.id.todo_finisher_ll);
		todoUpdateTimeLIN = (LinearLayout) findViewById(R.id.todo_updatetime_ll);
		todoStartTimeTXT = (TextView) findViewById(R.id.todo_starttime_tv);
		todoPriorityTXT=(TextView)findViewById(R.id.todo_priority_tv);

		doneBTN = (Button) findViewById(R.id.done_btn);
		undoneBTN = (Button) findViewById(R.id.undone_btn);
		deleteBTN = (Button) findViewById(R.id.delete_btn);

		// Delete shows only for a nonzero creator id equal to the current identity's id parsed as
		// an int; for example, creator 42 with identity "42" shows it.
		if (todoitem != null && 
				todoitem.getCreateid()!=0&&
				todoitem.getCreateid() == Integer.parseInt(getUserAccount()
						.getCurSocial().getIdentity().getId())) {

			deleteBTN.setVisibility(View.VISIBLE);

		} else {
			deleteBTN.setVisibility(View.GONE);
		}

		doneBTN.setOnClickListener(this);
		deleteBTN.setOnClickListener(this);
		undoneBTN.setOnClickListener(this);

		// State 1 offers "undone" and state 0 offers "done"; states 2 and 3 leave both buttons as
		// the layout sets them.
		if (todoitem.getState() == 1) {

			doneBTN.setVisibility(View.GONE);
			undoneBTN.setVisibility(View.VISIBLE);
		} else if (todoitem.getState() == 0) {

			doneBTN.setVisibility(View.VISIBLE);
			undoneBTN.setVisibility(View.GONE);

			todoFinisherLIN.setVisibility(View.GONE);
			todoUpdateTimeLIN.setVisibility(View.GONE);
		}

		// A finished item gets 0 instead of the edit icon for the right title button.
		initTitle(
				R.drawable.ico_back,
				todoitem.getState() == 1 ? 0 : R.drawable.edit_icon,
				"任务详细",null,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				},
				
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The editor receives the same item, space id and type id this screen was
						// given.
						Intent intent = new Intent();
						intent.setClass(TodoItemDetailActivity.this,
								EditTodoItemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("todoitem", todoitem);
						intent.putExtra("spaceid", spaceid);
						intent.putExtra("typeid", typeid);
						intent.putExtras(bundle);
						startActivityForResult(intent, EDIT_TODO);
					}
				}, 
				null);
	}

	/**
	 * Toggles the item: state 0 sends isfinish "1", and every other state sends "0". The reply
	 * arrives in onNetSuccess or onNetError, and both remove the loading view shown here.
	 */
	private void modifyStatus() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		param.task = "updateFinishStatus.json";

		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity()
				.getId());
		requestparams.put("todoitemid", String.valueOf(todoitem.getId()));

		if (todoitem.getState() == 0) {
			requestparams.put("isfinish", "1");
		} else {
			requestparams.put("isfinish", "0");
		}

		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	/**
	 * Same request shape as modifyStatus without isfinish; the task name is how the callbacks tell
	 * the two requests apart.
	 */
	private void deleteTodo() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		param.task = "deletetodoitem.json";

		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity()
				.getId());
		requestparams.put("todoitemid", String.valueOf(todoitem.getId()));

		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Done and undone both call modifyStatus, which picks the direction from the item's
		// current state, not from the button pressed.
		case R.id.done_btn:
			modifyStatus();
			break;
		case R.id.delete_btn:
			deleteTodo();
			break;
		case R.id.undone_btn:
			modifyStatus();
			break;
		}
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		removeLoading();

		// Action type 0 marks a deletion and 3 a status change for whoever receives the refresh
		// message.
		if (param.task.equals("deletetodoitem.json")) {
			Toast.makeText(getApplicationContext(), "删除成功", 1000).show();
			intent.putExtra("actiontype", 0);
		} else if (param.task.equals("updateFinishStatus.json")) {
			Toast.makeText(getApplicationContext(), "修改状态成功", 1000).show();
			intent.putExtra("actiontype", 3);
		}
		// Posted for either task, after which the detail screen closes.
		MsgSender.postMsg("msg_refresh_todo_list", intent);
		finish();
	}

	@Override
	public void onNetError(HttpRequestParam param) {
		// On failure only the loading view goes away; the screen stays open so the user can try
		// again.
		removeLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled edit, keeps this screen open.
		if(requestCode == EDIT_TODO && resultCode == RESULT_OK ){
			finish();			
		}
	}
}
