/*
 * Base activity for fragment screens. It hides the window title, registers a receiver that closes
 * the screen on "pelmedex.finish.action.broadcast" when reciver is true, and reports resume and
 * pause to MobclickAgent. It gives shared access to the account, database, feeds sender and image
 * options held on the GlobalVar application. It also provides title-bar setup on PublicTopView,
 * input-locking filters and an optional double-back-to-quit listener. startActivity,
 * startActivityForResult and finish add slide animations.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.UserAccount;
import com.pelmedex.database.PelmeDexDBCtrl;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.FeedsSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmedex.view.PublicTopView;

public class FragmentBase extends FragmentActivity {

	protected PublicTopView   mtitleView;
	boolean					mbIsQuit;
	byte				[]mlock = new byte[0];
	/**
	 * When set, the back key goes to this listener instead of the default handling.
	 */
	QuitListener		mQuitListener;
	/**
	 * Gate for the finish broadcast. It is false by default, so a screen closes on the broadcast
	 * only after it sets this to true.
	 */
	protected boolean 		reciver = false;
	private BroadcastReceiver br;

	public LayoutInflater inflater;
	
	protected CustomDlg dialog;
	protected View dialogView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which subclasses call after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		
			/*关闭广播接收*/
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("pelmedex.finish.action.broadcast");  
		br = new MyBroadcastReciver();
		// The receiver registered here is unregistered in onDestroy; the two calls must stay
		// paired.
		registerReceiver(br, intentFilter);  
	}

	protected void initTitleView() {
		mtitleView = (PublicTopView) findViewById(R.id.head);
	}
	
	public UserAccount getUserAccount() {
		// The application object must be a GlobalVar, or this cast throws ClassCastException; the
		// same holds for the other getters below.
		return ((GlobalVar)getApplication()).useraccount;
	}
	
	public PelmeDexDBCtrl getPelmeDexDBCtrl(){
		return ((GlobalVar)getApplication()).g_dbctrl;
	}
	
	public FeedsSender getFeedsSender(){
		return ((GlobalVar)getApplication()).g_feedsSender;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b = false;
		// The back key is consumed only when a quit listener is set; all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mQuitListener != null) {
			mQuitListener.execute(this);
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		
		return b;
	}
	
	class  QuitListener{
		boolean	mb2main;
		long	mfirstbacktime;
		public void setFlag2Main(){
			mb2main = true;
		}
		public void execute(Activity ctxOut)
		{
			long cur = System.currentTimeMillis();
			// A second press within the 5-second window closes the screen. First press at t=0: the
			// time is stored and a toast shown. Press at t=3000: 3000 < 5000, so the screen
			// finishes. Press at t=6000: the window restarts with a new toast. At exactly 5000
			// neither branch acts, and a zero time means no earlier press.
			if (mfirstbacktime == 0 || cur - mfirstbacktime > 5000 ) {
				mfirstbacktime = System.currentTimeMillis();
				Toast.makeText(ctxOut, "再按一次退出软件", 2000).show();
			}else{
				if (cur - mfirstbacktime < 5000) {
					ctxOut.finish();
				}
			}
		}
		
	}
	
	protected class LockInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			// An empty source means a deletion, so returning the replaced span of dest puts the
			// deleted text back; any insertion is replaced with "". Either way the content cannot
			// change.
			if(source.length()<1){
				return dest.subSequence(dstart, dend);
			}
			return "";
		}

	}
	
	protected class UnLockInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Returning null accepts the edit unchanged, per the InputFilter contract.
			return null;
		}
		
	}
		
	// 锁定输入框
	protected void lockInput(EditText et) {
		LockInputFilter[] filters = { new LockInputFilter() };
		// setFilters replaces every existing filter on the field, including a length limit from
		// the layout, and unlockInput does not restore it.
		et.setFilters(filters);
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
	}
	
	// 解锁输入框
	protected void unlockInput(EditText et) {
		UnLockInputFilter[] filters = { new UnLockInputFilter() };
		et.setFilters(filters);
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
	}
	
	/**title初始化*/
	void initTitle(int leftSrcid, int rightSrcid, String text, String rbuttonText,
			android.view.View.OnClickListener left,
			android.view.View.OnClickListener right,
			android.view.View.OnClickListener rightbutton)
	{
		// Looks up the head view on each call, so the layout containing R.id.head must already be
		// set. Every setter is called even with 0 or null arguments.
		mtitleView = (PublicTopView)findViewById(R.id.head);
		
		mtitleView.setLeftPicture(leftSrcid);
		mtitleView.setTitleText(text);
		mtitleView.setRightPicture(rightSrcid);
		mtitleView.setLeftClickListener(left);
		mtitleView.setRightClickListener(right);
		mtitleView.setRightButtonText(rbuttonText);
		mtitleView.setRightButtonClickListener(rightbutton);
	} 
	
	void initTitle(int leftSrcid, int rightSrcid, String text, String rbuttonText,
			android.view.View.OnClickListener left,
			android.view.View.OnClickListener right,
			android.view.View.OnClickListener rightbutton, boolean isToleft)
	{
		// Runs the full setup first, then moves the title text to the left only when asked.
		initTitle(leftSrcid, rightSrcid, text, rbuttonText, left, right, rightbutton);
		if(isToleft){
			mtitleView.setTitleTextToLeft(text);
		}
	} 
	
	public void checkEditText(Context context, EditText edt, int maxWords){
		
	} 
	
	public void startActivityForResult(Intent it, int reqcode) {
		super.startActivityForResult(it, reqcode);	
		// The custom transition is applied right after the start, so it replaces the default
		// animation for this launch.
		overridePendingTransition(R.anim.activity_start_horizontal_in, R.anim.activity_start_horizontal_out);
	}
	
	public void startActivity(Intent it) {
		super.startActivity(it);	
		overridePendingTransition(R.anim.activity_start_horizontal_in, R.anim.activity_start_horizontal_out);
	}

	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_finish_horizontal_in, R.anim.activity_finish_horizontal_out);
	}
	
	public DisplayImageOptions getHeadImageOption(){
		return ((GlobalVar)getApplication()).options_head;
	}
	
	public DisplayImageOptions getPicImageOption(){
		return ((GlobalVar)getApplication()).options_pic;
	}
	
	@Override
	protected void onStop(){
		// Stops pending image loads when the screen is no longer visible.
		imageLoader.stop();
		super.onStop();
	}
	
	public String getstring(int resid) {
		// Strings are read through CommonDefine.getResources rather than the activity's own
		// resources.
		return CommonDefine.getResources(this).getString(resid);
	}
	
	public void show_toast(int resid) {
		 Toast.makeText(this, getstring(resid), 2000).show();
	}
	
	public void show_toast(String strmsg) {
		 Toast.makeText(this, strmsg, 2000).show();
	}
	
	public String getparamOL(String key)
	{
		// Reads an online configuration value by key from MobclickAgent.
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

	/**
	 * 
	 * 消息广播接收
	 *
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {  	  
		   
        @Override 
        public void onReceive(Context context, Intent intent) {  
        	String action = intent.getAction();  
                // Only the finish action closes the screen, and only while reciver is true.
                if(action.equals("pelmedex.finish.action.broadcast") && reciver)
                {  
					finish();
                }  
        }           
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();   
		// Unregistering here balances the registration in onCreate.
		unregisterReceiver(br); 
	}

	protected void showCustomDialog(int layout_id, int style_id){
		
		dialog = new CustomDlg(this,style_id);
		dialogView = inflater.inflate(layout_id, null);	
	}
	
}
