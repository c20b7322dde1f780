/*
 * Shows one organization read-only, taken from the Serializable "organization" extra, and lets the
 * user open the edit screen for it. onCreate reads the extra, fills the text views and sets up the
 * title bar. It then reads the local area table under key "1", and if nothing is stored it fetches
 * the area list from the server. The province and city values are looked up in that table to build
 * the address line, so initView runs again once fetched areas are stored. A successful edit is
 * passed back to this screen's own caller as RESULT_OK.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.Area;
import com.pelmedex.bean.contact.Organization;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.TagTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizationDetailActivity extends ActivityBase implements OnNetListener{
	
	/**
	 * Request code for the edit screen; onActivityResult reacts only to results carrying this
	 * code.
	 */
	private final static int FLAG_ACTIVITY_EDIT = 1;
	
	private PublicTopView publicTopView;
	/**
	 * 地址
	 */
	private TextView organAddressTxt,organDetailAddressTxt;
	/**
	 * 邮箱
	 */
	private TextView organEmailTxt;
	/**
	 * 名称
	 */
	private TextView organNameTxt;
	/**
	 * 电话
	 */
	private TextView organPhoneTxt;
	/**
	 * 注册号
	 */
	private TextView organRegistNoTxt;
	/**
	 * 备注
	 */
	private TextView organRemarkTxt;
	/**
	 * 标签
	 */
	private TagTextview organTagTxt;
	/**
	 * 税号
	 */
	private TextView organTaxNoTxt;
	/**
	 * 网站
	 */
	private TextView organWebsiteTxt;
	/**
	 * 机构简介
	 */
	private TextView organDescTxt;
	
	private Organization organization;
	
	/**
	 * Only checked for null or emptiness to decide whether areas must be fetched; its contents are
	 * never read here.
	 */
	private List<Area> areaNodes = new ArrayList<Area>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organizion_detail_layout);
		// initData must run before initView, because initView reads organization; without the
		// extra, organization stays null and every field keeps its layout text.
		initData();
		initView();
		// Only the left and right click listeners are passed: the back icon closes the screen and
		// the edit icon opens OrganizationEditActivity with the same organization.
		initTitle(R.drawable.ico_back, R.drawable.edit_icon, "机构详细",null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		},new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrganizationDetailActivity.this, OrganizationEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("organization",organization);
				intent.putExtras(bundle);
				// Fields are filled in initView (again once the areas arrive). After a successful edit,
				// onActivityResult closes this screen instead of showing the old values.
				startActivityForResult(intent,FLAG_ACTIVITY_EDIT);
			}
			
		},null);
		//获取地区结点信息
		areaNodes = getPelmeDexDBCtrl().getAreas("1");
		// Both a null and an empty result trigger the fetch; any stored area skips the network
		// call entirely.
		if(areaNodes == null || areaNodes.size() == 0){
			requestAreas();
		}
	}
	private void initData() {
		organization = (Organization) getIntent().getSerializableExtra("organization");
	}
	/**
	 * Sends "area_item.json" with an empty parameter map and this activity as listener, so the
	 * reply lands in onNetSuccess or onNetError, each of which removes the loading view shown
	 * here.
	 */
	private void requestAreas() {
		HttpHelperWraper http = new HttpHelperWraper();
		HashMap<String, Object> requestparams;
		requestparams = new HashMap<String, Object>();
		HttpRequestParam param = http.getParam();
		param.task = "area_item.json";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		this.showLoading();
	}
	/**
	 * Looks up all views again on each call, because it runs from onCreate and again from
	 * onNetSuccess. A field is set only when its value is non-null, non-empty and not the literal
	 * text "null"; otherwise the view keeps whatever it already shows.
	 */
	private void initView() {
		publicTopView = (PublicTopView) findViewById(R.id.head);
		
		organAddressTxt = (TextView) findViewById(R.id.txt_organization_address);
		organDetailAddressTxt = (TextView) findViewById(R.id.txt_organization_detail_address);
		organEmailTxt = (TextView) findViewById(R.id.txt_organization_email);
		organNameTxt = (TextView) findViewById(R.id.txt_organization_name);
		organPhoneTxt = (TextView) findViewById(R.id.txt_organization_phone);
		organRegistNoTxt = (TextView) findViewById(R.id.txt_organization_regist_no);
		organRemarkTxt = (TextView) findViewById(R.id.txt_organization_remark);
		organTagTxt = (TagTextview) findViewById(R.id.txt_organization_tag);
		organTaxNoTxt = (TextView) findViewById(R.id.txt_organization_tax_no);
		organWebsiteTxt = (TextView) findViewById(R.id.txt_organization_website);
		organDescTxt = (TextView) findViewById(R.id.txt_organization__desc);
		if(organization != null){
			if(organization.getAddresses() != null && !organization.getAddresses().equals("") && !organization.getAddresses().equals("null")){
				organDetailAddressTxt.setText(organization.getAddresses());
			}
			if(organization.getTaxnum() != null && !organization.getTaxnum().equals("") && !organization.getTaxnum().equals("null")){
				organTaxNoTxt.setText(organization.getTaxnum());
			}
			if(organization.getWebsites() != null && !organization.getWebsites().equals("") && !organization.getWebsites().equals("null")){
				organWebsiteTxt.setText(organization.getWebsites());
			}
			if(organization.getEmails() != null && !organization.getEmails().equals("") && !organization.getEmails().equals("null")){
				organEmailTxt.setText(organization.getEmails());
			}
			if(organization.getName() != null && !organization.getName().equals("") && !organization.getName().equals("null")){
				organNameTxt.setText(organization.getName());
			}
			// Province and city names are joined with no separator, province first; the city is
			// looked up only when a province is present, e.g. names "P" and "C" give "PC".
			if(organization.getProvince() != null && !organization.getProvince().equals("") && !organization.getProvince().equals("null")){
				Area proArea = getPelmeDexDBCtrl().getArea(organization.getProvince());
				StringBuilder sb = new StringBuilder();
				sb.append(proArea.getValue());
				if(organization.getCity() != null && !organization.getCity().equals("") && !organization.getCity().equals("null")){

					Area cityarea = getPelmeDexDBCtrl().getArea(organization.getCity());
					sb.append(cityarea.getValue());
				}
				organAddressTxt.setText(sb.toString());
			}
			if(organization.getRegistrationnum() != null && !organization.getRegistrationnum().equals("") && !organization.getRegistrationnum().equals("null")){
				organRegistNoTxt.setText(organization.getRegistrationnum());
			}
			if(organization.getRemark() != null && !organization.getRemark().equals("") && !organization.getRemark().equals("null")){
				organRemarkTxt.setText(organization.getRemark());
			}
			if(organization.getSummary() != null && !organization.getSummary().equals("") && !organization.getSummary().equals("null")){
				organDescTxt.setText(organization.getSummary());
			}
			if(organization.getTags() != null && !organization.getTags().equals("") && !organization.getTags().equals("null")){
				String str;
				// Tags are stored comma-separated and shown space-separated for the chip view:
				// "a,b" becomes "a b", while a single tag "a" becomes "a " with a trailing space.
				// setChips runs after setText so the chips are built from the new text.
				if(!organization.getTags().contains(",")){
					
					str = organization.getTags()+" ";
				}else str = organization.getTags().replaceAll(",", " ");
				organTagTxt.setText(str);
				organTagTxt.setChips();
			}
			if(organization.getTels() != null && !organization.getTels().equals("") && !organization.getTels().equals("null")){
				organPhoneTxt.setText(organization.getTels());
			}
		}
		
	}
	/**
	 * Only RESULT_OK from the edit request closes this screen and forwards RESULT_OK; a cancelled
	 * edit leaves it open with its current values.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FLAG_ACTIVITY_EDIT){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	@Override
	public void onNetSuccess(HttpRequestParam param) {
		// Expects a JSON object whose "list" array holds Area records. Only a non-empty result is
		// written to the local table, and then fills the fields again with the area names.
		JSONArray jsonArray = JSON.parseObject(param.jsonstr).getJSONArray("list");
		List<Area> areas = JSON.parseArray(jsonArray.toJSONString(), Area.class);
		// An empty list stores nothing and leaves the views as they are, but the loading view is
		// still removed below.
		if(areas.size() > 0){
			getPelmeDexDBCtrl().inertAreaData(areas);
			initView();
		}
		this.removeLoading();
	}
	@Override
	public void onNetError(HttpRequestParam param) {
		// On failure only the loading view is removed; fields that need area names stay as
		// initView left them.
		this.removeLoading();
	}
}
