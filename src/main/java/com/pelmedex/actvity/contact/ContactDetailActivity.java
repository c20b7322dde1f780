/*
 * Shows the details of a contact passed in the intent under "contact", and lets the user open it
 * in the edit screen. The fields are filled once at creation, and the address line turns the
 * contact's province and city ids into names through the local area table. When that table is
 * empty, the areas are downloaded and stored, and the fields are filled again so the address can
 * be shown. A successful edit closes this screen with RESULT_OK.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.bean.Area;
import com.pelmedex.bean.contact.Contact;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.TagTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactDetailActivity extends ActivityBase implements
		HttpHelperWraper.OnNetListener {

	private PublicTopView pubTopView;
	private TextView contactAddressTxt;
	private TextView contactCardTxt;
	private TextView contactCidTxt;
	private TextView contactDepartmentTxt;
	private TextView contactDescTxt;
	private TextView contactDetailAddTxt;
	private TextView contactEmailTxt;
	private TextView contactJobTxt;
	private TextView contactNameTxt;
	private TextView contactOrganTxt;
	private TextView contactPersonalWebTxt;
	private TextView contactPhoneTxt;
	private TextView contactQQTxt;
	private TextView contactRemarkTxt;
	private TextView contactSexTxt;
	private TagTextview contactTagTxt;
	/**
	 * Request code for the edit screen; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int FLAG_ACTIVITY_EDIT = 1;
	/**
	 * Used only to test whether the area table has data; the display reads areas one at a time
	 * through getArea.
	 */
	private List<Area> areaNodes = new ArrayList<Area>();
	private Contact contact;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_layout);
		// initData must come first, since initView reads the contact it sets.
		initData();
		initView();

		initTitle(R.drawable.ico_back, R.drawable.edit_icon, "联系人详细", null,
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {

					// The edit screen gets the same contact and reports back through
					// onActivityResult with FLAG_ACTIVITY_EDIT.
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ContactDetailActivity.this,
								ContactEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("contact", contact);
						intent.putExtras(bundle);
						ContactDetailActivity.this.startActivityForResult(
								intent, FLAG_ACTIVITY_EDIT);
					}
				}, null);

		// 获取地区信息
		areaNodes = getPelmeDexDBCtrl().getAreas("1");
		// A null or empty result from the area table starts the download; the fields already
		// filled stay as they are until the reply arrives.
		if (areaNodes == null || areaNodes.size() == 0) {
			requestAreas();
		}

	}

	// 从网络请求地区数据
	private void requestAreas() {
		HttpHelperWraper http = new HttpHelperWraper();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		// This is the same request the area picker makes: an empty parameter map, with this
		// activity as the listener.
		param.task = "area_item.json";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	private void initData() {
		// The contact may be null, in which case initView looks up the views but fills none of
		// them.
		contact = (Contact) getIntent().getSerializableExtra("contact");

	}

	private void initView() {
		pubTopView = (PublicTopView) findViewById(R.id.head);
		contactTagTxt = (TagTextview) this.findViewById(R.id.txt_contact_tag);
		contactNameTxt = (TextView) this.findViewById(R.id.txt_contact_name);
		contactAddressTxt = (TextView) this
				.findViewById(R.id.txt_contact_address);
		contactCardTxt = (TextView) this.findViewById(R.id.txt_contact_card);
		contactCidTxt = (TextView) this.findViewById(R.id.txt_contact_cid);
		contactDepartmentTxt = (TextView) this
				.findViewById(R.id.txt_contact_department);
		contactDescTxt = (TextView) this.findViewById(R.id.txt_contact_desc);
		contactDetailAddTxt = (TextView) this
				.findViewById(R.id.txt_contact_detail_address);
		contactEmailTxt = (TextView) this.findViewById(R.id.txt_contact_email);
		contactJobTxt = (TextView) this.findViewById(R.id.txt_contact_job);
		contactOrganTxt = (TextView) this
				.findViewById(R.id.txt_contact_organization);
		contactPersonalWebTxt = (TextView) this
				.findViewById(R.id.txt_contact_personal_web);
		contactPhoneTxt = (TextView) this.findViewById(R.id.txt_contact_phone);
		contactQQTxt = (TextView) this.findViewById(R.id.txt_contact_qq);
		contactRemarkTxt = (TextView) this.findViewById(R.id.txt_contact_remark);
		contactSexTxt = (TextView) this.findViewById(R.id.txt_contact_sex);

		// Each text field is set only when its value is non-null, non-empty and not the literal
		// string "null"; otherwise the view keeps whatever text the layout gives it. Running this
		// again, as onNetSuccess does, looks up the views again and overwrites the same fields.
		if (contact != null) {
			if (contact.getName() != null && !contact.getName().equals("")
					&& !contact.getName().equals("null")) {
				contactNameTxt.setText(contact.getName());
			}
			if (contact.getAddresses() != null
					&& !contact.getAddresses().equals("")
					&& !contact.getAddresses().equals("null")) {
				contactDetailAddTxt.setText(contact.getAddresses());
			}
			if (contact.getBankaccounts() != null
					&& !contact.getBankaccounts().equals("")
					&& !contact.getBankaccounts().equals("null")) {
				contactCardTxt.setText(contact.getBankaccounts());
			}
			if (contact.getWebsites() != null
					&& !contact.getWebsites().equals("")
					&& !contact.getWebsites().equals("null")) {
				contactPersonalWebTxt.setText(contact.getWebsites());
			}
			if (contact.getDepartment() != null
					&& !contact.getDepartment().equals("")
					&& !contact.getDepartment().equals("null")) {
				contactDepartmentTxt.setText(contact.getDepartment());
			}
			if (contact.getEmails() != null
					&& !contact.getEmails().equals("")
					&& !contact.getEmails().equals("null")) {
				contactEmailTxt.setText(contact.getEmails());
			}
			if (contact.getIDnum() != null
					&& !contact.getIDnum().equals("")
					&& !contact.getIDnum().equals("null")) {
				contactCidTxt.setText(contact.getIDnum());
			}
			if (contact.getPost() != null && !contact.getPost().equals("")
					&& !contact.getPost().equals("null")) {
				contactJobTxt.setText(contact.getPost());
			}
			if (contact.getProvince() != null
					&& !contact.getProvince().equals("")
					&& !contact.getProvince().equals("null")) {
				// The province id is looked up in the area table, and its value becomes the start
				// of the address line.
				Area proArea = getPelmeDexDBCtrl().getArea(
						contact.getProvince());
				StringBuilder sb = new StringBuilder();
				sb.append(proArea.getValue());
				if (contact.getCity() != null && !contact.getCity().equals("")
						&& !contact.getCity().equals("null")) {
					// The city name is appended with no separator, so the address line reads as
					// the province value and the city value joined together. A city without a
					// province is not shown.
					Area cityarea = getPelmeDexDBCtrl().getArea(contact.getCity());
					sb.append(cityarea.getValue());
				}
				contactAddressTxt.setText(sb.toString());
			}
			if (contact.getQqs() != null && !contact.getQqs().equals("")
					&& !contact.getQqs().equals("null")) {
				contactQQTxt.setText(contact.getQqs());
			}
			if (contact.getRemark() != null && !contact.getRemark().equals("")
					&& !contact.getRemark().equals("null")) {
				contactRemarkTxt.setText(contact.getRemark());
			}
			// Only 0 shows 男; every other value shows 女.
			if (contact.getSex() == 0) {
				contactSexTxt.setText("男");
			} else {
				contactSexTxt.setText("女");
			}
			if (contact.getSummary() != null
					&& !contact.getSummary().equals("")
					&& !contact.getSummary().equals("null")) {
				contactDescTxt.setText(contact.getSummary());
			}
			if (contact.getTags() != null && !contact.getTags().equals("")
					&& !contact.getTags().equals("null")) {
				String str;
				// Tags are stored comma separated and shown space separated before setChips runs.
				// For example, "a,b" becomes "a b", and a single tag "a" gets a trailing space as
				// "a ".
				if( !contact.getTags().contains(",") ){
					str = contact.getTags() + " ";
				}else{
					str = this.contact.getTags().replaceAll(",", " ");
				}
				contactTagTxt.setText( str );
				contactTagTxt.setChips();
			}
			if (contact.getTels() != null && !contact.getTels().equals("")
					&& !contact.getTels().equals("null")) {
				contactPhoneTxt.setText(contact.getTels());
			}
			if (contact.getOname() != null && !contact.getOname().equals("")
					&& !contact.getOname().equals("null")) {
				contactOrganTxt.setText(contact.getOname());
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful edit this screen closes instead of refreshing, since its fields come
		// from the contact passed in the intent; RESULT_OK has the list load the saved contact.
		if (requestCode == FLAG_ACTIVITY_EDIT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Parses the "list" array of the reply into Area beans, the same format AreasActivity reads.
	 */
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		JSONArray jsonArray = JSON.parseObject(param.jsonstr).getJSONArray(
				"list");
		List<Area> areas = JSON.parseArray(jsonArray.toJSONString(), Area.class);
		// An empty list stores nothing; a stored one fills the fields again, now with the area names.
		// The loading view is removed on both success and error.
		if (areas.size() > 0) {
			getPelmeDexDBCtrl().inertAreaData(areas);
			initView();
		}
		removeLoading();
	}

	/**
	 * An error leaves the area table empty, so the address line stays blank until a later visit
	 * downloads the areas.
	 */
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
	}

}
