/*
 * Shows two swipeable tabs, received comments and sent comments, under a tab strip. The tab
 * fragments come from FragmentFactory's inner factory classes. CommentMeHelper.start is a static
 * offset array, so it is zeroed both when the screen is created and when it is destroyed. The left
 * title button opens MenuActivity2 through the home tab activity.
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

import com.pelmedex.factory.FragmentFactory;
import com.pelmedex.helper.CommentMeHelper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingTabStrip;

public class CommentMeActivity extends ActivityBase implements View.OnClickListener{

	private FragmentFactory factory;
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter adapter;
	private GlobalVar globalVar;

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Another instance (the home tab's) may have moved the static offsets.
		for(int i = 0 ;i < CommentMeHelper.start.length;i++){
			CommentMeHelper.start[i] = 0;
		}
		setContentView(R.layout.common_layout);
		initViews();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CommentMeHelper.start is class-level state, so it is reset here. Without this, reopening
		// the screen would continue from old offsets.
		for(int i = 0 ;i < CommentMeHelper.start.length;i++){
			CommentMeHelper.start[i] = 0;
		}
	}

	private void initViews() {
		initTitle(R.drawable.ico_navigation, 0, "我的评论", null, this, null, null);
		this.pager = (ViewPager) findViewById(R.id.tabpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setUnderlineHeight(0);
		tabs.setDividerColorResource(R.color.slide_filler);
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4));
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		// The application object is cast to GlobalVar and exposed through getGlobalVar.
		this.globalVar = (GlobalVar) this.getApplication();
		mQuitListener = new QuitListener();
		factory = new FragmentFactory();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4));
	}

	/**
	 * getItem builds a fresh fragment for position 0 or 1. FragmentPagerAdapter calls it only when
	 * the fragment manager does not already hold that page. Any other position returns null, but
	 * getCount is 2, so only 0 and 1 are asked for.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = { "收到的评论", "发出的评论" };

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
			Fragment newInstance = null;
			switch (position) {
			case 0:
				FragmentFactory.CommentMeReceivedFactory receivedCommentFactory = factory.new CommentMeReceivedFactory();
				newInstance = (Fragment) receivedCommentFactory.newInstance();
				break;
			case 1:
				FragmentFactory.CommentMeSendedFactory sendedCommentFactory = factory.new CommentMeSendedFactory();
				newInstance = (Fragment) sendedCommentFactory.newInstance();
				break;
			default:
				break;
			}
			return newInstance;
		}
	}
	
	public GlobalVar getGlobalVar() {
		return globalVar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_button_left:
			Intent i = new Intent(this, MenuActivity2.class);
			i.putExtra("push_left_anim", true);
			// The menu is started from the home tab activity with the push_left_anim extra, not
			// from this activity.
			getHomeTabIS().startActivity(i);
			break;

		default:
			break;
		}
	}

}
