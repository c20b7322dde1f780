/*
 * Sends queued post requests from its own background thread and turns each one that fails into a
 * draft. The constructor starts the thread, and run() builds mHandler on that thread's Looper.
 * postRequest queues a send message, and the handler shows a "sending" notification and starts the
 * HTTP call. The outcome arrives in onNetSuccess or onNetError. Success deletes the request's
 * draft and broadcasts through MsgCenter. Failure inserts a DraftRec, then saveLast writes the
 * last folder used into SharedPreferences. Folders are tracked per request in mFolders between
 * postRequest and the error callback.
 */
package com.pelmedex.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.pelmedex.R;
import com.pelmedex.bean.AlbumRec;
import com.pelmedex.bean.FolderRec;
import com.pelmedex.bean.MediaFolderRec;
import com.pelmedex.database.DraftRec;
import com.pelmedex.database.PelmeDexDBCtrl;
import com.pelmedex.http.HttpHelperWraper;

/***
 * 发送动态任务管理类 发送不了的放入草稿箱
 */
public class FeedsSender extends Thread implements HttpHelperWraper.OnNetListener {

	/**
	 * Assigned only inside run() after Looper.prepare(), so it stays null until the started thread
	 * gets there; postRequest and sendokNotify both send through it.
	 */
	Handler mHandler = null;
	HttpHelperWraper mhttphelper;
	Context mctx;
	PelmeDexDBCtrl mdb;
	public NotificationManager m_nfg;
	Notification m_nf;
	/**
	 * Values carried in Message.arg1 to select the handler branch: send starts a request, and
	 * cancel_notify clears notification id 1.
	 */
	static class TaskType {
		public static int send = 0;
		public static int cancel_notify = 1;
	}

	/**
	 * Folder of the latest postRequest (null when it passed none). onNetError takes the folder of
	 * its own request from mFolders and hands it to saveLast to choose which folder keys are written.
	 */
	Object mFolder;
	/**
	 * Keys are compared by reference, so two requests with equal contents keep separate folders.
	 * The synchronized wrapper serializes put and remove when postRequest and the network
	 * callbacks run on different threads.
	 */
	private final Map<HttpHelperWraper.HttpRequestParam, Object> mFolders = Collections
			.synchronizedMap(new IdentityHashMap<HttpHelperWraper.HttpRequestParam, Object>());

	public FeedsSender(Context ctx, PelmeDexDBCtrl db) {
		mctx = ctx;
		mdb = db;
		mhttphelper = new HttpHelperWraper();
		m_nfg = (NotificationManager) mctx
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The thread starts at construction, so the object begins its message loop without any
		// further call.
		this.start();
	}

	/**
	 * The request is only queued here; it is sent later on this object's thread, not on the
	 * caller's thread.
	 */
	public void postRequest(HttpHelperWraper.HttpRequestParam p, Object folder) {
		this.mFolder = folder;
		mFolders.put(p, folder);
		Message msg = new Message();
		msg.obj = (Object) p;
		msg.arg1 = TaskType.send;
		mHandler.sendMessage(msg);
	}

	public void postRequest(HttpHelperWraper.HttpRequestParam p) {
		this.mFolder = null;
		// Dropping any earlier entry for this same object makes a later failure hand saveLast a
		// null folder.
		mFolders.remove(p);
		Message msg = new Message();
		msg.obj = (Object) p;
		msg.arg1 = TaskType.send;
		mHandler.sendMessage(msg);
	}

