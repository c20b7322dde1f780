/*
 * Shows a community's profile from intent extras and offers one action that depends on membership.
 * Members get an enter button that switches to the community; non-members get an apply button only
 * when canApplyFlag is set. Applying opens a dialog whose reason field appears only for activeType
 * 1 or 2. requestAddSocial validates that dialog and posts user_joinlist.json, and onNetSuccess
 * then hides the apply button. The dialog's ok and cancel buttons route through this activity's
 * onClick, so requestAddSocialDlg must set mdlgrequest, etName and mreasoninput before they are
 * used.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.MsgCenter.MsgData;
import com.pelmedex.helper.SocialChangeHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.util.TextUtil;

import java.util.HashMap;

/**
 * 社区摘要
 * 
 */
public class SocialManage_summary extends ActivityBase implements OnClickListener, OnNetListener
{
	String msocialid;
	EditText mreasoninput;
	CustomDlg mdlgrequest;
	EditText etName;

	InputMethodManager imm;
	
	/**
	 * Read from the "canApplyFlag" extra and false when absent; it only matters for non-members.
	 */
	private boolean canApplyFlag;
	/*0普通申请
	 * 1邀请加入申请
	 * 2提交链接申请
	 */
	private int activeType;
	
	Button maddsocial;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialmanage_summary);
		initTitle(R.drawable.ico_back, R.drawable.icon_home, "社区资料", null, this, this, null);

		Intent intent = getIntent();
		String socialname = TextUtil.processNullString(intent.getStringExtra("socialname"));
		String creatername = TextUtil.processNullString(intent.getStringExtra("creatername"));
		String socialsumary = TextUtil.processNullString(intent.getStringExtra("socialsumary"));
		String logo = TextUtil.processNullString(intent.getStringExtra("sociallogo"));
		String socialusercount = intent.getStringExtra("socialusercount");
		
		
		canApplyFlag=intent.getBooleanExtra("canApplyFlag", false);
		activeType=intent.getIntExtra("activeType", 0);

		
		msocialid = intent.getStringExtra("socialid");
		
		TextView tv = (TextView)findViewById(R.id.socialsummary_creater);
		
		SpannableString sp1=new SpannableString("创建人："+creatername);
		// The prefix "创建人：" is 4 characters, so the span from 4 to 4 plus the length colors only
		// the name; a 2-character name gets the range 4 to 6.
		sp1.setSpan(new ForegroundColorSpan(0xFF006484), 4, creatername.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sp1);
		
		TextView tv1 = (TextView)findViewById(R.id.socialsummary_summary);
		
		SpannableString sp2=new SpannableString("简介："+socialsumary);
		// Here the span 0 to 3 colors the label "简介：" itself, not the description.
		sp2.setSpan(new ForegroundColorSpan(0xFF006484), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv1.setText(sp2);
		
		TextView tv2 = (TextView)findViewById(R.id.socialsummary_name);
		SpannableString sp3=new SpannableString("社区名称："+socialname);
		// The label "社区名称：" is 5 characters, so the colored name starts at index 5; the member
		// count below uses the same offset.
		sp3.setSpan(new ForegroundColorSpan(0xFF006484), 5, socialname.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv2.setText(sp3);
		
		
		TextView tv3 = (TextView)findViewById(R.id.socialmembercount);
		SpannableString sp4=new SpannableString("社区人数："+socialusercount);
		sp4.setSpan(new ForegroundColorSpan(0xFF006484), 5, socialusercount.length()+5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv3.setText(sp4);
		
		ImageView img =(ImageView)findViewById(R.id.img);
		imageLoader.displayImage(logo,img,getHeadImageOption());					
		// logo is null,set local pic;
		if(logo == null){
	    	imageLoader.displayImage("local_pic",img,getPelmedexDefaultHeadImageOption(),new ImageLoadingListener_Local(SocialManage_summary.this, img));								
		}else{
	    	imageLoader.displayImage((TextUtils.isEmpty(logo)?"http://empty":logo),img,getPelmedexDefaultHeadImageOption(),new ImageLoadingListener_Local(SocialManage_summary.this, img));								
		}			
		boolean ismysocial = getUserAccount().isMySocial(msocialid);
		Button addsocial = (Button)findViewById(R.id.socialsummary_add);  
		// Members get the enter label and a listener that makes this community current before
		// returning to HomeTabActivity; non-members keep the layout text and use this activity's
		// onClick.
		if (ismysocial) {
			addsocial.setVisibility(View.VISIBLE);
			addsocial.setText("进入社区");
			addsocial.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SocialChangeHelper h = new SocialChangeHelper(SocialManage_summary.this);
						
					h.gotoSocial(msocialid);
					h.changeCurSocial(msocialid);
			
	        		Intent it = new Intent(SocialManage_summary.this,HomeTabActivity.class);

	        		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		it.putExtra("action", "changesocial");
					startActivity(it);
					
				}
			});
		} else {
			if(canApplyFlag)
			{
				addsocial.setVisibility(View.VISIBLE);
				addsocial.setOnClickListener(this);
			}else{
				// INVISIBLE keeps the button's space in the layout, unlike the GONE used after a
				// successful application.
				addsocial.setVisibility(View.INVISIBLE);				
			}
		}
		// Kept so that onNetSuccess can hide it.
		maddsocial = addsocial;
		
		// Must be set before requestAddSocialDlg runs, because that method passes it to the dialog
		// and forces the soft keyboard open.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.public_button_left:
		{
			finish();
		}
			break;
		case R.id.public_button_right:
		{
	    	// The right title button posts a "changesocial" message through MsgCenter and also
	    	// starts HomeTabActivity with the same action.
	    	MsgCenter msgCenter = MsgCenter.getInstance();
	    	MsgData d = msgCenter.getMsgInstance();
	    	d.setType("changesocial");
	    	msgCenter.postMsg(d);
	    	
			Intent it = new Intent(SocialManage_summary.this, HomeTabActivity.class);
			
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("action", "changesocial");
			startActivity(it);
		}
			break;					
		// ok and cancel belong to the apply dialog, so they only arrive after requestAddSocialDlg
		// has created mdlgrequest.
		case R.id.ok:
			requestAddSocial();
			break;

		case R.id.cancel:
			mdlgrequest.dismiss();
			break;
			
		case R.id.socialsummary_add:
			requestAddSocialDlg();
			break;
			
		default:
			break;
		}

	}	
	
	private void requestAddSocial() {
		// Stays empty when the reason field is hidden, so type-0 applications send an empty
		// reason.
		String reason ="";
		int visibility=mreasoninput.getVisibility();
		String name = etName.getText().toString();
		// The name is checked untrimmed, unlike the reason.
		if (name == null || name.length() == 0) {
			Toast.makeText(this,
					getstring(R.string.social_request_err_name), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The reason is trimmed before the checks, so surrounding spaces do not count: 19
		// characters plus padding is still rejected for being under 20.
		if(visibility==View.VISIBLE)
		{
			reason=mreasoninput.getText().toString().trim();
			if (reason == null || reason.length() == 0) {
				Toast.makeText(this, getstring(R.string.social_request_err_reason),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(reason.length()<20)
			{
				Toast.makeText(this, getstring(R.string.social_request_err_not_long_enough),
						Toast.LENGTH_SHORT).show();
				return;
			}

		}
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "user_joinlist.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("listid", msocialid);
		requestparams.put("userid", getUserAccount().userid);
		requestparams.put("reason", reason);
		requestparams.put("name", name);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		// The dialog closes as soon as the request is queued; progress shows only as a short
		// toast, with no loading indicator to clear later.
		mdlgrequest.dismiss();
		Toast.makeText(this, "正在申请...", Toast.LENGTH_SHORT).show();
	}
	
	void requestAddSocialDlg()
	{
	    // Each call builds a fresh dialog and replaces mdlgrequest, mreasoninput and etName, so
	    // onClick always acts on the latest dialog.
	    mdlgrequest = new CustomDlg(this,R.style.popDialog);
	    LayoutInflater inflate = LayoutInflater.from(this);
	    View layout = inflate.inflate(R.layout.socialmanage_request_dialog, null);
	    mreasoninput = (EditText)layout.findViewById(R.id.input);
	    // Type 0 hides the reason field, types 1 and 2 show it. For any other type, the field keeps
	    // the visibility set in the layout.
	    if(activeType==0)
	    {
	    	mreasoninput.setVisibility(View.GONE);
	    }else if(activeType==1||activeType==2){
	    	mreasoninput.setVisibility(View.VISIBLE);
	    }

	    etName = (EditText)layout.findViewById(R.id.input_name);
	    etName.requestFocus();
	    
	 	Button btn = (Button)layout.findViewById(R.id.ok);
	    btn.setOnClickListener(this);
	 	Button btn1 = (Button)layout.findViewById(R.id.cancel);
	    btn1.setOnClickListener(this); 
	    
	    mdlgrequest.setDisplayView(layout,imm);
	    // The second argument is 120 density-independent pixels converted to physical pixels, for
	    // example 240 at density 2.0.
	    mdlgrequest.setPropertyTop(0, (int)(120*getResources().getDisplayMetrics().density), 0.79);
	    mdlgrequest.show();
	    
	            // Forces the soft keyboard open once the dialog is showing, for the name field
	            // that took focus above.
	            imm.showSoftInputFromInputMethod(mreasoninput.getWindowToken(), InputMethodManager.SHOW_FORCED);
	            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onNetSuccess(HttpRequestParam param)
	{
		Toast.makeText(this, getstring(R.string.social_request_ok), 2000).show();
		// GONE removes the apply button from the layout, so the same community cannot be applied
		// for again from this screen.
		maddsocial.setVisibility(View.GONE); 
	
	}

	@Override
	public void onNetError(HttpRequestParam param)
	{
		// Shows only the message; the apply button stays visible, so the user can try again.
		Toast.makeText(this, param.rstmsg, 2000).show();		
	}	
	
}
