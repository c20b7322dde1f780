package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelmedex.common.CommonDefine;
import com.pelmedex.database.Member;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.RegisterTokenHelper;
import com.pelmedex.util.Commstr;
import com.pelmedex.util.MsgSender;

import java.util.Arrays;

/**
 * The home screen: the tabs of the feed, the mentions, the comments and the private letters, with
 * a badge of unread items on each tab. The screens it hosts start theirs through it
 * (GlobalVar.g_hometabIS). The extra "action" picks the tab a push message is about, or passes a
 * change of social and the way to the drafts on to the feed.
 */
public class HomeTabActivity extends TabActivityBase {
	static final String TAB_NEWS = "news";
	static final String TAB_ATME = "atme";
	static final String TAB_COMMENT = "comment";
	static final String TAB_MESSAGE = "message";

	private static Button mAtMeHint;
	private static Button mCommentMeHint;
	private static Button mLetterMeHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An account in no social (a new one) finds one to apply to, instead of the tabs.
		if (getUserAccount().getCurSocial() == null) {
			startActivity(new Intent(this, SocialSearch.class));
			finish();
			return;
		}
		setContentView(R.layout.home_tab_activity);
		((GlobalVar) getApplication()).g_hometabIS = this;
		Intent it = getIntent();
		String listid = it.getStringExtra("listid");
		// A push message opens the social it is about; else the current one is recorded, as a
		// switch does, so that PushMessageReceiver takes its pushes as the current social's.
		getUserAccount().changeCurSocial(listid != null && getUserAccount().isMySocial(listid)
				? listid : getUserAccount().getCurSocial().getId());

		TabHost tabHost = getTabHost();
		Intent news = new Intent(this, NewsActivity.class);
		if (it.getExtras() != null)
			news.putExtras(it.getExtras());
		addTab(tabHost, TAB_NEWS, R.string.home_tab_feed, news);
		mAtMeHint = addTab(tabHost, TAB_ATME, R.string.home_tab_atme, new Intent(this, AtMeActivity.class));
		mCommentMeHint = addTab(tabHost, TAB_COMMENT, R.string.home_tab_comment, new Intent(this, CommentMeActivity.class));
		mLetterMeHint = addTab(tabHost, TAB_MESSAGE, R.string.home_tab_message, new Intent(this, TalkPair_Activity.class));
		showTab(it.getStringExtra("action"));
		MsgSender.setOnMsgListener(mTokenListener, Arrays.asList(Commstr.MSG_REGISTER_TOKEN));

		// Started on data from the cache, the screen stays covered by the splash picture a while.
		final View splash = findViewById(R.id.ivSplash);
		if (it.getBooleanExtra("nosplash", false)) {
			splash.setVisibility(View.GONE);
		} else {
			splash.postDelayed(new Runnable() {
				@Override
				public void run() {
					splash.setVisibility(View.GONE);
				}
			}, 2000);
		}
	}

	/**
	 * A new push token (PushMessageReceiver) is registered for the signed-in user. The helper
	 * needs an ActivityBase: the current tab's screen.
	 */
	private final MsgCenter.OnMsgListener mTokenListener = new MsgCenter.OnMsgListener() {
		@Override
		public void onMsg(final MsgCenter.MsgData msgdata) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new RegisterTokenHelper(getCurrentActivity()).registerToken((String) msgdata.getData());
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		MsgSender.removeOnMsgListener(mTokenListener);
		super.onDestroy();
	}

	/**
	 * Returns the tab's badge of unread items.
	 */
	private Button addTab(TabHost tabHost, String tag, int label, Intent content) {
		View indicator = getLayoutInflater().inflate(R.layout.home_tab_view, null);
		((TextView) indicator.findViewById(R.id.tab_widget_content)).setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
		return (Button) indicator.findViewById(R.id.bt_unread_count_hint);
	}

	private void showTab(String action) {
		if ("comment".equals(action)) {
			getTabHost().setCurrentTabByTag(TAB_COMMENT);
		} else if ("msg".equals(action)) {
			getTabHost().setCurrentTabByTag(TAB_MESSAGE);
		} else if ("at_content".equals(action) || "at_comment".equals(action)) {
			getTabHost().setCurrentTabByTag(TAB_ATME);
		} else if ("new_version".equals(action)) {
			getTabHost().setCurrentTabByTag(TAB_NEWS);
		} else if ("approval".equals(action)) {
			startActivity(new Intent(this, ApprovalActivity.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String listid = intent.getStringExtra("listid");
		if (listid != null && getUserAccount().isMySocial(listid)
				&& !listid.equals(getUserAccount().getCurSocial().getId())) {
			getUserAccount().changeCurSocial(listid);
			MsgSender.postMsg("changesocial", null);
			MsgSender.postMsg("change_social_request_unread", null);
		}
		String action = intent.getStringExtra("action");
		if ("changesocial".equals(action) || "todraft".equals(action)) {
			getTabHost().setCurrentTabByTag(TAB_NEWS);
			NewsActivity news = (NewsActivity) getLocalActivityManager().getActivity(TAB_NEWS);
			if (news != null)
				news.onNewIntent(intent);
		} else {
			showTab(action);
		}
	}

	/**
	 * The private letters tab starts its screens through this one, so their results come here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonDefine.Flag_Activity.Flag_Activity_TalkPair) {
			// A member was picked to write to.
			if (resultCode == RESULT_OK && data != null) {
				Member m = (Member) data.getSerializableExtra("member");
				Intent it = new Intent(this, TalkDetail_Activity.class);
				it.putExtra("name", m.getName());
				it.putExtra("userid", m.getId());
				it.putExtra("userhead", m.getUserhead());
				it.putExtra("userhead150", m.getUserhead150());
				it.putExtra("task", "send");
				it.putExtra("member", m);
				startActivityForResult(it, CommonDefine.Flag_Activity.Flag_Activity_TalkPair_OnItem);
			}
		} else if (requestCode == CommonDefine.Flag_Activity.Flag_Activity_TalkPair_OnItem) {
			MsgSender.postMsg("requestTalkPairListWithCache", null);
		}
	}

	public static void displayLetterMeToast(int count) {
		if (mLetterMeHint != null) {
			mLetterMeHint.setText(String.valueOf(count));
			mLetterMeHint.setVisibility(View.VISIBLE);
		}
	}

	public static void hideLetterMeToast() {
		hide(mLetterMeHint);
	}

	public static void hideAtMeToast() {
		hide(mAtMeHint);
	}

	public static void hideCommentMeToast() {
		hide(mCommentMeHint);
	}

	private static void hide(Button hint) {
		if (hint != null)
			hint.setVisibility(View.GONE);
	}
}
