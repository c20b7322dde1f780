/*
 * Shows community members in three swipeable tabs ("全部", "我关注的", "最近联系人"), whose fragments come
 * from FragmentFactory. The title's right button opens MemberSeachActivity for a result. When that
 * returns RESULT_OK, its data is passed on to this activity's caller and this activity finishes.
 * Two flags with public getters and setters record whether the focus and contact lists changed.
 */
package com.pelmedex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelmedex.database.Member;
import com.pelmedex.factory.FragmentFactory;
import com.pelmedex.helper.MemberHelper;
import com.pelmedex.helper.SpaceHelper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingTabStrip;

import java.util.Comparator;

public class MemberActivity extends ActivityBase {

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Nothing here sets these flags. They change only through the setters below.
	 */
	private boolean isFocusListChanged, isContactListChanged;
	SpaceHelper helper;
	private FragmentFactory factory;
	private int from;
	/**
	 * Request code for the search screen. onActivityResult reacts only to this code.
	 */
	private static final int FLAG_ACTIVITY_MEMMBER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MemberHelper.start is static, so it is set back to 0 here. Without this, the next time
		// the screen opens it would continue from the old paging offset.
		MemberHelper.start = 0;
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		factory = new FragmentFactory();
		// A from value of 1 opens the third tab. The same value goes on to the search screen.
		from = getIntent().getIntExtra("from", 0);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// A limit of 2 keeps all three tab fragments alive, so switching tabs does not rebuild
		// them.
		pager.setOffscreenPageLimit(2);
		tabs.setViewPager(pager);
		if (from == 1) {
			pager.setCurrentItem(2);
		}
	}

	public boolean isFocusListChanged() {
		return isFocusListChanged;
	}

	public void setFocusListChanged(boolean isFocusListChanged) {
		this.isFocusListChanged = isFocusListChanged;
	}

	public boolean isContactListChanged() {
		return isContactListChanged;
	}

	public void setContactListChanged(boolean isContactListChanged) {
		this.isContactListChanged = isContactListChanged;
	}

	public PagerSlidingTabStrip getTabs() {
		return tabs;
	}

	View.OnClickListener leftlis = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};
	View.OnClickListener rightlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(MemberActivity.this, MemberSeachActivity.class);
			// Passing from lets the search screen decide whether picking a member returns it or
			// opens the profile.
			it.putExtra("from", from);
			startActivityForResult(it, FLAG_ACTIVITY_MEMMBER);
		}
	};

	private void initViews() {
		initTitle(R.drawable.ico_back,R.drawable.icon_serch_1, "社区成员", null, leftlis, rightlis, null);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setUnderlineHeight(0);
		tabs.setDividerColorResource(R.color.slide_filler);
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4.0F));
		pager = (ViewPager) findViewById(R.id.tabpager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_ACTIVITY_MEMMBER && resultCode == RESULT_OK) {
			// The member picked in search is passed on unchanged to whoever started this activity.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The length of this array sets the tab count, so getItem is only asked for positions 0 to
		 * 2.
		 */
		private final String[] TITLES = { "全部", "我关注的", "最近联系人" };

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
			// Any position outside 0 to 2 would return null.
			Fragment newInstance = null;
			switch (position) {
			case 0:
				FragmentFactory.AllMemberFactory al = factory.new AllMemberFactory();
				newInstance = (Fragment) al.newInstance();
				break;
			case 1:
				FragmentFactory.FocusMemberFactory fo = factory.new FocusMemberFactory();
				newInstance = (Fragment) fo.newInstance();
				break;
			case 2:
				FragmentFactory.ContactMemberFactory co = factory.new ContactMemberFactory();
				newInstance = (Fragment) co.newInstance();
				break;
			default:
				break;
			}
			return newInstance;
		}
	}

	/**
	 * Orders members by sort key without regard to case, by lowercasing both keys before
	 * compareTo. A null sort key would throw.
	 */
	class MemberSort implements Comparator<Member> {
		@Override
		public int compare(Member item1, Member item2) {
			String object1 = item1.getSortkey().toLowerCase();
			String object2 = item2.getSortkey().toLowerCase();
			return object1.compareTo(object2);
		}
	}
}
