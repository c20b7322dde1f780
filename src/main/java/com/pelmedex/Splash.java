/*
 * Shows the splash layout while it starts background pieces and decides where to go next. onCreate
 * creates the socket on a worker thread, starts and binds the local service, keeps any incoming
 * action and extras, and asks for new-APK info. Either reply waits 2000 ms, checks the network and
 * calls jump. jump sends the user to login when no credentials are saved, and to the home tabs
 * from the local database when offline. Online, it goes to the home tabs or sends a fresh login
 * request, passing on the saved action and extras.
 */
package com.pelmedex;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.pelmedex.bean.NewApkInfo;
import com.pelmedex.common.PelmedexApi;
import com.pelmedex.globalinterface.IRequestUnreadMsgCount;
import com.pelmedex.globalinterface.IUserData;
import com.pelmedex.helper.LoginHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.socket.MainSocket;
import com.pelmedex.util.Utils;

@SuppressLint("NewApi")
public class Splash extends ActivityBase implements HttpHelperWraper.OnNetListener {
	private SharedPreferences sharedPrefs;
	private CheckBox mAutoLogin;
	private GlobalVar gvar;
	LoginHelper mloginhelper;
	Bundle mExtras;
	String maction;
	GlobalVar glVar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);		
		gvar=(GlobalVar)getApplication();
		
		// MainSocket is built off the main thread and stored on the application object.
		Thread T1 = new Thread() {
			@Override
			public void run() {
				MainSocket socket = new MainSocket();
				GlobalVar globalvar = (GlobalVar)getApplication();
				globalvar.setSocket(socket);
			}
		};
		T1.start();

		Intent intent = new Intent("com.pelmedex.LocalService");
		intent.setPackage(getPackageName());
		startService(intent);

		// Binding goes through the application context, so the binding is not tied to this
		// short-lived activity; the bind uses a copy of the same intent.
		getApplicationContext().bindService(
				new Intent(intent), serviceConnection,
				BIND_AUTO_CREATE);

		mloginhelper = new LoginHelper(this);
		mloginhelper.setFrom(1);
		sharedPrefs = this.getSharedPreferences("auto", MODE_PRIVATE);
		String action = getIntent().getStringExtra("action");
		Bundle extras = getIntent().getExtras();
		if (action != null) {
			maction = action;
		}
		if (extras != null) {
			mExtras = extras;
		}
		
		PelmedexApi.checkNewApk(this, this);
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			glVar = ((GlobalVar) getApplication());
			// The single binder is cast to both interfaces and stored on the application, so the
			// service object must implement both.
			glVar.g_mServiceUserData = (IUserData) service;
			glVar.g_mRequestUnreadMsgCount = (IRequestUnreadMsgCount) service;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};

	private void jump(boolean isnet) {
		String userpass = readPassWord();
		// readPassWord returns null unless both a name and a password are saved, so if either is
		// empty the user is sent to the login screen.
		if (userpass == null || userpass.length() <= 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.setExcuteFinishAnim(false);
			finish();
			return;
		}
		// 启动百度推送
		PushManager.startWork(this.getApplicationContext(),
				0,
				Utils.getMetaValue(Splash.this, "api_key"));
		// Read apart: a password may hold the ";" readPassWord joins with.
		String[] parts = { sharedPrefs.getString("name", ""), sharedPrefs.getString("password", "") };
		// Offline: the home tabs are told the data comes from the database, the local database is
		// opened for the saved name, and the community list and user id are loaded from it and
		// from the preferences before starting.
		if(!isnet)
		{
			Intent it=new Intent(this,HomeTabActivity.class);
			it.putExtra("datafromdb", true);
			it.putExtra("from", "1");
			if (maction != null) {
				it.putExtra("action", maction);
			}
			if (mExtras != null) {
				it.putExtras(mExtras);
			}
			gvar.initDBCtrl(parts[0]);
			getUserAccount().list = getPelmeDexDBCtrl().getSocialList();
			getUserAccount().userid = sharedPrefs.getString("userid", null);
			startActivity(it);
			finish();
		}else
		{
			// Online, login is skipped when the application already holds a non-empty community
			// list; otherwise LoginHelper logs in with the saved credentials.
			if (gvar.g_bexist && gvar.useraccount.list != null&& gvar.useraccount.list.size() != 0) {
				Intent intent = new Intent(this, HomeTabActivity.class);
				if (maction != null) {
					intent.putExtra("action", maction);
				}
				if (mExtras != null) {
					intent.putExtras(mExtras);
				}
				startActivity(intent);
				finish();
			} else {
				mloginhelper.requestLogin(parts[0], parts[1], maction, mExtras);
			}
		}
	}
	
	/* 读取本地account信息，判断是否自动登录 */
	private String readPassWord() {
		String name = sharedPrefs.getString("name", "");
		String password = sharedPrefs.getString("password", "");
		if (name != null && name.length() > 0 && password != null
				&& password.length() > 0) {
			return name + ";" + password;
		}
		return null;
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		NewApkInfo newApkInfo = JSONObject.parseObject(param.jsonstr, NewApkInfo.class);
		// The APK info is stored on the application before the delayed jump; the error path makes
		// the same jump without it.
		application.setApkInfo(newApkInfo);
		Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				boolean isnet = HttpHelperWraper.CheckNetwork(Splash.this);
				jump(isnet);
			}
		};
		handler.postDelayed(runable, 2000);
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Handler handler = new Handler();
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				boolean isnet = HttpHelperWraper.CheckNetwork(Splash.this);
				jump(isnet);
			}
		};
		handler.postDelayed(runable, 2000);
	}
}
