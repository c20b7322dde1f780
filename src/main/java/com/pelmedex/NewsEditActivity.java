package com.pelmedex;

import android.content.Intent;

import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

/**
 * 发动态：writes a post into the current community and sends it through FeedsSender as
 * publish_text.json (draft sendtype "0"; a failed send becomes a draft). A draft reopens it with
 * from 1, draftid, content and bitmapuri, the path of a picture sent along as myfiles. Sending,
 * leaving and the draft prompt are the comment editor's.
 */
public class NewsEditActivity extends CommentEditActivity {
	private String bitmapuri;

	@Override
	String init(Intent it) {
		if (it.getIntExtra("from", 0) == 1) {
			mdraftid = it.getStringExtra("draftid");
			bitmapuri = it.getStringExtra("bitmapuri");
			if (it.getStringExtra("content") != null)
				initial = it.getStringExtra("content");
			contentEt.setText(initial);
			contentEt.setSelection(initial.length());
		}
		return "发动态";
	}

	@Override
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
