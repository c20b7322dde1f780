/*
 * Builds and sends the requests for the received-comments list, the sent-comments list and comment
 * deletion, all answered to the fragment cast to CommentMeBaseFragment. Each request call shows
 * one loading dialog after dispatch, and removeLoading closes it. Paging offsets live in the
 * static start array, shared by every instance, with index 0 for received and index 1 for sent.
 */
package com.pelmedex.helper;

import android.app.Dialog;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.pelmedex.ActivityBase;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.fragment.base.CommentMeBaseFragment;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.LoadingDialog;

import java.util.HashMap;

public class CommentMeHelper {
	public static final String TYPE_COMMENT_ME_RECEIVE = "comment_me_helper_receive";
	public static final String TYPE_COMMENT_ME_SEND = "comment_me_helper_send";
	public static final String TYPE_DELETE_COMMENT = "comment_me_helper_delete_comment";
	public static final int length = 20;
	/**
	 * Read when a list request is built, so set the offset before calling a request method;
	 * nothing here changes it.
	 */
	public static int[] start = new int[2];
	ActivityBase activity;
	private Dialog mLoadingDialog;
	Fragment fragment;
	public CommentMeHelper(ActivityBase activity,Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}
	
	public void showLoading() {
		// An open dialog is dismissed first so that only one is tracked in mLoadingDialog; a
		// failure while dismissing is printed and ignored.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {e.printStackTrace();}
		}
		mLoadingDialog = LoadingDialog.getLoadingDialog(activity);
		mLoadingDialog.show();
	}
	
	public void removeLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	public void requestComments(String type) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param, type,null);
		http.AsyncTask(param);
		showLoading();
	}
	
	public void requestCommentsWithCache(String type) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param, type,null);
		// The fragments take the first page they get as the cached one, so with no cached copy an
		// empty page stands for it before the network reply.
		if (activity.getPelmeDexDBCtrl().getCacheDataCtrl().getCacheData(param.cachetype, param.identify) == null) {
			// Built by the same makeparam call, so it carries the same type, cache type, identify
			// key and listener as the real request.
			final HttpHelperWraper.HttpRequestParam empty = http.getParam();
			makeparam(empty, type, null);
			empty.jsonstr = "{\"commentlist\":[]}";
			// Posting through a Handler on the current thread's looper delivers the empty page
			// after this method returns, not inside the caller's stack.
			new Handler().post(new Runnable() {
				public void run() {
					empty.listener.onNetSuccess(empty);
				}
			});
		}
		http.AsyncTaskWithCache(param);
		showLoading();
	}
	
	public void requestDeleteComment(String type,String commentId) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param, type,commentId);
		http.AsyncTask(param);
		showLoading();
	}
	
	/**
	 * A null param does nothing. Delete requests get no cache type and ignore the offsets, and
	 * list requests ignore commentId. Every request carries ids, and the identify key is the
	 * social id and the identity id joined by an underscore, for example 5 and 7 give 5_7.
	 */
	private void makeparam(HttpHelperWraper.HttpRequestParam param,String type,String commentId) {
		if (param != null) {
			String listid = activity.getUserAccount().getCurSocial().getId();
			String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			param.activitybase = this;
			if (type.equals(TYPE_COMMENT_ME_RECEIVE)) {
				param.task = "comment_getMyRecivedComments.json";
				param.cachetype = CacheDataCtrl.CacheType.MyCommentRecieve_Cache;
				requestparams.put("listid", listid);
				requestparams.put("start", String.valueOf(start[0]));
			}else if (type.equals(TYPE_COMMENT_ME_SEND)) {
				param.task = "comment_getFromComments.json";
				param.cachetype = CacheDataCtrl.CacheType.MyCommentSend_Cache;
				requestparams.put("listid", listid);
				requestparams.put("start", String.valueOf(start[1]));
			} else if (type.equals(TYPE_DELETE_COMMENT)) {
				param.task = "comment_deleteCommentById.json";
				requestparams.put("commentid", commentId);
			}
			requestparams.put("ids", ids);
			param.type = type;
			param.ctx = activity;
			param.activitybase = activity;
			// Throws ClassCastException if the fragment passed to the constructor is not a
			// CommentMeBaseFragment.
			param.listener = (CommentMeBaseFragment)fragment;
			param.expiretime = 0;
			param.identify = listid+"_"+ids;
			param.nodesrequest = requestparams;
		}
	}
}
