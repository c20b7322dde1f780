/*
 * Builds notification-centre requests and passes every reply to the listener given to the
 * constructor; this class handles no replies itself. makeparam maps a msgId constant to a server
 * task. Three constants load the person, social or system lists, each with its own cache type and
 * offset in start. Two more delete all or one notification, and one marks a notification read.
 * Every request carries the current social's listid and identity ids, and updateList removes a
 * deleted notice from a shown list.
 */
package com.pelmedex.helper;

import android.app.Dialog;

import com.pelmedex.ActivityBase;
import com.pelmedex.bean.Notice;
import com.pelmedex.bean.PersonNotice;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class MessageCenterHelper {
	
	ActivityBase mSrc;
	public static final int length = 20;
	/**
	 * Paging offsets shared by all instances: index 0 for person, 1 for social, 2 for system;
	 * makeparam reads them but never resets them.
	 */
	public static int[] start = new int[3];
	public static final String TYPE_PERSON = "message_center_helper_person";//个人
	public static final String TYPE_SOCIAL = "message_center_helper_social";// 组织
	public static final String TYPE_SYSTEM = "message_center_helper_system";// 系统
	public static final String TYPE_CHANGE_NOTIFICATION_STATUS = "change_notification_status";
	public static final String TYPE_CLEAR_ALL = "message_center_helper_clear_all";
	public static final String TYPE_CLEAR_ONE = "message_center_helper_clear_one";
	/**
	 * These are passed as from to requestClearMsg and copied into param.type, so the listener can
	 * tell which fragment asked for the clear.
	 */
	public static final String TYPE_FROM_PERSON_FRAGMENT_CLEAR_ALL = "from_person_fragment_clear_all";
	public static final String TYPE_FROM_PERSON_FRAGMENT_CLEAR_ONE = "from_person_fragment_clear_one";
	public static final String TYPE_FROM_SOCIAL_FRAGMENT_CLEAR_ALL = "from_social_fragment_clear_all";
	public static final String TYPE_FROM_SOCIAL_FRAGMENT_CLEAR_ONE = "from_social_fragment_clear_one";
	public static final String TYPE_FROM_SYSTEM_FRAGMENT_CLEAR_ALL = "from_system_fragment_clear_all";
	public static final String TYPE_FROM_SYSTEM_FRAGMENT_CLEAR_ONE = "from_system_fragment_clear_one";
	private HttpHelperWraper.OnNetListener mListener;
	private Dialog mLoadingDialog;
	
	public MessageCenterHelper(ActivityBase src, HttpHelperWraper.OnNetListener listener){
		this.mSrc = src;
		mListener = listener;
	}
	
	/**
	 * The type of the first element decides how ids are compared, so src must not be empty.
	 * Notices match on noticeid text. PersonNotices match on an int id: removeId "15" removes the
	 * first one whose getId() is 15. The first match is removed in place and the same list
	 * returned; no match, or any other element type, returns src unchanged.
	 */
	public List<?> updateList(List<?> src, String removeId){
		List<?> l;
		int index = 0;
		Object o = src.get(index);
		if(o instanceof Notice){
			l = src;
			for(Notice n:(List<Notice>)l){
				// Returning straight after the removal ends the for-each, whose iterator could
				// otherwise throw ConcurrentModificationException over the changed list.
				if(n.getNoticeid().equals(removeId)){
					((List<Notice>)l).remove(index);
					return l;
				}
				index++;
			}
		}else if(o instanceof PersonNotice){
			l = src;
			for(PersonNotice n:(List<PersonNotice>)l){
				// A null removeId never matches, and a non-numeric one makes parseInt throw
				// NumberFormatException.
				if(removeId!=null&&n.getId()==Integer.parseInt(removeId)){
					((List<PersonNotice>)l).remove(index);
					return l;
				}
				index++;
			}
		}
		return src;
	}
	
	public void showLoading(){
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();;
			}
		}
		mLoadingDialog = LoadingDialog.getLoadingDialog(mSrc);
		mLoadingDialog.show();;
	}
	
	public void removeLoading(){
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}
	
	
	/**
	 * msgId must be TYPE_CLEAR_ALL or TYPE_CLEAR_ONE for a delete task to be set.
	 */
	public void requestClearMsg(String msgId, String id, String msgtype, String from){
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();
		makeparam(param, msgId, id, msgtype, from);
		hh.AsyncTask(param);
	}
	
	/**
	 * msgId must be one of TYPE_PERSON, TYPE_SOCIAL or TYPE_SYSTEM; the matching start offset is
	 * sent.
	 */
	public void requestNotification(String msgId){
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();
		makeparam(param, msgId, null, null, null);
		hh.AsyncTask(param);
	}
	
	/**
	 * Same request as requestNotification, but sent through AsyncTaskWithCache with the list's
	 * cache type.
	 */
	public void requestNotificationWithCache(String msgId){
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();
		makeparam(param, msgId, null, null, null);
		hh.AsyncTaskWithCache(param);
	}
	
	public void requestChangeNotificationStatus(String msgId, String id, String msgtype){
		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();
		makeparam(param, msgId, id, msgtype, null);
		hh.AsyncTask(param);
	}
	
	private void makeparam(HttpHelperWraper.HttpRequestParam param, String msgId,
			String id, String msgtype, String from){
		// A null msgId throws at the first equals. An unmatched one assigns no task, though the
		// ids are still added.
		if(param!=null){
			
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			
			if(msgId.equals(MessageCenterHelper.TYPE_PERSON)){
				param.cachetype=CacheDataCtrl.CacheType.PersonNotification_Cache;
				param.task = "notification_getPersonNotification.json";
				param.type = MessageCenterHelper.TYPE_PERSON;
				requestparams.put("start", start[0] +"");
			}else if(msgId.equals(MessageCenterHelper.TYPE_SOCIAL)){
				param.cachetype=CacheDataCtrl.CacheType.SocialNotification_Cache;
				param.task = "notification_getListNotification.json";
				param.type = MessageCenterHelper.TYPE_SOCIAL;
				requestparams.put("start", start[1] +"");
			}else if(msgId.equals(MessageCenterHelper.TYPE_SYSTEM)){
				param.cachetype=CacheDataCtrl.CacheType.SystemNotification_Cache;
				param.task = "notification_getSystemNotification.json";
				param.type = MessageCenterHelper.TYPE_SYSTEM;
				requestparams.put("start", start[2] +"");
			}else if(msgId.equals(MessageCenterHelper.TYPE_CLEAR_ALL)){
				param.task = "notification_deleteNotification.json";
				param.type = from;
				// Clearing all sends id "-1" in place of a single id, with msgtype choosing the
				// list.
				requestparams.put("id", "-1");
				requestparams.put("msgtype", msgtype);
			}else if(msgId.equals(MessageCenterHelper.TYPE_CLEAR_ONE)){
				param.task = "notification_deleteNotification.json";
				param.type = from;
				requestparams.put("id", id);
				requestparams.put("msgtype", msgtype);
			}else if(msgId.equals(MessageCenterHelper.TYPE_CHANGE_NOTIFICATION_STATUS)){
				param.task = "notification_readNotification.json";
				requestparams.put("id", id);
				requestparams.put("msgtype", msgtype);
			}
			
			param.ctx = mSrc;
			param.listener = mListener;
			// activitybase and expiretime 0 are set for every task, including deletes and status
			// changes.
			param.activitybase=mSrc;
			param.expiretime=0;
			
			// The user account must have a current social with an identity, or building any
			// request throws.
			String listid = mSrc.getUserAccount().getCurSocial().getId();
			String ids = mSrc.getUserAccount().getCurSocial().getIdentity().getId();
			
			param.identify=listid+"_"+ids;
			requestparams.put("ids", ids);
			requestparams.put("listid", listid);
			
			param.nodesrequest = requestparams;
		}
	}
}
