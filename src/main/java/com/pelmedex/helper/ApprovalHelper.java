package com.pelmedex.helper;

import android.os.Handler;

import com.pelmedex.ActivityBase;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;

/**
 * Builds the approval requests: the approvals received and sent, an approval's comments, and the
 * approver's grant or refusal. param.type is the type asked for, which the replies are routed by.
 * Without a listener the replies go to the activity.
 */
public class ApprovalHelper {
	public static final int length = 20;
	/** Paging offsets: [0] received, [1] sent, [2] an approval's comments. */
	public static int[] start = new int[3];
	private ActivityBase mSrc;
	private HttpHelperWraper.OnNetListener mListener;

	public ApprovalHelper(ActivityBase src, HttpHelperWraper.OnNetListener listener) {
		mSrc = src;
		mListener = listener != null ? listener : (HttpHelperWraper.OnNetListener) src;
	}

	/** The loading dialog is the activity's. */
	public void removeLoading() {
		mSrc.removeLoading();
	}

	public void requestApprovals(String type) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = makeparam(http, type);
		http.AsyncTask(param);
	}

	public void requestApprovalsWithCache(String type) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = makeparam(http, type);
		emptyIfNotCached(param, makeparam(http, type));
		http.AsyncTaskWithCache(param);
	}

	// The screens take the first page they get as the cached one, so with no cached copy an
	// empty page stands for it before the network reply.
	private void emptyIfNotCached(HttpHelperWraper.HttpRequestParam param, final HttpHelperWraper.HttpRequestParam empty) {
		if (mSrc.getPelmeDexDBCtrl().getCacheDataCtrl().getCacheData(param.cachetype, param.identify) == null) {
			empty.jsonstr = "{\"list\":[]}";
			new Handler().post(new Runnable() {
				public void run() {
					empty.listener.onNetSuccess(empty);
				}
			});
		}
	}

	public void requestApprovalComments(String type, String approvalId) {
		HttpHelperWraper http = new HttpHelperWraper();
		http.AsyncTask(makeCommentParam(http, type, approvalId));
	}

	public void requestApprovalCommentsWithCache(String type, String approvalId) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = makeCommentParam(http, type, approvalId);
		emptyIfNotCached(param, makeCommentParam(http, type, approvalId));
		http.AsyncTaskWithCache(param);
	}

	/** type is operate_approval_grant or operate_approval_not_grant; content is the approver's remark. */
	public void requestApprovalOperate(String type, String approvalId, String content) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = baseparam(http, type);
		param.task = "approval_operateApproval.json";
		param.nodesrequest.put("approvalid", approvalId);
		param.nodesrequest.put("status", "operate_approval_grant".equals(type) ? "1" : "0");
		param.nodesrequest.put("content", content);
		http.AsyncTask(param);
		mSrc.showLoading();
	}

	private HttpHelperWraper.HttpRequestParam makeparam(HttpHelperWraper http, String type) {
		HttpHelperWraper.HttpRequestParam param = baseparam(http, type);
		boolean received = "my_received_approval".equals(type);
		param.task = received ? "approval_getMyReceivedApproval.json" : "approval_getMySendedApproval.json";
		param.cachetype = received ? CacheDataCtrl.CacheType.Approval_Receive_Cache : CacheDataCtrl.CacheType.Approval_Send_Cache;
		param.nodesrequest.put("start", String.valueOf(start[received ? 0 : 1]));
		param.nodesrequest.put("length", String.valueOf(length));
		return param;
	}

	private HttpHelperWraper.HttpRequestParam makeCommentParam(HttpHelperWraper http, String type,
			String approvalId) {
		HttpHelperWraper.HttpRequestParam param = baseparam(http, type);
		param.task = "approval_getApprovalComment.json";
		param.cachetype = CacheDataCtrl.CacheType.Approval_Get_Comment_Cache;
		param.identify += "_" + approvalId;
		param.nodesrequest.put("approvalid", approvalId);
		param.nodesrequest.put("start", String.valueOf(start[2]));
		param.nodesrequest.put("length", String.valueOf(length));
		return param;
	}

	private HttpHelperWraper.HttpRequestParam baseparam(HttpHelperWraper http, String type) {
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.type = type;
		param.ctx = mSrc;
		param.listener = mListener;
		param.activitybase = mSrc;
		param.expiretime = 0;
		String listid = mSrc.getUserAccount().getCurSocial().getId();
		String ids = mSrc.getUserAccount().getCurSocial().getIdentity().getId();
		param.identify = listid + "_" + ids;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", ids);
		requestparams.put("listid", listid);
		param.nodesrequest = requestparams;
		return param;
	}
}
