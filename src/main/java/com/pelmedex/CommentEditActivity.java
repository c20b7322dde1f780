package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论、回复、转发编辑：from "1" forwards the post absid (priabsid is the repost it was read in),
 * from "2" comments on absid, or replies to tocommentid by uid. The text starts as sourcetext. It
 * is sent through FeedsSender, which keeps a failed send as a draft (sendtype "1" comment, "2"
 * forward); leaving with changed text offers to save a draft. Reopened drafts carry draftid,
 * draftreqparam and task.
 */
public class CommentEditActivity extends ActivityBase {
	EditText contentEt;
	private String from;
	private String task;
	/** The text the screen opened with: leaving with it unchanged saves no draft. */
	String initial = "";
	String mdraftid;
	private Map<String, Object> draftparams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_edit);
		contentEt = (EditText) findViewById(R.id.content_et);
		initTitle(R.drawable.ico_back, R.drawable.top_02, init(getIntent()), null, leftlis, rightlis, null);
	}

	/** Takes the extras and the starting text; returns the title. */
	String init(Intent it) {
		from = it.getStringExtra("from");
		String sourcetext = it.getStringExtra("sourcetext");
		mdraftid = it.getStringExtra("draftid");
		String draftreqparam = it.getStringExtra("draftreqparam");
		if (draftreqparam != null)
			draftparams = (Map<String, Object>) JSON.parse(draftreqparam);
		task = it.getStringExtra("task");
		if (task == null)
			task = "1".equals(from) ? "abs_forwardabs.json" : "comment_addcomment.json";
		if (sourcetext != null) {
			initial = sourcetext;
			contentEt.setText(sourcetext);
			// a forward's own words go before the quoted chain, a reply's after "回复@name(ids):"
			contentEt.setSelection("1".equals(from) ? 0 : sourcetext.length());
		}
		if ("1".equals(from))
			return "转发";
		return it.getStringExtra("tocommentid") == null ? "评论" : "回复";
	}

	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveToDraft();
		}
	};

	View.OnClickListener rightlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = contentEt.getText().toString().trim();
			if (content.length() == 0 && !"1".equals(from)) {
				Toast.makeText(CommentEditActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			getFeedsSender().postRequest(getRequestParam());
			Intent it = new Intent();
			it.putExtra("notifydatasetchange", true);
			setResult(1, it);
			finish();
		}
	};

	private void saveToDraft() {
		Intent it = new Intent();
		it.putExtra("notifydatasetchange", true);
		setResult(1, it);
		String content = contentEt.getText().toString();
		if (content.trim().length() == 0 || content.equals(initial))
			finish();
		else
			CommonDefine.save2caogaodlg(this, getRequestParam());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveToDraft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The request: a reopened draft's own keys, else those of the extras, and the text. */
	HttpHelperWraper.HttpRequestParam getRequestParam() {
		Intent it = getIntent();
		HttpHelperWraper.HttpRequestParam param = new HttpHelperWraper().getParam();
		param.task = task;
		param.ctx = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		if (draftparams != null) {
			requestparams.putAll(draftparams);
		} else {
			requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
			requestparams.put("listid", getUserAccount().getCurSocial().getId());
			requestparams.put("absid", it.getStringExtra("absid"));
			if ("1".equals(from)) {
				if (it.getStringExtra("priabsid") != null)
					requestparams.put("priabsid", it.getStringExtra("priabsid"));
			} else {
				String targettype = it.getStringExtra("targettype");
				requestparams.put("targettype", targettype == null ? "feed" : targettype);
				if (it.getStringExtra("tocommentid") != null) {
					requestparams.put("tocommentid", it.getStringExtra("tocommentid"));
					requestparams.put("uid", it.getStringExtra("uid"));
				}
			}
		}
		requestparams.put("content", contentEt.getText().toString());
		param.nodesrequest = requestparams;
		HashMap<String, String> dis = new HashMap<String, String>();
		dis.put("sendtype", "1".equals(from) ? "2" : "1");
		dis.put("name", it.getStringExtra("targetname"));
		dis.put("task", task);
		if (mdraftid != null)
			dis.put("draftid", mdraftid);
		param.draftdisplayinfo = dis;
		return param;
	}
}
