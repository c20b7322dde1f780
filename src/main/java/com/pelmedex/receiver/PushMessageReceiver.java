/*
 * Handles broadcasts from the Baidu push service in two forms. A MESSAGE broadcast carries a JSON
 * payload that parse turns into PushData. onReceive then uses isTopActivity and the stored current
 * list id to decide: either save the item and raise a system notification through
 * handleNotification, or only post an unread-count update through handleMsg. handleNotification
 * depends on oldnid, mContext, nManager and spf being set earlier in the same onReceive call, and
 * it picks the activity to open using isRunningInBackground. A RECEIVE broadcast carries a bind
 * result, whose user id is posted to the app and kept as the saved token.
 */
package com.pelmedex.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.ApprovalActivity;
import com.pelmedex.HomeTabActivity;
import com.pelmedex.R;
import com.pelmedex.Splash;
import com.pelmedex.bean.Device;
import com.pelmedex.database.NotifyDataCtrl;
import com.pelmedex.database.PushData;
import com.pelmedex.database.PelmeDexDBCtrl;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.RegisterTokenHelper;
import com.pelmedex.util.MsgSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 处理百度推送的透传消息以及绑定等方法返回结果的receiver
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	PelmeDexDBCtrl g_dbctrl;
	private NotificationManager nManager;
	private SharedPreferences sharedPrefs;
	private SharedPreferences spf;
	NotifyDataCtrl notifyCtrl;
	/**
	 * Notification ids already stored for the current message's ntype and listid. It stays empty
	 * when either value is missing, and handleNotification uses its size as the message count.
	 */
	List<Integer> oldnid = new ArrayList<Integer>();
	/**
	 * The monitor for database inserts. As an instance field, it only serializes inserts made
	 * through this same receiver object.
	 */
	private byte[] lock = new byte[1];

	private Context mContext;
	PushData pushData = null;
	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		mContext = context;
		nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		sharedPrefs = context.getSharedPreferences("auto", Context.MODE_PRIVATE);
		spf = context.getSharedPreferences("SocialLastTime", Context.MODE_PRIVATE);
		String email = sharedPrefs.getString("name", "");
		// The database helper is opened per user, keyed by the "name" saved in the "auto"
		// preferences. It is released before each return on the MESSAGE path.
		g_dbctrl = new PelmeDexDBCtrl(context, email);

		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent
					.getExtras()
					.getString("message_string");
			Log.i(TAG, "onMessage: " + message);

			// 自定义内容的json串
			Log.d(TAG,
					"EXTRA_EXTRA = "
							+ intent.getStringExtra("extra_extra_custom_content"));

			notifyCtrl = g_dbctrl.getNotifyDataCtrl();
			// 解析收到的json数据
			pushData = parse(message);
			// parse returns null only for malformed JSON. Such a message is dropped after
			// releasing the database.
			if (pushData == null) {
				g_dbctrl.releaseSource();
				return;
			}
			String ntype = null;
			String listid = null;
			if (pushData != null) {
				ntype = pushData.getNtype();
				listid = pushData.getListid();
			}

			if (ntype != null && listid != null) {
				oldnid = notifyCtrl.getNid2(ntype, listid);
			}

			// Example: the app is on top and "curcid" is "12". A push for listid "12" of type
			// "comment" only updates the unread count, while one for listid "5" is stored and
			// notified.
			boolean isTopActivity = isTopActivity();
			if (isTopActivity) {
				// When listid is null this comparison is false, so the message is stored and
				// notified.
				if (sharedPrefs.getString("curcid", "").equals(listid) == false) {
					// 插入收到的推送消息
					synchronized (lock) {// 加锁
						notifyCtrl.insert(pushData);
					}
					handleNotification(pushData);
				} else if (ntype != null && ntype.equals("new_version")) {
					handleNotification(pushData);
				} else {
					handleMsg(pushData);
				}
			} else {
				// Before a fresh notification is posted in the background, the one whose id is
				// first in the stored list is cancelled. An id of 0 is never cancelled.
				if (oldnid.size() != 0 && oldnid.get(0) != 0) {
					nManager.cancel(oldnid.get(0));
				}
				// 插入收到的推送消息
				synchronized (lock) {
					notifyCtrl.insert(pushData);
				}
				handleNotification(pushData);
			}

			g_dbctrl.releaseSource();
		}

		else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			// 处理绑定等方法的返回数据
			String method = intent
					.getStringExtra("method");
			int errorCode = intent
					.getIntExtra(
							"error_msg",
							0);
			String content = "";
			if (intent
					.getByteArrayExtra("content") != null) {
				// The content bytes are decoded with the platform default charset.
				content = new String(
						intent.getByteArrayExtra("content"));
			}
			// Any failure here, including empty content or a missing "response_params", is logged
			// and the result is dropped.
			try {
				JSONObject jsonObj = JSON.parseObject(content);
				Device device = JSON.parseObject(jsonObj.getString("response_params"),
						Device.class);
				String user_id = device.getUser_id();
				RegisterTokenHelper helper = new RegisterTokenHelper(context);
				String savedToken = helper.getToken("token");
				MsgSender.postMsg("msg_register_token", user_id);
				// The token is replaced only when one is already saved and differs from the new
				// user id. If none is saved, nothing is stored here.
				if (savedToken != null && !user_id.equals(savedToken)) {
					helper.removeToken("token");
					helper.saveToken("token", user_id);
				}
				Log.d(TAG, "onMessage: method : " + method);
				Log.d(TAG, "onMessage: result : " + errorCode);
				Log.d(TAG, "onMessage: content : " + content);
			} catch (Exception e) {
				Log.e(TAG, "onMessage: failed to handle result, content : " + content, e);
			}

		}
	}

	/**
	 * Tells the open list screen to refresh its unread count, passing the listid through MsgCenter
	 * instead of raising a notification.
	 */
	private void handleMsg(PushData pushData) {

		MsgCenter msgCenter = MsgCenter.getInstance();
		MsgCenter.MsgData d = msgCenter.getMsgInstance();
		d.setType("update_unread_count");
		d.setData(pushData.getListid());
		msgCenter.postMsg(d);
	}

	private void handleNotification(PushData pushData) {
		SharedPreferences.Editor editor = spf.edit();
		// Records when this list last got a notification, under a key such as "list_7" for listid
		// "7". commit writes synchronously.
		editor.putLong("list_" + pushData.getListid(), System.currentTimeMillis());
		editor.commit();
		
		// 调用手机菜单的提醒方式
		Notification notify = new Notification();
		notify.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动提示消失
		notify.icon = R.drawable.logo_small;
		notify.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		// 客户端处理消息
		Intent i = new Intent();
		String ntype = pushData.getNtype();
		String listname = pushData.getListname();
		String scount = pushData.getCount();
		int ncount;
		int nid;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so a missing count or nid means no notification is shown.
			ncount = Integer.parseInt(scount);
			nid = Integer.parseInt(pushData.getNid());
		} catch (NumberFormatException e) {
			Log.e(TAG, "invalid count or nid in push message", e);
			return;
		}

		PendingIntent contentIntent;

		boolean isRunningInBackground = isRunningInBackground();
		if (ntype != null) {
			List<Integer> l = oldnid;
			// When ntype is present, the pushed count is replaced by the number of ids stored
			// earlier for this ntype and listid.
			ncount = l.size();

			if (ntype.equals("comment")) {
				i = new Intent();
				Bundle b = new Bundle();
				b.putString("id", pushData.getId());
				b.putString("listid", pushData.getListid());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When any recent task has this app on top, the tap goes straight to
				// HomeTabActivity. Otherwise Splash starts the app first.
				if (isRunningInBackground) {
					i.setClass(mContext, HomeTabActivity.class);
				} else {
					i.setClass(mContext, Splash.class);
				}
				i.putExtra("action", "comment");
				i.putExtras(b);
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any matching earlier pending
				// intent, so the newest extras are the ones delivered.
				contentIntent = PendingIntent.getActivity(mContext, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);

				notify.tickerText = "你有一条新评论！";
				notify.setLatestEventInfo(mContext, listname + "社区",
						notify.tickerText, contentIntent);

			} else if (ntype.equals("msg")) {// 私信

				i = new Intent();
				Bundle b = new Bundle();
				b.putString("id", pushData.getId());
				b.putString("listid", pushData.getListid());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (isRunningInBackground) {
					i.setClass(mContext, HomeTabActivity.class);
				} else {
					i.setClass(mContext, Splash.class);
				}
				i.putExtra("action", "msg");
				// The stored count plus this message. With two stored ids, for example, this
				// carries 3.
				i.putExtra("ncount", ncount + 1);
				i.putExtras(b);

				contentIntent = PendingIntent.getActivity(mContext, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);

				notify.tickerText = "你有一条新私信！";
				notify.setLatestEventInfo(mContext, listname + "社区",
						notify.tickerText, contentIntent);

			} else if (ntype.equals("at_content")) {// 被人@
				i = new Intent();
				Bundle b = new Bundle();
				b.putString("id", pushData.getId());
				b.putString("listid", pushData.getListid());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (isRunningInBackground) {
					i.setClass(mContext, HomeTabActivity.class);
				} else {
					i.setClass(mContext, Splash.class);
				}
				i.putExtra("action", "at_content");
				i.putExtras(b);
				contentIntent = PendingIntent.getActivity(mContext, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notify.tickerText = "有人@了你一下，去看看吧！";
				notify.setLatestEventInfo(mContext, listname + "社区",
						notify.tickerText, contentIntent);
			} else if (ntype.equals("at_comment")) {// 被人@
				i = new Intent();
				Bundle b = new Bundle();
				b.putString("id", pushData.getId());
				b.putString("listid", pushData.getListid());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (isRunningInBackground) {
					i.setClass(mContext, HomeTabActivity.class);
				} else {
					i.setClass(mContext, Splash.class);
				}
				i.putExtra("action", "at_comment");
				i.putExtras(b);
				contentIntent = PendingIntent.getActivity(mContext, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notify.tickerText = "有人@了你一下，去看看吧！";
				notify.setLatestEventInfo(mContext, listname + "社区",
						notify.tickerText, contentIntent);

			} else if (ntype.equals("approval")) {// 审核
				i = new Intent();
				Bundle b = new Bundle();
				b.putString("id", pushData.getId());
				b.putString("listid", pushData.getListid());
				// Approval pushes open ApprovalActivity directly instead of HomeTabActivity.
				if (isRunningInBackground) {
					i.setClass(mContext, ApprovalActivity.class);
				} else {
					i.setClass(mContext, Splash.class);
				}
				i.putExtra("action", "approval");
				i.putExtras(b);
				contentIntent = PendingIntent.getActivity(mContext, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);

				notify.tickerText = "你有一条新消息！";
				notify.setLatestEventInfo(mContext, listname + "社区",
						notify.tickerText, contentIntent);
			} else if (ntype.equals("new_version")) {// 版本更新

				i = new Intent();
				Bundle b = new Bundle();
				b.putString("id", pushData.getId());
				b.putString("listid", pushData.getListid());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (isRunningInBackground) {
					i.setClass(mContext, HomeTabActivity.class);
				} else {
					i.setClass(mContext, Splash.class);
				}
				i.putExtra("action", "new_version");
				i.putExtras(b);
				contentIntent = PendingIntent.getActivity(mContext, 0, i,
						PendingIntent.FLAG_CANCEL_CURRENT);
				notify.tickerText = "我们有新版本啦，快去看看吧！";
				// The new-version message uses its ticker text as the title and has no body text.
				notify.setLatestEventInfo(mContext, notify.tickerText, "",
						contentIntent);

			}

		}
		// The pushed nid serves as the notification id, so a later push with the same nid replaces
		// this notification. A null or unmatched ntype posts one that has only the icon, flags and
		// sound and vibration defaults.
		nManager.notify(nid, notify);

	}

	/**
	 * True only when the top activity of the single most recent task belongs to the app package.
	 */
	private boolean isTopActivity() {
		String packageName = "com.pelmedex";
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		if (tasksInfo.size() > 0) {

			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans up to 20 running tasks and returns true as soon as any task's top activity belongs to
	 * the app package. That includes the foreground task, so it is false only when no listed task
	 * shows the app.
	 */
	private boolean isRunningInBackground() {
		String packageName = "com.pelmedex";
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(20);
		int taskNum = tasksInfo.size();
		int i = 0;
		while (taskNum > 0) {

			if (packageName.equals(tasksInfo.get(i).topActivity
					.getPackageName())) {
				return true;
			}
			taskNum--;
			i++;
		}
		return false;
	}

	/**
	 * Copies whichever of the six keys are present into a new PushData and leaves absent ones
	 * unset. An empty object yields a PushData with every field unset, and only a parse error
	 * gives null.
	 */
	private PushData parse(String json) {
		PushData p = new PushData();

		try {
			org.json.JSONObject jObj = new org.json.JSONObject(json);
			if (jObj.has("listid")) {
				String listid = jObj.getString("listid");
				p.setListid(listid);
			}

			if (jObj.has("listname")) {

				String listname = jObj.getString("listname");
				p.setListname(listname);
			}

			if (jObj.has("count")) {
				String count = jObj.getString("count");
				p.setCount(count);
			}

			if (jObj.has("id")) {

				String id = jObj.getString("id");
				p.setId(id);
			}
			if (jObj.has("ntype")) {
				String ntype = jObj.getString("ntype");
				p.setNtype(ntype);
			}

			if (jObj.has("nid")) {
				String snid = jObj.getString("nid");
				p.setNid(snid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return p;
	}
}
