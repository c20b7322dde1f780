/*
 * Lets the user pick phone contacts to invite. A background thread reads contacts and their phone
 * numbers from ContactsContract and joins them by contact id into one ContactRec per number. It
 * sorts the records by sort key and then builds the adapter on the UI thread. Search text filters
 * the adapter, and the letter side bar jumps to a section while a window-level overlay shows that
 * section for 500 ms. The right title button sends the selected numbers, joined by commas, to
 * "inviteFriendsByPhone.json"; the reply clears the selection or shows the error.
 */
package com.pelmedex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.adapter.ContactsListAdapter;
import com.pelmedex.database.ContactRec;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.String2Alpha;
import com.pelmedex.view.MyLetterListView;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Contacts_Select_List extends ActivityBase implements View.OnClickListener ,HttpHelperWraper.OnNetListener,AdapterView.OnItemClickListener,PullRefreshHitMoreListView.OnRefreshRequestListener{


	private ContactsListAdapter<ContactRec> adapter;
	private PullRefreshHitMoreListView personList;
	public List<ContactRec> mlist = new ArrayList<ContactRec>();

	private MyLetterListView letterListView;
	private Handler handler;
	private OverlayThread overlayThread;
	private TextView overlay;

	ToastFuncList mmiddle;

	int mlisttype;

	EditText metSearchKey;

	private ContentResolver mContentResolver; // 内容解析器
	/**
	 * Maps each phone number to its record and is handed to the adapter once loading ends.
	 */
	private HashMap<String,ContactRec> mContactsPhoneHash;


	PublicTopView pTopView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_select_list);
		// This activity handles both the left and the right title buttons, and onClick tells them
		// apart by view id.
		initTitle(R.drawable.ico_back, 0, "邀请好友", "邀请", this, null, this);
		pTopView = (PublicTopView)findViewById(R.id.head);

		mContentResolver = getContentResolver();

		personList = (PullRefreshHitMoreListView) findViewById(R.id.list_view);
		personList.setOnItemClickListener(this);
		personList.onFooterRefreshEnd(true);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());


		metSearchKey = (EditText)findViewById(R.id.searchinput);
		// Every edit reruns the filter. Until the adapter exists, searchkey returns at once.
		metSearchKey.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				searchkey();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}});
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();


		String2Alpha stringHandler = new String2Alpha();
		stringHandler.chinese2PinYin("往鹭");


		// Contact queries run off the main thread. mlist is filled there and is given to an
		// adapter only after the loops finish.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				getContacts();
			}
		});
		t.start();

	}


	/**
	 * The first query maps contact id to name and sort key. The second has one row per phone
	 * number, so a contact with two numbers gives two records, and numbers whose contact id was
	 * not in the first query are dropped. When the same number appears twice, mlist keeps both
	 * records but the hash keeps the last.
	 */
	private void getContacts()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

		HashMap<Integer,ContactRec> temp = new HashMap<Integer,ContactRec>();
		Cursor cur1 = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.SORT_KEY_PRIMARY
		},null,null,null);
		if(cur1 != null)
		{
			if (cur1.moveToFirst()) {  
				do {
					int id = cur1.getInt(0);
					String name = cur1.getString(1);
					ContactRec rec = new ContactRec();
					rec.setName(name);
					String sortkey = cur1.getString(2);
					rec.setSortkey(sortkey);		
					temp.put(id,rec);
				} while (cur1.moveToNext());  
			}  
			cur1.close(); 
		}
		this.mContactsPhoneHash = new HashMap<String,ContactRec>();
		Cursor cur = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{

				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		},null,null,null);

		if(cur != null)
		{
			if (cur.moveToFirst()) {  
				do {
					int id = cur.getInt(0);
					ContactRec temprec = temp.get(id);
					String strAddress = cur.getString(1);  
					ContactRec rec = new ContactRec();
					if(temprec != null)
					{
						rec.setName(temprec.getName());
						rec.setPhone(strAddress);
						rec.setSortkey(temprec.getSortkey());
						mlist.add(rec);
						this.mContactsPhoneHash.put(strAddress,rec);
					}
				} while (cur.moveToNext());  
			}  
			cur.close(); 
		}
		Collections.sort(mlist,new Sort_Members());
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				adapter = new ContactsListAdapter<ContactRec>(Contacts_Select_List.this, mlist, null);
				adapter.setPhoneMap(mContactsPhoneHash);
				personList.setAdapter(adapter);
				// This applies any text typed while the contacts were still loading.
				searchkey();
			}});
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id)
		{
		case R.id.public_button_left:
			finish();
			break;
		case R.id.public_text:
			mmiddle.showanimation();
			break;
		case R.id.public_button_rightbutton:

			requestMembers();
			break;
		}
	}


	void searchkey()
	{
		if(this.adapter == null) return;
		String key = metSearchKey.getText().toString();
		this.adapter.filterData(key);
	}


	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The adapter keeps the selection itself, and getSelectPhones reads it back.
		adapter.setSelect(arg1,pos);
	}



	/**
	 * The reply arrives in onNetSuccess or onNetError. With nothing selected, "mobiles" is an
	 * empty string.
	 */
	private void requestMembers()
	{
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "inviteFriendsByPhone.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("listid", this.getUserAccount().getCurSocial().getId());
		requestparams.put("ids", this.getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("mobiles", this.getSelectPhones());
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		personList.onFooterRefreshBegin();
		showLoading();
	}

	/**
	 * Spaces are stripped and the numbers are joined by commas, so "12 34" and "56 78" become
	 * "1234,5678".
	 */
	String getSelectPhones()
	{
		String ret = "";
		if(adapter == null) return ret;
		List<ContactRec> list = adapter.getSelected();
		for(ContactRec item : list)
		{
			if(ret.length() == 0)
			{
				ret += item.getPhone().replaceAll(" ", "");
			}
			else
				ret += "," + item.getPhone().replaceAll(" ", "");
		}
		return ret;
	}

	/**
	 * Records are ordered by plain string comparison of the sort key, so records with a null key
	 * sort first, as an empty string.
	 */
	class Sort_Members implements Comparator<ContactRec>{
		//排序键可能为null，按空串处理
		@Override
		public int compare(ContactRec item1, ContactRec item2) {
			String name1 = "";  
			String name2 = "";  
			name1 = item1.getSortkey();  
			name2 = item2.getSortkey();  
			if(name1 == null) name1 = "";
			if(name2 == null) name2 = "";
			return name1.compareTo(name2);
		}  

	}

	/**
	 * The overlay is neither focusable nor touchable, so it never takes input from the list below
	 * it, and it stays invisible until a letter is touched.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.member_lettertoast, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * 联系人ListView监听，滑到哪个分组，就显示哪组的标题
	 *
	 */
	private class LetterListViewListener implements
	MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// -1 means the letter has no section. The header count turns the adapter index into a
			// list position.
			if (adapter != null && adapter.getIndexByAlpha(s) != -1) {
				int position = adapter.getIndexByAlpha(s);
				personList.setSelection(position + personList.getHeaderViewsCount());
				overlay.setText(adapter.getSectionByPos(position));
				overlay.setVisibility(View.VISIBLE);
				// The pending hide is dropped and posted again, so the overlay stays up 500 ms
				// after the last letter change.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 500);
			}
		}

	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}


	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// After a successful invite the selection is cleared, so the same numbers are not sent
		// again by mistake.
		this.adapter.clearSelect();
		Toast.makeText(this, getstring(R.string.contacts_invite_ok),2000).show();
		removeLoading();


	}


	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(this, param.rstmsg,2000).show();
		removeLoading();
	}


}
