/*
 * Static request builders for the server's JSON endpoints. Each method creates an
 * HttpHelperWraper, puts the task name, context and listener on its request parameter, and fills a
 * key/value map as the request body. It then starts the asynchronous call, whose outcome arrives
 * through the listener passed in. The methods share no state; any two calls send independent
 * requests.
 */
package com.pelmedex.common;

import android.content.Context;

import com.pelmedex.ActivityBase;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.Utils;

import java.util.HashMap;

public class PelmedexApi {

	/**
	 * 检测apk是否是最新的
	 */
	public static void checkNewApk(Context context, HttpHelperWraper.OnNetListener handler) {
		// The initial capacity is only a sizing hint; the map grows as more keys are added.
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		param.task = "detectNewApkVersion.json";
		param.ctx = context;
		param.listener = handler;
		// The installed version code is sent as a decimal string for the server to compare.
		nodesrequest.put("current_version_code",
				String.valueOf(Utils.getVersionCode(context)));
		nodesrequest.put("from", "1");
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 退出和加入项目
	 * 
	 * @param isJoined
	 */
	public static void joinOrQuitProject(Context context,
			HttpHelperWraper.OnNetListener listener, String spaceId, boolean isJoined) {
		HttpHelperWraper async = new HttpHelperWraper();// 创建异步请求
		HttpHelperWraper.HttpRequestParam hparam = async.getParam();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// true selects the quit endpoint and false the join endpoint. After the request is
		// started, a loading indicator is shown on the activity.
		hparam.task = isJoined ? "space_request_quitspace.json"
				: "space_request_addspace.json";
		// 创建Http请求参数实例
		hparam.ctx = context;// 添加上下文环境
		hparam.listener = listener;
		// Requires context to be an ActivityBase, because both the user identity id and the list
		// id are read from its current account. Any other Context throws ClassCastException here.
		map.put("ids", ((ActivityBase) context)
				.getUserAccount().getCurSocial().getIdentity().getId());
		map.put("spaceid", spaceId);
		map.put("listid", ((ActivityBase) context)
				.getUserAccount().getCurSocial().getId());

		hparam.nodesrequest = map;
		async.AsyncTask(hparam);// 进行异步调用
		((ActivityBase) context).showLoading();
	}

	/**
	 * 
	 * @param context
	 * @param ids
	 * @param id
	 * @param spaceid
	 * @param keywords
	 * @param statu
	 * @param page
	 * @param size
	 * @param handler
	 */

	public static void getPMList(Context context, String ids, String id,
			String spaceid, String keywords, String statu, String page, String size,
			HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		// Request keys differ from parameter names: keywords is sent as name, statu as status,
		// page as start and size as length.
		param.task = "list_getpmlistbylistidandstatus.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("ids", ids);
		nodesrequest.put("listid", id);
		nodesrequest.put("name", keywords);
		nodesrequest.put("status", statu);
		nodesrequest.put("start", page);
		nodesrequest.put("length", size);

		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 获取待办事项列表
	 * 
	 * @param listid
	 *            主版位id
	 * @param ids
	 *            用户id
	 * @param spaceid
	 *            子版位id
	 * @param type
	 *            状态
	 * @param status
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            页面条目数目
	 * @param handler
	 */
	public static void getTodoItemList(Context context, String listid,
			String ids, String spaceid, String type, String status,
			String pageNo, String pageSize, String todoListId,
			HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		param.task = "gettodoitemlist.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("ids", ids);
		nodesrequest.put("listid", listid);
		// type is kept only when spaceid is null, empty, "null" or "0"; any real space id forces
		// "-1". For example, spaceid "12" with type "2" sends type "-1", while spaceid "0" sends
		// "2".
		type = (spaceid == null || spaceid.equals("") || spaceid.equals("null") || spaceid
				.equals("0")) ? type : "-1";
		nodesrequest.put("spaceid", spaceid);
		nodesrequest.put("type", type);
		nodesrequest.put("status", status);
		nodesrequest.put("pageno", pageNo);
		nodesrequest.put("pagesize", pageSize);
		if (!todoListId.equals("0"))
			nodesrequest.put("todolistid", todoListId);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 
	 * @param ids
	 * @param todoitemid
	 * @param isfinish
	 *            是否已经完成
	 */
	public static void changeTodoItemStatus(Context context, String ids,
			String todoitemid, String isfinish, HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		param.task = "updateFinishStatus.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("ids", ids);
		// Both ids are sent as given, with no check for null or empty values.
		nodesrequest.put("todoitemid", todoitemid);
		// The finished flag travels as a string; this method sends whatever the caller passes.
		nodesrequest.put("isfinish", isfinish);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 删除待办事项
	 * 
	 * @param ids
	 *            用户id
	 * @param todoitemid
	 *            待办事项id
	 * @param handler
	 */
	public static void deleteTodoItem(Context context, String ids,
			String todoitemid, HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		param.task = "deletetodoitem.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("ids", ids);
		nodesrequest.put("todoitemid", todoitemid);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);

	}

	/**
	 * 删除联系人
	 * 
	 * @param id
	 *            联系人id
	 * @param handler
	 */
	public static void deleteContactItem(Context context, String id,
			HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		param.task = "deleteContact.json";
		param.ctx = context;
		param.listener = handler;
		// The contact id is sent under the key cid, which the server expects in place of the
		// parameter name.
		nodesrequest.put("cid", id);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 删除部门
	 * 
	 * @param context
	 * @param id
	 * @param handler
	 */
	public static void deleteOrgItem(Context context, String id,
			HttpHelperWraper.OnNetListener handler) {
		// Capacity 1 fits the single oid key put below.
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(1);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		param.task = "deleteOriganize.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("oid", id);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 获取联系人列表
	 * 
	 * @param userid
	 *            用户id
	 * @param listid
	 *            主版位id
	 * @param ids
	 *            联系人id
	 * @param pageno
	 *            页码
	 * @param pagesize
	 *            页面条目数目
	 * @param handler
	 */
	public static void getContactList(Context context, String userid,
			String listid, String ids, String pageno, String pagesize,
			HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		// Same request shape as getOrgContactList, differing only in the task name.
		param.task = "getContactlist.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("userid", userid);
		nodesrequest.put("listid", listid);
		nodesrequest.put("ids", ids);
		nodesrequest.put("pageno", pageno);
		nodesrequest.put("pagesize", pagesize);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 获取部门列表
	 * 
	 * @param userid
	 *            用户id
	 * @param listid
	 *            主版位id
	 * @param ids
	 *            联系人id
	 * @param pageno
	 *            页码
	 * @param pagesize
	 *            页面条目数目
	 * @param handler
	 */
	public static void getOrgContactList(Context context, String userid,
			String listid, String ids, String pageno, String pagesize,
			HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		// Same keys and paging fields as getContactList, sent to the organization list endpoint.
		param.task = "getOriganizelist.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("userid", userid);
		nodesrequest.put("listid", listid);
		nodesrequest.put("ids", ids);
		nodesrequest.put("pageno", pageno);
		nodesrequest.put("pagesize", pagesize);
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

	/**
	 * 添加待办事项
	 * 
	 * @param ids
	 *            用户id
	 * @param todolistname
	 *            项目名称
	 * @param todolistdesc
	 *            项目描述
	 * @param spaceid
	 *            子版位id
	 * @param handler
	 */
	public static void createTodoList(Context context, String listid,
			String ids, String todolistname, String todolistdesc,
			String spaceid, HttpHelperWraper.OnNetListener handler) {
		HashMap<String, Object> nodesrequest = new HashMap<String, Object>(2);
		HttpHelperWraper async = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = async.getParam();
		// Sends both the list id and the space id along with the name and description; neither is
		// checked before sending.
		param.task = "createtodolist.json";
		param.ctx = context;
		param.listener = handler;
		nodesrequest.put("listid", listid);
		nodesrequest.put("ids", ids);
		nodesrequest.put("spaceid", spaceid);
		nodesrequest.put("todolistname", todolistname);
		nodesrequest.put("todolistdesc", todolistdesc);
		// The map is attached only after all keys are in, so the request goes out complete when
		// AsyncTask starts it.
		param.nodesrequest = nodesrequest;
		async.AsyncTask(param);
	}

}
