/*
 * Collects a new community's name, short name, and optional description and English name, then
 * sends them in one asynchronous request. The current social's id and the identity id are read
 * once in onCreate and sent as listid and optIds. The create button runs checkInput before
 * requestCreate. The loading indicator shown after dispatch is removed by either network callback,
 * and only a success closes the screen. Two text views open ApprovarsListActivity for a result,
 * and onActivityResult keeps the returned Member and shows its name in the view that was tapped.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.database.Member;
import com.pelmedex.http.HttpHelperWraper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateActivity extends ActivityBase implements
		View.OnClickListener, HttpHelperWraper.OnNetListener {

	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell which picker
	 * returned.
	 */
	private static final int TARGET_FROM_MEMEBER = 1;
	private static final int CREATE_FROM_MEMEBER = 2;
	private EditText socialNameET, socialEngNameET, socialDescET,
			socialSummaryET;
	private Button createBTN;
	private String listid;
	private String ids;
	private TextView targetPersonTV, createPersonTV;
	private LinearLayout optionLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_layout);
		initData();
		initView();
	}

	private void initData() {
		// getCurSocial() and getIdentity() are dereferenced without checks, so a current social
		// with an identity must exist before this screen starts.
		listid = this.getUserAccount().getCurSocial().getId();
		ids = this.getUserAccount().getCurSocial().getIdentity().getId();
	}

	private void initView() {
		socialNameET = (EditText) findViewById(R.id.social_name_et);
		socialEngNameET = (EditText) findViewById(R.id.social_eng_name_et);
		socialDescET = (EditText) findViewById(R.id.social_desc_et);
		socialSummaryET = (EditText) findViewById(R.id.social_summary_et);
		optionLayout = (LinearLayout) findViewById(R.id.option_layout);
		targetPersonTV = (TextView) findViewById(R.id.target_person_tv);
		createPersonTV = (TextView) findViewById(R.id.create_person_tv);
		// Hidden at start, and no code in this class makes it visible again.
		optionLayout.setVisibility(View.GONE);
		createBTN = (Button) findViewById(R.id.create_btn);
		createBTN.setOnClickListener(this);
		targetPersonTV.setOnClickListener(this);
		createPersonTV.setOnClickListener(this);
		// Left title button finishes the activity without sending anything.
		initTitle(R.drawable.ico_back, 0, "创建社区", null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateActivity.this.finish();
			}
		}, null, null);
	}

	/**
	 * The name is checked before the short name, so with both blank only the name toast appears.
	 * trim() makes whitespace-only input count as blank.
	 */
	private boolean checkInput() {
		String socialNameStr = socialNameET.getText().toString().trim();
		String socialSummaryStr = socialSummaryET.getText().toString().trim();
		if (socialNameStr != null && !socialNameStr.equals("")) {
			if (socialSummaryStr != null
					&& !socialSummaryStr.equals("")) {
				return true;
			} else {
				Toast.makeText(getApplicationContext(), "请输入社区简称",
						1000).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请输入社区名称", 1000).show();
		}
		return false;
	}

	private void requestCreate() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();

		// Any listid other than "63", including null, goes to the common endpoint.
		if (listid != null && listid.equals("63"))// 站点63使用单独的接口
			param.task = "list_63createlists.json";
		else
			param.task = "list_createlists.json";
		// ids and tIds are always sent as the fixed value "0".
		requestparams.put("ids", "0");
		requestparams.put("tIds", "0");
		requestparams.put("listid", listid);
		requestparams.put("optIds", ids);
		// listname,社区名
		requestparams.put("listname", socialNameET.getText().toString().trim());
		// shortlistname,社区简称。
		requestparams.put("shortlistname", socialSummaryET.getText().toString()
				.trim());
		// listdescp,描述,可选
		String socialDescStr = socialDescET.getText().toString().trim();
		// Blank optional fields are left out of the map rather than sent as empty strings.
		if (socialDescStr != null && !socialDescStr.equals("")) {
			requestparams.put("listdescp", socialDescStr);
		}

		// listename,英文社区名,可选
		String socialEngNameStr = socialEngNameET.getText().toString().trim();
		if (socialEngNameStr != null && !socialEngNameStr.equals("")) {
			requestparams.put("listename", socialEngNameStr);
		}

		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		// The request runs asynchronously, and its result comes back through onNetSuccess or
		// onNetError because the listener is this activity.
		http.AsyncTask(param);
		showLoading();
	}

	@Override
	public void onClick(View v) {
		// Built before the switch but used only by the two picker cases; the create case ignores
		// it.
		Intent intent=new Intent();
		intent.setClass(this, ApprovarsListActivity.class);
		switch (v.getId()) {
		case R.id.create_btn:
			if (checkInput()) {
				requestCreate();
			}
			break;
		case R.id.target_person_tv:
			intent.putExtra("from", "target_person");
			startActivityForResult(intent, TARGET_FROM_MEMEBER);
			break;
		case R.id.create_person_tv:
			intent.putExtra("from", "create_person");
			startActivityForResult(intent, CREATE_FROM_MEMEBER);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(getApplicationContext(), "创建成功", 1000).show();
		removeLoading();
		finish();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// The screen stays open with the input intact, so the user can press create again.
		Toast.makeText(getApplicationContext(), "创建失败", 1000).show();
		removeLoading();
	}

	private boolean checkEnName(String enName) {
		// Accepts a letter followed by 3 to 19 word characters, 4 to 20 in total. For example,
		// "abc1" matches, "abc" is too short and "1abc" starts with a digit.
		Pattern p = Pattern.compile("^[a-zA-Z]\\w{3,19}$");
		Matcher m = p.matcher(enName);
		return m.matches();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TARGET_FROM_MEMEBER) {
			// Any result other than RESULT_OK keeps the previous selection and text.
			if (resultCode == RESULT_OK) {
				target = (Member) data.getSerializableExtra("member");
				targetPersonTV.setText(target.getName());
			}

		} else if (requestCode == CREATE_FROM_MEMEBER) {
			if (resultCode == RESULT_OK) {
				creator = (Member) data.getSerializableExtra("member");
				createPersonTV.setText(creator.getName());
			}
		}
	}

	/**
	 * Set only from picker results, so both stay null until the user picks a member.
	 */
	private Member target;
	private Member creator;
}
