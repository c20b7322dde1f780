/*
 * Shows two tabs of mentions, one for content and one for comments, whose fragments are built by
 * FragmentFactory inner factories. The shared static AtMeHelper.start offsets are zeroed both when
 * the screen is created and when it is destroyed. A "type" extra of "comment" opens on the second
 * tab, and the left title button opens the menu screen through the home tab.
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
import android.view.View.OnClickListener;

import com.pelmedex.factory.FragmentFactory;
import com.pelmedex.helper.AtMeHelper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingTabStrip;

public class AtMeActivity extends ActivityBase implements OnClickListener{
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	private FragmentFactory factory;
	public int from=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Another instance (the home tab's) may have moved the static offsets.
		for (int i = 0; i < AtMeHelper.start.length; i++) {
			AtMeHelper.start[i] = 0;
		}
		setContentView(R.layout.common_layout);
		initViews();
		initData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing again on destroy means the next user of AtMeHelper.start begins from zero
		// offsets.
		for (int i = 0; i < AtMeHelper.start.length; i++) {
			AtMeHelper.start[i] = 0;
		}
	}

	private void initViews() {
		
		initTitle(R.drawable.ico_navigation,
				0, "提到我的", null,
				this, this,
				null);
		pager=(ViewPager) findViewById(R.id.tabpager);
		tabs=(PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setUnderlineHeight(0);
		tabs.setDividerColorResource(R.color.slide_filler);
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4));
	}
	
	
	@SuppressLint("UseSparseArrays") 
	private void initData() {
		from = getIntent().getIntExtra("from", 0);
		mQuitListener=new QuitListener();
		factory=new FragmentFactory();
		adapter=new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4)); 
		// A notice of a mention in a comment opens the comments' tab.
		if ("comment".equals(getIntent().getStringExtra("type")))
			pager.setCurrentItem(1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_button_left:
			Intent i = new Intent(this, MenuActivity2.class);
			i.putExtra("push_left_anim", true);
			// The menu is started from the home tab's activity rather than from this one, with
			// "push_left_anim" set.
			this.getHomeTabIS().startActivity(i); 
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * viewPager adapter
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter{
		/**
		 * The length of this array sets the page count, and getItem needs a case for every index;
		 * any other position returns null.
		 */
		private final String[] TITLES={"@我的内容","@我的评论"};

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
			switch(position){
			case 0:
				// Both factories are inner classes of FragmentFactory, so they are created through
				// the factory instance. FragmentPagerAdapter calls getItem only when it has no
				// fragment yet for that position.
				FragmentFactory.AtMeContentFactory contentFragment=factory.new AtMeContentFactory();
				newInstance = (Fragment) contentFragment.newInstance();
				break;
			case 1:
				FragmentFactory.AtMeCommentFactory commentFragment=factory.new AtMeCommentFactory();
				newInstance = (Fragment) commentFragment.newInstance();
				break;
			}
			return newInstance;
		}

	}
}
