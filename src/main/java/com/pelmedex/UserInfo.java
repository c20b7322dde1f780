/*
 * Shows either a person's profile or a space's page, picked by the "from" intent extra, as a
 * header of counters and buttons above a paged list of posts. onCreate builds the views, wires the
 * listeners, reads the intent and asks for the first page through the cache. Every request here
 * names this activity as its listener, so replies land in onNetSuccess or onNetError, which branch
 * on the request's task name. The fields start and count drive paging, and mbismylover and
 * isJoined hold the follow and join state that both the button labels and the next follow or join
 * request are read from.
 */
package com.pelmedex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.actvity.todo.TodoListActivity;
import com.pelmedex.adapter.NewsAdapter;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Member;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.database.SpaceTotalSummaryInfo;
import com.pelmedex.database.UserAccount;
import com.pelmedex.database.UserTotalSummaryInfo;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.MsgCenter.MsgData;
import com.pelmedex.helper.MsgCenter.OnMsgListener;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.parser.MembersParser;
import com.pelmedex.parser.SpaceSummary;
import com.pelmedex.parser.UserInfoSummary;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.PullRefreshHitMoreListView.OnRefreshRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for clicks, list items, pull-to-refresh, network replies and
 * MsgCenter messages, so each callback below must tell its cases apart by view id, task name or
 * message type.
 */
