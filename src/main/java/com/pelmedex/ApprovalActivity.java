/*
 * Shows two swipeable tabs of approval lists, one for approvals received and one for approvals
 * sent, under a title bar with a back button and a button that opens the composing page. onCreate
 * inflates the layout, finds the pager and tab strip, then attaches MyPagerAdapter, which builds
 * each tab's fragment through an inner factory class of FragmentFactory. onDestroy zeroes every
 * slot of the static ApprovalHelper.start array, so paging offsets are not carried into a later
 * visit.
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
import com.pelmedex.helper.ApprovalHelper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingTabStrip;

/**--------------------------
*内容审批启动的Activity
*
---------------------------*/
public class ApprovalActivity extends ActivityBase implements View.OnClickListener{
	
	
	private PagerSlidingTabStrip tabs ;
	private ViewPager pager ;
	private MyPagerAdapter adapter ;
	
	/**
	 * Needed as the enclosing instance: the page factories are inner classes and are built with
	 * factory.new.
	 */
	private FragmentFactory factory ;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.common_layout);
		
		initViews() ;
		// Must run after initViews, because it uses pager and tabs.
		initData() ;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
		for(int i = 0;i<ApprovalHelper.start.length;i++){
			ApprovalHelper.start[i] = 0 ;
		}
	}
	private void initViews() {
		this.initTitle(R.drawable.ico_back, R.drawable.ico_write , "内容审批", null, this, this,null) ;
		pager = (ViewPager)findViewById(R.id.tabpager) ;
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs) ;
		tabs.setUnderlineHeight(0) ;
		tabs.setDividerColorResource(R.color.slide_filler) ;
		tabs.setDividerPadding(DensityUtil.dip2px(this, 4)) ;
	}
	
	@SuppressLint("UseSparseArrays")
	private void initData() {
		factory = new FragmentFactory() ;
		adapter = new MyPagerAdapter(getSupportFragmentManager()) ;
		pager.setAdapter(adapter);
		// Comes after setAdapter, so the strip can read the tab count and titles from the adapter.
		tabs.setViewPager(pager);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.public_button_left:
			this.finish() ;
			break ;
			//去发表审批内容页面
		case R.id.public_button_right:
			Intent it = new Intent(this,PublishApprovalActivity.class) ;
			this.startActivity(it) ;
			break ;
		}
	}
	private class MyPagerAdapter extends FragmentPagerAdapter{
		private final String [] TITLES = {"我收到的","我发出的"} ;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm) ;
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
			case 0 :
				FragmentFactory.MyReceivedApprovalFactory receivedFragment = factory.new MyReceivedApprovalFactory() ;
				newInstance = (Fragment) receivedFragment.newInstance() ;
				break;
			case 1 :
				FragmentFactory.MySendedApprovalFactory sendFragment = factory.new MySendedApprovalFactory() ;
				newInstance = (Fragment) sendFragment.newInstance() ;
				break ;
			}
			return newInstance;
		}
	}
}
