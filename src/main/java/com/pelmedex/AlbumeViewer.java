/*
 * Shows a paged grid of photos, either from one album or from a space, chosen by the "from" extra.
 * onCreate reads the intent, builds the adapter over the list that matches the mode, and asks for
 * the first page through the cache-aware request. The footer "more" view asks for later pages
 * without the cache. Both paths fill the request in makeparam, and onNetSuccess merges each page
 * into the very list the adapter holds, then refreshes the grid through mHandler after a short
 * delay. The footer text doubles as state: once the end text shows, onFooterRefreshBegin refuses
 * further loads, and tapping a photo hands index-aligned lists of URLs, descriptions and ids to
 * PicShowerActivity.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.AlbumePicListAdapter;
import com.pelmedex.database.Albume;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.PhotoRec;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.view.PublicTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumeViewer extends ActivityBase implements OnClickListener,OnNetListener, OnItemClickListener {
	private Albume mAlbume;
	private GridView malbumelistview;
	
	private TextView list_footer_more;
	private LinearLayout list_footer_loading;
	private String malbumeid;
	private Intent it;
	
	private List<String> imageUrls;
	private List<String> descList;
	
	private AlbumePicListAdapter<PhotoRec>  mAlbumeAdapter;
	/**
	 * Offset of the latest requested page, sent as "start"; count is the page length, sent as
	 * "length".
	 */
	private int start;
	private int count =18;
	private PublicTopView pTopView;
	private String titleName;
	private String from;
	private String spaceid;
	/**
	 * Backing list for space mode; the adapter holds this same list object, so onNetSuccess edits
	 * it in place and never replaces it.
	 */
	private List<PhotoRec> photoList=new ArrayList<PhotoRec>();
	private List<String> picIdList;
	/**
	 * mAlbume exists from construction so initView can hand its photo list to the adapter before
	 * any response arrives.
	 */
	public AlbumeViewer() {
		mAlbume = new Albume();
		start = 0;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumeviewer);
		initData();
		initView();
		initListener();
		// Only this first page (start 0, 18 items) goes through the cache-aware call; later pages
		// use requestAlbume.
		requestAlbumeWithCache(start,count);
	}
	private void initView() {
		pTopView = (PublicTopView) findViewById(R.id.head);
		malbumelistview = (GridView) findViewById(R.id.albume_viewer_list);
        // Depends on initData having run first, since from decides which list the adapter wraps.
        if(from!=null&&from.equals("space")){
        	mAlbumeAdapter = new AlbumePicListAdapter<PhotoRec>(AlbumeViewer.this, photoList, null);	
        }else{
        	mAlbumeAdapter = new AlbumePicListAdapter<PhotoRec>(AlbumeViewer.this, mAlbume.getPhotos(), null);
        }
        mAlbumeAdapter.setHeadDisOption(getHeadImageOption());
        mAlbumeAdapter.setPicDisOption(getAlbumDetailOption());
		
		list_footer_more = (TextView) findViewById(R.id.footer_more);
		list_footer_loading = (LinearLayout) findViewById(R.id.footer_loading);
		
		// The left button finishes the activity through leftlis.
		initTitle(R.drawable.ico_back, 0, titleName, null,leftlis, null, null);
	}
	private void initData() {
		imageUrls=new ArrayList<String>();	
		descList=new ArrayList<String>();
		picIdList=new ArrayList<String>();
		it = getIntent();
		from = it.getStringExtra("from");
		if(from!=null&&from.equals("space")){
			spaceid=it.getStringExtra("spaceid");
			titleName="空间图片";
		}else{
			malbumeid = it.getStringExtra("albumeid");
			titleName = it.getStringExtra("albumename");
		}
		
		// Names longer than eight characters keep characters 0 to 7 plus "..."; a ten-character
		// name becomes eight characters and the dots.
		if (titleName.length()>8) {
			titleName = titleName.substring(0,8)+"...";
		}
	}

	/*监听*/
	private void initListener() {
		malbumelistview.setOnItemClickListener(this);
		list_footer_more.setOnClickListener(this);
	}
	/*点击图片处理*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle= new Bundle();
		
		// The three lists are rebuilt on each tap from the current photos, so index i in each
		// matches grid position i.
		imageUrls.clear();
		descList.clear();
		picIdList.clear();
		if(from!=null&&from.equals("space")){
			for (int i = 0; i < photoList.size(); i++) {
				imageUrls.add(photoList.get(i).getUrl_source());
				descList.add(photoList.get(i).getDescription());
				picIdList.add(photoList.get(i).getPicid());
			}
		}else{
			for (int i = 0; i < mAlbume.getPhotos().size(); i++) {
				imageUrls.add(mAlbume.getPhotos().get(i).getUrl_source());
				descList.add(mAlbume.getPhotos().get(i).getDescription());
				picIdList.add(mAlbume.getPhotos().get(i).getPicid());
			}
		}
		// The casts rely on the lists being the ArrayList instances made in initData.
		bundle.putSerializable("pics", (Serializable) imageUrls);
		bundle.putSerializable("descs", (Serializable) descList);
		bundle.putSerializable("picIds", (Serializable)picIdList);
		bundle.putString("from", "list");
		intent.putExtra("position", position);
		intent.putExtras(bundle);
		intent.setClass(AlbumeViewer.this, PicShowerActivity.class);
		startActivity(intent);
	}
	
	//request..
	private void requestAlbume(int start,int count) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param  = http.getParam();
		makeparam(param,start,count);
		http.AsyncTask(param);
		// Both request methods put the footer into its loading state and show the overlay;
		// onNetSuccess or onNetError undoes both.
		onFooterRefreshBegin();
		showLoading();
		
	}
	private void requestAlbumeWithCache(int start,int count) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param  = http.getParam();
		makeparam(param,start,count);
		http.AsyncTaskWithCache(param);
		onFooterRefreshBegin();
		showLoading();
		
	}
	void makeparam(HttpRequestParam param,int start,int count){
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		if(from!=null&&from.equals("space")){
			param.task = "space_getPics.json";
			// The cache key is the social id, an underscore, the identity id and then the space id
			// with no separator; ids "5", "7" and space "s1" give "5_7s1".
			param.identify = getUserAccount().getCurSocial().getId()+"_"+
			  getUserAccount().getCurSocial().getIdentity().getId()+spaceid;
			param.cachetype = CacheDataCtrl.CacheType.SpacePics_Cache;
			
			String listid = getUserAccount().getCurSocial().getId();
			String ids = getUserAccount().getCurSocial().getIdentity().getId();
			requestparams.put("listid", listid);
			requestparams.put("ids", ids);
			requestparams.put("spaceid", spaceid);
		}else{
			param.task = "photo_albumPhoto.json";
			param.identify = getUserAccount().getCurSocial().getId()+"_"+
			  getUserAccount().getCurSocial().getIdentity().getId()+malbumeid;
			param.cachetype = CacheDataCtrl.CacheType.AlbumDetailList_Cache;
			requestparams.put("albumid", malbumeid);
		}
		
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		// Values go in as strings; onNetSuccess and onNetError read "start" back from this map to
		// tell the first page from later ones.
		requestparams.put("start", String.valueOf(start));
		requestparams.put("length", String.valueOf(count));
		param.nodesrequest = requestparams;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_more:
			// False once the end text shows, so no request is sent and start stays put.
			if (onFooterRefreshBegin()) {
				// With count 18, successive clicks move start from 0 to 18, then 36.
				start+=count;
				requestAlbume(start, count);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onNetSuccess(HttpRequestParam param) {
		if(param.task.equals("space_getPics.json")){
			JSONObject jo = JSON.parseObject(param.jsonstr);
			JSONArray ja = jo.getJSONArray("photos");
			
			List<PhotoRec> l =JSON.parseArray(ja.toJSONString(),PhotoRec.class);
			// A response for start "0" replaces the list, so a cached first page followed by a
			// fresh one does not duplicate photos; later pages append.
			if (param.nodesrequest.get("start").equals("0")) {
				photoList.clear();
			}
			photoList.addAll(l);
			// The delayed message attaches the adapter the first time and then notifies it of new
			// data.
			mHandler.sendEmptyMessageDelayed(0, 500L);
			// The footer is updated only when bendreq is set on the param; an empty page shows the
			// end text.
			if (param.bendreq) {
				if (l.size()>0) {
					onFooterRefreshEnd(false);
				}else {
					onFooterRefreshEnd(true);
				}
			}
		}else{
			Albume temp = JSON.parseObject(param.jsonstr, Albume.class);
			// Album header data is replaced on every page, while photos are merged just as in
			// space mode.
			mAlbume.setAlbum(temp.getAlbum());
			if (((String)param.nodesrequest.get("start")).equals("0")) {
				mAlbume.getPhotos().clear();
			}
			mAlbume.getPhotos().addAll(temp.getPhotos());
			mHandler.sendEmptyMessageDelayed(0, 500L);
			updateDesc();
			if (param.bendreq) {
				if (temp.getPhotos().size()>0) {
					String titleName = it.getStringExtra("albumename");
					if (titleName.length()>8) {
						titleName = titleName.substring(0,8)+"...";
					}
					onFooterRefreshEnd(false);
				}else {
					onFooterRefreshEnd(true);
				}
			}
		}
		
		removeLoading();
	}
	@Override
	public void onNetError(HttpRequestParam param) {
		removeLoading();
		// Rolls start back one page only when the failed request is the latest one, so the next
		// click asks for the same offset; start 36 with a failed request for 36 becomes 18.
		if (Integer.parseInt((String) param.nodesrequest.get("start")) == start) {
			start -= count;
		}
		onFooterRefreshEnd(false);//结束数据拉取
		Toast.makeText(this, param.rstmsg, 2000).show();
	}
	
	void updateDesc() {
		// The view is made visible only for a non-empty description and is never hidden again
		// here.
		TextView tv = (TextView) findViewById(R.id.desc);
		tv.setText(mAlbume.getAlbum().getDescription());
		if (mAlbume.getAlbum().getDescription() != null &&
				mAlbume.getAlbum().getDescription().length()>0) {
			tv.setVisibility(View.VISIBLE);
		}
	}
	Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0://设置adapter
            	// The adapter is attached once; later messages only notify it.
            	if (malbumelistview.getAdapter() != mAlbumeAdapter) {
            		malbumelistview.setAdapter(mAlbumeAdapter);
            	}
            	mAlbumeAdapter.notifyDataSetChanged();
                break;
            }
        }
    }; 
	
	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public boolean onFooterRefreshBegin() {
		boolean isneedRefresh = true;// return false只有在全部加载完的情况下才会为false
		// A footer that is not visible leaves the views unchanged and still allows the load; a
		// visible one containing the word used by the end text refuses it.
		if (list_footer_more.getVisibility()==View.VISIBLE) {
			if (list_footer_more.getText().toString().contains("全部")) {
				isneedRefresh = false;
			}else {
				list_footer_more.setVisibility(View.GONE);
				list_footer_loading.setVisibility(View.VISIBLE);
			}
		}
		return isneedRefresh;
	}
	public void onFooterRefreshEnd(boolean isdataend) {
		
		// The end text set here contains the word onFooterRefreshBegin looks for; in both cases
		// the loading view is hidden and the text shown.
		if (isdataend) {
			list_footer_more.setText("数据已全部加载");
		}else {
			list_footer_more.setText("点击加载更多...");
		}
		
		list_footer_more.setVisibility(View.VISIBLE);
		list_footer_loading.setVisibility(View.GONE);
	}
	
}
