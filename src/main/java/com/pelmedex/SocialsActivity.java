/*
 * Shows a titled screen that hosts a single SocialFragment in ll_content for choosing a community;
 * the back key finishes it without the base class's exit animation.
 */
package com.pelmedex;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

public class SocialsActivity extends ActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socials_layout);
		init();
	}

	private void init() {
		initView();
		initData();
	}

	private void initView() {
		initTitle(0, 0, "请选择社区", null, null, null, null, true);
	}

	private void initData(){
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		SocialFragment f=SocialFragment.newInstance(0);
		// The fragment manager restores the fragment when the activity is recreated, so adding
		// only into an empty slot avoids stacking a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.ll_content) == null)
			transaction.add(R.id.ll_content,f).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		this.setExcuteFinishAnim(false);
		super.finish();
	}

}
