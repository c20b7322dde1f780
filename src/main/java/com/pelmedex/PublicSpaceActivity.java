/*
 * Shows the public space screen as four swipeable tabs, 机构, 项目组, 群组 and 活动, with a
 * PagerSlidingTabStrip bound to a ViewPager. Each page's fragment is built by the FragmentFactory
 * nested factory that matches its position. The back icon closes the screen and the right icon
 * opens PublicSpaceSearchActivity. initViews must run before initData, because initData binds the
 * adapter to the pager and tab strip that initViews looks up. On destroy, the first four entries
 * of SpaceHelper.start are reset to 0.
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
import com.pelmedex.helper.SpaceHelper;
import com.pelmedex.util.DensityUtil;
import com.pelmedex.view.PagerSlidingTabStrip;

/**
 * 公共空间
 *
 */
public class PublicSpaceActivity extends ActivityBase {

    private ViewPager pager;

    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter adapter;
    private FragmentFactory factory;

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
		// SpaceHelper.start is static and outlives this activity, so its first four entries, one
		// for each tab index, are set back to 0 here; otherwise the values would carry over to the
		// next instance.
		for(int i = 0 ; i < 4 ; i ++){
		SpaceHelper.start[i] = 0;
		}
	}

    @SuppressLint("UseSparseArrays")
    private void initData() {
        factory = new FragmentFactory();
        // The factory must exist before the adapter, because getItem reads it whenever the pager
        // asks for a page that the FragmentManager does not hold yet.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    private void initViews() {
        initTitle(R.drawable.ico_back, R.drawable.icon_serch_1,
                "公共空间", null, leftlis, rightlis, null);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.tabpager);
        tabs.setUnderlineHeight(0);
        tabs.setDividerColorResource(R.color.slide_filler);
        tabs.setDividerPadding(DensityUtil.dip2px(this, 4));
    }

    /**
     * A non-static inner class, so getItem can reach the activity's factory field.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"机构","项目组", "群组","活动"};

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
        	// Positions outside 0 to 3 return null. getCount limits the pager to the four titles,
        	// so only 0 to 3 are asked for.
        	switch(position){
        	  case 0:
        		// The nested factories are inner classes, so each one is created against the
        		// factory instance with the factory.new syntax.
        		FragmentFactory.OrgFactory orgFragmentFactory = factory.new OrgFactory();
        		newInstance = (Fragment) orgFragmentFactory.newInstance();
        		break;
        	  case 1:
          		FragmentFactory.ProjectFactory projectFactory = factory.new ProjectFactory();
          		newInstance = (Fragment) projectFactory.newInstance();
          		break;
        	  case 2:
          		FragmentFactory.GroupFactory groupFactory = factory.new GroupFactory();
          		newInstance = (Fragment) groupFactory.newInstance();
          		break;
        	  case 3:
          		FragmentFactory.ActivityFactory activityFactory = factory.new ActivityFactory();
          		newInstance = (Fragment) activityFactory.newInstance();
          		break;
        	
        	}
           
            return newInstance;
        }

    };


    View.OnClickListener leftlis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

        }
    };

    View.OnClickListener rightlis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent(PublicSpaceActivity.this, PublicSpaceSearchActivity.class);
            startActivity(it);
        }
    };
}
