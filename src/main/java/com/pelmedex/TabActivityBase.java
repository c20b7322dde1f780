/*
 * Base class for tab host activities that supplies shared behaviour: getters for objects held by
 * the GlobalVar application, a loading dialog, slide transitions on each startActivity and
 * startActivityForResult, title-bar setup, input locking for EditText fields, toasts, and
 * analytics session reporting through MobclickAgent. onCreate registers a receiver for the finish
 * broadcast and onDestroy unregisters it, so the two must stay paired. When mQuitListener is set,
 * a back press goes to QuitListener, which needs two presses less than five seconds apart before
 * the activity finishes.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.UserAccount;
import com.pelmedex.database.PelmeDexDBCtrl;
import com.pelmedex.helper.FeedsSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.view.LoadingDialog;
import com.pelmedex.view.PublicTopView;

public class TabActivityBase extends TabActivity{
	/**
	 * Subclasses set this to true to let the finish broadcast close them; while it is false the
	 * broadcast is ignored.
	 */
	protected boolean reciver = false;
	class QuitListener {
		long mfirstbacktime;
		boolean mb2main;

		public void setFlag2Main() {
			mb2main = true;
		}

		public void execute(Activity ctxOut) {
			long cur = System.currentTimeMillis();
			// A first press, or one more than 5000 ms after the recorded press, restarts the
			// window and shows the press-again prompt. Example: presses at 0 and 3000 ms finish
			// the activity; presses at 0 and 6000 ms only restart the window at 6000.
			if (mfirstbacktime == 0 || cur - mfirstbacktime > 5000) {
				mfirstbacktime = System.currentTimeMillis();
				Toast.makeText(ctxOut, "再按一次退出软件", 2000).show();
			} else {
				// A gap of exactly 5000 ms matches neither test, so that press does nothing.
				if (cur - mfirstbacktime < 5000)
					exit();
			}
		}
		
		private void exit() {
		    // finish resolves to the enclosing activity, because this inner class has none of its
		    // own.
		    finish();
		}
	}

	boolean mbIsQuit;
	QuitListener mQuitListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();	
	private BroadcastReceiver br;
	byte[] mlock = new byte[0];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pelmedex.finish.action.broadcast"); 
		br = new MyBroadcastReciver();
		registerReceiver(br, intentFilter);
	}

	protected PublicTopView mtitleView;

	protected void initTitleView() {
		mtitleView = (PublicTopView) findViewById(R.id.head);
	}
	
	public UserAccount getUserAccount() {
		// These getters cast the application to GlobalVar and return its shared fields, so every
		// activity sees the same account, database control and feed sender.
		return ((GlobalVar)getApplication()).useraccount;
	}
	public Activity getHomeTabIS() {
		return ((GlobalVar)getApplication()).g_hometabIS;
	}
	public PelmeDexDBCtrl getPelmeDexDBCtrl() {

		return ((GlobalVar)getApplication()).g_dbctrl;
	}
	public FeedsSender getFeedsSender() {

		return ((GlobalVar)getApplication()).g_feedsSender;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent kvnt) {
		boolean bcall;
		// Back is consumed only when a quit listener has been set; otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mQuitListener != null) {
			mQuitListener.execute(TabActivityBase.this);
			bcall = true;
		} else
			bcall = super.onKeyDown(keyCode, kvnt);
		return bcall;
	}
	
	@Override
	protected void onStop() {
		// Stops the shared ImageLoader when this activity leaves the screen.
		imageLoader.stop();
		super.onStop();
	}
	
	@Override
	public void startActivityForResult(Intent it,int reqcode) {
		super.startActivityForResult(it, reqcode);
		// overridePendingTransition only takes effect right after the launch call, so it follows
		// super; a true push_left_anim extra picks the left-slide pair, while false or a missing
		// extra picks the right-slide pair.
		boolean flag=it.getBooleanExtra("push_left_anim", false);
		if(flag == true )
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		else
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void startActivity(Intent it) {
		super.startActivity(it);
		boolean flag=it.getBooleanExtra("push_left_anim", false);
		if(flag == true )
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		else
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private Dialog mLoadingDialog ;  
	public void showLoading(){
		// Any dialog still showing is dismissed first, so repeated calls leave one visible dialog
		// instead of stacking them; a failed dismiss is only logged.
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
		{
			try{
			mLoadingDialog.dismiss();
			}
			catch ( Exception e)
			{
				e.printStackTrace();
			}
			
		}
		

		mLoadingDialog = LoadingDialog.getLoadingDialog(this); 
		

		mLoadingDialog.show();  
	}

	public void removeLoading( ){
		
		// Does nothing if no dialog was created or it is already hidden, so both the success and
		// error paths can call it.
		if(mLoadingDialog!=null&&mLoadingDialog.isShowing())
		mLoadingDialog.dismiss();  
	}
	@Override
	public void finish() {
		super.finish();
	}
	protected class UnLockInputFilter implements InputFilter
	{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			// Returning null accepts the typed text unchanged, which lifts the lock.
			return null;
		}
		
	}
	protected class LockInputFilter implements InputFilter
	{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// A deletion arrives with an empty source; returning the replaced range of dest keeps
			// that text, and any insertion becomes an empty string, so the field's text cannot
			// change.
			if (source.length() < 1)  
			    return dest.subSequence(dstart, dend);  
			return "";  
		}
		
	}
	public DisplayImageOptions getHeadImageOption()
	{
		return  ((GlobalVar)getApplication()).options_head;
	
	}



	public DisplayImageOptions getPicImageOption()
	{
		
	return  ((GlobalVar)getApplication()).options_pic;
	}
	protected void lockInput(EditText et)
	{
		InputFilter[] filters = { new LockInputFilter() };   
		et.setFilters(filters ); 
		// Clearing focusability as well stops the field from taking focus.
		et.setFocusable(false);
    	et.setFocusableInTouchMode(false);
	}
	protected void unlockInput(EditText et)
	{
		InputFilter[] filters = { new UnLockInputFilter() };   
		et.setFilters(filters ); 
		et.setFocusable(true);
    	et.setFocusableInTouchMode(true);
	}
	public void checkEditText(Context context,EditText edt,int maxWords){  
	      }  
	void initTitle(int leftsrc,int rightscr,String titlestr,String rbutton,View.OnClickListener left,View.OnClickListener right,View.OnClickListener mid)
	{
		mtitleView=(PublicTopView) findViewById(R.id.head);
		mtitleView.setLeftPicture(leftsrc);
		mtitleView.setTitleText(titlestr);
		mtitleView.setRightPicture(rightscr);
		mtitleView.setLeftClickListener(left);
		mtitleView.setRightClickListener(right);
		mtitleView.setRightButtonText(rbutton);
		mtitleView.setRightButtonClickListener(mid);

	}
	/**
	 * Does the same as the seven-argument version, then moves the title to the left when isToleft
	 * is true.
	 */
	void initTitle(int leftsrc,int rightscr,String titlestr,String rbutton,View.OnClickListener left,View.OnClickListener right,View.OnClickListener mid,boolean isToleft)
	{
		initTitle(leftsrc,rightscr,titlestr,rbutton,left,right,mid);
		if(isToleft){
			mtitleView.setTitleTextToLeft(titlestr);
		}
	}
	public void show_toast(int strid) {
		Toast.makeText(this, this.getstring(strid), 2000).show();
	}
	public void show_toast(String str) {
		Toast.makeText(this, str, 2000).show();
	}
	
	public String getstring(int nres) {
		return CommonDefine.getResources(this).getString(nres);
	}
	
	public String getparamOL(String key) {
		// Reads an online configuration value for key from the analytics service.
		return MobclickAgent.getConfigParams(this, key);
	}
	
	@Override
	  protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	  }
	  
	 @Override
	 protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	 }
	 
	 private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("pelmedex.finish.action.broadcast") && reciver)
				finish();
			
		}
		
	}
	 
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate; without it the receiver would
		// stay registered after the activity is destroyed.
		unregisterReceiver(br);
	 }
	
}
