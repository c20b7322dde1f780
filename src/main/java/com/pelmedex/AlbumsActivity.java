/*
 * Lists a user's albums and either opens one or returns it as a choice. A non-empty "name" extra
 * means browsing: the title shows that name and a tap opens AlbumeViewer and finishes. Otherwise
 * the screen is a picker: a tap saves the album through SharedPrefHelper and returns its id, name
 * and cover URL with RESULT_OK, and the write button starts PublishNewAlbumActivity, whose new
 * album is inserted at the top. The list comes from one cache-aware request with start "0", and
 * each response replaces the whole list.
 */
package com.pelmedex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.AlbumsListAdapter;
import com.pelmedex.bean.AlbumRec;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.util.SharedPrefHelper;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumsActivity extends ActivityBase implements OnItemClickListener, OnNetListener{
	private ListView ablumsListLV;
	/**
	 * Shared with ablumAdapter, so changes show after notifyDataSetChanged.
	 */
	List<AlbumRec> mAlbumList;
	private AlbumsListAdapter<AlbumRec> ablumAdapter;
	private SharedPreferences sharedPrefs;
	/** sp辅助类 */
	private SharedPrefHelper sharedHelper;
	private String listid;
	private Intent data;
	private String name;
	private PublicTopView puTopView;
	private String spaceid;
	private String userid;
	/**
	 * Request code for album creation, checked in onActivityResult; Flag_activity_album is handed
	 * to saveLastFolder.
	 */
	final static int Flag_activity_createalbum = 2;
	final static int Flag_activity_album =4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ablum_layout);

		//保存上次选择的条目到sharedpreference
		String ids = getUserAccount().getCurSocial().getIdentity().getId();
		listid = getUserAccount().getCurSocial().getId();
		
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		name = intent.getStringExtra("name");
		spaceid = intent.getStringExtra("spaceid");
		
		// Needs listid and spaceid, so it is built after both are read.
		sharedHelper = new SharedPrefHelper(this,listid,ids,spaceid);
		
		initData();
		initView();
		initListener();
	}

	private void initListener() {
		ablumsListLV.setOnItemClickListener(this);
		
	}

	private void initData() {
		data = getIntent();
		mAlbumList = new ArrayList<AlbumRec>();
	}

	private void initView() {
		puTopView = (PublicTopView)findViewById(R.id.head);
		// name alone decides between browsing and picking.
		if (name != null && !name.equals("")) {
			initTitle(R.drawable.ico_back, 0, name+"的图片册", null,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlbumsActivity.this.finish();
				}
			}, null,null);
			
		}else {
			initTitle(R.drawable.ico_back, R.drawable.ico_write, "选择相册", null,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlbumsActivity.this.finish();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent=new Intent(AlbumsActivity.this,PublishNewAlbumActivity.class);
					// The space id is forwarded only when non-empty.
					if(spaceid != null && !spaceid.equals(""))
					{
						intent.putExtra("spaceid", spaceid);
					}
					
					startActivityForResult(intent,Flag_activity_createalbum);
				}
			},null);
		}
		
		ablumsListLV = (ListView) findViewById(R.id.ablums_list_lv);
		ablumAdapter = new AlbumsListAdapter<AlbumRec>(this, mAlbumList, null);
        

		/*-----请求相册列表-------*/
		requestAlbumsWithCache();

		ablumsListLV.setAdapter(ablumAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into mAlbumList.
		AlbumRec item = mAlbumList.get(position);
		if (name != null && !name.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, AlbumeViewer.class);
			intent.putExtra("albumeid", item.getId());
			intent.putExtra("albumename", item.getName());
			startActivity(intent);
			this.finish();
		}else {
			//保存
			saveLastAlbum(item,null);
			
			//返回给创建页面
			data.putExtra("albumid", item.getId());	//相册id
			// These key spellings must match what the calling screen reads.
			data.putExtra("ablumname", item.getName());	//相册名字
			data.putExtra("albumurl", item.getCoverphotopath());	//相册封面url
			
			// data is the intent that started this screen, reused as the result.
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	
	/**
	 * 保存上次相册
	 */
	private void saveLastAlbum(AlbumRec item , String folderid) {
		sharedHelper.saveLastFolder(item,Flag_activity_album,null);
	}

	//新建相册后返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	 // Only a successful creation is handled; the album from "newalbum" is put at index 0 so it
	 // shows first.
	 if(requestCode==Flag_activity_createalbum&&resultCode==RESULT_OK){
		 AlbumRec newalbum =(AlbumRec) data.getSerializableExtra("newalbum");
		 mAlbumList.add(0, newalbum);
		 System.out.println("已经添加了"+newalbum);
		 ablumAdapter.notifyDataSetChanged();
	 }
	}

	@Override
	public void onNetSuccess(HttpRequestParam param) {
		if (param.task.equals("photo_getAlbumeList.json")) {
			JSONObject jsonobj = JSON.parseObject(param.jsonstr);
			List<AlbumRec> templist = JSON.parseArray(jsonobj.getString("list"),
					AlbumRec.class);
			// Replacing instead of appending keeps repeated responses for the same request from
			// duplicating albums.
			mAlbumList.clear();
			mAlbumList.addAll(templist);
			ablumAdapter.notifyDataSetChanged();
		}
		removeLoading();
	}

	@Override
	public void onNetError(HttpRequestParam param) {
		removeLoading();
		Toast.makeText(this, param.rstmsg, 2000).show();
	}

	/**
	 * Same request as below but without the cache and without the loading overlay.
	 */
	private void requestAlbums() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTask(param);
	}
	
	private void requestAlbumsWithCache() {
		showLoading();
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTaskWithCache(param);
	}

	void makeparam(HttpRequestParam param) {
		if (param != null) {
			param.task = "photo_getAlbumeList.json";
			param.ctx = this;
			param.listener = this;
			param.activitybase = this;
			String listid = this.getUserAccount().getCurSocial().getId();
			String ids;
			// A non-empty userid extra requests that user's albums; otherwise the current
			// identity's.
			if (null != userid && !userid.equals("")) {
				ids = userid;
			}else {
				ids = this.getUserAccount().getCurSocial().getIdentity().getId();
			}

			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", ids);
			requestparams.put("listid", listid);
			requestparams.put("start", "0");
			// With listid "5", ids "7" and spaceid "s1" the key is "5_7_s1" in the space cache;
			// without a space it is "5_7".
			if (null != spaceid && !spaceid.equals("")) {
				requestparams.put("spaceid", spaceid);
				param.identify = listid + "_" + ids+"_"+spaceid;
				param.cachetype = CacheDataCtrl.CacheType.AlbumList_Space_Cache;
			}else {
				param.identify = listid + "_" + ids;
				param.cachetype = CacheDataCtrl.CacheType.AlbumList_Cache;
			}

			param.expiretime = 0;
			param.nodesrequest = requestparams;
		}
	}

}
