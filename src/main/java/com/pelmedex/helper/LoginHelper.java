/*
 * Sends login and registration requests through HttpHelperWraper and handles their replies as its
 * own OnNetListener. The request methods fill a HttpRequestParam with the task name and form
 * fields. onNetSuccess then parses the reply into GlobalVar.useraccount and stores its social
 * data. It next opens HomeTabActivity or calls the LoginStatusListener, saves the credentials in
 * the "auto" preferences and sends a finish broadcast. setListener, setFrom and setNeedCache must
 * be called before a request to affect how its reply is handled. The userid saved after one
 * success becomes the cache identity of the next login request.
 */
package com.pelmedex.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.ActivityBase;
import com.pelmedex.GlobalVar;
import com.pelmedex.HomeTabActivity;
import com.pelmedex.LoginActivity;
import com.pelmedex.R;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.UserAccount;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.LoadingDialog;

import java.util.HashMap;

public class LoginHelper implements HttpHelperWraper.OnNetListener {

	ActivityBase msrc;
	Bundle mBundle;
	/**
	 * Set on the first successful reply and never cleared, so navigation, credential saving and
	 * the broadcast happen at most once per helper.
	 */
	boolean mbOut;
	/**
	 * Only the value 1 is tested: with it, a failed login reopens LoginActivity.
	 */
	int mfrom;
	private SharedPreferences sharedPrefs;

	public interface userHelper {
		void modifyUserInfo();

		void getUserInfo();

		void setSource(ActivityBase src);

		void registe(Activity a);

		void login(Activity a);
	}

	public interface LoginStatusListener {
		void onloginOK();
		void onloginErr();
		void onregOK();
		void onregErr();
	}

	public LoginHelper(ActivityBase src) {
		msrc = src;
		// The "auto" file holds the name, password and userid keys written by savePassWord and
		// read by getUseridSP and getDefaultEmail.
		sharedPrefs = msrc.getSharedPreferences("auto", Context.MODE_PRIVATE);
		mTokenHelper=new RegisterTokenHelper(msrc);
	}

	RegisterTokenHelper mTokenHelper;
	/**
	 * Chooses between AsyncTaskWithCache and AsyncTask in both requestLogin forms; change it with
	 * setNeedCache before calling them.
	 */
	boolean mbNeedCache = true;

	public void requestLogin(String email, String password) {

		GlobalVar gv = ((GlobalVar) msrc.getApplication());
		// The database controller is initialised for the address being logged in before any reply
		// arrives.
		gv.initDBCtrl(email);

		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();
		param.task = "user_login.json";
		param.ctx = msrc;
		param.listener = this;
		param.activitybase = msrc;

		// The userid saved by the last success keys the Login_Cache entry; before any success this
		// is "".
		param.identify = getUseridSP();
		param.cachetype = CacheDataCtrl.CacheType.Login_Cache;
		param.expiretime = 0;

		HashMap<String, Object> requestparams = new HashMap<String, Object>();

		requestparams.put("email", email);

		requestparams.put("password", password);

		requestparams.put("start", "0");

		param.nodesrequest = requestparams;
		
		if (mbNeedCache) {
			hh.AsyncTaskWithCache(param);
		} else
			hh.AsyncTask(param);

	}
	String mAction;
	/**
	 * Works like the two-argument form, but keeps action and bundle for onNetSuccess to copy onto
	 * the HomeTabActivity intent. The two-argument form leaves the stored values unchanged.
	 */
	public void requestLogin(String email, String password,String action,Bundle bundle) {
		mAction = action;
		mBundle = bundle;
		
		GlobalVar gv = ((GlobalVar) msrc.getApplication());
		gv.initDBCtrl(email);

		HttpHelperWraper hh = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = hh.getParam();
		param.task = "user_login.json";
		param.ctx = msrc;
		param.listener = this;
		param.activitybase = msrc;

		param.identify = getUseridSP();
		param.cachetype = CacheDataCtrl.CacheType.Login_Cache;
		param.expiretime = 0;

		HashMap<String, Object> requestparams = new HashMap<String, Object>();

		requestparams.put("email", email);

		requestparams.put("password", password);

		requestparams.put("start", "0");
		
		// The server sees "action" only when one was given.
		if(action!=null) requestparams.put("action", action);

		param.nodesrequest = requestparams;
		
		if (mbNeedCache) {
			hh.AsyncTaskWithCache(param);
		} else
			hh.AsyncTask(param);

	}
	
