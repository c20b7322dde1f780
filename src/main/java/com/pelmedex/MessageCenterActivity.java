/*
 * Hosts three notification pages (personal, community, system) in a view pager with a bottom tab
 * strip and lets the user delete all messages on the page shown. Fragments from the pager adapter
 * are recorded by page index so the delete button and the network callback can reach the current
 * page. Deleting runs in order: the right title button checks the page's list, a dialog asks for
 * confirmation, then the helper sends the request and reports back here. onNetSuccess then empties
 * the page that was current when the request was sent.
 */
package com.pelmedex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.factory.FragmentFactory;
import com.pelmedex.fragment.PersonNotificationFragment;
import com.pelmedex.fragment.SocialNotificationFragment;
import com.pelmedex.fragment.SystemNotificationFragment;
import com.pelmedex.fragment.base.NotificationBaseFragment;
import com.pelmedex.helper.MessageCenterHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingBottomTabStrip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends ActivityBase implements View.OnClickListener, HttpHelperWraper.OnNetListener {
	
	private ViewPager pager;
	private PagerSlidingBottomTabStrip bottomTabs;
	private MyPagerAdapter adapter;
	
	/**
	 * Maps a page index to its fragment; it is read by getCurrentFragment and onNetSuccess.
	 */
	private Map<Integer, Fragment> fragments;
	private FragmentFactory factory;
	private CustomDlg dialog;
	private MessageCenterHelper helper;
	/**
	 * Index of the page whose delete request is in flight.
	 */
	private int clearPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_layout);
		
		initViews();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the helper's static per-page start positions so a later visit starts from 0;
		// start needs at least as many slots as there are tabs.
		for(int i = 0;i < adapter.getCount();i++){
			MessageCenterHelper.start[i] = 0;
		}
		if (dialog != null) {
			dialog.cancel();
		}
	}
	
	private void initViews(){
		
		// Both title buttons report to this activity's onClick, which tells them apart by id.
		initTitle(R.drawable.ico_back, R.drawable.delete, "消息", null, this, this, null);
		
		pager = (ViewPager)findViewById(R.id.tabpager);
		bottomTabs = (PagerSlidingBottomTabStrip)findViewById(R.id.bottom_tabs);
	}
	
	@SuppressLint("UseSparseArrays")
	private void initData(){
		helper = new MessageCenterHelper(this, this);
		
		// factory.new XXXXXXXXXXX().newInstance就可以生产对应的Fragment实例了
		fragments = new HashMap<Integer, Fragment>();
		factory = new FragmentFactory();
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		
		// A limit of 3 keeps all three pages alive, so the fragments in the map stay attached
		// while the user switches tabs.
		pager.setOffscreenPageLimit(3);
		bottomTabs.setOnPageChangeListener(new MyOnPageChangeListener());
		bottomTabs.setViewPager(pager);
		bottomTabs.setTextColorResource(R.color.bottom_tab_text_color);
		bottomTabs.setTextSize(DensityUtil.dip2px(this, 15));
		bottomTabs.setUnderlineHeight(0);
		bottomTabs.setIndicatorHeight(DensityUtil.dip2px(this, 5));
	}
	
	public PagerSlidingBottomTabStrip getBottomTabs(){
		return this.bottomTabs;
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Each selected page gets the same text colour and its own tab refreshed with false; pages
		 * outside 0–2 do nothing.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				bottomTabs.setTextColorResource(R.color.bottom_tab_text_color);
				bottomTabs.updateTabView(0, false);
				break;

			case 1:
				bottomTabs.setTextColorResource(R.color.bottom_tab_text_color);
				bottomTabs.updateTabView(1, false);
				break;
				
			case 2:
				bottomTabs.setTextColorResource(R.color.bottom_tab_text_color);
				bottomTabs.updateTabView(2, false);
				break;
			}
		}
		
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * The titles fix the page count at three, and their order matches the cases in getItem and
		 * msgTypes.
		 */
		private final String[] TITLES = { "通知", "社区", "系统" };
		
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
			// FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
			// the position; a position outside 0–2 yields null.
			Fragment newInstance = null;
			switch(position){
			case 0:
				FragmentFactory.PersonNotificationFactory pf = factory.new PersonNotificationFactory();
				newInstance = (Fragment) pf.newInstance();
				break;
				
			case 1:
				FragmentFactory.SocialNotificationFactory sof = factory.new SocialNotificationFactory();
				newInstance = (Fragment) sof.newInstance();
				break;
				
			case 2:
				FragmentFactory.SystemNotificationFactory syf = factory.new SystemNotificationFactory();
				newInstance = (Fragment) syf.newInstance();
				break;
			}	
			// getCurrentFragment reads from this map, which is also filled in instantiateItem for
			// pages the pager restores.
			fragments.put(position, newInstance);
			return newInstance;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore the superclass returns the existing fragment without calling
			// getItem.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, f);
			return f;
		}
	}
	
	private final String[] msgTypes = { "1", "2", "3" };
	private final String[] contents = { "删除本类所有消息？", "删除这条消息？" };
	private final String[] buttonText = { "确定", "取消" };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_button_left:
			finish();
			break;

		case R.id.public_button_right:
			// Delete-all proceeds only when the current page's notice list has entries; otherwise
			// a toast says there is nothing to delete.
			int currentPage = pager.getCurrentItem();
			Fragment fragment = getCurrentFragment();
			List<?> list = null;
			if (fragment instanceof PersonNotificationFragment) {
				PersonNotificationFragment personFragment = (PersonNotificationFragment)fragment;
				list = personFragment.getNoticeList();
			} else if (fragment instanceof SocialNotificationFragment) {
				SocialNotificationFragment socialFragment = (SocialNotificationFragment)fragment;
				list = socialFragment.getNoticeList();
			} else if (fragment instanceof SystemNotificationFragment) {
				SystemNotificationFragment systemFragment = (SystemNotificationFragment)fragment;
				list = systemFragment.getNoticeList();
			}
			
			String msgtype;
			String from;
			// Page 0 sends type "1", page 1 "2" and page 2 "3".
			if (currentPage == 0) {
				msgtype = this.msgTypes[0];
				from = "from_person_fragment_clear_all";
			} else if (currentPage == 1){
				msgtype = this.msgTypes[1];
				from = "from_social_fragment_clear_all";
			} else {
				msgtype = this.msgTypes[2];
				from = "from_system_fragment_clear_all";
			}
			if (list == null || list.size() == 0) {
				Toast.makeText(this, "没有消息可删除", Toast.LENGTH_SHORT).show();
			} else {
				requestDeleteMsgDlg(this.contents[0], "message_center_helper_clear_all", null, msgtype, from);
			}
			break;
		}
	}
	
	/**
	 * Returns null if the pager has not created the current page yet, and the cast expects every
	 * page fragment to extend NotificationBaseFragment.
	 */
	private NotificationBaseFragment getCurrentFragment(){
		int currentPage = pager.getCurrentItem();
		return (NotificationBaseFragment)fragments.get(currentPage);
	}
	
	/**
	 * The left button confirms and sends the request, and the right one only dismisses; the dialog
	 * is kept in a field so onDestroy can cancel it.
	 */
	private void requestDeleteMsgDlg(String content, final String type, final String noticeid, 
							final String msgtype, final String from) {
		dialog = new CustomDlg(this, R.style.popDialog);
		dialog.setDisplayView(null, content, buttonText[0], buttonText[1]);
		dialog.setLBtnListner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				requestDeleteMsg(type, noticeid, msgtype, from);
			}
		});
		
		dialog.setRBtnListner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	private void requestDeleteMsg(String type, String noticeid, 
			final String msgtype, final String from) {
		// Saved before the request, so onNetSuccess clears this page even if the user switches
		// tabs meanwhile.
		clearPage = pager.getCurrentItem();
		helper.requestClearMsg(type, noticeid, msgtype, from);
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Clears the page the request was made from, then rebinds its adapter to
		// the emptied list and drops that page's cache (23, 24, 25 by page).
		NotificationBaseFragment fragment = (NotificationBaseFragment)fragments.get(clearPage);
		fragment.getList().clear();
		fragment.getAdapter().updateList(fragment.getList());
		fragment.getAdapter().notifyDataSetChanged();
		new HttpHelperWraper().clearCache(this, 23 + clearPage, fragment.getIdentity());
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Shows the message carried by the failed reply; nothing on the page is cleared.
		Toast.makeText(this, param.rstmsg, Toast.LENGTH_SHORT).show();
	}
}
