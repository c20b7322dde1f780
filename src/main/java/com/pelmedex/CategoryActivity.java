/*
 * Shows one level of a category tree as a list and lets the user drill down until a leaf category
 * is chosen. Each level is read from the local database by category id, parent id and category
 * name. If the top level is empty locally, the tree is fetched from the server, stored, and read
 * again. Choosing an item with children opens a new instance of this activity for a result,
 * passing along the ids and text built so far. Choosing a leaf returns identify, text and ids with
 * RESULT_OK, and each parent instance forwards that result and finishes, so the whole chain closes
 * back to the first caller.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.CategoryListAdapter;
import com.pelmedex.bean.CategoryTree;
import com.pelmedex.database.Category;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;
import java.util.List;

public class CategoryActivity extends ActivityBase implements AdapterView.OnItemClickListener,HttpHelperWraper.OnNetListener {
	private ListView categoryListLV;
	private CategoryListAdapter adapter;
	private List<Category> categoryList;
	private String text;
	private String ids;
	private String identify;
	private String catename;
	private EditText keyWord;
	private Button searchBTN;
	private static final int CATEGORY = 1;
	private String categoryid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_layout);

		categoryListLV = (ListView) findViewById(R.id.category_list_lv);
		keyWord =(EditText)findViewById(R.id.searchinput);
		searchBTN = (Button)findViewById(R.id.search);
		
		Intent intent = getIntent();
		identify = intent.getStringExtra("identify");
		categoryid = intent.getStringExtra("categoryid");
		catename = intent.getStringExtra("catename");
		
		String first = intent.getStringExtra("first");
		intent.getStringExtra("from");
		text = intent.getStringExtra("text");
		ids = intent.getStringExtra("ids");
		// Defaulting to empty keeps the concatenations in onItemClick from producing "null"; for
		// example, picking id 5 named A at the top level gives ids ",5" and text "-A".
		if(ids == null) ids = ""; 
		if(text == null) text = "";
		// An instance started by onItemClick reads nodes under the passed parent id instead of the
		// root parent "0".
		if(first != null && first.equals("0")) {      //judge this activity start from onItemClick
			
			String parentid = intent.getStringExtra("parentid");
			catename = intent.getStringExtra("catename");
			
			categoryList = getPelmeDexDBCtrl().getCategoryDataCtrl().getCategoryNodes(categoryid, parentid,catename);  //read database for get the data
			
			fillData();
		} else {
			categoryList = getPelmeDexDBCtrl().getCategoryDataCtrl().getCategoryNodes(categoryid, "0",catename);
			// fillData still runs with the empty list here, and onNetSuccess rebuilds the adapter
			// once the fetched data is stored.
			if(categoryList.size() == 0){
			
			this.requestCategoryWithCache(categoryid);}
			fillData();
		}
		
	}
	
	/**
	 * A new adapter is built over the current categoryList on every call, replacing any earlier
	 * one.
	 */
	private void fillData(){
		adapter = new CategoryListAdapter(this, categoryList);
		categoryListLV.setAdapter(adapter);
		categoryListLV.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Category category = categoryList.get(position);
		// The item's own id is used as the parent id, so a non-empty result means the item has
		// children and the user drills down another level.
		List<Category> categoryChild = getPelmeDexDBCtrl().getCategoryDataCtrl().getCategoryNodes(category.getCatId(), category.getId(),category.getCatename());
		if (categoryChild != null && categoryChild.size() > 0) {  //judge this category has children
			
			Intent intent = new Intent();
			intent.setClass(CategoryActivity.this, CategoryActivity.class);
			intent.putExtra("ids", ids + "," + category.getId());
			intent.putExtra("text", text + "-" + category.getName());
			intent.putExtra("categoryid", category.getCatId());
			intent.putExtra("parentid", category.getId());
			intent.putExtra("identify", identify);
			intent.putExtra("first", "0");		
			intent.putExtra("catename", category.getCatename());
			startActivityForResult(intent, CATEGORY);
		} else {							 // get the end category id and set the msg for return the value
			Intent intent = new Intent();
			intent.putExtra("identify", identify);
			intent.putExtra("text", text + "-" + category.getName());
			intent.putExtra("ids", ids + "," + category.getId());
			setResult(ActivityBase.RESULT_OK, intent);
			finish();
		}
	}
	/**
	 * The server reply arrives in onNetSuccess or onNetError, and either one removes the loading
	 * indicator shown here.
	 */
	private void requestCategoryWithCache(String id) {
		
		HttpHelperWraper http = new  HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		
		HashMap<String,Object> requestparams = new HashMap<String, Object>();
		requestparams.put("id", id);
    	requestparams.put("start", "0");
		
    	
    	param.task = "formcat/mobile";
    	param.flag = "form";	
    	param.identify = id;		
    	
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		
		http.AsyncTask(param);
		showLoading();
	}
	
	/**
	 * The request code is not checked, and only RESULT_OK is passed up; a child closed any other
	 * way leaves this level on screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == ActivityBase.RESULT_OK){		//get the result from intent by the resultCode of onActivityResult
			setResult(ActivityBase.RESULT_OK, intent);
			finish();
		}
	}


	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		JSONObject jsonobject = JSON.parseObject(param.jsonstr);
		String jsontree = jsonobject.getString("formcat") ;
		// Every item is tagged with the tree's name as catename so that the database query below,
		// which filters by that name, finds them.
		CategoryTree cate = JSON.parseObject(jsontree, CategoryTree.class);
		List<Category> itemlist = cate.getItemlist();
				
		for (Category c : itemlist) {
			c.setCatename(cate.getName());
		}
		
				 
		  getPelmeDexDBCtrl().insertCategoryData(itemlist);
		
		categoryList = getPelmeDexDBCtrl().getCategoryDataCtrl().getCategoryNodes(categoryid, "0",cate.getName());
		fillData();
			
		removeLoading();	
	}


	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
	}
}
