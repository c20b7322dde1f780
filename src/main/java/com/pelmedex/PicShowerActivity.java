/*
 * Pages through images with a ViewPager that holds one PicShowerFragment per URL. A "from" of
 * "list" or "news" supplies parallel pics, descs and picIds lists, and every other source supplies
 * a single url, picid and optional description. The title bar offers back, comments for the
 * current page's picture id, and download of the current page's URL. Single-pointer touches reveal
 * the title and description, and tasks on a shared Timer hide each of them again after 8 seconds.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.adapter.PicFragmentPagerAdapter;
import com.pelmedex.pictureshower.PicShowerFragment;
import com.pelmedex.util.AsyncImageSaver;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PublicTopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PicShowerActivity extends ActivityBase implements
		View.OnTouchListener, View.OnClickListener {
	private ViewPager pager;
	private String url;
	private String desc;
	private ArrayList<Fragment> fragmentList;
	private List<String> imageUrls;
	private List<String> descList;
	private String picId;
	private String from;
	private List<String> picIdList;
	private int position;
	private TextView descTV;
	private PublicTopView mhead;
	/**
	 * A single Timer thread runs both hide tasks; onDestroy cancels it, after which it cannot
	 * schedule anything.
	 */
	private final Timer hideTimer = new Timer();
	private TimerTask titleHideTask;
	private TimerTask descHideTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_shower);
		fragmentList = new ArrayList<Fragment>();

		Intent intent = getIntent();
		imageUrls = new ArrayList<String>();
		descList = new ArrayList<String>();
		picIdList = new ArrayList<String>();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnClickListener(this);
		mhead = (PublicTopView) findViewById(R.id.head);
		descTV = (TextView) findViewById(R.id.desc_tv);

		position = intent.getIntExtra("position", -1);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
			if (from != null && !from.equals("")
					&& (from.equals("list") || from.equals("news"))) {
				// These three lists are read by page index: the fragment loop uses descs, and the
				// comment button uses picIds, so they are expected to line up with pics.
				imageUrls = (List<String>) bundle.getSerializable("pics");
				descList = (List<String>) bundle.getSerializable("descs");
				picIdList = (List<String>) bundle.getSerializable("picIds");
			}else if (from != null && !from.equals("")&&from.equals("talk")){
				url = bundle.getString("url");
				picId = bundle.getString("picid");
				if (url != null && !url.equals("")) {
					imageUrls.add(url);
				}
				if (desc != null && !desc.equals("")) {
					descList.add(desc);
				} else {
					descList.add("暂无描述");
				}

				if (picId != null && !picId.equals("")) {
					picIdList.add(picId);
				}
			}else {
				url = bundle.getString("url");
				desc = bundle.getString("desc");
				picId = bundle.getString("picid");
				if (url != null && !url.equals("")) {
					imageUrls.add(url);
				}
				if (desc != null && !desc.equals("")) {
					descList.add(desc);
				} else {
					descList.add("暂无描述");
				}

				if (picId != null && !picId.equals("")) {
					picIdList.add(picId);
				}
			}
		}
		// Sets the back, comment and download icons, followed by their three click handlers in the
		// same order.
		initTitle(R.drawable.ico_back, R.drawable.album_comment,
				R.drawable.ico_download, null, null, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent it = new Intent(PicShowerActivity.this,
								CommentList_Activity.class);
						it.putExtra("from", "pic");
						// A "talk" source shows one picture, so the comment target is always the
						// first id.
						if("talk".equals(from)){
							it.putExtra("targetsourceid", picIdList.get(0));
						}else {
							it.putExtra("targetsourceid",
									picIdList.get(pager.getCurrentItem()));
						}
						startActivity(it);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Downloads the picture on the page being viewed, for example the third
						// URL when page 2 is current.
						String imageUrl=imageUrls.get(pager.getCurrentItem());
						if (imageUrl != null) {
						    // The filename is built only for the toast text; the saver receives
						    // the URL and the folder.
						    String filename = TextUtil.getUrlParam(imageUrl, "filename")+TextUtil.getLastPicFix(imageUrl);
                            String filesave="zhiliren/userpic/"+filename;
							AsyncImageSaver.getInstance().saveImage(
									PicShowerActivity.this,
									imageUrl,
									"zhiliren/userpic");
							Toast.makeText(getApplicationContext(),
									"已保存到zhiliren/userpic/"+filename,
									2000).show();
						}
					}
				}, null);
		// Creates one fragment for each URL together with the description at the same index.
		for (int i = 0; i < imageUrls.size(); i++) {
			PicShowerFragment fragment = new PicShowerFragment(imageUrls.get(i),
					descList.get(i), this);
			fragmentList.add(fragment);
		}
		PicFragmentPagerAdapter adapter = new PicFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		pager.setAdapter(adapter);
		// The default of -1 leaves the pager on its first page.
		if (position != -1) {
			pager.setCurrentItem(position);
		}
	}

	void showTitle() {
		if (mhead.getVisibility() == View.GONE) {
			mhead.setVisibility(View.VISIBLE);
			// Cancelling the previous task keeps an older hide from firing early once the title is
			// shown again.
			if (titleHideTask != null) {
				titleHideTask.cancel();
			}
			titleHideTask = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mhead.setVisibility(View.GONE);
						}
					});
				}
			};
			hideTimer.schedule(titleHideTask, 8000);
		} else {
			mhead.setVisibility(View.GONE);
		}
	}

	void showDesc() {
		if (descTV.getVisibility() == View.GONE) {
			// The text is refreshed from the current page each time it is shown, so paging while
			// it is hidden still shows the right description.
			descTV.setText(descList.get(pager.getCurrentItem()));
			descTV.setVisibility(View.VISIBLE);
			if (descHideTask != null) {
				descHideTask.cancel();
			}
			descHideTask = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							descTV.setVisibility(View.GONE);
						}
					});
				}
			};
			hideTimer.schedule(descHideTask, 8000);
		} else {
			descTV.setVisibility(View.GONE);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		int count = ev.getPointerCount();
		// Multi-pointer events never reveal the title; an exception thrown while handling them is
		// logged and dropped, leaving handled true.
		if (count > 1) {
			try {
				// The value is discarded; the call throws if pointer index 1 cannot be read, which
				// skips dispatch for that event.
				ev.getX(1);
				handled = super.dispatchTouchEvent(ev);
			} catch (Exception e) {
				Log.d("debug_pointer", "multi pointer leak");
			}
		} else {
			try {
				// Any single-pointer event, whether down, move or up, reveals both the title and
				// the description while the title is hidden.
				if (mhead.getVisibility() == View.GONE) {
					showTitle();
					showDesc();
				}
				handled = super.dispatchTouchEvent(ev);
			} catch (Exception e) {
				Log.d("debug_pointer", "single pointer leak");
			}
		}

		// Stays true when the superclass threw, so a failed event still counts as consumed.
		return handled;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		Log.d("viewpager", "clicked");
		showTitle();
		// Returning false leaves the touch for the view to handle after the title toggles.
		return false;
	}

	@Override
	public void onClick(View v) {
		Log.d("viewpager", "clicked");
		showTitle();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread and drops any pending hide tasks before the activity is torn
		// down.
		hideTimer.cancel();
		super.onDestroy();
	}
}
