/*
 * Edit form for one organization: fields are prefilled from the "organization" extra, the address
 * is picked in AreasActivity and tags in TagActivity, and the result is saved through
 * "saveOriganize.json". The title's right icon runs checkInput and then savaData, which builds its
 * request from getParams_2 and shows a loading view. onNetSuccess returns RESULT_OK and closes,
 * which is what makes the detail screen close as well. A picked address is held in area, which
 * getParams_2 prefers over the organization's stored province and city.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.TagActivity;
import com.pelmedex.bean.Area;
import com.pelmedex.bean.contact.Organization;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.TagTextview;

import java.util.HashMap;

public class OrganizationEditActivity extends ActivityBase implements OnClickListener,OnNetListener{
	
	/**
	 * Request codes telling the address and tag picker results apart in onActivityResult.
	 */
	private final static int FLAG_ACTIVITY_ADDRESS = 1;
	
	private final static int FLAG_ACTIVITY_TAG = 3;
	
	private PublicTopView publicTopView;
	/**
	 * 地址
	 */
	private EditText organAddressEdit,organDetailAddressEdit;
	/**
	 * 邮箱
	 */
	private EditText organEmailEdit;
	/**
	 * 名称
	 */
	private EditText organNameEdit;
	/**
	 * 电话
	 */
	private EditText organPhoneEdit;
	/**
	 * 注册号
	 */
	private EditText organRegistNoEdit;
	/**
	 * 备注
	 */
	private EditText organRemarkEdit;
	/**
	 * 标签
	 */
	private TagTextview organTagEdit;
	/**
	 * 税号
	 */
	private EditText organTaxNoEdit;
	/**
	 * 网站
	 */
	private EditText organWebsiteEdit;
	/**
	 * 机构简介
	 */
	private EditText organDescEdit;
	
	private Organization organization;
	
	/**
	 * Null until the user picks an address in this session; once set, its aid is sent as city and
	 * its parent's aid as province.
	 */
	private Area area;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organizion_edit_layout);
		// Order matters: initData sets organization before initView reads it, and initListener
		// needs the views that initView looks up.
		initData();
		initView();
		initListener();
		initTitle(R.drawable.ico_back, R.drawable.top_02, "编辑",null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		},new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving happens only when the name is filled in; otherwise checkInput shows a
				// toast and no request is sent.
				if(checkInput()){
					savaData();
				}
			}
			
		},null);
	}
	/**
	 * Only the address and tag fields open pickers; all other fields are typed in directly.
	 */
	private void initListener() {
		organAddressEdit.setOnClickListener(this);
		organTagEdit.setOnClickListener(this);
	}
	private void initData() {
		organization = (Organization) getIntent().getSerializableExtra("organization");
	}
	
	/**
	 * Fills the form with the same filtering as the detail screen: a value that is null, empty or
	 * the literal text "null" leaves its field as in the layout.
	 */
	private void initView() {
		publicTopView = (PublicTopView) findViewById(R.id.head);
		
		organAddressEdit = (EditText) findViewById(R.id.edit_organization_address);
		organDetailAddressEdit = (EditText) findViewById(R.id.edit_organization_detail_address);
		organEmailEdit = (EditText) findViewById(R.id.edit_organization_email);
		organNameEdit = (EditText) findViewById(R.id.edit_organization_name);
		organPhoneEdit = (EditText) findViewById(R.id.edit_organization_phone);
		organRegistNoEdit = (EditText) findViewById(R.id.edit_organization_regist_no);
		organRemarkEdit = (EditText) findViewById(R.id.edit_organization_remark);
		organTagEdit = (TagTextview) findViewById(R.id.edit_organization_tag);
		organTaxNoEdit = (EditText) findViewById(R.id.edit_organization_tax_no);
		organWebsiteEdit = (EditText) findViewById(R.id.edit_organization_website);
		organDescEdit = (EditText) findViewById(R.id.edit_organization__desc);
		if(organization != null){
			if(organization.getAddresses() != null && !organization.getAddresses().equals("") && !organization.getAddresses().equals("null")){
				organDetailAddressEdit.setText(organization.getAddresses());
			}
			if(organization.getTaxnum() != null && !organization.getTaxnum().equals("") && !organization.getTaxnum().equals("null")){
				organTaxNoEdit.setText(organization.getTaxnum());
			}
			if(organization.getWebsites() != null && !organization.getWebsites().equals("") && !organization.getWebsites().equals("null")){
				organWebsiteEdit.setText(organization.getWebsites());
			}
			if(organization.getEmails() != null && !organization.getEmails().equals("") && !organization.getEmails().equals("null")){
				organEmailEdit.setText(organization.getEmails());
			}
			if(organization.getName() != null && !organization.getName().equals("") && !organization.getName().equals("null")){
				organNameEdit.setText(organization.getName());
			}
			// The address field shows the province name followed directly by the city name, looked
			// up in the local area table.
			if(organization.getProvince() != null && !organization.getProvince().equals("") && !organization.getProvince().equals("null")){
				Area proArea = getPelmeDexDBCtrl().getArea(organization.getProvince());
				StringBuilder sb = new StringBuilder();
				sb.append(proArea.getValue());
				if(organization.getCity() != null && !organization.getCity().equals("") && !organization.getCity().equals("null")){

					Area cityarea = getPelmeDexDBCtrl().getArea(organization.getCity());
					sb.append(cityarea.getValue());
				}
				organAddressEdit.setText(sb.toString());
			}
			if(organization.getRegistrationnum() != null && !organization.getRegistrationnum().equals("") && !organization.getRegistrationnum().equals("null")){
				organRegistNoEdit.setText(organization.getRegistrationnum());
			}
			if(organization.getRemark() != null && !organization.getRemark().equals("") && !organization.getRemark().equals("null")){
				organRemarkEdit.setText(organization.getRemark());
			}
			if(organization.getSummary() != null && !organization.getSummary().equals("") && !organization.getSummary().equals("null")){
				organDescEdit.setText(organization.getSummary());
			}
			// Stored comma-separated tags are shown space-separated, e.g. "a,b" becomes "a b" and
			// a single "a" becomes "a "; getParams_2 and the tag picker turn spaces back into
			// commas.
			if(organization.getTags() != null && !organization.getTags().equals("") && !organization.getTags().equals("null")){
				String str;
				if(!organization.getTags().contains(",")){
					str = organization.getTags() + " ";
				}else str = organization.getTags().replaceAll(",", " ");
				organTagEdit.setText(str);
				organTagEdit.setChips();
			}
			if(organization.getTels() != null && !organization.getTels().equals("") && !organization.getTels().equals("null")){
				organPhoneEdit.setText(organization.getTels());
			}
		}
	}
	
	/**
	 * The reply goes to onNetSuccess, which closes the screen, or to onNetError, which only
	 * removes the loading view so the user can save again.
	 */
	private void savaData(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "saveOriganize.json";
		param.listener = this;
		param.ctx = this;
		param.nodesrequest = getParams_2();
		http.AsyncTask(param);
		this.showLoading();
	}
	/**
	 * Always sends the current social list's identity id, the list id and the user id. The
	 * organization id is added only when it is non-zero, so a missing or zero id sends no "id"
	 * key. Every other field is added only when its trimmed text is non-empty, which means a
	 * cleared field is left out of the request rather than sent as empty.
	 */
	private HashMap<String, Object> getParams_2() {
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		requestparams.put("userid", getUserAccount().getUserid());
		if(organization != null && organization.getId() != 0){
			requestparams.put("id", String.valueOf(organization.getId()));
		}
		String nameStr = organNameEdit.getText().toString().trim();
		if(nameStr != null && !nameStr.equals("")){
			requestparams.put("name", nameStr);
		}
		String detail = organDetailAddressEdit.getText().toString().trim();
		if(detail != null && !detail.equals("")){
			requestparams.put("addresses", detail);
		}
		String cardStr = organTaxNoEdit.getText().toString().trim();
		if(cardStr != null && !cardStr.equals("")){
			requestparams.put("taxnum", cardStr);
		}
		String websiteStr = organWebsiteEdit.getText().toString().trim();
		if(websiteStr != null && !websiteStr.equals("")){
			requestparams.put("websites", websiteStr);
		}
		String registStr = organRegistNoEdit.getText().toString().trim();
		if(registStr != null && !registStr.equals("")){
			requestparams.put("registrationnum", registStr);
		}
		String emailStr = organEmailEdit.getText().toString().trim();
		if(emailStr != null && !emailStr.equals("")){
			requestparams.put("emails", emailStr);
		}
		String remarkStr = organRemarkEdit.getText().toString().trim();
		if(remarkStr != null && !remarkStr.equals("")){
			requestparams.put("remark", remarkStr);
		}
		String descStr = organDescEdit.getText().toString().trim();
		if(descStr != null && !descStr.equals("")){
			requestparams.put("summary", descStr);
		}
		String tagStr = organTagEdit.getText().toString().trim();
		if(tagStr != null && !tagStr.equals("")){
			// Space-separated chip text becomes comma-separated, e.g. "a b" is sent as "a,b".
			String tags = tagStr.replaceAll(" ",",");
			requestparams.put("tags", tags);
		}
		// Province and city are sent only when the address field has text. A newly picked area
		// sends its aid as city and, if its parent is found locally, the parent's aid as province;
		// otherwise the organization's stored city and province are sent.
		String areaStr = organAddressEdit.getText().toString().trim();
		if(areaStr != null && !areaStr.equals("")){
			if(area != null){
				requestparams.put("city", area.getAid());
				Area a = getPelmeDexDBCtrl().getArea(area.getPid());
				if(a != null){
					requestparams.put("province", a.getAid());
				}
			}else {
				requestparams.put("city", organization.getCity());
				requestparams.put("province", organization.getProvince());
			}
		}
		String phoneStr = organPhoneEdit.getText().toString().trim();
		if(phoneStr != null && !phoneStr.equals("")){
			requestparams.put("tels", phoneStr);
		}
		return requestparams;
	}
	/**
	 * The name is the only required field.
	 */
	private boolean checkInput() {
		String nameStr = organNameEdit.getText().toString().trim();
		if(nameStr == null || nameStr.equals("")){
			Toast.makeText(getApplicationContext(), "请输入机构名称", 1000).show();
			return false;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.edit_organization_tag:
			intent.setClass(this, TagActivity.class);
			// The current tags are handed to TagActivity comma-separated as the "tag" extra; when
			// the field is blank the extra is left out.
			if(organTagEdit.getText().toString() != null && !organTagEdit.getText().toString().toString().trim().equals("")){
				String tags = organTagEdit.getText().toString().replaceAll(" ", ",");
				intent.putExtra("tag", tags);
			}
			startActivityForResult(intent, FLAG_ACTIVITY_TAG);
			break;
		case R.id.edit_organization_address:
			intent.setClass(this, AreasActivity.class);
			intent.putExtra("from", "contact");
			startActivityForResult(intent,FLAG_ACTIVITY_ADDRESS);
			break;
		default:
			break;
		}
	}
	/**
	 * Cancelled results from either picker are ignored. An address result stores the returned Area
	 * and shows its parent's name followed by its own; a tag result converts the comma-separated
	 * "tags" extra to space-separated text as initView does and rebuilds the chips.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FLAG_ACTIVITY_ADDRESS){
			if(resultCode == RESULT_OK){
				area = (Area) data.getSerializableExtra("area");
				Area pArea = getPelmeDexDBCtrl().getArea(area.getPid());
				organAddressEdit.setText(pArea.getValue() + area.getValue());
			}
		}else if(requestCode == FLAG_ACTIVITY_TAG){
			if(resultCode == RESULT_OK){
				String tags = data.getStringExtra("tags");
				String str;
				if(tags != null && !tags.contains(",")){
					str = tags + " ";
				}else str = tags.replaceAll(",", " ");
				organTagEdit.setText(str);
				organTagEdit.setChips();
			}
		}
	}
	/**
	 * RESULT_OK tells OrganizationDetailActivity to close too, so it does not show the values from
	 * before the edit.
	 */
	@Override
	public void onNetSuccess(HttpRequestParam param) {
		this.removeLoading();
		Toast.makeText(getApplicationContext(), "成功", 1000).show();
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onNetError(HttpRequestParam param) {
		this.removeLoading();
	}
}
