/*
 * Lets the user write a text post with a title and a body, either new or from a saved draft, and
 * then publish it or keep it as a draft. init reads the launching intent. On the draft path it
 * fills the fields from the JSON request that was stored with the draft. getParams turns the
 * current fields into the publish_text.json request, which is used both for sending and for saving
 * drafts. The back key and the left title button both go through saveToDraft, the right title
 * button checks the input and posts it, and the three toolbar icons insert tags, member mentions
 * or faces into the body.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.Member;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.Face;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishWriteActivity extends ActivityBase implements View.OnClickListener, HttpHelperWraper.OnNetListener{
	private EditText publish_select_titleEditText = null;
	private int []imageIds = new int[87];
	private EditText publish_write_contentEditText = null;
	private GlobalVar globarl = null;
	private ImageView love_imgImageView = null;
	private ImageView fav_imgImageView = null;
	private ImageView apply_imgImageView = null;
	private CheckBox onlyForMemmber = null;
	/**
	 * Parsed draft request; set only on the draft path of init.
	 */
	private Map<String,Object> map ;
	private Intent it;//从上个activity传过来的Intent
	private String wfrom ;
	private Context context = this;
	/**
	 * Read from the draft, where "1" means the post is visible to members only.
	 */
	private String authority = null;
	private String ids = null;
	private String mids = null;
	/**
	 * When non-empty, the member-only option is shown and this value is sent with the request.
	 */
	private String spaceid;
	/**
	 * Non-null only when the screen was opened from the drafts list; it selects the
	 * compare-and-update path in saveToDraft and tags the draft display info.
	 */
	private String mdraftid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_write);
		// Views must be looked up first, because init attaches listeners to them and fills them.
		findviewByid();
		init();
	}
	
	public void findviewByid()
	{
		publish_select_titleEditText = (EditText) findViewById(R.id.publish_select_title);
		publish_write_contentEditText = (EditText) findViewById(R.id.publish_write_content);
		love_imgImageView = (ImageView) findViewById(R.id.love_img);
		fav_imgImageView = (ImageView) findViewById(R.id.fav_img);
		apply_imgImageView = (ImageView) findViewById(R.id.apply_img);
		onlyForMemmber = (CheckBox) findViewById(R.id.visiable_cbx);
	}
	
	public void init(){
		// Kept in a field because saveToDraft later writes its result extra into this same intent.
		it = getIntent();
		initTitle(R.drawable.ico_back,R.drawable.top_02,"写文字",null,leftlis,rightlis,null);
		love_imgImageView.setOnClickListener(this);
		fav_imgImageView.setOnClickListener(this);
		apply_imgImageView.setOnClickListener(this);
		globarl = (GlobalVar) getApplication();
		wfrom = it.getStringExtra("from");
		//获取spaceid，如果是全组组织，则隐藏选项
		spaceid = it.getStringExtra("spaceid");
		if (spaceid==null||spaceid.equals("")) {
			findViewById(R.id.onlyformember).setVisibility(View.INVISIBLE);
		}
		//设置草稿所存值
		if(wfrom!=null&&wfrom.equals("draft")){
			String draftreqparam = it.getStringExtra("draftreqparam");
			// The draft is stored as a JSON request map whose title, content, spaceid and
			// authority keys are read below.
			map = (Map<String,Object>)JSON.parse(draftreqparam);
			publish_select_titleEditText.setText((String)map.get("title"));
			// Puts the cursor at the end of the title; a draft without a title key throws here.
			publish_select_titleEditText.setSelection(map.get("title").toString().length());
			publish_write_contentEditText.setText((String)map.get("content"));
			//用来与修改后的内容比较
			titleFromDraft = map.get("title").toString();
			contentFromDraft = map.get("content").toString();
			// The draft's spaceid replaces the one from the intent, so the option hidden above
			// becomes visible again when the draft has one.
			spaceid = (String)map.get("spaceid");
			if (spaceid!=null&&!spaceid.equals("")) {
				findViewById(R.id.onlyformember).setVisibility(View.VISIBLE);
			}
			authority = (String)map.get("authority");
			// A draft must carry authority; "1" checks the box and any other value clears it.
			if (authority.equals("1")) {
				onlyForMemmber.setChecked(true);
			}else {
				onlyForMemmber.setChecked(false);
			}
			mdraftid = it.getStringExtra("draftid");//如果来自草稿夹则经过判断后更新草稿内容
		}
	}
	
	/**
	 * The left title button takes the same path as the back key.
	 */
	View.OnClickListener leftlis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveToDraft();
		}
	} ;
	
	/**
	 * Texts as stored in the draft; both are null unless the screen came from a draft. saveToDraft
	 * compares them with the current trimmed text.
	 */
	private String titleFromDraft;
	private String contentFromDraft;
	/**
	 * Decides on leaving whether to offer a draft save, update or delete the stored draft, or just
	 * close.
	 */
	private void saveToDraft() {
		String titleString = publish_select_titleEditText.getText().toString().trim();
		String content = publish_write_contentEditText.getText().toString().trim();
		// The result is set before any branch, so the caller is told to refresh its list even when
		// nothing is saved.
		it.putExtra("notifydatasetchange", true);
		setResult(1, it);
		if (mdraftid==null) {//如果不是从草稿夹来的试图保存草稿
			CommonDefine.save2caogaodlg(this, getParams(false));
		}else {//判断后更新草稿
			if (TextUtils.isEmpty(content)&&TextUtils.isEmpty(titleString)) {//删除草稿夹中的当前草稿
				globarl.g_dbctrl.deleteOneDraft(mdraftid);
			}
			
			// A change to either text offers a save. For example, draft title "abc" with current
			// title "abcd" saves, but when both texts match the screen just closes.
			if ((titleFromDraft!=null&&!titleFromDraft.equals(titleString))||(contentFromDraft!=null&&!contentFromDraft.equals(content))) {
				CommonDefine.save2caogaodlg(this, getParams(false));
			}else {
				finish();
			}
		}
	}
	
	View.OnClickListener rightlis =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//发送
			HttpHelperWraper.HttpRequestParam reqparam = getParams(true);
			String title = publish_select_titleEditText.getText().toString().trim();
			// The 30-character limit applies to the trimmed title and is checked before the
			// content.
			if (title.length()>30) {
				Toast.makeText(PublishWriteActivity.this, "标题不能超出30字符", 2000).show();
				return;
			}
			String content = publish_write_contentEditText.getText().toString().trim();
			if ((content==null||content.equals(""))) {
				Toast.makeText(context, "请输入内容", 2000).show();
			}else {
				// The request goes to the feeds sender, and the screen hides the keyboard, returns
				// RESULT_OK and closes at once without waiting for the reply.
				getFeedsSender().postRequest(reqparam);
				InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				publish_select_titleEditText.setCursorVisible(false);
				publish_write_contentEditText.setCursorVisible(false);
				m.hideSoftInputFromWindow(v.getWindowToken(), 0);
				setResult(RESULT_OK);
				finish();
			}
		}
	} ;
	
	/**
	 * Returns null when the trimmed title and content are both empty; otherwise builds the publish
	 * request, with this activity as its listener.
	 */
	private HttpHelperWraper.HttpRequestParam getParams(boolean isshowtoast){
		HttpHelperWraper.HttpRequestParam reqparam = null;
		String content = publish_write_contentEditText.getText().toString().trim();
		String title = publish_select_titleEditText.getText().toString().trim();
		// The trimmed copies are used only for the emptiness check; the fields are sent below
		// untrimmed.
		if ((content == null || content.equals("")) && (title == null || title.equals(""))) {
			return reqparam;
		}else {
			HttpHelperWraper http = new HttpHelperWraper();
			reqparam = http.getParam();
			reqparam.task = "publish_text.json";
			reqparam.ctx = this ;
			reqparam.listener = this ;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			// ids and listid come from the user's current social entry.
			requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().id+"");
			requestparams.put("listid", getUserAccount().getCurSocial().getId()+"");
			// Read even while the option is hidden: checked sends "1" and unchecked sends "0".
			if (onlyForMemmber.isChecked()) {
				requestparams.put("authority", "1");
			}else {
				requestparams.put("authority", "0");
			}
			requestparams.put("title",publish_select_titleEditText.getText().toString());
			requestparams.put("content",publish_write_contentEditText.getText().toString());
			requestparams.put("from","1");
			if (spaceid!=null&&!spaceid.equals("")) {
				requestparams.put("spaceid",spaceid);
			}
			reqparam.nodesrequest = requestparams ;
			// Display info for the drafts list: sendtype is always "5", and draftid ties the save
			// to the draft being edited.
			HashMap<String, String> dis = new HashMap<String, String>();
			dis.put("sendtype", "5");
			if (mdraftid!=null) {
				dis.put("draftid", mdraftid);
			}
			reqparam.draftdisplayinfo = dis ;
		}
		return reqparam;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 5 matches the member picker started from the fav icon in onClick.
		if(requestCode == 5)
		{
			// The keyboard is brought back on the body whatever the picker returned.
			publish_write_contentEditText.requestFocus();
			InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput( publish_write_contentEditText,InputMethodManager.SHOW_FORCED);
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			if (resultCode==RESULT_OK) {
				// Data is read only on RESULT_OK. A member named N with id 7 is inserted at the
				// cursor as "@N(7)" followed by two spaces.
				Member m = (Member)data.getSerializableExtra("member");
				int index = publish_write_contentEditText.getSelectionStart();  
				publish_write_contentEditText.getText().insert(index, "@"+m.getName()+"("+m.getId()+")"+"  ");
				// The picked member is marked as a contact and stored in the local database.
				m.setIscontact("1");
				GlobalVar var = ((GlobalVar) getApplication());
				var.g_dbctrl.insertContact(m);
			}
		}
	}
	
	/*
	 * 以下为显示表情的代码
	 */
	
	protected void showFace() {
		// The listener is set on Face before its dialog opens. It inserts the face name at the
		// cursor and moves the cursor past it, so cursor 3 with a 4-character name ends at 7.
		Face.lis = new Face.OnFaceSelectListener(){
			
			@Override
			public void onSelected(String facename) {
			    int index = publish_write_contentEditText.getSelectionStart();  
				publish_write_contentEditText.getText().insert(index, facename);
				publish_write_contentEditText.setSelection(facename.length()+index);
			}
			
		};
		Face.showDialog(this);
	}


	@Override
	public void onClick(View v) {
		// Each icon acts only on the focused field. A focused title gets the refusal dialog, and
		// when neither field is focused nothing happens.
		switch (v.getId()) {
		case R.id.love_img:
			if (publish_select_titleEditText.isFocused()) {
				showDialog();
			}else if (publish_write_contentEditText.isFocused()) {
				int index = publish_write_contentEditText.getSelectionStart();  
				publish_write_contentEditText.getText().insert(index, "##");
				// Places the cursor between the two marks; inserting at 4 fills positions 4 and 5
				// and leaves the cursor at 5.
				publish_write_contentEditText.setSelection(index+1);
			}
			break;
		case R.id.fav_img:
			if (publish_select_titleEditText.isFocused()) {
				showDialog();
			}else if (publish_write_contentEditText.isFocused()) {
				// This local intent shadows the field; request code 5 brings the pick back to
				// onActivityResult.
				Intent it = new Intent(this,MemberActivity.class);
				it.putExtra("from", 1);
				startActivityForResult(it, 5);
			}
			break;
		case R.id.apply_img:
			if (publish_select_titleEditText.isFocused()) {
				showDialog();
			}else if (publish_write_contentEditText.isFocused()) {
				showFace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * One-button notice that is dismissed by its left button.
	 */
	void showDialog(){
		final CustomDlg dlg = new CustomDlg(this, R.style.popDialog);
		dlg.setDisplayView(null, "标题不能加此部分", "知道了", null);
		dlg.setLBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, and saveToDraft decides whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveToDraft();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Only errmsg "ok" shows success and closes; a reply with another errmsg or with none does
		// nothing.
		JSONObject json = param.nodesresult;
		if (json.has("errmsg")) {
			try {
				if (json.getString("errmsg").equals("ok")) {
					Toast.makeText(this, "发布成功", 2000).show();
					this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			return;
		}
		
	}
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Shows the request's rstmsg text.
		Toast.makeText(this, param.rstmsg, 2000).show();
	}
	
	static class TaskType
	{
		public static int send = 0 ;
		public static int cancel_notify = 1 ;
	}
	
	
}
