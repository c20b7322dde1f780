/*
 * Requests member lists for the current social's identity and publishes the parsed results on
 * MsgCenter or MsgSender. makeparam picks the server task by from: "space" asks for one space's
 * members by spaceid. Any other value asks for all members, with an optional name filter and the
 * Member_All cache type. When the activity is a MemberActivity, replies go to the fragment instead
 * of this helper, so onNetSuccess and onNetError here run only for other activities. The static
 * start offset is shared by every instance and consumed by the next request built.
 */
package com.pelmedex.helper;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.ActivityBase;
import com.pelmedex.GlobalVar;
import com.pelmedex.MemberActivity;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Member;
import com.pelmedex.fragment.base.MemberBaseFragment;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.MembersParser;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHelper implements HttpHelperWraper.OnNetListener {

	/**
	 * Static, so one value serves all instances; makeparam reads it once and resets it to 0.
	 */
	public static int start = 0;
	private int spaceid;
	private String from;
	ActivityBase activity;
	MemberBaseFragment fragment;
	private Dialog mLoadingDialog;
	/**
	 * Page size sent as "length" with every member request.
	 */
	private final int length = 500;
	/**
	 * Message type posted when an unfiltered query finishes; TYPE_QUERY_USERS is used when a name
	 * filter was given.
	 */
	private final String TYPE_QUERY_USERS_ALL = "query_users_all";
	private final String TYPE_QUERY_USERS = "query_users";

	public MemberHelper(ActivityBase activity) {
		this.activity = activity;
	}

	public MemberHelper(ActivityBase activity, MemberBaseFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	// 根据组织id请求会员
	public void requestMembers(String keyword, boolean isCache) {
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();

		makeparam(param, spaceid, keyword, isCache);
		hh.AsyncTask(param);
		showLoading();
	}

	/**
	 * 根据组织id请求会员（带缓存）
	 */
	public void requestMembersWithCache(String keyword, boolean isCache) {
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();

		makeparam(param, spaceid, keyword, isCache);
		hh.AsyncTaskWithCache(param);

		showLoading();
	}

	/**
	 * A null param is left untouched. isCache decides whether activitybase is set, which
	 * AsyncTaskWithCache callers need.
	 */
	void makeparam(HttpHelperWraper.HttpRequestParam param, int spaceid, String key,
			boolean isCache) {
		if (param != null) {
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			if (from == null || !from.equals("space")) {
				param.task = "identity_queryUsersInNetWithFocusFlag.json";
				// An empty or null keyword sends no "name", so the server returns the unfiltered
				// list.
				if (key != null && key.length() > 0) {
					requestparams.put("name", key);
				}
				param.cachetype = CacheDataCtrl.CacheType.Member_All;
				param.expiretime = 0;
			} else {
				param.task = "space_getMembers.json";
				requestparams.put("spaceid", spaceid + "");
			}
			param.ctx = activity;
			// MemberActivity's fragment handles the reply itself; any other activity uses this
			// helper's callbacks.
			if (activity instanceof MemberActivity) {
				param.listener = fragment;
			} else {
				param.listener = this;
			}

			if (isCache) {
				param.activitybase = activity;
			}

			String listid = activity.getUserAccount()
					.getCurSocial().getId();
			String ids = activity.getUserAccount()
					.getCurSocial().getIdentity().getId();

			// The cache identity joins the two ids, e.g. listid "7" and ids "42" give "7_42".
			param.identify = listid + "_" + ids;
			requestparams.put("ids", ids);
			requestparams.put("listid", listid);
			// start is set by the member list's footer to the members shown; it holds for this request only
			requestparams.put("start", start + "");
			start = 0;
			requestparams.put("length", length + "");

			param.nodesrequest = requestparams;
		}
	}

	public void showLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLoadingDialog = LoadingDialog.getLoadingDialog(activity);
		mLoadingDialog.show();
	}

	public void removeLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		Log.d("mem", param.jsonstr);
		if (param.nodesresult != null) {
			if (param.task.equals("identity_getMyLovers.json")) {
				if (param.nodesresult.has("list")) {
					GlobalVar gv = (GlobalVar) activity.getApplication();
					// Each member in this list is flagged as a lover. The stored focus members of
					// the current social are deleted before the new ones are inserted, so the
					// table holds only this reply.
					List<Member> m = MembersParser.parser(param.nodesresult);
					for (int i = 0; i < m.size(); i++) {
						m.get(i).setIsmylover(true);
					}

					gv.g_dbctrl
					.deleteFocusMembers(activity.getUserAccount().getCurSocial().getId());
					gv.g_dbctrl.insertMylovers(m);

					MsgSender.postMsg("get_lovers", m);
				}
			} else {
				List<Member> templist = null;
				// Space replies carry a "members" array parsed by fastjson. Other replies go
				// through org.json and MembersParser, and a parse failure leaves templist null.
				if (from != null && from.equals("space")) {
					if (param.jsonstr != null) {
						com.alibaba.fastjson.JSONObject jo = JSON.parseObject(param.jsonstr);
						JSONArray ja = jo
								.getJSONArray("members");
						templist = JSON.parseArray(ja.toJSONString(),
								Member.class);
					}
				} else {
					if (param.jsonstr != null) {
						JSONObject jObj = null;
						try {
							jObj = new JSONObject(param.jsonstr);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (jObj != null) {
							templist = MembersParser.parser(jObj);
						}
					}
				}

				// Space results are posted under the task name itself; the query task's messages
				// are typed by keyword in sendToMsgCenter.
				if (param.task.equals("space_getMembers.json")) {
					// 在这里面发送消息
					MsgCenter msgCenter = MsgCenter
							.getInstance();
					MsgCenter.MsgData d = msgCenter.getMsgInstance();
					d.setType(param.task);
					d.setData(templist);
					msgCenter.postMsg(d);
				} else if (param.task.equals("identity_queryUsersInNetWithFocusFlag.json")) {
					Log.d("mem", param.jsonstr);
					String keyword = (String) param.nodesrequest.get("name");
					sendToMsgCenter(keyword, templist);
				}
				
				// Only the non-lover branch closes the dialog here.
				removeLoading();					
			}
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		if (param.rstmsg != null) {
			Toast.makeText(activity, param.rstmsg, Toast.LENGTH_SHORT).show();
		}
		String keyword = (String) param.nodesrequest.get("name");

		if (param.task.equals("identity_queryUsersInNetWithFocusFlag.json")) {
			sendToMsgCenter(keyword, null);
		}

	}

	/**
	 * A non-empty keyword selects TYPE_QUERY_USERS, otherwise TYPE_QUERY_USERS_ALL; data is
	 * attached only when the list is not null.
	 */
	private void sendToMsgCenter(String keyword, List<Member> templist) {
		
		if (keyword != null && !TextUtils.isEmpty(keyword)) {
			// 在这里面发送消息
			MsgCenter msgCenter = MsgCenter.getInstance();
			MsgCenter.MsgData d = msgCenter.getMsgInstance();
			d.setType(TYPE_QUERY_USERS);
			if (templist != null) {
				d.setData(templist);
			}
			msgCenter.postMsg(d);
		} else {
			// 在这里面发送消息
			MsgCenter msgCenter = MsgCenter.getInstance();
			MsgCenter.MsgData d = msgCenter.getMsgInstance();
			d.setType(TYPE_QUERY_USERS_ALL);
			if (templist != null) {
				d.setData(templist);
			}
			msgCenter.postMsg(d);
		}
	}

	/**
	 * The ids come from getCurSocial().getIds(), not the identity id used by makeparam. The reply
	 * goes to the fragment without caching.
	 */
	public void requestFriend() {
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();

		param.task = "identity_getMyLovers.json";
		param.ctx = activity;
		param.listener = fragment;

		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", activity.getUserAccount().getCurSocial().getIds());
		param.nodesrequest = requestparams;

		hh.AsyncTask(param);
		showLoading();

	}
}
