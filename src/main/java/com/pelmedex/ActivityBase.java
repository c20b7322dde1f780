/*
 * Base activity that gives subclasses the shared GlobalVar objects, title bar setup, a loading
 * dialog, slide animations on starts and finishes, and usage statistics on resume and pause.
 * onCreate registers a receiver for a finish broadcast, and onDestroy unregisters it. A subclass
 * that sets reciver to true finishes when that broadcast arrives, so one broadcast can close
 * several open screens. Back presses go to an optional QuitListener that asks for a second press
 * before finishing. Subclasses must call setContentView with a layout holding R.id.head before any
 * initTitle or setTitleText call.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.Dialog;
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
import com.pelmedex.view.LoadingDialog;
import com.pelmedex.view.PublicTopView;

public class ActivityBase extends FragmentActivity
{
	protected GlobalVar application;
	protected ImageLoader imageLoader;
	public LayoutInflater inflater;
	private Dialog mLoadingDialog;
	protected CustomDlg dialog;
	protected View dialogView;
	
	/**
	 * This is off by default, so the finish broadcast is ignored unless a subclass opts in.
	 */
	protected boolean reciver=false;//是否接收广播
	
	private BroadcastReceiver br;
	
	protected boolean isExecuteFinishAnim=true;
	
	protected PublicTopView mtitleView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = ((GlobalVar) getApplication());
		imageLoader = application.getImageLoader();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pelmedex.finish.action.broadcast");
		br = new MyBroadcastReciver();
		// Each instance registers its own receiver here, and onDestroy must keep unregistering it
		// so the receiver does not outlive the activity.
		registerReceiver(br, intentFilter);
	}
	
	protected void initTitleView()
	{
		mtitleView=(PublicTopView)findViewById(R.id.head);
	}

	
	private class MyBroadcastReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("pelmedex.finish.action.broadcast"))
			{
				if(reciver)
				{
					finish();
				}
			}
			
		}
	}

	/**
	 * These accessors and the option getters below all read fields of the GlobalVar application
	 * object, so every activity sees the same instances.
	 */
	public UserAccount getUserAccount()
	{
		return (((GlobalVar) getApplication()).useraccount);
	}
	
	public Activity getHomeTabIS()
	{
		return ((GlobalVar) getApplication()).g_hometabIS;
	}
	
	public PelmeDexDBCtrl getPelmeDexDBCtrl()
	{
		return ((GlobalVar) getApplication()).g_dbctrl;
	}
	
	public FeedsSender getFeedsSender()
	{
		return ((GlobalVar) getApplication()).g_feedsSender;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res;
		
		// mQuitListener is null unless a subclass assigns one. When it is set, Back is handled
		// entirely by it and super is skipped.
		if(keyCode==KeyEvent.KEYCODE_BACK && mQuitListener != null)
		{
			mQuitListener.execute(this);
			res = true;
		}
		else
		{
			res=super.onKeyDown(keyCode, event);
		}
		return res;

	}
	
	byte[] mlock = new byte[0];
	boolean mbIsQuit;

	class QuitListener
	{
		boolean mb2main;
		long mfirstbacktime;

		public void setFlag2Main()
		{
			mb2main = true;
		}

		/**
		 * Two Back presses less than 5000 ms apart finish the activity. Example: a press at t=1000
		 * stores 1000 and shows the hint, and a press at t=3000 differs by 2000 and finishes. A
		 * press at t=7000 would instead differ by 6000 and restart the wait.
		 */
		public void execute(Activity ctxOut)
		{
			long cur = System.currentTimeMillis();
			
			if(mfirstbacktime == 0 || (cur-mfirstbacktime) > 5000)
			{
				mfirstbacktime = System.currentTimeMillis();
				Toast.makeText(ctxOut, "再按一次退出软件", 2000).show();
			}else if((cur-mfirstbacktime) < 5000)
			{
				ctxOut.finish();
			}
		}
	}
	
	QuitListener mQuitListener;
	
	@Override
	protected void onStop()
	{
		// Halts the shared ImageLoader each time this activity stops.
		imageLoader.stop();
		super.onStop();
	}
	
	protected class LockInputFilter implements InputFilter
	{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend)
		{
			
			// Keeps the text unchanged. An insertion (non-empty source) is replaced by nothing,
			// and a deletion (empty source) is replaced by the very text it was removing. For
			// example, deleting "ab" from "xabc" gives source "" and dest range "ab", so "ab" is
			// put back.
			return source.length()<1? dest.subSequence(dstart, dend):"";
		}
	}
	
	protected class UnLockInputFilter implements InputFilter
	{
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend)
		{
			
			// Returning null tells the framework to accept the edit as typed.
			return null;
		}
	}
	
	/**
	 * 设置editText不能输入 但可以点击
	 * 
	 * @param et
	 */
	protected void lockInput(EditText et)
	{
		// setFilters replaces the whole filter array, so any length or other filters set earlier
		// on this field are dropped too.
		et.setFilters(new LockInputFilter[]{new LockInputFilter()});
		et.setFocusable(false);
		et.setFocusableInTouchMode(false);
	}
	
	/**
	 * 恢复editText的输入功能
	 * 
	 * @param et
	 */
	protected void unlockInput(EditText et)
	{
		// This also replaces the array, so filters dropped by lockInput are not restored here.
		et.setFilters(new UnLockInputFilter[]{new UnLockInputFilter()});
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
	}

	public void showLoading()
	{
		// Any dialog still showing is closed first so that only one loading dialog is tracked. A
		// failing dismiss is logged and does not stop the new dialog from appearing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
		{
			try
			{
				mLoadingDialog.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		mLoadingDialog = LoadingDialog.getLoadingDialog(this);
		mLoadingDialog.show();
	}
	
	
	public void removeLoading()
	{
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}
	
	@Override
	public void startActivityForResult(Intent it, int reqcode)
	{
		super.startActivityForResult(it, reqcode);
		// overridePendingTransition must run right after the activity is started. The boolean
		// extra push_left_anim picks the left slide, and its absence or a false value picks the
		// right slide.
		boolean flag = it.getBooleanExtra("push_left_anim", false);
		if(flag)//向左
		{
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else//向右
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void startActivity(Intent it)
	{
		super.startActivity(it);
		// Same animation rule as startActivityForResult, applied to plain starts.
		boolean flag = it.getBooleanExtra("push_left_anim", false);
		if(flag)//向左
		{
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else//向右
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	static Intent it;
	@Override
	public void finish()
	{
		super.finish();
		// Subclasses can call setExcuteFinishAnim(false) to swap the horizontal finish animation
		// for the right slide.
		if(isExecuteFinishAnim)
		{
			overridePendingTransition(R.anim.activity_finish_horizontal_in, R.anim.activity_finish_horizontal_out);
		}
		else
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Clears the static Intent shared by all instances of this class.
		it=null;
	}
	
	/**
	 * 设置是否执行Activity的finish动画
	 * @param isExcuteFinishAnim 默认为true
	 */
	public void setExcuteFinishAnim(boolean isExcuteFinishAnim)
	{
		isExecuteFinishAnim=isExcuteFinishAnim;
	}

	public DisplayImageOptions getHeadImageOption()
	{
		return ((GlobalVar) getApplication()).options_head;
	}
	
	public DisplayImageOptions getPicImageOption()
	{
		return ((GlobalVar) getApplication()).options_pic;
	}
	
	public DisplayImageOptions getAlbumDetailOption()
	{
		return ((GlobalVar) getApplication()).options_album_detail;
	}
	
	public DisplayImageOptions getPelmedexDefaultHeadImageOption()
	{
		return ((GlobalVar) getApplication()).options_pelmedex_head;
	}
	public DisplayImageOptions getDefaultAlbumImageOption()
	{
		return ((GlobalVar) getApplication()).options_default_album_head;
	}

	public void checkEditText(Context context, EditText edt, int maxWords) {
	}
	
	public String getstring(int rid)
	{
		// Strings come from CommonDefine.getResources rather than from this activity's own
		// getResources.
		return CommonDefine.getResources(this).getString(rid);
	}

	/**
	 * 吐丝
	 * @param id
	 */
	public void show_toast(int id)
	{
		Toast.makeText(this, getstring(id), 2000).show();
	}
	/**
	 * 吐丝
	 * @param str
	 */
	public void show_toast(String str)
	{
		Toast.makeText(this, str, 2000).show();
	}
	
	public String getparamOL(String param_name)
	{
		return MobclickAgent.getConfigParams(this, param_name);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//友盟 stat
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		//友盟 stat
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(br);
	}
	
	/**
	 * 带右边按钮的Activity头部初始化
	 * @param rightSrcid 右边标题图片id
	 * @param text 标题文本
	 * @param rbuttonText 右边按钮的文字
	 * @param left 左边按钮点击监听器
	 * @param right 右边按钮点击监听器
	 * @param rightbutton 右边按钮点击监听器
	 */
	protected void initTitle(int leftSrcid, int rightSrcid, String text, final String rbuttonText,
			android.view.View.OnClickListener left,
			android.view.View.OnClickListener right,
			android.view.View.OnClickListener rightbutton)
	{
		// Needs a layout that holds R.id.head. Every title setter is called even with 0 ids, null
		// text or null listeners, so PublicTopView handles those values.
		mtitleView = (PublicTopView) findViewById(R.id.head);
		mtitleView.setLeftPicture(leftSrcid);
		mtitleView.setTitleText(text);
		mtitleView.setRightPicture(rightSrcid);
		mtitleView.setLeftClickListener(left);
		mtitleView.setRightClickListener(right);
		mtitleView.setRightButtonText(rbuttonText);
		mtitleView.setRightButtonClickListener(rightbutton);
	}
	
	/**
	 * 带右边按钮的Activity设置头部标题的文本
	 * 
	 * @param title
	 */
	public void setTitleText(String title){
		// mtitleView is only set by initTitleView or an initTitle overload, so one of them must
		// run first.
		mtitleView.setTitleText(title);
	}
	
	/**
	 * 带右边按钮的Activity头部初始化
	 * @param rightSrcid 右边标题图片id
	 * @param text 标题文本
	 * @param rbuttonText 右边按钮的文字
	 * @param left 左边按钮点击监听器
	 * @param right 右边按钮点击监听器
	 * @param rightbutton 右边按钮点击监听器
	 */
	void initTitle(int leftSrcid, int rightSrcid, String text, final String rbuttonText,
			android.view.View.OnClickListener left,
			android.view.View.OnClickListener right,
			android.view.View.OnClickListener rightbutton,boolean isToleft)
	{

		// The base setup runs first, then the same text is moved to the left side when isToleft is
		// true.
		initTitle(leftSrcid, rightSrcid, text, rbuttonText, left, right, rightbutton);
		if(isToleft)
			mtitleView.setTitleTextToLeft(text);
	}
	
	/**
	 * 带两个右边按钮的Activity头部初始化
	 * @param rightSrcid 右边标题图片id1
	 * @param rightSrcid2 右边标题图片id2
	 * @param text 标题文本
	 * @param rButtonText 右边按钮的文字
	 * @param left 左边按钮点击监听器
	 * @param right 右边按钮点击监听器
	 * @param right2 右边第二按钮的点击监听器
	 * @param rightbutton 文字按钮点击监听器
	 */
	void initTitle(int leftSrcid, int rightSrcid,int rightSrcid2, String text, final String rButtonText,
			android.view.View.OnClickListener left,
			android.view.View.OnClickListener right,
			android.view.View.OnClickListener right2,
			android.view.View.OnClickListener rightbutton)
	{
		mtitleView = (PublicTopView) findViewById(R.id.head);
		mtitleView.setLeftPicture(leftSrcid);
		mtitleView.setSecondRightImageBtnResource(rightSrcid2);
		mtitleView.setTitleText(text);
		mtitleView.setRightPicture(rightSrcid);
		mtitleView.setLeftClickListener(left);
		mtitleView.setRightClickListener(right);
		mtitleView.setRightButtonText(rButtonText);
		mtitleView.setRightButtonClickListener(rightbutton);
		mtitleView.setSecondRightImageBtnOnClickListener(right2);
	}
	
	
	protected void showCustomDialog(int resId, int style)
	{
				
		// Only builds the dialog and inflates resId; neither is attached or shown here, so
		// subclasses use the dialog and dialogView fields afterward.
		dialog = new CustomDlg(this, style);
	    dialogView = inflater.inflate(resId, null);
	}
}