	//发送成功
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam p) {
		// No draft is written on success, so the folder entry is discarded.
		mFolders.remove(p);
		HttpHelperWraper.releaseParamMemory(p);
		this.sendokNotify((String) p.nodesrequest.get("content"));
		// The draft is deleted by the draftid in draftdisplayinfo, so resending a saved draft
		// removes it once the send succeeds.
		mdb.deleteOneDraft(p.draftdisplayinfo.get("draftid"));
		//发送动态成功，通知更新草稿
		MsgCenter c = MsgCenter.getInstance();
		MsgCenter.MsgData d = c.getMsgInstance();
		// The message type is the request's task string, which tells MsgCenter listeners which
		// kind of send finished.
		d.setType(p.task);
		c.postMsg(d);

	}

	//发送失败
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam p) {
		HttpHelperWraper.releaseParamMemory(p);
		senderrNotify((String) p.nodesrequest.get("content"));
		DraftRec data = new DraftRec();
		String id = p.draftdisplayinfo.get("draftid");
		// An empty draftid is not set on the DraftRec, but it is still passed to saveLast as "",
		// giving a preferences name such as "12_" for listid "12".
		if (id != null && id.length() > 0) {
			data.setId(id);
		}
		String listid = (String) p.nodesrequest.get("listid");
		// When the request carries no listid, curnetid is used for both the draft and the
		// preferences name.
		if(null==listid){
			listid = (String) p.nodesrequest.get("curnetid");
		}
		data.setListid(listid);
		// Request fields, attachment URIs and display info are stored as JSON strings so the draft
		// can be rebuilt later.
		data.requestStringJson = JSON.toJSONString(p.nodesrequest);
		data.requestFileJson = JSON.toJSONString(p.attatchfiles_uri);
		data.displayStringJson = JSON.toJSONString(p.draftdisplayinfo);

		mdb.insertDraft(data);

		// The folder is removed from the map as it is read, so a failed request leaves no entry
		// behind.
		saveLast(mFolders.remove(p), listid, id);
	}

	/**
	 * With an id, the file is "<listid>_<id>". Without one, the id of the latest draft of a type
	 * code picked by the folder's class is looked up. For listid "12" and a FolderRec, the code
	 * calls getCurLastestDraftIdOfType("12","3") and uses its result.
	 */
	private void saveLast(Object mFolder, String listid, String id) {
			SharedPreferences spf;
			if (id != null) {
				spf = mctx.getSharedPreferences(listid+"_"+id,
						android.content.Context.MODE_PRIVATE);
			}else{
			if (mFolder instanceof AlbumRec) {
				id = mdb.getDraftDataCtrl().getCurLastestDraftIdOfType(listid, "4");
			} else if (mFolder instanceof FolderRec) {
				id = mdb.getDraftDataCtrl().getCurLastestDraftIdOfType(listid, "3");
			} else if (mFolder instanceof MediaFolderRec && ((MediaFolderRec)mFolder).getFoldertype().equals("music")) {
				id = mdb.getDraftDataCtrl().getCurLastestDraftIdOfType(listid, "6");
			}else if (mFolder instanceof MediaFolderRec && ((MediaFolderRec)mFolder).getFoldertype().equals("vedio")) {
				id = mdb.getDraftDataCtrl().getCurLastestDraftIdOfType(listid, "7");
			}
			// If no branch matched, id is still null and Java string concatenation gives the name
			// "<listid>_null".
			spf = mctx.getSharedPreferences(listid+"_"+id,
					android.content.Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = spf.edit();
		// listid is written in every case; which folder keys follow depends on the folder's class,
		// and a null folder writes only listid.
		edit.putString("listid", listid);
		if (mFolder instanceof AlbumRec) {
			AlbumRec album = (AlbumRec) mFolder;
			edit.putString("lastalbumid", album.getId());
			edit.putString("lastalbumname", album.getName());
			edit.putString("lastalbumurl", album.getCoverphotopath());
		} else if (mFolder instanceof FolderRec) {
			FolderRec d = (FolderRec) mFolder;
			edit.putString("lastfoldername", d.getFoldername());
			edit.putString("lastfolderid", d.getId());
		} else if (mFolder instanceof MediaFolderRec && ((MediaFolderRec)mFolder).getFoldertype().equals("music")) {
			MediaFolderRec d = (MediaFolderRec) mFolder;
			edit.putString("lastmusicfoldername", d.getName());
			edit.putString("lastmusicfolderid", d.getId());
		}else if (mFolder instanceof MediaFolderRec && ((MediaFolderRec)mFolder).getFoldertype().equals("vedio")) {
			MediaFolderRec d = (MediaFolderRec) mFolder;
			edit.putString("lastvediofoldername", d.getName());
			edit.putString("lastvediofolderid", d.getId());
		}
		// commit() writes synchronously on the calling thread before returning.
		edit.commit();
	}

	// 开启线程
	@Override
	public void run() {

		// prepare() must precede creating the Handler so the Handler binds to this thread's queue;
		// loop() then blocks here, handling messages until the Looper quits.
		Looper.prepare();
		mHandler = new Handler() {
			// 动态指令 发送动态
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 == TaskType.send) {

					HttpHelperWraper.HttpRequestParam p = (HttpHelperWraper.HttpRequestParam) msg.obj;
					p.ctx = mctx;
					// Setting the listener to this object routes the result to onNetSuccess or
					// onNetError.
					p.listener = FeedsSender.this;
					sendingNotify((String) p.nodesrequest.get("content"));
					// 发送请求
					Log.d("debug_ld_bitmap", "begin sendAsync");
					mhttphelper.AsyncTask(p);
					Log.d("debug_ld_bitmap", "end sendAsync");
				} else if (msg.arg1 == TaskType.cancel_notify) {

					// Id 1 is the single id that all three notification methods post under.
					m_nfg.cancel(1);
				}
			}
		};
		Looper.loop();

	}

	/**
	 * Posting under id 1 replaces whatever notification this sender showed last; its PendingIntent
	 * wraps an empty Intent.
	 */
	void sendingNotify(String content) {

		m_nf = new Notification();
		m_nf.icon = R.drawable.logo_small;
		m_nf.tickerText = "发送中...";
		m_nf.defaults = 0;
		m_nf.flags = Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent();
		PendingIntent pitest = PendingIntent.getActivity(mctx, 1, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		if (pitest != null) {
			m_nf.setLatestEventInfo(mctx, "发送中...", content, pitest);
			m_nfg.notify(1, m_nf);
		}
	}

	void sendokNotify(String content) {
		m_nf = new Notification();
		m_nf.icon = R.drawable.logo_small;
		m_nf.tickerText = "发送成功";
		m_nf.defaults = 0;
		m_nf.flags = Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent();
		PendingIntent pitest = PendingIntent.getActivity(mctx, 1, it,
				PendingIntent.FLAG_CANCEL_CURRENT);

		if (pitest != null) {
			m_nf.setLatestEventInfo(mctx, "发送成功", content, pitest);
			m_nfg.notify(1, m_nf);
			Message msg = new Message();
			msg.arg1 = TaskType.cancel_notify;
			// Queues cancel_notify so the success notification is cleared as soon as the handler
			// reaches that message.
			mHandler.sendMessage(msg);
		}
	}

	// 显示发送失败notify
	void senderrNotify(String content) {
		m_nf = new Notification();
		m_nf.icon = R.drawable.logo_small;
		m_nf.tickerText = "发送失败";
		// Only the failure notification plays the default sound; tapping it opens the main action
		// with the "todraft" extra and FLAG_ACTIVITY_CLEAR_TOP.
		m_nf.defaults = Notification.DEFAULT_SOUND;
		m_nf.flags = Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent("com.pelmedex.action.MAIN");
		it.putExtra("action", "todraft");
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pitest = PendingIntent.getActivity(mctx, 1, it,
				PendingIntent.FLAG_CANCEL_CURRENT);
		if (pitest != null) {
			m_nf.setLatestEventInfo(mctx, "发送失败，点击草稿箱查看", content, pitest);
			m_nfg.notify(1, m_nf);
		}
	}
}
