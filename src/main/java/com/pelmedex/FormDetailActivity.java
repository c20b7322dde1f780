/*
 * Loads a form's items from the server, shows one item view per item, and on save sends every
 * item's name and value back. Both requests are built by makeparam with the same id, uid and
 * mecompid and a task of prefix plus formid, and onNetSuccess tells the two replies apart by that
 * prefix. Category items can't be typed into; their value lives on the FormDetailItem set as the
 * view's tag and is updated by onActivityResult through the view's position, sent out and read
 * back as "identify".
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.bean.FormDetailInfo;
import com.pelmedex.bean.FormDetailItem;
import com.pelmedex.bean.FormIdInfo;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.FormItemView;
import com.pelmedex.view.FormView;

import java.util.HashMap;
import java.util.List;

/**
 * 编辑一张表单：取出表单的各项，可改写后保存，保存成功后发出"saveFormDateDone"。
 * info（FormIdInfo）给出表单id；没有info时（来自应用）表单id为compformid。
 * 类型为"category"的项点击后在CategoryActivity中选取分类（分类树id取自valuelist），值为所选的ids，显示所选的路径。
 */
public class FormDetailActivity extends ActivityBase implements HttpHelperWraper.OnNetListener {

	/**
	 * Because formid is appended to these prefixes and replies are matched with startsWith,
	 * neither prefix may begin with the other.
	 */
	private static final String TASK_FORM = "form/mobile/zzlformmecomp/";
	private static final String TASK_SAVE = "form/mobile/zzlformsave/";
	private static final int CATEGORY = 1;

	private String userid;
	private String mecompid;
	private String formid;
	private FormView formView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_info_layout);
		userid = getIntent().getStringExtra("userid");
		// Without a userid extra, the form is that of the signed-in identity.
		if (userid == null)
			userid = getUserAccount().getCurSocial().getIdentity().getId();
		mecompid = getIntent().getStringExtra("mecompid");
		FormIdInfo info = (FormIdInfo) getIntent().getSerializableExtra("info");
		formid = info != null ? info.getId() : getIntent().getStringExtra("compformid");
		initTitle(R.drawable.ico_back, 0, getIntent().getStringExtra("name"), "保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveForm();
			}
		});
		formView = FormView.inflate(this, R.layout.form_layout);
		((LinearLayout) findViewById(R.id.container_ll)).addView(formView);
		requestForm();
	}

	/**
	 * A new map is built on each call, so the items key that saveForm adds stays on that one
	 * request.
	 */
	private HttpHelperWraper.HttpRequestParam makeparam(HttpHelperWraper http, String task) {
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("id", formid);
		requestparams.put("uid", userid);
		requestparams.put("mecompid", mecompid);
		param.task = task + formid;
		param.flag = "form";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		return param;
	}

	private void requestForm() {
		HttpHelperWraper http = new HttpHelperWraper();
		http.AsyncTask(makeparam(http, TASK_FORM));
		showLoading();
	}

	private void saveForm() {
		JSONArray items = new JSONArray();
		// Views are read in the order they were added, which follows the flattening of the nested
		// item lists in onNetSuccess.
		for (int i = 0; i < formView.getCount(); i++) {
			FormItemView itemView = formView.getChildView(i);
			FormDetailItem item = (FormDetailItem) itemView.getTag();
			JSONObject ob = new JSONObject();
			ob.put("name", item.getName());
			// A category's value is the ids kept on the tag, not the displayed text, which is the
			// chosen path; other items send their trimmed typed text.
			ob.put("value", "category".equals(item.getType()) ? item.getValue() : itemView.getChild().getText().toString().trim());
			items.add(ob);
		}
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = makeparam(http, TASK_SAVE);
		param.nodesrequest.put("items", items.toJSONString());
		http.AsyncTask(param);
		showLoading();
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		removeLoading();
		if (param.task.startsWith(TASK_FORM)) {
			// The reply's "form" field is a JSON string parsed a second time into FormDetailInfo;
			// a missing form or item list leaves the view empty, with loading already removed.
			FormDetailInfo form = JSON.parseObject(JSON.parseObject(param.jsonstr).getString("form"),
					FormDetailInfo.class);
			if (form == null || form.getItemList() == null)
				return;
			// A name extra, already set as the title in onCreate, takes precedence over the form's
			// own name.
			if (getIntent().getStringExtra("name") == null)
				setTitleText(form.selfName);
			formView.setTitle(form.selfName);
			for (List<FormDetailItem> itemList : form.getItemList()) {
				for (final FormDetailItem item : itemList) {
					FormItemView itemView = FormItemView.inflate(this, R.layout.form_item_layout);
					itemView.setEditAble(!"category".equals(item.getType()));
					itemView.showView(item);
					itemView.setTag(item);
					if ("category".equals(item.getType())) {
						// The count before this view is added is its position, the index
						// getChildView takes later; for example, the third view added gets index
						// 2.
						final int index = formView.getCount();
						itemView.getChild().setText(item.getCvalue());
						itemView.getChild().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FormDetailActivity.this, CategoryActivity.class);
								intent.putExtra("identify", String.valueOf(index));
								intent.putExtra("categoryid", item.getValuelist());
								startActivityForResult(intent, CATEGORY);
							}
						});
					}
					formView.addItemView(itemView);
				}
			}
		} else if (param.task.startsWith(TASK_SAVE)) {
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			MsgSender.postMsg("saveFormDateDone", null);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CATEGORY && resultCode == RESULT_OK) {
			// The identify extra is parsed back into the position of the view whose category was
			// picked.
			FormItemView itemView = formView.getChildView(Integer.parseInt(data.getStringExtra("identify")));
			FormDetailItem item = (FormDetailItem) itemView.getTag();
			// The ids become the value sent on save, and the text becomes the path shown.
			item.setValue(data.getStringExtra("ids"));
			item.setCvalue(data.getStringExtra("text"));
			itemView.getChild().setText(item.getCvalue());
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// On failure only the loading indicator goes away; the form keeps whatever it showed.
		removeLoading();
	}
}
