/*
 * Hosts two tabs, pending and completed to-dos, each a fragment built by FragmentFactory, and
 * exposes its launch parameters through public getters. When launched with a "from" extra, it
 * takes ids, list id and space id from the Intent; without one, it uses the current account's ids,
 * list id "0" and no space. In that default mode the title text becomes a filter: tapping it
 * toggles a popup whose two choices post "msg_filter_charger_or_creator" with "1" or "0". The
 * activity is the click listener for the title buttons and the popup choices, and the right title
 * button opens EditTodoItemActivity in create mode.
 */
package com.pelmedex.actvity.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.factory.FragmentFactory;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PagerSlidingTabStrip;
import com.pelmedex.view.PublicTopView;

public class TodoItemListActivity extends ActivityBase implements
		OnClickListener {
	private String spaceId;
	private String ids;
	private String todoListId = "0"; // 默认查询不需要对应todolist的待办事宜，0代表无对应的todolist
	private String from;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private FragmentFactory factory;

	private PagerSlidingTabStrip tabs;
	private TextView mTitleFilter;

	private PublicTopView topView;
	private PopupWindow popWindow;
	private View popView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);

		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
			if (from != null) {
				ids = intent.getStringExtra("ids");
				todoListId = intent.getStringExtra("todolistid");
				spaceId = intent.getStringExtra("spaceid");
			} else {
				ids = getUserAccount().getCurSocial().getIds();
				todoListId = "0";
				spaceId = null;
			}
		}

		initViews();

		initData();
	}

	private void initViews() {
		// When opened from a list, the write button appears only if the list's ids match the
		// current user's ids; otherwise there is no right icon and no right listener.
		if (from != null && from.equals("todo_list")) {
			if (ids.equals(getUserAccount().getCurSocial().getIds())) {
				initTitle(R.drawable.ico_back, R.drawable.ico_write, "任务", null,
						this, this, null);
			} else {
				initTitle(R.drawable.ico_back, 0, "任务", null, this, null, null);
			}
		} else {
			// The title is passed as null and then set up by hand below as the filter trigger.
			initTitle(R.drawable.ico_back, R.drawable.ico_write, null, null,
					this, this, null);
			topView = (PublicTopView) findViewById(R.id.head);
			mTitleFilter = topView.getTitleText();
			mTitleFilter.setOnClickListener(this);
			
			// 标题文字在标题栏中居中显示
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// -1 equals RelativeLayout.TRUE, which switches the centering rule on.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mTitleFilter.setLayoutParams(params);
			// The starting label matches the "charger of me" popup choice.
			mTitleFilter.setText(getString(R.string.todo_charger_of_me));
			mTitleFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.pull, 0);
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setUnderlineHeight(0);
		tabs.setDividerColorResource(R.color.slide_filler);
		// 4 dp is converted to pixels for the current screen density.
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4));
		pager = (ViewPager) findViewById(R.id.tabpager);
	}

	private void initData() {
		factory = new FragmentFactory();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(2); // 保留当前页两侧各两页
		tabs.setViewPager(pager);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The order must match the switch in getItem, with 0 for pending and 1 for completed;
		 * getCount follows the array length.
		 */
		private final String[] TITLES = { "待办", "已完成" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// These factories are inner classes, so each needs the enclosing factory instance,
				// hence factory.new.
				FragmentFactory.NotCompletedTodoFactory noncompletefactory = factory.new NotCompletedTodoFactory();
				fragment = (Fragment) noncompletefactory.newInstance();
				break;
			case 1:
				FragmentFactory.CompletedTodoFactory completefactory = factory.new CompletedTodoFactory();
				fragment = (Fragment) completefactory.newInstance();
				break;
			// getCount returns 2, so only positions 0 and 1 are ever requested.
			default:
				break;
			}
			return fragment;
		}
	}

	public String getIds() {
		return ids;
	}

	public String getTodoListId() {
		return todoListId;
	}

	public String getSpaceId() {
		return spaceId;
	}
	
	public String getFrom(){
		return from;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Filter value "1" selects items the user is in charge of and "0" items the user created;
		// the popup closes after either choice.
		case R.id.tv_todo_charger_of_me:
			mTitleFilter.setText(getString(R.string.todo_charger_of_me));
			// 发消息通知列表按筛选条件刷新
			MsgSender.postMsg("msg_filter_charger_or_creator", "1");
			if(popWindow != null && popWindow.isShowing()){
				popWindow.dismiss();
			}
			break;
		case R.id.tv_todo_creator_of_me:
			mTitleFilter.setText(getString(R.string.todo_creator_of_me));
			MsgSender.postMsg("msg_filter_charger_or_creator", "0");
			if(popWindow != null && popWindow.isShowing()){
				popWindow.dismiss();
			}
			break;
		// The title buttons report here because this activity was passed as their listener in
		// initTitle.
		case R.id.public_button_left:
			finish();
			break;
		case R.id.public_text:
			if(popWindow != null && popWindow.isShowing()){
				popWindow.dismiss();
			}else{
				showPopupwindow();
			}
			break;
		case R.id.public_button_right:
			// The current list id goes as typeid, so the default "0" creates an item that belongs
			// to no list.
			Intent intent = new Intent();
			intent.setClass(this, EditTodoItemActivity.class);
			intent.putExtra("typeid", todoListId);
			intent.putExtra("spaceid", spaceId);
			intent.putExtra("type", "create");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * The popup is inflated once and reused, shown 70 dp below the top; its choice listeners are
	 * set again on each show.
	 */
	private void showPopupwindow() {
		if(popWindow == null){
			inflatePopWindow();
		}

		popWindow.showAtLocation(popView, Gravity.TOP, 0, DensityUtil.dip2px(this, 70));
		TextView creatorOfMeTV = (TextView) popView.findViewById(R.id.tv_todo_creator_of_me);
		TextView chargerOfMeTV = (TextView) popView.findViewById(R.id.tv_todo_charger_of_me);
		creatorOfMeTV.setOnClickListener(this);
		chargerOfMeTV.setOnClickListener(this);
	}

	private void inflatePopWindow() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 为popWindow绑定布局文件
		popView = inflater.inflate(R.layout.filter_todo_type_view, null);
		// 为popWindow设置宽高  
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onDestroy() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
		super.onDestroy();
	}

}
