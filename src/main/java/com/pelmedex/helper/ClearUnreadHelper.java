package com.pelmedex.helper;

import com.pelmedex.ActivityBase;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

/**
 * Tells the server that the private letters of this device's push token are all read, so the
 * unread count it pushes starts again from 0.
 */
public class ClearUnreadHelper implements HttpHelperWraper.OnNetListener {
	private ActivityBase mSrc;

	public ClearUnreadHelper(ActivityBase src) {
		mSrc = src;
	}

	public void clearUnreadCount(String token) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "pl_clearUnreadCount.json";
		param.ctx = mSrc;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("token", token);
		requestparams.put("ids", mSrc.getUserAccount().getCurSocial().getIdentity().getId());
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
	}

	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
	}

	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
	}
}
