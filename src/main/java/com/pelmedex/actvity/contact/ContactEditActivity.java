/*
 * Creates or edits a contact. The form is filled from a serialized Contact passed in the launching
 * intent. The address, organization and tag fields open picker screens, and their results come
 * back through onActivityResult. The title bar's right button checks the name, then posts every
 * non-empty field to "saveContact.json". initData must run before initView, because initView reads
 * the contact both for the title and to fill the form. A successful post returns RESULT_OK and
 * closes the screen; a failed post only hides the loading indicator.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.TagActivity;
import com.pelmedex.bean.Area;
import com.pelmedex.bean.contact.Contact;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.TagTextview;

import java.util.HashMap;

/**
 * 编辑联系人页面
 *
 */
public class ContactEditActivity extends ActivityBase implements View.OnClickListener, HttpHelperWraper.OnNetListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * picker has returned.
	 */
	private static final int FLAG_ACTIVITY_ADDRESS = 1;
	private static final int FLAG_ACTIVITY_ORG=2;
	private static final int FLAG_ACTIVITY_TAG = 3;
	private PublicTopView poblicTopView;
	private EditText contactNameEdit;
	private EditText contactAddressEdit;
	private EditText contactDetailAddEdit;
	private EditText contactCardEdit;
	private EditText contactWebsiteEdit;
	private EditText contactDepartmentEdit;
	private EditText contactEmailEdit;
	private EditText contactCidEdit;
	private EditText contactJobEdit;
	private EditText contactQQEdit;
	private EditText contactRemarkEdit;
	private EditText contactDescEdit;
	private TagTextview contactTagEdit;
	private EditText contactPhoneEdit;
	private EditText contactOrganEdit;
	private RadioButton maleRbtn, femaleRbtn;
	
	/**
	 * Null when the screen is opened without a "contact" extra. In that case the title shows the
	 * create text, the form starts empty and no "id" is sent, so the save creates a new record.
	 */
	private Contact contact;
	/**
	 * Set only when the area picker returns a result. While it is null, saving falls back to the
	 * city and province already stored on contact.
	 */
	private Area area;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit_layout);
		initData();
		initView();
		initListener();
	}
	private void initData(){
		contact = (Contact) getIntent().getSerializableExtra("contact");
	}
	private void initView(){
		poblicTopView = (PublicTopView) findViewById(R.id.head);
		contactAddressEdit = (EditText) findViewById(R.id.edit_contact_address);
		contactDetailAddEdit = (EditText) findViewById(R.id.edit_contact_detail_address);
		contactCardEdit = (EditText) findViewById(R.id.edit_contact_card);
		contactCidEdit = (EditText) findViewById(R.id.edit_contact_cid);
		contactDepartmentEdit = (EditText) findViewById(R.id.edit_contact_department);
		contactDescEdit = (EditText) findViewById(R.id.edit_contact_desc);
		contactEmailEdit= (EditText) findViewById(R.id.edit_contact_email);
		contactJobEdit = (EditText) findViewById(R.id.edit_contact_job);
		contactNameEdit = (EditText) findViewById(R.id.edit_contact_name);
		contactOrganEdit = (EditText) findViewById(R.id.edit_contact_organization);
		contactWebsiteEdit= (EditText) findViewById(R.id.edit_contact_personal_web);
		contactPhoneEdit= (EditText) findViewById(R.id.edit_contact_phone);
		contactQQEdit= (EditText) findViewById(R.id.edit_contact_qq);
		contactRemarkEdit= (EditText) findViewById(R.id.edit_contact_remark);
		contactTagEdit = (TagTextview) findViewById(R.id.edit_contact_tag);
		maleRbtn = (RadioButton) findViewById(R.id.rbtn_male);
		femaleRbtn = (RadioButton) findViewById(R.id.rbtn_famale);
		
		// The left button closes the screen without saving. The right button saves only after
		// checkInput accepts the name.
		initTitle(R.drawable.ico_back, R.drawable.edit_icon, contact==null? "创建联系人" : contact.getName(), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkInput()){
					savaData();	
				}
			}
		}, null);
		if(contact!=null){
			// Each field is copied only when its value is non-null, non-empty and not the literal
			// text "null", so the word "null" never appears in the form.
			if(contact.getName()!=null&&!contact.getName().equals("")&&!contact.getName().equals("null"))
			contactNameEdit.setText(contact.getName());
			if(contact.getAddresses()!=null&&!contact.getAddresses().equals("")&&!contact.getAddresses().equals("null"))
			contactDetailAddEdit.setText(contact.getAddresses());
			if(contact.getBankaccounts()!=null&&!contact.getBankaccounts().equals("")&&!contact.getBankaccounts().equals("null"))
			contactCardEdit.setText(contact.getBankaccounts());
			if(contact.getWebsites()!=null&&!contact.getWebsites().equals("")&&!contact.getWebsites().equals("null"))
			contactWebsiteEdit.setText(contact.getWebsites());
			if(contact.getDepartment()!=null&&!contact.getDepartment().equals("")&&!contact.getDepartment().equals("null"))
			contactDepartmentEdit.setText(contact.getDepartment());
			if(contact.getEmails()!=null&&!contact.getEmails().equals("")&&!contact.getEmails().equals("null"))
			contactEmailEdit.setText(contact.getEmails());
			if(contact.getIDnum()!=null&&!contact.getIDnum().equals("")&&!contact.getIDnum().equals("null"))
			contactCidEdit.setText(contact.getIDnum());
			if(contact.getPost()!=null&&!contact.getPost().equals("")&&!contact.getPost().equals("null"))
			contactJobEdit.setText(contact.getPost());
			// Province and city are stored as area keys. Each key is looked up in the local
			// database and the display values are joined with no separator, province first. A city
			// is shown only when a province is present.
			if(contact.getProvince()!=null&&!contact.getProvince().equals("")&&!contact.getProvince().equals("null")){
				Area proArea = getPelmeDexDBCtrl().getArea(contact.getProvince());
				StringBuilder sb = new StringBuilder();
				sb.append(proArea.getValue());
				if(contact.getCity()!=null&&!contact.getCity().equals("")&&!contact.getCity().equals("null")){
					Area cityarea = getPelmeDexDBCtrl().getArea(contact.getCity());
					sb.append(cityarea.getValue());
				}
				contactAddressEdit.setText(sb.toString());
			}
			if(contact.getQqs()!=null&&!contact.getQqs().equals("")&&!contact.getQqs().equals("null"))
			contactQQEdit.setText(contact.getQqs());
			if(contact.getRemark()!=null&&!contact.getRemark().equals("")&&!contact.getRemark().equals("null"))
			contactRemarkEdit.setText(contact.getRemark());
			// A sex of 0 checks male and any other value checks female, so an existing contact
			// always has one button checked.
			if(contact.getSex()==0){
				maleRbtn.setChecked(true);
			}else{
				femaleRbtn.setChecked(true);
			}
			if(contact.getSummary()!=null&&!contact.getSummary().equals("")&&!contact.getSummary().equals("null"))
			contactDescEdit.setText(contact.getSummary());
			// Tags are stored comma-separated but the tag view expects them space-separated. For
			// example, "a,b" becomes "a b", and a single tag "a" becomes "a " with a trailing
			// space. setChips then turns the text into chips.
			if(contact.getTags()!=null&&!contact.getTags().equals("")&&!contact.getTags().equals("null")){
				String str;
				if(!contact.getTags().contains(",")){
					str = contact.getTags()+" ";
				}else{
					str = contact.getTags().replaceAll(",", " ");	
				}
				contactTagEdit.setText(str);
				contactTagEdit.setChips();
			}			
			if(contact.getTels()!=null&&!contact.getTels().equals("")&&!contact.getTels().equals("null"))
			contactPhoneEdit.setText(contact.getTels());
			if(contact.getOname()!=null&&!contact.getOname().equals("")&&!contact.getOname().equals("null"))
			contactOrganEdit.setText(contact.getOname());
			
		}
	}
	/**
	 * Only these three fields open other screens; onClick tells them apart by view id.
	 */
	private void initListener() {
		contactAddressEdit.setOnClickListener(this);
		contactTagEdit.setOnClickListener(this);
		contactOrganEdit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.edit_contact_address:
			intent.setClass(this, AreasActivity.class);
			intent.putExtra("from", "contact");
			startActivityForResult(intent, FLAG_ACTIVITY_ADDRESS);
			break;
		case R.id.edit_contact_organization:
			intent.setClass(this, OrganizationListActivity.class);
			startActivityForResult(intent, FLAG_ACTIVITY_ORG);
			break;
		
		case R.id.edit_contact_tag:
			intent.setClass(this, TagActivity.class);
			intent.putExtra("from","contact");
			// The shown tags are turned back into comma-separated form before being handed to the
			// tag screen, for example "a b" becomes "a,b". An empty tag field sends no "tag"
			// extra.
			if(contactTagEdit.getText().toString()!=null&&!contactTagEdit.getText().toString().toString().trim().equals("")){
				String tags = contactTagEdit.getText().toString().replaceAll(" ", ",");
				intent.putExtra("tag", tags);
			}			
			startActivityForResult(intent, FLAG_ACTIVITY_TAG);
			break;
		}
	}
	/**
	 * 保存数据
	 */
	private void savaData() {
		// The request runs asynchronously with this activity as listener, so the outcome arrives
		// in onNetSuccess or onNetError. The loading indicator shown here is removed in both
		// callbacks.
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		param.task = "saveContact.json";
		param.listener = this;
		param.ctx = this;
		param.nodesrequest = getParams_2();
		http.AsyncTask(param);
		showLoading();
	}

	/**
	 * Always sends the identity id, list id and user id of the current account. "id" is added only
	 * when editing a contact whose id is non-zero. Every form field is trimmed and added only if
	 * non-empty, so a field the user clears is left out of the request rather than sent as blank.
	 */
	private HashMap<String, Object> getParams_2() {
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId() );
		requestparams.put("listid", getUserAccount().getCurSocial().getId() );
		requestparams.put("userid", getUserAccount().getUserid() );
		if(contact!=null&&contact.getId()!=0)
		requestparams.put("id", String.valueOf(contact.getId()) );
		String nameStr = contactNameEdit.getText().toString().trim();
		if(nameStr!=null&&!nameStr.equals("")){			
			requestparams.put("name", nameStr);
		}
		String detail = contactDetailAddEdit.getText().toString().trim();
		if(detail!=null&&!detail.equals("")){			
			requestparams.put("addresses", detail);
		}
		String cardStr = contactCardEdit.getText().toString().trim();
		if(cardStr!=null&&!cardStr.equals("")){			
			requestparams.put("bankaccounts", cardStr);
		}
		String websiteStr = contactWebsiteEdit.getText().toString().trim();
		if(websiteStr!=null&&!websiteStr.equals("")){			
			requestparams.put("websites", websiteStr);
		}
		String departmentStr = contactDepartmentEdit.getText().toString().trim();
		if(departmentStr!=null&&!departmentStr.equals("")){			
			requestparams.put("department", departmentStr);
		}
		String emailStr = contactEmailEdit.getText().toString().trim();
		if(emailStr!=null&&!emailStr.equals("")){			
			requestparams.put("emails", emailStr);
		}
		String cidStr = contactCidEdit.getText().toString().trim();
		if(cidStr!=null&&!cidStr.equals("")){			
			requestparams.put("IDnum", cidStr);
		}
		String jobStr = contactJobEdit.getText().toString().trim();
		if(jobStr!=null&&!jobStr.equals("")){			
			requestparams.put("post", jobStr);
		}		
		String qqStr = contactQQEdit.getText().toString().trim();
		if(qqStr!=null&&!qqStr.equals("")){			
			requestparams.put("qqs", qqStr);
		}
		String remarkStr = contactRemarkEdit.getText().toString().trim();
		if(remarkStr!=null&&!remarkStr.equals("")){			
			requestparams.put("remark", remarkStr);
		}
		String descStr = contactDescEdit.getText().toString().trim();
		if(descStr!=null&&!descStr.equals("")){			
			requestparams.put("summary", descStr);
		}
		// Spaces between tag chips become commas, the reverse of the conversion in initView.
		String tagStr = contactTagEdit.getText().toString().trim();
		if(tagStr!=null&&!tagStr.equals("")){			
			String tags = tagStr.replaceAll(" ", ",");
			requestparams.put("tags", tags);
		}
		// The address is sent only when its field shows text. If an area was picked on this
		// screen, the city is that area's aid and the province is the aid of its parent, found
		// through getPid. Otherwise the contact's stored city and province keys are reused. For a
		// new contact with no picked area, neither is sent.
		String areaStr = contactAddressEdit.getText().toString().trim();
		if(areaStr!=null&&!areaStr.equals("")){			
			if(area!=null){
				requestparams.put("city", area.getAid());
				Area a = getPelmeDexDBCtrl().getArea(area.getPid());
				if(a!=null){
					requestparams.put("province", a.getAid());
				}
			}else if(contact!=null){
				requestparams.put("city", contact.getCity());
				requestparams.put("province", contact.getProvince());				
			}
		}
		String phoneStr = contactPhoneEdit.getText().toString().trim();
		if(phoneStr!=null&&!phoneStr.equals("")){			
			requestparams.put("tels", phoneStr);
		}
		String organStr = contactOrganEdit.getText().toString().trim();
		if(organStr!=null&&!organStr.equals("")){			
			requestparams.put("oName", organStr);
		}
		// Sex is sent as "0" or "1". It is left out when neither button is checked, which happens
		// on a new contact where the user made no choice.
		if(maleRbtn.isChecked()){
			requestparams.put("sex", "0");
		}else if(femaleRbtn.isChecked()){
			requestparams.put("sex", "1");
		}
		
		return requestparams;
	}
	/**
	 * The name is the only required field. Empty or whitespace-only input shows a toast and blocks
	 * saving.
	 */
	private boolean checkInput(){
		String nameStr = contactNameEdit.getText().toString().trim();
		if(nameStr!=null&&!nameStr.equals("")){			
			return true;
		}else{
			Toast.makeText(getApplicationContext(), "请输入姓名", 1000).show();
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_ACTIVITY_ADDRESS) {
			if (resultCode == RESULT_OK) {
				// The picked area is the lower level. Its parent, looked up by pid, supplies the
				// first half of the display text, matching the province-then-city joining in
				// initView.
				area = (Area) data.getSerializableExtra("area");
				Area pArea = getPelmeDexDBCtrl().getArea(area.getPid());
				contactAddressEdit.setText(pArea.getValue()+area.getValue());
			}
		}else if (requestCode == FLAG_ACTIVITY_ORG){
			if (resultCode == RESULT_OK) {
				String org = data.getStringExtra("org");
				if(org!=null)
					contactOrganEdit.setText(org);
			}
		} else if (requestCode == FLAG_ACTIVITY_TAG) {
			if (resultCode == RESULT_OK) {
				String tags = data.getStringExtra("tags");
				String str;
				// Applies the same comma-to-space conversion as initView before rebuilding the
				// chips.
				if(tags!=null&&!tags.contains(",")){
					str = tags+" ";
				}else{
					str = tags.replaceAll(",", " ");	
				}
				contactTagEdit.setText(str);
				contactTagEdit.setChips();
			}
		}
	}
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		Toast.makeText(getApplicationContext(), "成功", 1000).show();
		// RESULT_OK tells a caller that started this screen for a result that the contact was
		// saved.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// On failure the screen stays open with the user's input kept, so saving can be tried
		// again.
		removeLoading();
	}
}
