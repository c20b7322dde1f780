/*
 * Base fragment for a list of members, shared by the subclasses that supply requestMembers and
 * requestMembersWithCache. On attach it sets up shared state and asks the subclass to load, and
 * network replies come back through onNetSuccess or onNetError. Those replies replace or extend
 * the shared list, then rebuild the adapter, header and footer. An A–Z side bar jumps to a
 * letter's position and shows a letter overlay that a Handler hides after half a second. A tap on
 * a row either returns the Member to the calling activity or opens a profile screen, and rows past
 * the members load more.
 */
package com.pelmedex.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.GlobalVar;
import com.pelmedex.MemberActivity;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.adapter.MemberAdapter;
import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.Member;
import com.pelmedex.fragment.ContactMemberFragment;
import com.pelmedex.fragment.FocusMemberFragment;
import com.pelmedex.helper.MemberHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.MembersParser;
import com.pelmedex.view.LoadingDialog;
import com.pelmedex.view.MyLetterListView;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class MemberBaseFragment extends Fragment implements IFragment,
		AdapterView.OnItemClickListener, HttpHelperWraper.OnNetListener, MsgCenter.OnMsgListener{
	protected MemberActivity activity;
	protected List<Member> list;// ListView数据源

	protected HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	protected String[] sections;// 存放存在的汉语拼音首字母

	protected MemberHelper helper;

	/**
	 * Owned by showLoading and removeLoading; showLoading closes any dialog still showing before
	 * creating a new one, so only one is tracked.
	 */
	private Dialog mLoadingDialog;
	private Handler handler;
	private OverlayThread overlayThread; // 显示首字母对话框
	private TextView overlay; // 对话框首字母textview

	private View contentView = null;
	private MyLetterListView letterListView; // A-Z listview
	private PullRefreshHitMoreListView listView;// 联系人列表
	private MemberAdapter adapter;// ListView的内容填充器
	private RelativeLayout rlayout;
	/**
	 * Read only in onNetSuccess: the value "space" selects fastjson parsing of a "members" array
	 * instead of MembersParser.
	 */
	private String from;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs on attach, before onCreateView, so list, helper and handler already exist when the
		// views are built.
		initialize();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		// initData goes first so activity, list and helper are set before any request is started.
		initData();
		register();
		requestMembersWithCache();
	}

	// 请求数据
	protected abstract void requestMembers();

	protected abstract void requestMembersWithCache();

	// 注册消息
	public void register() {

	}

	/**
	 * 显示等待框
	 */
	public void showLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLoadingDialog = LoadingDialog.getLoadingDialog(activity);
		mLoadingDialog.show();
	}

	/**
	 * 删除等待框
	 */
	public void removeLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void updateListView(boolean showLetterView, boolean sortFlag) {
		if (showLetterView) {
			letterListView.setVisibility(View.VISIBLE);
			initOverlay();
		} else {
			letterListView.setVisibility(View.GONE);
		}
		// When sortFlag is set, members are ordered by lower-cased sort key, so "alice" comes
		// before "Bob" whatever the case.
		if (sortFlag) {
			Collections.sort(list, new MemberSort());
		}
		// A fresh empty alphaIndexer and a sections array with one slot per member go to the new
		// adapter; the letter bar listener reads these same objects, so they are replaced together
		// with the adapter.
		sections = new String[list.size()];
		alphaIndexer = new HashMap<String, Integer>();
		adapter = new MemberAdapter(activity, list, alphaIndexer, sections);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(getActivity());

		frameLayout.setLayoutParams(params);

		contentView = inflater.inflate(R.layout.common_list, null);
	
		// The letter bar starts hidden here; updateListView(true, false) below makes it visible
		// again and adds the overlay.
		contentView.findViewById(R.id.letter_list_view).setVisibility(
				View.GONE);
		rlayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_container);
		listView = (PullRefreshHitMoreListView) contentView.findViewById(R.id.common_list);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		letterListView = (MyLetterListView) contentView.findViewById(R.id.letter_list_view);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// With members already loaded the pull-refresh state is ended; otherwise the header shows
		// refreshing while the first request runs.
		if (list != null && list.size() > 0) {
			updateHeadView(false);
		} else {
			updateHeadView(true);
		}
		updateListView(true, false);
		updateFooterView(list);
		frameLayout.addView(contentView);
		return frameLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void updateHeadView(boolean flag) {
		if (flag) {
			listView.changeToOnRefresh();
		} else {
			listView.onPullRefreshEnd();
		}
	}

	public void updateFooterView(List<?> list) {
		if (list == null || list.size() == 0) {
			listView.onFooterHide();
		} else {
			// A full multiple of 500 members suggests more pages remain: 500 or 1000 members show
			// the "load more" footer, while 732 gives 232 and hides it.
			if (list.size() % 500 > 0) {
				listView.onFooterHide();
			} else {
				listView.onFooterVisible();
				listView.setFooterBackgroundResource(0);
				listView.resetFooterText("点击加载更多");
			}
		}
	}

	// 添加首字母提示
	private void initOverlay() {
		// Removing the previous overlay keeps repeated updateListView calls from stacking letter
		// views in rlayout.
		if (overlay != null) {
			rlayout.removeView(overlay);
		}
		overlay = (TextView) LayoutInflater.from(activity).inflate(
				R.layout.member_lettertoast, null);
		overlay.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, overlay.getId());
		rlayout.addView(overlay, lp);
	}

	private void initData() {
		activity = (MemberActivity) getActivity();
		list = new ArrayList<Member>();
		alphaIndexer = new HashMap<String, Integer>();
		helper = new MemberHelper(activity, this);
		handler = new Handler();
		overlayThread = new OverlayThread();
		// Each attached fragment sets this listener on the shared tab strip, replacing the one set
		// before.
		activity.getTabs().setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only page 1 (focus) and page 2 (contacts) reload, and only when the activity has
			// flagged a change; the flag is cleared at once so reselecting the page does not
			// reload again. The work runs 330 ms later.
			Handler h = new Handler();
			switch (position) {
			case 1:
				if (activity.isFocusListChanged()) {
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							pageFragment(FocusMemberFragment.class).helper.requestFriend();
						}
					}, 330);
					activity.setFocusListChanged(false);
				}
				break;
			case 2:
				if (activity.isContactListChanged()) {
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							pageFragment(ContactMemberFragment.class).updateListView(true, false);
						}
					}, 330);
					activity.setContactListChanged(false);
				}
				break;
			}
		}

	}

	/**
	 * The tab strip keeps one page listener, the one of the fragment attached last, so a page's
	 * reload is handed to that page's fragment.
	 */
	private MemberBaseFragment pageFragment(Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (MemberBaseFragment) f;
			}
		}
		// Falls back to this fragment when no fragment of the requested type is found.
		return this;
	}

	// 列表点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = activity.getIntent();
		Member rec = (Member) parent.getItemAtPosition(position);
		// When from is 1, the screen works as a picker. It returns the tapped Member as the result
		// and refuses the user's own identity; the footer row loads more, as below.
		if (intent.getIntExtra("from", 0) == 1 && position <= list.size()) {
			// Compares the tapped member's id with the id of the current social identity of the
			// signed-in account.
			if (rec.getId().equals(
					activity.getUserAccount().getCurSocial().getIdentity()
							.getId())) {
				Toast.makeText(activity, "不能选择您自己", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it = new Intent();
			it.putExtra("member", rec);
			activity.setResult(Activity.RESULT_OK, it);
			activity.finish();
		} else {
			// Members sit at 1..list.size() below the header; later rows fall through to
			// requestMembers. This covers the "load more" footer row.
			if (position <= list.size()) {
				Intent it = new Intent(activity, UserInfo.class);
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
				// Passes the list index: position 1, the first row below the header, maps to list
				// index 0.
				it.putExtra("index", position - 1);
				activity.startActivityForResult(it, CommonDefine.Flag_Activity.Flag_Activity_Userinfo);
			} else {
				requestMembers();
			}
		}
	}
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Without a parsed result only the loading dialog is closed; the list and views stay as
		// they were.
		if (param.nodesresult == null) {
			helper.removeLoading();
			return;
		}

		// Focus list reply: every member is marked as a lover, and the stored focus rows for the
		// current social id are deleted before the new list is inserted.
		if (param.task.equals("identity_getMyLovers.json")) {
			if (param.nodesresult.has("list")) {
				GlobalVar globalVar = (GlobalVar) activity.getApplication();
				list = MembersParser.parser(param.nodesresult);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setIsmylover(true);
				}
				globalVar.g_dbctrl.deleteFocusMembers(activity.getUserAccount()
						.getCurSocial().getId());
				globalVar.g_dbctrl.insertMylovers(list);

				updateHeadView(false);
				updateListView(true, true);
				updateFooterView(list);
			}
			helper.removeLoading();
		} else {
			// A page asked by the footer (start above 0) is added after the members shown.
			List<Member> shown = "0".equals(param.nodesrequest.get("start")) ? null : list;
			if (from!=null&&from.equals("space")) {
				if (param.jsonstr!=null) {
					JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("members");
					list = JSON.parseArray(ja.toJSONString(), Member.class);
				}
			}else {
				JSONObject jObj = null;
				if (param.jsonstr != null) {
					try {
						jObj = new JSONObject(param.jsonstr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jObj != null) {
						list = MembersParser.parser(jObj);
					}
				}
			}
			// If parsing produced nothing new (no jsonstr or a JSONException), list is still the
			// same object as shown, and this identity check keeps it from being appended to
			// itself. Example: 500 shown, footer requests start 500, parser returns 200, giving
			// 700 members, and the footer then hides because 700 % 500 is 200.
			if (shown != null && list != shown) {
				shown.addAll(list);
				list = shown;
			}
			updateHeadView(false);
			updateListView(true, true);
			updateFooterView(list);
			helper.removeLoading();
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Ends the refresh header and closes the loading dialog; the current list is kept.
		updateHeadView(false);
		helper.removeLoading();
	}

	@Override
	public void onMsg(MsgCenter.MsgData msg) {

	}

	private class MemberSort implements Comparator<Member> {
		@Override
		public int compare(Member item1, Member item2) {
			String object1 = item1.getSortkey().toLowerCase();
			String object2 = item2.getSortkey().toLowerCase();
			return object1.compareTo(object2);
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no entry in alphaIndexer are ignored, so touching an unused letter
			// moves nothing.
			if (alphaIndexer != null && alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				if (listView != null) {
					// alphaIndexer holds list indexes, so the header row count is added to reach
					// the matching ListView row.
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Dropping the pending hide means that during fast letter changes the overlay
				// stays visible until 500 ms after the last change.
				handler.removeCallbacks(overlayThread);
				// 延迟半秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 500);
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// GONE rather than INVISIBLE, although initOverlay creates the overlay as INVISIBLE.
			overlay.setVisibility(View.GONE);
		}
	}

}
