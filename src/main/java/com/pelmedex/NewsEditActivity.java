package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.common.CommonDefine;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

/**
 * 发动态：writes a post into the current community and sends it through FeedsSender as
 * publish_text.json (draft sendtype "0"; a failed send becomes a draft). A draft reopens it with
 * from 1, draftid, content and bitmapuri, the path of a picture sent along as myfiles.
 */
public class NewsEditActivity extends ActivityBase {
	private EditText contentEt;
	private String mdraftid;
	private String bitmapuri;
	private String initial = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_edit);
		Intent it = getIntent();
		initTitle(R.drawable.ico_back, R.drawable.top_02, "发动态", null, leftlis, rightlis, null);
		contentEt = (EditText) findViewById(R.id.content_et);
		if (it.getIntExtra("from", 0) == 1) {
			mdraftid = it.getStringExtra("draftid");
			bitmapuri = it.getStringExtra("bitmapuri");
			if (it.getStringExtra("content") != null)
				initial = it.getStringExtra("content");
			contentEt.setText(initial);
			contentEt.setSelection(initial.length());
		}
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
			if (contentEt.getText().toString().trim().length() == 0) {
				Toast.makeText(NewsEditActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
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

	HttpHelperWraper.HttpRequestParam getRequestParam() {
		HttpHelperWraper.HttpRequestParam param = new HttpHelperWraper().getParam();
		param.task = "publish_text.json";
		param.ctx = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		requestparams.put("authority", "0");
		requestparams.put("title", "");
		requestparams.put("content", contentEt.getText().toString());
		requestparams.put("from", "1");
		param.nodesrequest = requestparams;
		if (bitmapuri != null) {
			param.attatchfiles = new HashMap<String, Object>();
			param.attatchfiles.put("myfiles", bitmapuri);
			param.attatchfiles_uri = new HashMap<String, String>();
			param.attatchfiles_uri.put("myfiles", bitmapuri);
		}
		HashMap<String, String> dis = new HashMap<String, String>();
		dis.put("sendtype", "0");
		if (mdraftid != null)
			dis.put("draftid", mdraftid);
		param.draftdisplayinfo = dis;
		return param;
	}
}
