/*
 * Shows one level of a nested area list and returns the area the user finally picks. When entered
 * from the contacts screen, it shows the areas stored under id "1", and if that table is empty it
 * downloads and stores them first. When entered from another level, it shows the list passed in
 * the intent. Tapping an area that has children in the database opens a new instance of this
 * activity for those children, while tapping a leaf returns it as the result. Each level passes a
 * child's successful result up and finishes, so the leaf reaches the first caller.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.adapter.AreaAdapter;
import com.pelmedex.bean.Area;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PublicTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 得到地区选择activity
 *
 */
public class AreasActivity extends ActivityBase  implements HttpHelperWraper.OnNetListener,AdapterView.OnItemClickListener{
	private ListView areaList;
	private AreaAdapter adapter;
	private PublicTopView pubTopView;
	/**
	 * Request code used when opening the next level; onActivityResult forwards only results that
	 * carry it.
	 */
	private static final int FLAG_RESULT_AREA=1;
	private String from;
	private List<Area> areaNodes=new ArrayList<Area>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, since initData replaces the adapter on the list that
		// initView looks up.
		setContentView(R.layout.areas_layout);
		initView();
		initData();
		initListener();
	}
	
	private void initListener(){
		areaList.setOnItemClickListener(this);
	}
	
	@SuppressWarnings("unchecked")
	private void initData(){
		from=this.getIntent().getStringExtra("from");
		if(from!=null&&from.equals("contact")){//是从通讯录进入这个activity
			areaNodes=getPelmeDexDBCtrl().getAreas("1");
			if(areaNodes==null||areaNodes.size()==0){//表中没有数据，则从网络请求
				requestAreas();
			}else{
				adapter = new AreaAdapter(this, areaNodes);
				areaList.setAdapter(adapter);
			}
		}else{//是从其他activity点击下一级获得地区的进来的
			// In this branch a missing or empty list leaves in place the empty adapter set by
			// initView.
			areaNodes=(List<Area>) this.getIntent().getSerializableExtra("areas");
			if(areaNodes!=null&&areaNodes.size()>0){
				adapter = new AreaAdapter(this, areaNodes);
				areaList.setAdapter(adapter);
			}
		}
	}
	
	//从表获得并填充数据
	private void fillData(){
		areaNodes=getPelmeDexDBCtrl().getAreas("1");
		adapter = new AreaAdapter(this, areaNodes);
		areaList.setAdapter(adapter);
		removeLoading();
	}
	
	//从网络请求地区数据
	private void requestAreas() {
		HttpHelperWraper http = new HttpHelperWraper();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "area_item.json";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		// The request carries no parameters, and the reply comes back through onNetSuccess or
		// onNetError. On error the loading view is removed at once; on success it is removed later
		// by fillData.
		http.AsyncTask(param);
		showLoading();
	}
	
	private void initView(){
		pubTopView = (PublicTopView) findViewById(R.id.head);
		
		areaList = (ListView) this.findViewById(R.id.list_areas);
		adapter = new AreaAdapter(this, areaNodes);
		areaList.setAdapter(adapter);
		
	}
	
	/**
	 * 获取地区回调接口
	 */
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// 得到服务器返回的数据，并添入表格
		JSONArray jsonArray = JSON.parseObject(param.jsonstr)
				.getJSONArray("list");
		List<Area> areas = JSON.parseArray(jsonArray.toJSONString(),
				Area.class);
		
		if( areas.size()>0){
			// 将地区数据添入数据库
			getPelmeDexDBCtrl().inertAreaData(areas);
		}
		// fillData runs one second later through a Handler tied to the calling thread's looper. It
		// reloads from the table even when the reply held no areas.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			public void run() {
				fillData();
				
			}
		}, 1000);

	}

	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(getApplicationContext(), "请求错误", 1000).show();
		removeLoading();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Area area=(Area) parent.getItemAtPosition(position);
		/**
		 * 如果选中地区含有下一级地区，则跳到下一级地区activity
		 * 如果不含有下一级地区，则把该地区返回
		 */
		List<Area> tempList=getPelmeDexDBCtrl().getAreas(area.getAid());
		if(tempList!=null&&tempList.size()>0){//如果有下一级别地区
			Intent intent=new Intent();
			intent.setClass(AreasActivity.this, AreasActivity.class);
			//传地区对象给下一级地区界面
			Bundle bundle=new Bundle();
			bundle.putSerializable("areas", (Serializable)tempList);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, FLAG_RESULT_AREA);
		}else{//如果没有下一级地区，则把当前地区返回
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("area", area);
			intent.putExtras(bundle);
			AreasActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled child level leaves this level open. A successful one hands its data, with the
		// chosen leaf under "area", straight up to this level's caller.
		if(requestCode==FLAG_RESULT_AREA&&resultCode==RESULT_OK){//下一级地区返回的情况
			AreasActivity.this.setResult(RESULT_OK, data);
			finish();
		}
	}

}
