package com.pelmedex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.adapter.TalkPairListAdapter;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.MsgPairListRst;
import com.pelmedex.database.MsgPairRec;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.ClearUnreadHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.NotificationHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TalkPair_Activity extends ActivityBase  implements View.OnClickListener, HttpHelperWraper.OnNetListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,MsgCenter.OnMsgListener {
	ToastFuncList mtoastlist;
	public List<MsgPairRec> mlist;
	TalkPairListAdapter<MsgPairRec> madapter;
	ListView mlistview;
	NotificationManager manager;
	GlobalVar globalVar;
	ClearUnreadHelper helper;
	int mcurlist;
	boolean misrequest;
	private PublicTopView puTopView;
	private boolean flag = false;
	@Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
    	boolean b = true;

    	final CustomDlg dlg = new CustomDlg(TalkPair_Activity.this,R.style.popDialog);
		dlg.setDisplayView(null, "删除该条私信所有内容?", "确定", "取消");
		dlg.setLBtnListner(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The row index is sent with the delete request so the success handler can find
				// which row to remove.
				requestDeletePairList(pos);
				dlg.cancel();
			}
		});
		dlg.setRBtnListner(new View.OnClickListener() {
			
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.show();
    	return b;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkpair);
		List<String> types = new ArrayList<String>();
		types.add("changesocial");
		types.add("requestTalkPairListWithCache");
		types.add("update_unread_count");
		MsgCenter.getInstance().setOnMsgListener(this,types);
		globalVar = (GlobalVar)getApplication();
		helper = new ClearUnreadHelper(this);
		manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		puTopView = (PublicTopView) findViewById(R.id.head);
		initTitle(R.drawable.ico_navigation,R.drawable.ico_chat,"我的私信",null,this,this,null);
		
		mlistview = (ListView)findViewById(R.id.talkpair_list);
		mlistview.setOnItemClickListener(this);
		mlistview.setOnItemLongClickListener(this);
		madapter = new TalkPairListAdapter<MsgPairRec>(this,new ArrayList<MsgPairRec>(),null);
		madapter.setHeadDisOption(this.getHeadImageOption());
		mlistview.setAdapter(madapter);
		mQuitListener = new QuitListener();
	}
	/**
	 * Registered in onCreate for exactly these three types. Each reload is posted to the UI thread
	 * because the request also shows the loading view.
	 */
	public void onMsg(final MsgCenter.MsgData msg){
		String msgType = msg.getType();
		if(msgType != null && msgType.equals("changesocial")){
			flag = true;
			// Nothing is reloaded while no list has ever loaded (mlist null). Otherwise the stale
			// rows from the previous social are dropped first.
			if(mlist != null){
				mlist.clear();
				runOnUiThread(
						new Runnable() {
							
							public void run() {
								requestTalkPairListWithCache();
							}
						});
			}
		}else if(msgType != null && msgType.equals("requestTalkPairListWithCache")){
			runOnUiThread(
					new Runnable() {
						
						public void run() {
							requestTalkPairListWithCache();
						}
					});
		}else if(msgType != null && msgType.equals("update_unread_count")){
			// Unlike the other two messages, this one reloads without the cache.
			runOnUiThread(new Runnable() {
				public void run() {
					requestTalkPairList();
				}
			});
		}
	}
	@Override
    protected void onResume() {
        super.onResume();
        if(flag == false){
        	flag = !flag;
        }
        // The list is reloaded on every resume, so changes made in the detail screen show up on
        // return.
        requestTalkPairListWithCache();
    }
	private void requestTalkPairList(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTask(param);
		showLoading();
	}
	private void requestTalkPairListWithCache(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		param.expiretime = 0;
		http.AsyncTaskWithCache(param);
		showLoading();
	}
	void makeparam(HttpHelperWraper.HttpRequestParam param){
		param.task = "pl_getMsgUserList.json";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		UserAccount user = getUserAccount();
		String ids = user.getCurSocial().getIdentity().getId();
		// The cache key must stay "listid_ids" with cache type 6. The delete handler clears
		// exactly this key.
		String listid = user.getCurSocial().getId();
		// 缓存键: listid_ids
		param.identify = listid + "_" +ids;
		// 私信会话列表缓存类型
		param.cachetype = CacheDataCtrl.CacheType.MsgTalkPair_Cache;
		HashMap<String,Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", ids);
		requestparams.put("listid", listid);
		// Always the first page.
		requestparams.put("start", "0");
		param.nodesrequest = requestparams;
	}
	private void requestDeletePairList(int pos){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		
		param.task = "pl_deleteMsgUser.json";
		param.ctx = this;
		param.listener = this;
		UserAccount user = getUserAccount();
		HashMap<String,Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", user.getCurSocial().getIdentity().getId());
		requestparams.put("rids", mlist.get(pos).getIdentity().getId());
		requestparams.put("pos", ""+pos);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.public_button_left:
			Intent i = new Intent(TalkPair_Activity.this,MenuActivity2.class);
			i.putExtra("push_left_anim", true);
			getHomeTabIS().startActivity(i);
			break;
		case R.id.public_button_right:
			Intent it = new Intent(this, MemberActivity.class);
			it.putExtra("from", 1);
			getHomeTabIS().startActivityForResult(it, CommonDefine.Flag_Activity.Flag_Activity_TalkPair);
			break;
		}
	}
	
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		if(param.task.equals("pl_getMsgUserList.json")){
			// A missing unread value counts as 0, and values of 0 or below add nothing. Example:
			// "2", null and "3" give 5. A non-numeric value throws NumberFormatException.
			MsgPairListRst listrst = JSON.parseObject(param.jsonstr,MsgPairListRst.class);
			mlist = listrst.getList();
			
			int unreadCount = 0;
			for(MsgPairRec m : mlist){
				int unread = 0;
				if(m.getUnread() != null){
					unread = Integer.parseInt(m.getUnread());
				}
				if(unread > 0){
					unreadCount = unreadCount + unread;
				}
			}
			getUserAccount().getCurSocial().setUnreadnewmsgcount(unreadCount);
			Log.i("talkpair_debug", "unreadCount: " + unreadCount);
			if(unreadCount > 0){
				HomeTabActivity.displayLetterMeToast(unreadCount);
			}else{
				HomeTabActivity.hideLetterMeToast();
				helper.clearUnreadCount(globalVar.getToken());
			}
			
			// Cleared before inserting so the stored pairs match this response exactly.
			getPelmeDexDBCtrl().clearLetterPairs();
			getPelmeDexDBCtrl().insertTalkPairsData(mlist);
			madapter.updateList(mlist);
			madapter.notifyDataSetChanged();

		}
		else if(param.task.equals("pl_deleteMsgUser.json")){
			UserAccount user = getUserAccount();
			String ids = user.getCurSocial().getIdentity().getId();
			String listid = user.getCurSocial().getId();
			HttpHelperWraper http = new HttpHelperWraper();
			int pos = Integer.valueOf((String) param.nodesrequest.get("pos"));
			// Reads the row at the position sent with the request, so it relies on mlist having
			// the same order as when the delete was sent.
			MsgPairRec willdelete = mlist.get(pos);
			mlist.remove(willdelete);
			madapter.updateList(mlist);
			madapter.notifyDataSetChanged();
			
			getPelmeDexDBCtrl().deletePairLetters(getUserAccount().getCurSocial().getIdentity().getId(), willdelete.getIdentity().getId());
			
			// Both the list cache (type 6) and this pair's conversation cache (type 7,
			// "listid_ids_rids") are dropped. This keeps a later cached load from showing the
			// deleted pair.
			http.clearCache(this, CacheDataCtrl.CacheType.MsgTalkPair_Cache, listid + "_" +ids);
			String rids = (String) param.nodesrequest.get("rids");
			http.clearCache(this, CacheDataCtrl.CacheType.MsgTalkDetail_Cache, listid + "_" +ids + "_" + rids);
		}
		removeLoading();
	}

	
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
        Toast.makeText(this, param.rstmsg, 2000).show();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		MsgPairRec rec = (MsgPairRec)parent.getItemAtPosition(pos);
		
		int unread = 0;
		if(rec.getUnread() != null){
			unread = Integer.parseInt(rec.getUnread());
		}
		
		String listid = getUserAccount().getCurSocial().getId();
		// Message notifications for the current social are cleared only when this pair has unread
		// messages.
		if(unread > 0){
			NotificationHelper.clearAllNotification(globalVar, manager, listid, "msg");
		}
		
		Intent it = new Intent(this,TalkDetail_Activity.class);
		it.putExtra("userid", rec.getIdentity().getId());
		it.putExtra("userhead", rec.getIdentity().getUserhead());
		it.putExtra("userhead150", rec.getIdentity().getUserhead150());
		it.putExtra("name", rec.getIdentity().getName());
		it.putExtra("task", "view");
		it.putExtra("member", rec.getIdentity());
		// Started through the home tab with this request code, so the result goes back through the
		// home tab.
		getHomeTabIS().startActivityForResult(it, CommonDefine.Flag_Activity.Flag_Activity_TalkPair_OnItem);
	}

}
