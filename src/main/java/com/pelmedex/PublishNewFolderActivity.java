/*
 * Collects a new folder's name and description, checks their lengths, then posts an asynchronous
 * create-folder request and reports back to the starting screen. The `foldertype` and `spaceid`
 * extras are read in `onCreate`, and they decide the request task and whether the members-only
 * option is shown. The right title button stores the trimmed inputs in fields before `getParams_2`
 * reads them to build the request map. The activity is its own network listener: `onNetSuccess`
 * returns `RESULT_OK` with a `datasetchange` flag and closes, while `onNetError` only shows the
 * server message.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

public class PublishNewFolderActivity extends ActivityBase implements HttpHelperWraper.OnNetListener {

	private EditText etFolderTitle, etFolderDesc;
	private ProgressBar mPb;
	private Intent it;
	/**
	 * Must be non-null because `getParams_2` calls `equals` on it; only "file", "music" and
	 * "vedio" set a task, and any other value leaves the task as `getParam()` returned it.
	 */
	private String foldertype;
	private String spaceid;
	/**
	 * Filled by the right-button listener; `getParams_2` reads these fields, so it must run after
	 * they are set.
	 */
	private String nameString;
	private String descString;
	private CheckBox onlyForMemberCBX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_file_describle);
		Intent intent = getIntent();
		foldertype = intent.getStringExtra("foldertype");
		spaceid = intent.getStringExtra("spaceid");
		initViews();
		initData();
	}

	public void initData() {
		it = getIntent();
	}

	private void initViews() {
		initTitle(R.drawable.ico_back, R.drawable.top_03, "新建文件夹", null, leftlis, rightlis, null);
		etFolderTitle = (EditText) findViewById(R.id.publish_file_title);
		etFolderDesc = (EditText) findViewById(R.id.publish_file_desc);
		onlyForMemberCBX = (CheckBox) findViewById(R.id.only_for_mem_cbx);
		mPb = (ProgressBar) findViewById(R.id.pb);
		// With no space id the members-only row is hidden, and `getParams_2` also leaves `spaceid`
		// out of the request.
		if (spaceid == null || spaceid.equals("")) {
			findViewById(R.id.onlyformember).setVisibility(View.INVISIBLE);
		}
	}

	public void sendRequest() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = getParams_2();
		http.AsyncTask(param);
	}

	private HttpHelperWraper.HttpRequestParam getParams_2() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		if (foldertype.equals("file")) {
			param.task = "folder_createFolder.json";
		} else if (foldertype.equals("music")) {
			param.task = "music_createMusicFolder.json";
		} else if (foldertype.equals("vedio")) {
			param.task = "music_createVideoFolder.json";
		}

		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		// Both ids come from the current social context of the user account, read at the moment
		// the request is built.
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		requestparams.put("name", nameString);
		requestparams.put("desc", descString);
		requestparams.put("from", "1");
		if (spaceid != null && !spaceid.equals("")) {
			requestparams.put("spaceid", spaceid);
		}

		// The checkbox maps to `authority` "1" when checked and "0" otherwise, so the key is sent
		// in every request.
		if (onlyForMemberCBX.isChecked()) {
			requestparams.put("authority", "1");
		} else {
			requestparams.put("authority", "0");
		}
		param.nodesrequest = requestparams;
		
		return param;

	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// The progress bar is hidden on both the success and the error path, since the click
		// handler showed it before sending.
		mPb.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "创建成功", Toast.LENGTH_SHORT).show();
		Log.e("tao", param.jsonstr);
		// A fresh result intent carries `datasetchange=true` back to whichever activity started
		// this one with `RESULT_OK`.
		it = new Intent();
		it.putExtra("datasetchange",true);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		mPb.setVisibility(View.INVISIBLE);
		Toast.makeText(this, param.rstmsg, Toast.LENGTH_SHORT).show();
	}

	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}

	};
	View.OnClickListener rightlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in this order: name longer than 20 characters, then description longer
			// than 200, then empty name. For example, a 21-character name only shows the length
			// toast. The request is built before the empty check, but it is sent only for a
			// non-empty name.
			nameString = etFolderTitle.getText().toString().trim();
			if (nameString.length() > 20) {
				Toast.makeText(PublishNewFolderActivity.this, "文件夹名称太长了，不要超出20字哦！", Toast.LENGTH_SHORT).show();
			}else {
				descString = etFolderDesc.getText().toString().trim();
				if (descString.length() > 200) {
					Toast.makeText(PublishNewFolderActivity.this, "描述太长了，不要超出200字哦！", Toast.LENGTH_SHORT).show();

				} else {
					HttpHelperWraper http = new HttpHelperWraper();
					HttpHelperWraper.HttpRequestParam param = getParams_2();
					if (nameString != null && !nameString.trim().equals("")) {
						mPb.setVisibility(View.VISIBLE);
						http.AsyncTask(param);
					}else{
						Toast.makeText(PublishNewFolderActivity.this, "请输入名称", Toast.LENGTH_SHORT).show();
					}
				}
			}

		}
	};

	static class TaskType {
		public static int send = 0;
		public static int cancel_notify = 1;
	}

}