public class UserInfo extends ActivityBase implements OnClickListener,
		OnNetListener, OnItemClickListener, OnRefreshRequestListener,OnMsgListener {
	/**
	 * Each screen's own posts, so a profile opened on top of another leaves its list alone. The
	 * adapter holds this same list, so additions show up after notifyDataSetChanged.
	 */
	public ArrayList<MiniBlog> mNewsList = new ArrayList<MiniBlog>();
	private UserAccount user;
	private PublicTopView puTopView;
	private NewsAdapter mNewsAdapter;
	private PullRefreshHitMoreListView newsListLV;
	private TextView fucusMemberTV;
	private Button collectBTN;
	private Button focusBTN;
	private Button funsBTN;
	private Button detailBTN;
	private Button membersBTN;
	private Button musicBTN;
	private Button vedioBTN;
	private Button fileBTN;
	private Button albumBTN;
	private TextView totalCountTV;
	private Button todoBTN;
	/**
	 * Offset of the page last asked for: 0 at creation and after a refresh, raised by count on
	 * each load-more, and lowered again by onNetError when that page fails.
	 */
	int start;
	/**
	 * Page size; in space mode it is sent as "length", while in person mode it only moves start
	 * forward.
	 */
	int count = 10;
	private String userid;
	private String listid;
	private String ids;
	private String userhead;
	private String userhead150;
	private String name;
	private String spaceId;
	private String spaceName;
	private String creatorName;
	private String spaceLogo;
	/**
	 * "space" selects space mode; null or any other value selects person mode.
	 */
	private String from;
	private ImageView userheadIV;
	private LinearLayout personnalLN;
	/**
	 * Set through updateJoinStatus from the space summary and from join or quit replies;
	 * requestJoinOrQuitSpace reads it to pick quit or add.
	 */
	private boolean isJoined;
	private TextView joinSpaceTV;
	private Button joinBTN;
	private Button addFocusBtn;
	/**
	 * Current follow state of the viewed person; requestFocus sends it as type "1" or "0", and the
	 * focus reply flips it.
	 */
	private boolean mbismylover;
	/**
	 * Taken from the intent with -1 as default and only echoed back in the follow result, so the
	 * caller can find its own row.
	 */
	private int index;
	/**
	 * The member being viewed, passed to the chat screen and used as the key for the local follow
	 * table; built from the intent fields when no "member" extra was given.
	 */
	private Member mcuruser;
	private String totalCount;
	private String status;
	private final int FLAG_USERINFO = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		mNewsList.clear();
		// initView must run first because initListener and initData both touch the views it finds;
		// initData must come before the request, since makeparam reads from, spaceId and userid.
		initView();
		initListener();
		initData();
		requestNewsWithCache(start, count);
		// Runs last because the title depends on from, userid, name and spaceName that initData
		// has just set.
		initTitleBar();

	}

	/**
	 * Reads the intent into fields for one of two modes; in person mode it also tells the user's
	 * own profile, which hides the follow button, from someone else's, which hides the collection
	 * button and shows the follow state passed in "ismylover".
	 */
	private void initData() {
		listid = getUserAccount().getCurSocial().getId();
		ids=getUserAccount().getCurSocial().getIdentity().getId();
		Intent it = getIntent();
		from = it.getStringExtra("from");
		if (from != null && from.equals("space")) {
			userid=getUserAccount().getCurSocial().getIds();
			spaceName = it.getStringExtra("listname");
			creatorName = it.getStringExtra("creatername");
			spaceLogo = it.getStringExtra("logo");
			// A missing "spaceid" extra falls back to 0, so spaceId becomes the string "0" and is
			// never null in space mode.
			spaceId = it.getIntExtra("spaceid", 0) + "";
			Log.d("spaceid", spaceId);
			if (spaceLogo != null && !spaceLogo.equals("")) {
				imageLoader.displayImage(spaceLogo, userheadIV,
						getPicImageOption(),
						new ImageLoadingListener_Local(UserInfo.this, userheadIV));
			}
			this.hideSomeButton(0);
		} else {
			user = getUserAccount();
			mcuruser=(Member) it.getSerializableExtra("member");
			userid = it.getStringExtra("userid");
			index = it.getIntExtra("index", -1);
			this.hideSomeButton(1);
			// With no account or no current social nothing more is read, so name and the head
			// fields stay null.
			if (user == null || user.getCurSocial() == null) {

			} else {
				if (userid != null
						&& userid
								.equals(user.getCurSocial().getIdentity().getId())) {
					name = user.getCurSocial().getIdentity().getName();
					addFocusBtn.setVisibility(View.GONE);
				} else {
					collectBTN.setVisibility(View.GONE);
					String ismylover = it.getStringExtra("ismylover");
					this.updateFocusStatus(ismylover);
					name = it.getStringExtra("name");
					userhead150 = it.getStringExtra("userhead150");
					userhead = it.getStringExtra("userhead");
				}
			}
		}
		// Without a "member" extra a Member is built from the fields read above, any of which may
		// be null.
		if(mcuruser==null){
			mcuruser=new Member();
			// user is assigned only in the person branch, so in space mode this test is always
			// true and no listid is set on the member.
			if (user == null || user.getCurSocial() == null) {

			} else {
				mcuruser.setListid(getUserAccount().getCurSocial().getId());
			}
			mcuruser.setName(name);
			mcuruser.setId(userid);
			mcuruser.setUserhead(userhead);
			mcuruser.setUserhead150(userhead150);
		}
		// Registers for "saveHeadDone" messages, which onMsg answers by reloading the head image
		// from the account.
		List<String>types=new ArrayList<String>();
		types.add("saveHeadDone");
		MsgCenter.getInstance().setOnMsgListener(this, types);
	}

	private void initView() {
		puTopView = (PublicTopView) this.findViewById(R.id.head);

		newsListLV = (PullRefreshHitMoreListView) this
				.findViewById(R.id.list_view);
		// The counters and buttons live in a separate header layout that scrolls with the posts,
		// which is why every button is looked up on header, not on the activity.
		View header = LayoutInflater.from(this).inflate(R.layout.userinfo_head,
				null);
		userheadIV = (ImageView) header.findViewById(R.id.img);
		fucusMemberTV = (TextView) header.findViewById(R.id.focus);
		collectBTN = (Button) header.findViewById(R.id.collect);
		focusBTN = (Button) header.findViewById(R.id.guanzhu);
		funsBTN = (Button) header.findViewById(R.id.fensi);
		detailBTN = (Button) header.findViewById(R.id.detail);
		membersBTN = (Button) header.findViewById(R.id.members);
		musicBTN = (Button) header.findViewById(R.id.music);
		vedioBTN = (Button) header.findViewById(R.id.video);
		fileBTN = (Button) header.findViewById(R.id.file);
		albumBTN = (Button) header.findViewById(R.id.tupian);
		todoBTN = (Button) header.findViewById(R.id.todo);
		personnalLN = (LinearLayout) header
				.findViewById(R.id.personal_space_ln);
		joinBTN = (Button) header.findViewById(R.id.join_btn);
		addFocusBtn = (Button) header.findViewById(R.id.add_focus_btn);
		totalCountTV = (TextView) header.findViewById(R.id.total_count);
		// Added with isSelectable false before setAdapter, which older ListView versions require
		// for headers.
		newsListLV.addHeaderView(header, null, false);
		// The adapter gets the same mNewsList instance, so onNetSuccess changes the list in place
		// and only calls notifyDataSetChanged.
		mNewsAdapter = new NewsAdapter(UserInfo.this, mNewsList,
				1);

		mNewsAdapter.setHeadDisOption(getHeadImageOption());
		mNewsAdapter.setPicDisOption(getPicImageOption());
		newsListLV.setAdapter(mNewsAdapter);
	}

	private void initListener() {
		// Every header button below sends its clicks to onClick, which tells them apart by view
		// id.
		newsListLV.setOnItemClickListener(this);
		newsListLV.setonRefreshListener(this);
		addFocusBtn.setOnClickListener(this);
		joinBTN.setOnClickListener(this);
		collectBTN.setOnClickListener(this);
		focusBTN.setOnClickListener(this);
		funsBTN.setOnClickListener(this);
		detailBTN.setOnClickListener(this);
		membersBTN.setOnClickListener(this);
		musicBTN.setOnClickListener(this);
		vedioBTN.setOnClickListener(this);
		fileBTN.setOnClickListener(this);
		albumBTN.setOnClickListener(this);
		joinBTN.setOnClickListener(this);
		addFocusBtn.setOnClickListener(this);
		todoBTN.setOnClickListener(this);

	}

	private void hideSomeButton(int flag) {
		if (flag == 0) {
			detailBTN.setVisibility(View.GONE);
			addFocusBtn.setVisibility(View.GONE);
			joinBTN.setVisibility(View.VISIBLE);
			focusBTN.setVisibility(View.GONE);
			funsBTN.setVisibility(View.GONE);
			collectBTN.setVisibility(View.GONE);
			membersBTN.setVisibility(View.VISIBLE);
			albumBTN.setText("图片");
			todoBTN.setVisibility(View.VISIBLE);

		} else {
			if (flag == 1) {
				detailBTN.setVisibility(View.VISIBLE);
				addFocusBtn.setVisibility(View.VISIBLE);
				joinBTN.setVisibility(View.GONE);
				membersBTN.setVisibility(View.GONE);
				focusBTN.setVisibility(View.VISIBLE);
				funsBTN.setVisibility(View.VISIBLE);
				collectBTN.setVisibility(View.VISIBLE);
				albumBTN.setText("图片册");

			}
		}

	}

	/**
	 * A space page or the user's own profile gets a plain back title; another person's profile
	 * also gets a right icon that opens a chat with the same extras as toSendMsgDataPage.
	 */
	private void initTitleBar() {
		if (from != null && from.equals("space")) {
			initTitle(R.drawable.ico_back, 0, "资料", null, this, null, null);
		} else {
			if (userid != null
					&& userid
							.equals(user.getCurSocial().getIdentity().getId())) {
				initTitle(R.drawable.ico_back, 0, "资料", null, this, null, null);
			} else {
				initTitle(R.drawable.ico_back, R.drawable.album_comment, "资料",
						null, this, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent it = new Intent(UserInfo.this,
										TalkDetail_Activity.class);
								it.putExtra("name", name);
								it.putExtra("userid", userid);
								it.putExtra("userhead", userhead);
								it.putExtra("userhead150", userhead150);
								it.putExtra("task", "send");
								it.putExtra("member", mcuruser);
								startActivity(it);
							}
						}, null);

			}
		}

		// Set after initTitle so this text, the space name or the person's name, is what stays in
		// the title.
		TextView tv = this.puTopView.getTitleText();

		if (from != null && from.equals("space")) {

			tv.setText(spaceName);
		} else {

			tv.setText(name);
		}
	}

	/**
	 * Only "1" means followed; null or any other value shows the follow label and clears
	 * mbismylover.
	 */
	void updateFocusStatus(String isfocus) {
		float density = getResources().getDisplayMetrics().density;
		if (isfocus==null||!isfocus.equals("1")) {
			addFocusBtn.setText("关注");
			mbismylover = false;
		} else {
			addFocusBtn.setText("取消关注");
			mbismylover = true;
		}

	}

	/**
	 * Only "0" means not joined; null or any other value, such as status "1" or "2", shows the
	 * quit label and sets isJoined to true.
	 */
	void updateJoinStatus(String isJoined) {
		float density = getResources().getDisplayMetrics().density;
		if (isJoined!=null&&isJoined.equals("0")) {
			joinBTN.setText("申请加入");
			this.isJoined = false;
		} else {
			joinBTN.setText("退出");
			this.isJoined = true;
		}

	}

	/**
	 * The last row is the load-more footer; any other row opens that post's detail.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (pos == parent.getCount() - 1) {
			// The page is only advanced when the footer reports it could start loading, so a tap
			// during a load does not skip a page.
			if (newsListLV.onFooterRefreshBegin()) {
				// Example: with count 10, start goes 0 → 10 → 20 on successive footer taps.
				start = start + count;

				requestNews(start, count);
			}
		} else {
			// Posts begin at list position 2, so position 2 maps to mNewsList index 0.
			int position = pos - 2;
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("id", position);
			intent.putExtra("from", 4);
			intent.putExtra("miniblog", mNewsList.get(position));
			startActivity(intent);
		}

	}

	@Override
	public void onRefresh() {
		final int effectiveCount = 0;
		start = effectiveCount;
		requestNews(effectiveCount, count);
	}

	/**
	 * Asks for users in the current social with a focus flag; a name filter is only sent when key
	 * is non-empty, and the reply branch uses just the first member's large head image.
	 */
	private void requestMembers(String begin, String count, String key) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "identity_queryUsersInNetWithFocusFlag.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("listid",getUserAccount().getCurSocial().getId());
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		if (key != null && key.length() > 0)
			requestparams.put("name", key);
		requestparams.put("start", begin);
		requestparams.put("length", count);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		this.showLoading();
	}

	/**
	 * Network-only load used by refresh and load-more; the first load in onCreate goes through
	 * requestNewsWithCache instead.
	 */
	private void requestNews(int start, int count) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param, start, count);
		http.AsyncTask(param);
		newsListLV.onFooterRefreshBegin();
		this.showLoading();
	}

	private void requestNewsWithCache(int start, int count) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param, start, count);
		// The cache key and type come from makeparam; replies with bnetdata false skip the
		// refresh-end calls in the person branch of onNetSuccess.
		http.AsyncTaskWithCache(param);
		newsListLV.onFooterRefreshBegin();
		this.showLoading();
	}

	/**
	 * Fills the request for either the space feed or a person's feed; identify joins the current
	 * social id and the space or user id with "_", so social "12" with space "7" gives the cache
	 * key "12_7".
	 */
	void makeparam(HttpRequestParam param, int start, int count) {
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		if (from != null && from.equals("space")) {
			param.task = "space_getabsbyspaceid.json";
			param.identify = getUserAccount().getCurSocial().getId() + "_"
					+ spaceId;
			param.cachetype = CacheDataCtrl.CacheType.SpaceAllFeed_Cache;
			requestparams.put("spaceid", spaceId);
			requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
			requestparams.put("length", String.valueOf(count));
		} else {
			param.task = "abs_queryuserabsbyids.json";
			param.identify = getUserAccount().getCurSocial().getId() + "_"
					+ userid;
			param.cachetype = CacheDataCtrl.CacheType.PersonalFeed_Cache;
			requestparams.put("curids", getUserAccount().getCurSocial().getIdentity().getId());
			requestparams.put("ids", userid);
		}
		// start is sent as a string, and onNetError compares it as a string with the current
		// start.
		requestparams.put("start", String.valueOf(start));

		param.expiretime = 0;
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		// listid is added for both modes, after the mode branch.
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		param.nodesrequest = requestparams;
	}

	@Override
	protected void onResume() {

		// When viewing one's own profile the head is read again from the account each time the
		// screen returns, so a changed picture shows without reloading the page.
		if (userid != null && user != null
				&& userid.equals(user.getCurSocial().getIdentity().getId())) {
			userhead150 = user.getCurSocial().getIdentity().userhead150;
			userhead = user.getCurSocial().getIdentity().getUserhead();
		}
		if (userhead != null && userhead.length() > 0) {
			imageLoader.displayImage(userhead, userheadIV,
					getHeadImageOption(),
					new ImageLoadingListener_Local(UserInfo.this,
							userheadIV));
		}
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle args;

		switch (v.getId()) {
		case R.id.sendmsg:
			this.toSendMsgDataPage();
			break;
		case R.id.public_button_left:
			this.finish();
			break;
		case R.id.fensi:

			this.toFunsShowerPage();
			break;
		case R.id.guanzhu:
			this.toFocusMembersPage();
			break;
		case R.id.members:

			this.toMembersShowerPage();
			break;
		case R.id.add_focus_btn:
			// msg_my_focus_change is posted right after the request is sent, before the server has
			// answered.
			this.requestFocus();
			 MsgSender.postMsg("msg_my_focus_change", null);
			break;
		case R.id.join_btn:

			this.requestJoinOrQuitSpace();
			break;
		case R.id.detail:

			this.toDetailShowerPage();
			break;
		case R.id.collect:

			this.toCollectShowerPage();
			break;
		case R.id.tupian:

			this.toPicShowerPage();
			break;
		case R.id.music:

			this.toMusicShowerPage();
			break;
		case R.id.video:
			this.toVedioShowerPage();

			break;
		case R.id.file:
			// In space mode the library opens with type "space", tids "0" and the join state, so
			// it can tell members from visitors.
			if (from != null && from.equals("space")) {
				intent.setClass(this, FileLibraryActivity.class);
				String typeVal = "space";
				String tidsVal = "0";
				String fromVal;
				String titleVal;
				boolean isJoinedVal;
				fromVal = "file_library_from_publiic_space";
				titleVal = this.spaceName + "资料库";
				isJoinedVal = this.isJoined;
				args = new Bundle();
				args.putString("spaceid", this.spaceId);
				args.putString("type", typeVal);
				args.putString("tids", tidsVal);
				args.putString("from", fromVal);
				args.putString("title", titleVal);
				args.putBoolean("isJoined", isJoinedVal);
				intent.putExtra("args", args);
				startActivity(intent);
			} else {
				intent.setClass(this, FileLibraryActivity.class);
				String typeVal;
				String tidsVal;
				String fromVal;
				String titleVal;
				boolean isJoinedVal;

				String myUserId = getUserAccount().getCurSocial().getIdentity()
						.getId();
				// Own library gets type "my" and isJoined true; anyone else's gets type "user"
				// with their id as tids and the member's name in the title; spaceId is null here
				// in person mode.
				if (myUserId.equals(this.userid)) {
					typeVal = "my";
					tidsVal = "0";
					fromVal = "file_library_from_my";
					titleVal = "我的资料库";
					isJoinedVal = true;
				} else {
					typeVal = "user";
					tidsVal = this.userid;
					fromVal = "file_library_from_others";
					titleVal = this.mcuruser.getName() + "的资料库";
					isJoinedVal = false;
				}
				args = new Bundle();
				args.putString("spaceid", this.spaceId);
				args.putString("type", typeVal);
				args.putString("tids", tidsVal);
				args.putString("from", fromVal);
				args.putString("title", titleVal);
				args.putBoolean("isJoined", isJoinedVal);
				intent.putExtra("args", args);
				startActivity(intent);
			}
			break;
		case R.id.todo:
			// In space mode userid here holds the current social's ids, and spaceId is set; in
			// person mode spaceId is null.
			intent.setClass(this, TodoListActivity.class);
			intent.putExtra("ids", this.userid);
			intent.putExtra("spaceid", this.spaceId);
			intent.putExtra("from", "userinfo");
			startActivity(intent);
			break;
		}
	}

	private void toSendMsgDataPage() {
		Intent intent = new Intent();
		intent.setClass(this, TalkDetail_Activity.class);
		intent.putExtra("name", name);
		intent.putExtra("userid", userid);
		intent.putExtra("userhead", userhead);
		intent.putExtra("userhead150", userhead150);
		intent.putExtra("task", "send");
		intent.putExtra("member", mcuruser);
		startActivity(intent);
	}

	/**
	 * Passes the bitmap now shown in the head image inside a Bundle, together with userid, to the
	 * personal info screen.
	 */
	private void toDetailShowerPage() {
		Intent intent = new Intent();
		intent.setClass(this, PersonalInfoActivity.class);
		BitmapDrawable drawable = (BitmapDrawable) userheadIV.getDrawable();
		Bitmap bitmap = drawable.getBitmap();
		Bundle bundle = new Bundle();
		bundle.putParcelable("bitmap", bitmap);

		intent.putExtra("bundle", bundle);
		intent.putExtra("userid", userid);
		startActivity(intent);
	}

	private void toCollectShowerPage() {
		Intent intent = new Intent();
		intent.setClass(this, CollectionMeActivity.class);
		intent.putExtra("from", 1);
		// Request code 1 is the one onActivityResult checks to update the collection label.
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens the same Members screen as toFocusMembersPage but with "fensi" true, which selects the
	 * fans list.
	 */
	private void toFunsShowerPage() {
		Intent intent = new Intent();
		intent.setClass(this, Members.class);
		intent.putExtra("from", "userinfo");
		intent.putExtra("userid", userid);
		intent.putExtra("name", name);
		intent.putExtra("fensi", true);
		startActivity(intent);
	}

	private void toMembersShowerPage() {
		Intent intent = new Intent();
		intent.setClass(this, Members.class);
		intent.putExtra("from", "space");
		intent.putExtra("spaceid", spaceId);
		startActivity(intent);
	}

	private void toFocusMembersPage() {
		Intent intent = new Intent();
		intent.setClass(this, Members.class);
		intent.putExtra("from", "userinfo");
		intent.putExtra("userid", userid);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * Space mode opens the space's media list; person mode opens that person's music folders.
	 */
	private void toMusicShowerPage() {
		Intent intent = new Intent();
		if (from != null && from.equals("space")) {
			intent.setClass(this, MediaListActivity.class);
			intent.putExtra("spaceid", spaceId);
			intent.putExtra("type", "music");
			intent.putExtra("from", "space");
			startActivity(intent);
		} else {
			intent.setClass(this, SelectFolderActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("name", name);
			intent.putExtra("type", "music");
			intent.putExtra("from", "userinfo");
			intent.putExtra("foldertype", "music");
			startActivity(intent);
		}
	}

	private void toVedioShowerPage() {
		Intent intent = new Intent();
		if (from != null && from.equals("space")) {
			intent.setClass(this, MediaListActivity.class);
			intent.putExtra("spaceid", spaceId);
			intent.putExtra("type", "vedio");
			intent.putExtra("from", "space");
			startActivity(intent);
		} else {
			intent.setClass(this, SelectFolderActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("name", name);
			intent.putExtra("type", "vedio");
			intent.putExtra("from", "userinfo");
			intent.putExtra("foldertype", "vedio");
			startActivity(intent);
		}
	}

	/**
	 * Space mode opens the space album viewer by spaceId; person mode opens the person's albums by
	 * userid and name.
	 */
	private void toPicShowerPage() {
		Intent intent = new Intent();
		if (from != null && from.equals("space")) {
			intent.setClass(this, AlbumeViewer.class);
			intent.putExtra("spaceid", spaceId);
			intent.putExtra("from", "space");
			startActivity(intent);

		} else {
			intent.setClass(this, AlbumsActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("name", name);
			startActivity(intent);
		}
	}

	/**
	 * type "1" is sent when already following and "0" when not; unlike the other requests it shows
	 * no loading indicator.
	 */
	private void requestFocus() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "identity_UserFocusOp.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("tid", userid);
		requestparams.put("type", this.mbismylover ? "1" : "0");
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
	}

	/**
	 * Sends quit when joined and add when not, and swaps the title bar's write icon before the
	 * reply; the reply branches set it again.
	 */
	private void requestJoinOrQuitSpace() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = this.isJoined ? "space_request_quitspace.json"
				: "space_request_addspace.json";
		param.ctx = this;
		param.listener = this;

		if(this.isJoined){
			puTopView.setRightPicture(0);
			puTopView.setRightClickListener(null);
		}else {
			puTopView.setRightPicture(R.drawable.ico_write);
			puTopView.setRightClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserInfo.this, PublishMainActivity.class);
					intent.putExtra("spaceid", spaceId);
					startActivity(intent);

				}
			});
		}
		
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId());
		requestparams.put("spaceid", spaceId);
		requestparams.put("listid", getUserAccount().getCurSocial().getId());
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		this.showLoading();
	}

	/**
	 * Dispatches on the task name of the finished request; the feed branches fill the counters and
	 * the list, the others update follow or join state.
	 */
	@Override
	public void onNetSuccess(HttpRequestParam param) {

		if (param.task.equals("abs_queryuserabsbyids.json")) {
			// The body is parsed twice: as a typed object for the summary and posts, and as a raw
			// JSONObject to read "count".
			UserTotalSummaryInfo su = JSON.parseObject(param.jsonstr,UserTotalSummaryInfo.class);
			JSONObject object  = JSON.parseObject(param.jsonstr);
			totalCount = object.getString("count");
			SpannableString ssb = new SpannableString("共有" + totalCount
					+ "条动态");

			// The span runs from 2 to length + 2 to color only the number after the two-character
			// prefix; for "35" it covers indexes 2 to 4.
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.text_dark_blue)), 2, totalCount.length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			totalCountTV.setText(ssb); // 填充SpannableString
			UserInfoSummary summary = su.getUsersummary();
			List<MiniBlog> l = su.getJson();
			SpannableString ssb1 = new SpannableString(summary.getMylovercount()
					+ " 关注");

			// Colors just the number before the label, from 0 to the count's length.
			ssb1.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getMylovercount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			focusBTN.setText(ssb1); // 填充SpannableString

			SpannableString ssb2 = new SpannableString(summary.getLovemecount()
					+ " 粉丝");

			ssb2.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getLovemecount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			funsBTN.setText(ssb2); // 填充SpannableString

			SpannableString ssb3 = new SpannableString(summary
					.getCollectioncount() + "\n收藏");

			ssb3.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getCollectioncount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			collectBTN.setText(ssb3); // 填充SpannableString

			SpannableString ssb4 = new SpannableString(summary.getPhotocount()
					+ "\n图片");

			ssb4.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getPhotocount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			albumBTN.setText(ssb4); // 填充SpannableString
			SpannableString ssb5 = new SpannableString(summary.getAudiocount()
					+ "\n音频");

			ssb5.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getAudiocount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			musicBTN.setText(ssb5); // 填充SpannableString
			SpannableString ssb6 = new SpannableString(summary.getVediocount()
					+ "\n视频");

			ssb6.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getVediocount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			vedioBTN.setText(ssb6); // 填充SpannableString
			fileBTN.setText("资料库");
			// A reply for start 0, first load or refresh, replaces the list; later pages are
			// appended.
			if (start == 0)
				mNewsList.clear();
			mNewsList.addAll(l);
			mNewsAdapter.notifyDataSetChanged();
            
			String ismyloverindb;
			// The local follow table is only used when the reply came from the cache; a network
			// reply uses the server's ismyfocus.
			if (getPelmeDexDBCtrl().isMylover(mcuruser)) {
				ismyloverindb = "1";
			} else {
				ismyloverindb = "0";
			}
			// Only network replies end the pull and footer animations; the footer ends with true
			// when the page is empty and false otherwise.
			if (param.bnetdata) {
				updateFocusStatus(summary.getIsmyfocus());
				newsListLV.onPullRefreshEnd();
				if (l.size() > 0)
					newsListLV.onFooterRefreshEnd(false);
				else
					newsListLV.onFooterRefreshEnd(true);
			} else {
				updateFocusStatus(ismyloverindb);
			}

		} else if (param.task.equals("identity_UserFocusOp.json")) {
			// The type sent was "0" when the user was not following, so a successful reply now
			// means followed, and the member is added to the local table; otherwise it is removed.
			if (((String) param.nodesrequest.get("type")).equals("0")) {
				addFocusBtn.setText("取消关注");
				mbismylover = true;
				getPelmeDexDBCtrl().insertMylover(mcuruser);
			} else {
				addFocusBtn.setText("关注");
				mbismylover = false;
				getPelmeDexDBCtrl().cancelFocusMember(mcuruser);
			}
			String s;
			if (mbismylover) {
				s = "1";
			} else {
				s = "0";
			}
			this.updateFocusStatus(s);
			// The same Intent with userid, new focus state and index is both posted through
			// MsgCenter under the task name and set as this activity's result.
			Intent it = new Intent();
			it.putExtra("userid", userid);
			it.putExtra("focus", s);
			it.putExtra("index", index);
			MsgCenter msgCenter = MsgCenter.getInstance();
			MsgData d = msgCenter.getMsgInstance();
			d.setType(param.task);
			d.setData(it);
			msgCenter.postMsg(d);
			setResult(RESULT_OK, it);
		} else if (param.task
				.equals("identity_queryUsersInNetWithFocusFlag.json")) {
			// Only the first member's large head image is used; nothing is shown when it is empty.
			List<Member> templist = MembersParser.parser(param.nodesresult);
			if (templist != null && templist.get(0) != null) {
				userhead150 = templist.get(0).getUserhead150();
				if (userhead150 != null && userhead150.length() > 0)
					imageLoader.displayImage(userhead150,
							userheadIV,
							getHeadImageOption(),
							new ImageLoadingListener_Local(UserInfo.this,
									userheadIV));
			}

		} else if (param.task.equals("space_getabsbyspaceid.json")) {
			Log.d("space json", param.jsonstr);

			SpaceTotalSummaryInfo info = JSON.parseObject(param.jsonstr,
					SpaceTotalSummaryInfo.class);
			SpaceSummary summary = info.getSpacesummary();
			status = summary.getStatus();
			Log.d("status11", status);
			// Status "1" or "2" gives the write icon that opens the publish screen for this space;
			// any other status, null included, removes it.
			if (status != null
					&& (status.equals("1") || status.equals("2"))) {
				puTopView.setRightPicture(R.drawable.ico_write);
				puTopView.setRightClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserInfo.this, PublishMainActivity.class);
						intent.putExtra("spaceid", spaceId);
						startActivity(intent);

					}
				});
			}else{
				puTopView.setRightPicture(0);
				puTopView.setRightClickListener(null);
			}
			
			// Passing status straight through means a null status counts as joined.
			updateJoinStatus(status);
			// A space with istop "1" hides the join button as INVISIBLE, so its room in the layout
			// is kept.
			if (summary.getIstop() != null && summary.getIstop().equals("1"))
				joinBTN.setVisibility(View.INVISIBLE);
			Log.d("summary", summary.toString());

			List<MiniBlog> l = info.getList();
			JSONObject object  = JSON.parseObject(param.jsonstr);
			// The space feed gives its total under "abslength", not "count" as in the person feed.
			totalCount = object.getString("abslength");
			SpannableString ssb = new SpannableString("共有" + totalCount
					+ "条动态");

			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 2, totalCount.length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			totalCountTV.setText(ssb); // 填充SpannableString

			SpannableString ssb1 = new SpannableString(
					summary.getMembercount() + " 成员");

			ssb1.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getMembercount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			membersBTN.setText(ssb1); // 填充SpannableString

			SpannableString ssb2 = new SpannableString(summary.getPiccount()
					+ "\n图片");

			ssb2.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getPiccount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			albumBTN.setText(ssb2); // 填充SpannableString

			SpannableString ssb3 = new SpannableString(summary.getAudiocount()
					+ "\n音频");

			ssb3.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getAudiocount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			musicBTN.setText(ssb3); // 填充SpannableString

			SpannableString ssb4 = new SpannableString(summary.getVediocount()
					+ "\n视频");

			ssb4.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.pelmedex_blue)), 0,
					summary.getVediocount().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
			vedioBTN.setText(ssb4); // 填充SpannableString

			fileBTN.setText("资料库");

			if (start == 0)
				mNewsList.clear();
			mNewsList.addAll(l);
			mNewsAdapter.notifyDataSetChanged();
			newsListLV.onPullRefreshEnd();
			if (l.size() > 0)
				newsListLV.onFooterRefreshEnd(false);
			else
				newsListLV.onFooterRefreshEnd(true);

		} else if (param.task.equals("space_request_quitspace.json")) {
			// Quitting removes the write icon and sets the join state to not joined.
			Log.d("space json", param.jsonstr);
			
			float density = getResources().getDisplayMetrics().density;
			puTopView.setRightPicture(0);
			puTopView.setRightClickListener(null);
			
			this.updateJoinStatus("0");
			this.isJoined = false;
			// The space search's rows hear the answer under the task name, the space id at index 1.
			MsgSender.postMsg(param.task, new String[] { (String) param.nodesrequest.get("ids"), spaceId });
		} else if (param.task.equals("space_request_addspace.json")) {
			// Sends the same message shape as the quit branch, then shows the quit label and the
			// write icon for the joined space.
			MsgSender.postMsg(param.task, new String[] { (String) param.nodesrequest.get("ids"), spaceId });
			this.updateJoinStatus("1");
			puTopView.setRightPicture(R.drawable.ico_write);
			puTopView.setRightClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserInfo.this, PublishMainActivity.class);
					intent.putExtra("spaceid", spaceId);
					startActivity(intent);

				}
			});
			this.isJoined = true;
		}
		// Runs for every task, including the follow reply whose request showed no loading
		// indicator.
		this.removeLoading();

	}

	@Override
	public void onNetError(HttpRequestParam param) {
		this.removeLoading();
		// A failed load-more gives back its page, so the next load-more asks for it again.
		if ((param.task.equals("abs_queryuserabsbyids.json") || param.task
				.equals("space_getabsbyspaceid.json"))
				&& start > 0
				&& String.valueOf(start).equals(param.nodesrequest.get("start"))) {
			// Example: with count 10, a failed request for "20" sets start back to 10, so the next
			// footer tap asks for 20 again; a reply for an older page leaves start alone.
			start = start - count;
		}
		// The footer is reset for every failed task, even requests that never started it.
		newsListLV.onFooterRefreshEnd(false);
		Toast.makeText(UserInfo.this, "请求错误", 2000).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the collection screen's result, request code 1, is handled; the new count is shown
		// without the colored span that onNetSuccess uses.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String collectioncount = data.getStringExtra("collectioncount");
			collectBTN.setText(collectioncount + "\n收藏");
		}
	}

	@Override
	public void onMsg(MsgData msg) {
		// The head is reloaded on the UI thread because the message may arrive on another thread
		// and views may only be changed there.
		if(msg.getType().equals("saveHeadDone")){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					imageLoader.displayImage(getUserAccount().getCurSocial().getIdentity().getUserhead(),
							userheadIV, getHeadImageOption(),
							new ImageLoadingListener_Local(UserInfo.this, userheadIV));
				}
			});
		}
	}
}