	private Dialog mLoadingDialog;
	/**
	 * Any dialog still showing is dismissed before a new one is created, so repeated calls leave
	 * one visible dialog.
	 */
	public void showLoading(){
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();;
			}
		}
		mLoadingDialog = LoadingDialog.getLoadingDialog(msrc);
		mLoadingDialog.show();;
	}
	public void removeLoading(){
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * telephone is sent as "truename" and phone as "phone". The database is keyed by the email, or
	 * by the phone when the email is null or empty.
	 */
	public void requestRegiste(String email, String password,
			String telephone,String phone) {

		GlobalVar gv = ((GlobalVar) msrc.getApplication());
		gv.initDBCtrl(email == null || email.length() == 0 ? phone : email);
		if(telephone==null||telephone.equals("")){
			Toast.makeText(msrc,
					msrc.getstring(R.string.pwd_err_name_required),
					Toast.LENGTH_SHORT).show();
			return;
		}
			// A password needs at least 6 characters: "abc12" (5) shows the toast and sends
			// nothing.
			if(password == null || password.length() < 6){
				Toast.makeText(msrc,
						msrc.getstring(R.string.forgot_pwd_err_bit_little),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			HttpHelperWraper hh = new HttpHelperWraper();
			HttpHelperWraper.HttpRequestParam param = hh.getParam();
			param.task = "user_register.json";
			param.ctx = msrc;
			param.listener = this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			
			// The email is left out when empty, so a phone-only registration is possible.
			if(email!=null&&email.length()!=0){
				requestparams.put("email", email);
			}

			requestparams.put("password", password);
			requestparams.put("truename", telephone);
			requestparams.put("phone", phone);
			
			param.nodesrequest = requestparams;
	
			hh.AsyncTask(param);
			mbarstatus = 1;
			showLoading();
	}

	int mbarstatus;

	/**
	 * Pass 1 to send the user back to LoginActivity when a login fails.
	 */
	public void setFrom(int from) {
		mfrom = from;
	}

	public void setNeedCache(boolean b) {
		mbNeedCache = b;
	}

	LoginStatusListener mlistener;

	public void setListener(LoginStatusListener listener) {
		mlistener = listener;
	}

	public void setProgressBarStatus(int status) {
		mbarstatus = status;
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// bnetdata is read before other work so the "nosplash" extra can follow it.
		boolean bnetdata = param.bnetdata;
		removeLoading();
		GlobalVar gv = ((GlobalVar) msrc.getApplication());
		
		// Login and registration replies are parsed the same way into the shared UserAccount, even
		// on calls after mbOut is set.
		gv.useraccount = JSON.parseObject(param.jsonstr, UserAccount.class);
		gv.useraccount.setSrc(msrc.getApplicationContext());
		gv.g_bexist = true;
		
		msrc.getPelmeDexDBCtrl().insertSocialData(gv.useraccount.getSocials());

		// Only logins hand RegisterTokenHelper's stored "token" value to registerToken.
		if (param.task.equals("user_login.json")) {
			String mToken = mTokenHelper
					.getToken("token");
			mTokenHelper
					.registerToken(mToken);
		}
		
		if (!mbOut) {
			mbOut = true;
			// Without a listener, this opens HomeTabActivity with any saved bundle and action and
			// finishes the source activity. With a listener, the activity is left to the caller.
			if (mlistener == null) {
				Intent intent = new Intent(msrc, HomeTabActivity.class);
				if (bnetdata) {
					intent.putExtra("nosplash", true);
				}
				
				if(mBundle!=null){
					intent.putExtras(mBundle);
				}
				if(mAction!=null)intent.putExtra("action", mAction);
				
				msrc.startActivity(intent);
				
				msrc.finish();
			} else {
				if (param.task.equals("user_login.json"))
					mlistener.onloginOK();
				else
					mlistener.onregOK();
			}

			// The saved name is the key the user logs in with: the phone for a registration, the
			// email for a login. getDefaultEmail can therefore return a phone number.
			String username = null;
			if(param.task.equals("user_register.json")){
				username = (String) param.nodesrequest.get("phone");
			}else{
				username = (String) param.nodesrequest.get("email");
			}
			// Storing userid here makes getUseridSP return it as the cache identity for the next
			// requestLogin.
			savePassWord(username, (String) param.nodesrequest.get("password"), gv.useraccount.userid);
			
			Intent it = new Intent();
			it.setAction("pelmedex.finish.action.broadcast");
			msrc.sendBroadcast(it);
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		// The server's message is shown before any navigation or callback.
		Toast.makeText(msrc, param.rstmsg, 2000).show();

		// Only failed logins from a caller that set mfrom to 1 reopen LoginActivity. Failed
		// registrations only reach the listener.
		if (param.task.equals("user_login.json")&& mfrom== 1){
				Intent intent = new Intent(msrc, LoginActivity.class);
				msrc.startActivity(intent);

				msrc.finish();
				Intent it = new Intent();
				it.setAction("pelmedex.finish.action.broadcast");
				msrc.sendBroadcast(it);
		}

		if (mlistener != null) {
			if (param.task.equals("user_login.json"))
				mlistener.onloginErr();
			else
				mlistener.onregErr();
		}

	}

	/**
	 * Returns "" when no login has succeeded yet.
	 */
	String getUseridSP() {
		return sharedPrefs.getString("userid", "");
	}
	
	public String getDefaultEmail(){
		return sharedPrefs.getString("name", "");
	}
	
	private void savePassWord(String email, String password,String userid) {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("name", email);
		editor.putString("password", password);
		editor.putString("userid", userid);
		// commit writes synchronously, so the values are stored when this returns.
		editor.commit();
	}
	/**
	 * Only the password is blanked; name and userid stay, so getDefaultEmail and the cache
	 * identity still work.
	 */
	public void clearPassWord() {
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("password", "");
		editor.commit();
	}
}
