package com.pelmedex.helper;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.AtMeActivity;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.CommentMe;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Requests the posts and the comments that mention me, and my collections, for the tabs of
 * AtMeActivity. Each page goes back as a MsgCenter message named after its type: at_me_content and
 * get_my_collections carry a List of MiniBlog, at_me_comment a List of CommentMe (null on error).
 * Collection requests made with this helper as listener post add_collect or cancel_collect with
 * the post id.
 */
public class AtMeHelper implements HttpHelperWraper.OnNetListener {
	public static final int length = 20;
	/** Start offsets: 0 at_me_content, 1 at_me_comment, 2 get_my_collections. */
	public static int[] start = new int[3];
	AtMeActivity activity;

	public AtMeHelper(AtMeActivity activity) {
		this.activity = activity;
	}

	public void requestNews(String type) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param, type);
		http.AsyncTask(param);
	}

	/**
	 * The fragments take the first page they get as the cached one, so with no cached copy an empty
	 * page stands for it before the network reply.
	 */
	public void requestNewsWithCache(String type) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param, type);
		if (activity.getPelmeDexDBCtrl().getCacheDataCtrl().getCacheData(param.cachetype, param.identify) == null)
			MsgSender.postMsg(type, type.equals("at_me_comment") ? new ArrayList<CommentMe>() : new ArrayList<MiniBlog>());
		http.AsyncTaskWithCache(param);
	}

	private void makeparam(HttpHelperWraper.HttpRequestParam param, String type) {
		String listid = activity.getUserAccount().getCurSocial().getId();
		String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", ids);
		requestparams.put("length", "" + length);
		if (type.equals("at_me_content")) {
			param.task = "abs_getAtAbs.json";
			param.cachetype = CacheDataCtrl.CacheType.AtmeFeed_Cache;
			requestparams.put("start", "" + start[0]);
			requestparams.put("apptype", "0");
		} else if (type.equals("at_me_comment")) {
			param.task = "comment_getatMyComments.json";
			param.cachetype = CacheDataCtrl.CacheType.AtmeComment_Cache;
			requestparams.put("listid", listid);
			requestparams.put("start", "" + start[1]);
		} else if (type.equals("get_my_collections")) {
			param.task = "abs_getCollectionAbs.json";
			param.cachetype = CacheDataCtrl.CacheType.MyCollection_Cache;
			requestparams.put("start", "" + start[2]);
			requestparams.put("apptype", "0");
		}
		param.type = type;
		param.ctx = activity;
		param.activitybase = activity;
		param.listener = this;
		param.expiretime = 0;
		param.identify = listid + "_" + ids;
		param.nodesrequest = requestparams;
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		JSONObject jo = JSON.parseObject(param.jsonstr);
		if (param.task.equals("collection_addcollection.json") || param.task.equals("collection_deleteCollectionByAbsidAndIds.json")) {
			String info = jo.getString("info");
			Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
			if (info != null && (info.contains("收藏成功") || info.contains("取消成功")))
				MsgSender.postMsg(info.contains("收藏成功") ? "add_collect" : "cancel_collect",
						(String) param.nodesrequest.get("absid"));
		} else if (param.type.equals("at_me_comment")) {
			JSONArray json = jo.getJSONArray("commentlist");
			MsgSender.postMsg(param.type, JSON.parseArray(json == null ? "[]" : json.toJSONString(), CommentMe.class));
		} else {
			JSONArray json = jo.getJSONArray("json");
			MsgSender.postMsg(param.type, JSON.parseArray(json == null ? "[]" : json.toJSONString(), MiniBlog.class));
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(activity, param.rstmsg, Toast.LENGTH_SHORT).show();
		if ("at_me_comment".equals(param.type))
			MsgSender.postMsg(param.type, null);
	}
}
