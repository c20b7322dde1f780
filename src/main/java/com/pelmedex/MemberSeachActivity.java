/*
 * Searches community members by keyword. Before a search it shows saved keyword history, and
 * afterwards it shows the results in the same list. A search runs through
 * MemberHelper.requestMembers, and the result comes back as a MsgCenter "query_users" message to
 * onMsg, which swaps in a MemberAdapter. Each search path registers this activity for that message
 * first. Picking a member either returns it to the caller (from == 1) or opens UserInfo. Picking a
 * history keyword runs that search again.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.adapter.ListAdapter_base;
import com.pelmedex.adapter.MemberAdapter;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.KeyObject;
import com.pelmedex.database.Member;
import com.pelmedex.helper.MemberHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberSeachActivity extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, MsgCenter.OnMsgListener {
	private Button btSearch;
	private EditText etKeyword;
	private PullRefreshHitMoreListView lvMember;
	private LayoutInflater inflater;
	private MemberHelper helper;
	private KeywordAdapter keyAdapter;
	List<KeyObject> keyObjs;
	/**
	 * A separate copy of the history loaded at startup. keyObjs is cleared whenever a search
	 * starts, and this copy refills it when the input is tapped.
	 */
	List<KeyObject> backupKeyObjs;
	List<Member> memberList;
	private MemberAdapter memberAdapter;
	Map<String, Integer> startMap;
	String identity;
	private int from;
	/**
	 * Type tag under which member-search keywords are stored and loaded.
	 */
	private final String TYPE_MEMBER = "1";
	private final String TYPE_QUERY_USERS = "query_users";
	private final String[] aTypes = { TYPE_QUERY_USERS };
	String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.members);
		from = getIntent().getIntExtra("from", 0);
		initViews();
		initData();
	}

	private void initData() {
		helper = new MemberHelper(this);
		keyObjs = getPelmeDexDBCtrl().getSpaceKeywordCtrl().getAll(
				TYPE_MEMBER);
		backupKeyObjs = new ArrayList<KeyObject>();
		// Copies each KeyObject field by field into a new object, so clearing keyObjs leaves the
		// backup list intact.
		copyList(keyObjs, backupKeyObjs);
		startMap = new HashMap<String, Integer>();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		keyAdapter = new KeywordAdapter(this, keyObjs);
		lvMember.setAdapter(keyAdapter);
		// Before any search there are no results, so the load-more footer stays hidden.
		if (memberList == null) {
			lvMember.onFooterHide();
		}
	}

	/**
	 * Appends to d without clearing it first. The caller at the input handler only calls this when
	 * keyObjs is empty, which avoids duplicate rows.
	 */
	private void copyList(List<KeyObject> s, List<KeyObject> d) {
		for (KeyObject k : s) {
			KeyObject newKey = new KeyObject();
			newKey.setId(k.getId());
			newKey.setKeyword(k.getKeyword());
			newKey.setTime(k.getTime());
			newKey.setType(k.getType());
			d.add(newKey);
		}
	}

	private void initViews() {
		initTitle(R.drawable.ico_back, 0, "成员搜索", null, this, null, null);
		btSearch = (Button) findViewById(R.id.search);
		etKeyword = (EditText) findViewById(R.id.searchinput);
		lvMember = (PullRefreshHitMoreListView) findViewById(R.id.list_view);
		lvMember.setSelector(R.drawable.hide_listview_yellow_selector);
		btSearch.setOnClickListener(this);
		lvMember.setOnItemClickListener(this);
		etKeyword.setOnClickListener(this);
		etKeyword.setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			hideKeybroad();
			String keyword = etKeyword.getText().toString().trim();
			// The keyword is trimmed first, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			} else {
				MsgCenter.getInstance().setOnMsgListener(this, Arrays.asList(aTypes));
				helper.requestMembers(keyword, false);
				if (keyObjs != null) {
					keyObjs.clear();
					keyAdapter.notifyDataSetChanged();
				}
				if (memberList != null && memberList.size() > 0) {
					memberList.clear();
					memberAdapter.notifyDataSetChanged();
				}
				lvMember.changeToOnRefresh();
				// The keyword is saved to the database, but backupKeyObjs is not updated, so the
				// history restored while this screen is open is the one loaded in initData.
				getPelmeDexDBCtrl().getSpaceKeywordCtrl().insert(keyword, TYPE_MEMBER);
			}
			break;
		case R.id.public_button_left:
			finish();
			break;
		case R.id.searchinput:
			List<String> types = Arrays.asList(aTypes);
			// Results reach onMsg only after a listener is registered for query_users. The search
			// button, tapping the input, picking a history row and tapping its text register it.
			MsgCenter.getInstance().setOnMsgListener(this, types);
			if (memberList != null) {
				memberList.clear();
			}
			lvMember.onFooterHide();
			// Restores the history only when a search emptied it, then shows it again with the
			// keyword adapter.
			if (keyObjs.size() == 0) {
				copyList(backupKeyObjs, keyObjs);
			}
			keyAdapter.updateList(keyObjs);
			lvMember.setAdapter(keyAdapter);
			keyAdapter.notifyDataSetChanged();
			break;
		}
	}

	private void hideKeybroad() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		Object obj = msg.getData();
		// Only query_users messages are handled. If the data is not a List, the previous
		// memberList is kept.
		if (msg.getType().equals(TYPE_QUERY_USERS)) {
			if (obj instanceof List) {
				memberList = (List<Member>) obj;
			}
			// The adapter swap is posted with runOnUiThread, so it runs on the main thread
			// whichever thread delivered the message.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (memberList != null) {
						memberAdapter = new MemberAdapter(MemberSeachActivity.this, memberList);
						lvMember.setAdapter(memberAdapter);
						memberAdapter.notifyDataSetChanged();
					}
					lvMember.onPullRefreshEnd();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The list shows either members or history keywords, depending on which adapter is set, so
		// the row type decides the action.
		if (item instanceof Member) {
			Member rec = (Member) parent.getItemAtPosition(position);
			// With from == 1, the picked member goes back as a Serializable "member" extra, which
			// MemberActivity then passes on.
			if (from == 1) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("member", rec);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Any other from value opens the member's profile, passing the member's fields as
				// separate extras.
				Intent it = new Intent(this, UserInfo.class);
				it.putExtra("userid", rec.getId());
				it.putExtra("name", rec.getName());
				it.putExtra("sex", rec.getSex());
				it.putExtra("responsibility", rec.getResponsibility());
				it.putExtra("department", rec.getDepartment());
				it.putExtra("summary", rec.getSummary());
				it.putExtra("mail", rec.getMail());
				it.putExtra("ismylover", rec.isfocus);
				it.putExtra("userhead", rec.userhead);
				it.putExtra("userhead150", rec.userhead150);
				startActivityForResult(it, CommonDefine.Flag_Activity.Flag_Activity_Userinfo);
			}
		} else if (item instanceof KeyObject) {
			hideKeybroad();
			List<String> types = Arrays.asList(aTypes);
			MsgCenter.getInstance().setOnMsgListener(this, types);
			KeyObject keyObj = (KeyObject) item;
			keyword = keyObj.getKeyword();
			etKeyword.setText(keyword);
			// Clearing keyObjs empties the history view while the search runs. backupKeyObjs still
			// holds the entries.
			keyObjs.clear();
			keyAdapter.notifyDataSetChanged();
			helper.requestMembers(keyword, false);
			lvMember.changeToOnRefresh();
		}
	}

	class ViewHolder {
		TextView keyword;
	}

	/**
	 * Rows are inflated with the activity's inflater, which initData sets before it creates this
	 * adapter.
	 */
	public class KeywordAdapter extends ListAdapter_base {
		public KeywordAdapter(Context c, List list) {
			super(c, list);
		}

		@Override
		protected View initView(ViewGroup parent) {
			View retV = null;
			try {
				retV = inflater.inflate(R.layout.keyword_serch_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.keyword = (TextView) retV.findViewById(R.id.tv_keyword);
				retV.setTag(holder);
			} catch (InflateException e) {
				// inflation failure is ignored
			}
			// Returns null if inflation failed.
			return retV;
		}

		@Override
		protected void setContent(View retV, Object content, int pos) {
			// The holder comes from the tag set in initView, so setContent relies on initView
			// having succeeded.
			ViewHolder holder = (ViewHolder) retV.getTag();
			KeyObject item = (KeyObject) content;
			final String keyword = item.getKeyword();
			holder.keyword.setText(keyword);
			// Tapping the keyword text searches with a new MemberHelper. Unlike a row click, it
			// does not fill the input or clear the history.
			holder.keyword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MsgCenter.getInstance().setOnMsgListener(MemberSeachActivity.this, Arrays.asList(aTypes));
					lvMember.changeToOnRefresh();
					MemberHelper helper = new MemberHelper(MemberSeachActivity.this);
					helper.requestMembers(keyword, false);
				}
			});
		}
	}
}
