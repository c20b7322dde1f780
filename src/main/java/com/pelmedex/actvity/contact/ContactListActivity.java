/*
 * Shows two swipeable tabs, contacts and organizations, each a fragment built by FragmentFactory,
 * under a title bar. onPageSelected keeps pageNo in step with the visible tab, and the right title
 * button reads pageNo to open either ContactEditActivity or OrganizationEditActivity. The "ids"
 * extra from the launching intent is kept and returned by getIds.
 */
package com.pelmedex.actvity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.factory.FragmentFactory;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingTabStrip;
import com.pelmedex.view.PublicTopView;

/**
 * 联系人列表页面，包括联系人和联系机构
 *
 */
public class ContactListActivity extends ActivityBase implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private String ids;
	private PublicTopView topView;
	private TextView mTitleFilter;
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	/**
	 * 1 means the contacts tab and 2 means the organizations tab. It starts at 1 because the pager
	 * opens on its first page.
	 */
	private int pageNo = 1;
	private ViewPager pager;
	private FragmentFactory factory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);
		Intent intent = getIntent();
		if (intent != null) {
			ids = intent.getStringExtra("ids");
		}
		initViews();
		initData();
	}

	private void initViews() {
		initTitle(R.drawable.ico_back, R.drawable.ico_write, null, null, this,
				this, null);
		topView = (PublicTopView) findViewById(R.id.head);
		mTitleFilter = topView.getTitleText();
		mTitleFilter.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// -1 is the value RelativeLayout uses for true, so the title text is centered in the bar.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		mTitleFilter.setLayoutParams(params);
		mTitleFilter.setText(getString(R.string.rmlinker));

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setUnderlineHeight(0);
		tabs.setDividerColorResource(R.color.slide_filler);
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4f));

		pager = (ViewPager) findViewById(R.id.tabpager);
	}

	private void initData() {
		factory = new FragmentFactory();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// With only two pages, this limit keeps both fragments alive while the user swipes between
		// them.
		pager.setOffscreenPageLimit(2);
		tabs.setOnPageChangeListener(this);
		tabs.setViewPager(pager);
	}
	public String getIds() {
		return ids;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_button_left:
			finish();
			break;

		case R.id.public_button_right:
			Intent intent = new Intent();
			// This is the only place pageNo is read, to pick which editor opens.
			if (pageNo == 1) {
				intent.setClass(this, ContactEditActivity.class);
			} else {
				intent.setClass(this, OrganizationEditActivity.class);
			}
			// The editor is started without a result request, so its RESULT_OK does not come back
			// to this screen.
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		// Any page other than 0 counts as the organizations tab, which is correct while the
		// adapter has exactly two pages.
		if (page == 0) {
			pageNo = 1;
		} else {
			pageNo = 2;
		}
	}

	/**
	 * The TITLES array sets both the tab labels and the page count. getItem handles positions 0
	 * and 1, matching the two titles; any other position would return null.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "联系人", "联系机构" };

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
				// The factory classes are inner classes, so they are created through the factory
				// instance. That instance is made in initData before the adapter, so it exists
				// when getItem runs.
				FragmentFactory.LinkerFactory linkerFactory = factory.new LinkerFactory();
				newInstance = (Fragment) linkerFactory.newInstance();
				break;
			case 1:
				FragmentFactory.LinkContactOrgFactory linkorgFactory = factory.new LinkContactOrgFactory();
				newInstance = (Fragment) linkorgFactory.newInstance();
				break;
			}
			return newInstance;
		}
	}

}
