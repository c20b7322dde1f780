/*
 * Shows a user's profile as a stack of read-only forms. Each onResume requests the list of form
 * ids; onNetSuccess then sends one request per id, merges each reply into formList, sorts it and
 * redraws the whole container through fillData. A "saveFormDateDone" message from MsgCenter
 * switches to uncached requests and reloads from scratch, and onDestroy clears the cache entries
 * under the same identify keys the requests used. On the viewer's own profile the title bar offers
 * an edit button, and on someone else's profile phone fields open the dialer.
 */
package com.pelmedex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.bean.CompleteformSummary;
import com.pelmedex.bean.FormDetailInfo;
import com.pelmedex.bean.FormDetailItem;
import com.pelmedex.bean.FormIdInfo;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.FormOrderComparator;
import com.pelmedex.view.FormItemView;
import com.pelmedex.view.FormView;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 个人资料显示页面
 * 先请求个人资料列表，返回的格式是表单ID的列表，然后根据表单ID逐个去请求表单内容
 */
public class PersonalInfoActivity extends ActivityBase implements HttpHelperWraper.OnNetListener,MsgCenter.OnMsgListener{

	/**
	 * Holds one FormView per form that has content. It is emptied and refilled on every fillData
	 * call.
	 */
	private LinearLayout containerLN;
	private static final int CATEGORY = 1;
	private PublicTopView topView;
	private String userid;
	private EditText contentET;
	/**
	 * Forms received so far, kept sorted by FormOrderComparator after each reply. Duplicates are
	 * filtered with FormDetailInfo's equals.
	 */
	private List<FormDetailInfo> formList = new ArrayList<FormDetailInfo>();
	/**
	 * Set from the id-list reply. Each form reply reads it to copy type and order onto the form.
	 */
	private List<FormIdInfo> idInfoList;//表单ID的列表
	private String mecompid;
	private String compformid;
	/**
	 * Chooses the cached or the direct per-form request. It becomes false only after a save
	 * message.
	 */
	private boolean fromCache = true;
	
	/**
	 * Every form id requested, used by onDestroy to clear cache entries. Ids accumulate across
	 * reloads, so they can repeat.
	 */
	private List<String> infoIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		Intent i = getIntent();
		compformid= i.getStringExtra("compformid");
		// Every request and cache key below uses this fixed value, not the extra read above.
		compformid ="3";
		// Must not be null: initView calls userid.equals, which throws if the extra is missing.
		userid= i.getStringExtra("userid");
		initView();
	}
	
	private void initView(){
		topView = (PublicTopView)findViewById(R.id.head);
		// Own profile: the title becomes "详细资料" with an edit button. Anyone else gets "个人资料" and
		// no right button.
		if(userid.equals(getUserAccount().getCurSocial().getIdentity().getId())){
			initTitle(R.drawable.ico_back, R.drawable.edit_icon, "详细资料", null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reusing the incoming intent passes its extras on to FormListActivity.
					Intent it = getIntent();
					it.setClass(PersonalInfoActivity.this, FormListActivity.class);
					startActivity(it);
				}
			}, null);
		}else{
			initTitle(R.drawable.ico_back, 0, "个人资料", null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null, null);
		}
		
		containerLN = (LinearLayout)findViewById(R.id.container_ll);
		containerLN.setOrientation(LinearLayout.VERTICAL);
		List<String> types = new ArrayList<String>();
     	types.add("saveFormDateDone");
		// onMsg handles this message type by reloading without cache.
		MsgCenter.getInstance().setOnMsgListener(this,types);
	}
	
	/**
	 * 遍历表内是否存在item值
	 * @param flist
	 * @return true不存在，false存在
	 */
	private boolean checkListContent(List<List<FormDetailItem>> flist) {
		// Starts as true, so an empty list or all-blank values reports no content. The first
		// non-blank value breaks out of both loops. Example: [[" ", null], ["x"]] stops at "x" and
		// returns false.
		boolean flag = true;
		List<FormDetailItem> simpleinfoLists = null;
		mainloop:for (Iterator<List<FormDetailItem>> iterator = flist
				.iterator(); iterator.hasNext();) {
			simpleinfoLists = iterator.next();
			for (Iterator<FormDetailItem> iterator2 = simpleinfoLists
					.iterator(); iterator2.hasNext();) {
				FormDetailItem sitem = iterator2.next();
				if (sitem.getValue() != null && !sitem.value.trim().equals("")) {
					flag = false;
					break mainloop;
				}
			}
		}
		return flag;
	}
	
	private void fillData(){
		// With an empty list the container is left as it is; onMsg clears it itself before
		// reloading.
		if(formList!=null&&formList.size()>0){
			// Each form reply calls this with the full sorted list, so the views are rebuilt from
			// scratch rather than appended.
			containerLN.removeAllViews();
			for(final FormDetailInfo dItem : formList){
				 FormView formView = FormView.inflate(PersonalInfoActivity.this, R.layout.form_layout);
				 if(!checkListContent(dItem.getItemList())){//存在为不空的item才显示表单
					 formView.setTitle(dItem.selfName);
					 for (List<FormDetailItem> itemList : dItem.getItemList()) {
						 for (final FormDetailItem item : itemList) {
								FormItemView itemView = FormItemView.inflate(PersonalInfoActivity.this, R.layout.form_item_layout);
								itemView.setClickable(false);
								itemView.setEditAble(false);
			              		itemView.showView(item);
			              		// Only items with a non-blank value are added, so blank fields
			              		// never show.
			              		if(item.getValue()!=null&&!item.value.trim().equals("")){
			              			//如果是查看自己的个人资料，id是自己的id，否则是别人的id
			              			if(item.getType()!=null&&item.getType().equals("phone")&&!userid.equals(getUserAccount().getCurSocial().getIdentity().getId())){
			              				EditText child = itemView.getChild();
			              				itemView.setClickable(true);
			              				child.setFocusable(false);
			              				child.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												dial(item.getValue());//打开拨号界面
											}
										});
			              			}
									formView.addItemView(itemView);
			              		}
							}
					}
					 containerLN.addView(formView);
				 }
			}
		}
	}

	/**
	 * 网路获取个人表单列表
	 */
	private void requestPersonalFormInfoWithCache(){
		// Builds the id-list request through makeparam. Unlike the other requests it does not call
		// showLoading.
		HttpHelperWraper request = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = request.getParam();
		makeparam(param);
		request.AsyncTaskWithCache(param);
		
	}
	/**
	 * Same task and identify as makeparam, but with no cachetype, start or expiretime. It is used
	 * after a save.
	 */
	private void requestPersonalFormInfo(){
		HttpHelperWraper request = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = request.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("compformid", compformid);
		requestparams.put("uid", userid);
		param.task = "form/mobile/zzlformdatashow";
		param.flag = "form";
		param.identify = compformid+""+userid;
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		request.AsyncTask(param);
		showLoading();
	}
	
	/**
	 * mecompid must already hold the value from the id-list reply. Identify is id+uid, matching
	 * the key onDestroy clears.
	 */
	private void requestInitForm(String id,String uid){
		HttpHelperWraper request = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = request.getParam();
		HashMap<String,Object> requestparams = new HashMap<String,Object>();
		requestparams.put("id", id);
		requestparams.put("uid", uid);
		requestparams.put("mecompid", mecompid);
		param.task = "form/mobile/zzlformmecomp/"+id;
		param.flag = "form";
		param.identify = id+""+uid;
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		request.AsyncTask(param);
		showLoading();
	}
	
	/**
	 * Cached twin of requestInitForm. It adds the InitForm cache type, start "0" and expiretime 0.
	 */
	private void requestInitFormWithCache(String id,String uid){
		HttpHelperWraper request = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = request.getParam();
		HashMap<String,Object> requestparams = new HashMap<String,Object>();
		param.cachetype = CacheDataCtrl.CacheType.InitForm_info_Cache;
		requestparams.put("id", id);
		requestparams.put("uid", uid);
		requestparams.put("mecompid", mecompid);
		requestparams.put("start", "0");
		param.task = "form/mobile/zzlformmecomp/"+id;
		param.flag = "form";
		param.identify = id+""+uid;
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.expiretime = 0;
		param.nodesrequest = requestparams;
		request.AsyncTaskWithCache(param);
		showLoading();
	}
	
	/**
	 * Identify joins compformid and userid, e.g. "3" and "42" give "342". onDestroy clears the
	 * Personnal_info cache under that same key.
	 */
	void makeparam(HttpHelperWraper.HttpRequestParam param){
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("compformid", compformid);
		requestparams.put("uid", userid);
		param.task = "form/mobile/zzlformdatashow";
		param.flag = "form";
		requestparams.put("start", "0");
		param.cachetype = CacheDataCtrl.CacheType.Personnal_info_Cache;
		param.identify = compformid+""+userid;
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.expiretime = 0;
		param.nodesrequest = requestparams;
	}
	
	/**
	 * 拨打电话
	 * 打开拨号界面并直接输入号码
	 */
	private void dial(String number){
		Uri uri = Uri.parse("tel:"+number);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// The id-list reply stores mecompid before the loop, because every per-form request reads
		// it.
		if (param.task.equals("form/mobile/zzlformdatashow")) {
			CompleteformSummary cmf = JSON.parseObject(param.jsonstr,
					CompleteformSummary.class);
			idInfoList = cmf.getCblist();
			mecompid  = cmf.getMecompid();
			for(FormIdInfo info:idInfoList){
				infoIds.add(info.getId());
				if(fromCache){
					requestInitFormWithCache(info.getId(), userid);
				}else{
					requestInitForm(info.getId(), userid);
				}
			}
			cmf.getCompform();
			return;
    	}
		// The match uses contains because the form id is appended to this task path.
		if(param.task.contains("form/mobile/zzlformmecomp/")){
			JSONObject object = JSON.parseObject(param.jsonstr);
			String formStr = object.getString("form");
			
			FormDetailInfo fDitem = JSON.parseObject(formStr,FormDetailInfo.class);
			// Copies type and order from the matching id entry; the comparator below sorts on
			// order.
			for(FormIdInfo info:idInfoList){
				if(info.getId().equals(fDitem.getId())){
					fDitem.setType(info.getType());
					fDitem.setOrder(info.getOrder());
				}
			}
			// Skips a form already in the list, e.g. one that arrives again for the same id.
			if(!formList.contains(fDitem)){
				formList.add(fDitem);
			}
			Collections.sort(formList, new FormOrderComparator());
			fillData();
			// The loading indicator is removed only for replies flagged as network data.
			if(param.bnetdata){
				removeLoading();
			}
			return;
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Any failed request hides the indicator and shows a generic toast.
		removeLoading();
		Toast.makeText(this, "请求错误", 2000).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from FormListActivity reloads the id list.
		requestPersonalFormInfoWithCache();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		HttpHelperWraper request = new HttpHelperWraper();
		// Clears under the same identify strings that makeparam and requestInitFormWithCache
		// built.
		request.clearCache(this, CacheDataCtrl.CacheType.Personnal_info_Cache, (compformid+""+userid));
		for(String identity : infoIds) {
			request.clearCache(this, CacheDataCtrl.CacheType.InitForm_info_Cache, (identity+""+userid));
		}
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		if(msg.getType().equals("saveFormDateDone")){
			// Posting to the UI thread keeps the view changes below on it, whatever thread
			// delivers the message.
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Set before the request, so onNetSuccess uses requestInitForm for every form
					// of this reload.
					fromCache = false;
					formList.clear();
					containerLN.removeAllViews();
					requestPersonalFormInfo();
				}
			});
		}
	}
}
