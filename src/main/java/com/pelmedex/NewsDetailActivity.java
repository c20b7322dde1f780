/*
 * Shows one post (a MiniBlog) in full, with a paged list of its comments below it, and lets the
 * user forward it, comment on it or collect it. onCreate reads the "from" extra to decide where
 * the post comes from; when the post has to be fetched, onNetSuccess builds the screen once the
 * reply arrives. initView fills a header view from mBlog, or from the post mBlog forwards, and
 * puts that header above the comment list. makeparam, requestPl and requestPlWithCache request
 * comment pages using the start and length fields, and onNetSuccess merges each page into mPlist.
 * The fields string and ssb carry text from initView into findLink and findEmail, so those calls
 * must work on the same text in that order.
 */
package com.pelmedex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.obritor.mediaplayerlib.AudioPlayerFragment;
import com.obritor.mediaplayerlib.VideoPlayerFragment;
import com.pelmedex.UICommon.OnSapnClickListener;
import com.pelmedex.UICommon.UserClickableSpan;
import com.pelmedex.adapter.PLAdapter;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Comment;
import com.pelmedex.database.Config;
import com.pelmedex.database.Member;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.CommentListOptionHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.MsgCenter.MsgData;
import com.pelmedex.helper.MsgCenter.OnMsgListener;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.http.HttpHelperWraper.HttpRequestParam;
import com.pelmedex.http.HttpHelperWraper.OnNetListener;
import com.pelmedex.parser.NewsListParser;
import com.pelmedex.util.MediaFile;
import com.pelmedex.util.MsgSender;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsDetailActivity extends ActivityBase implements OnNetListener, OnMsgListener,OnSapnClickListener {
	boolean mbfirst = true;
	/**
	 * Set to true once a post fetched by absid has been parsed and its screen built; onCreate
	 * checks it together with mBlog before requesting comments.
	 */
	boolean success = false;
	private RelativeLayout zf_layout;
	private RelativeLayout pl_layout;
	private RelativeLayout sc_layout;
	private ImageView sc_cancel;
	private TextView sc_tx;
	/**
	 * Read from the intent only when from is 9, and sent with the file_getDetail.json request.
	 */
	private int apptype;
	private int apptypeid;
	
	private PullRefreshHitMoreListView mListView;
	private ArrayList<Comment> mPlist;
	private PLAdapter adapter;
	private RelativeLayout countView;
	/**
	 * Paging offset and page size for the comment request. A footer tap adds length to start,
	 * onMsg resets it to 0, and a failed load takes one page back off. For example, after two
	 * footer loads start is 40, so the next request asks for 20 comments starting at offset 40.
	 */
	private int start = 0;
	private int length = 20;
	private MiniBlog mBlog;
	/**
	 * Chooses how onCreate gets the post; when the intent carries no "from" extra, the post is
	 * read from NewsActivity's list.
	 */
	private int from = 1;
	private LinearLayout maudioFragmentLayout,mvideoFragmentLayout;
	private static final String STR_PATTERN_THEME="#[^\\#|.]+#";
	private static final String STR_PATTERN_AT="@[\\u4e00-\\u9fa5\\w\\-]+";
	private static final String STR_PATTERN_LINK = "http://[&=?/\\.\\w]+";
	private static final String STR_PATTERN_EMAIL = "\\w+(\\.\\w+)*@\\w+(\\.\\w+)+";
	private static final Pattern mPatternAt=Pattern.compile(STR_PATTERN_AT);
	private static final Pattern mPatternTheme=Pattern.compile(STR_PATTERN_THEME);
	private static final Pattern mPatternLink = Pattern.compile(STR_PATTERN_LINK);
	private static final Pattern mPatternEmail = Pattern.compile(STR_PATTERN_EMAIL);
	/**
	 * Holds the text being scanned while findLink adds spans to it and findEmail removes some of
	 * them. It is cleared and refilled before each scan.
	 */
	private SpannableStringBuilder ssb = new SpannableStringBuilder(); 
	private Matcher matcher = null;
	private String name;
	/**
	 * The text currently being scanned. findLink and findEmail cut substrings out of this field
	 * using absolute offsets, so it must hold exactly the text whose scan began at position 0.
	 */
	private String string;
	/**
	 * Type of the first Config of the displayed post, set in initView. It is handed to each
	 * FolderClickableSpan, where it decides which screen a click opens.
	 */
	private String type;
	CommentListOptionHelper mCommentListOptionHelper;
	/**
	 * Called by UserClickableSpan. The flag stops clickListener from also handling the click on
	 * the view that lies under the span, and onResume clears it again.
	 */
	@Override
	public void onSpanClick() {
		misAtClick = true;
	}
	
	/**
	 * Stores the post's author as a contact under the current social network's id. Both the
	 * forward branch and the comment branch of clickListener call it before opening the editor.
	 */
	void saveContact()
	{
		Member m = new Member();
		m.setId(mBlog.getIds());
		m.setName(mBlog.getUserName());
		m.setUserhead(mBlog.getUserhead());
		m.setUserhead150(mBlog.getUserhead150());
		GlobalVar globalVar = (GlobalVar) getApplication();
		m.setListid(globalVar.useraccount.getCurSocial().getId());
		globalVar.g_dbctrl.insertContact(m);
	}

	void toUserInfo()
	{
		Intent it = new Intent(this, UserInfo.class);
		it.putExtra("userid", mBlog.getIds());
		it.putExtra("name", mBlog.getUserName());
		it.putExtra("userhead150", mBlog.getUserhead150());
		it.putExtra("userhead", mBlog.getUserhead());
		startActivity(it);
	}

	/**
	 * Holds the most recent touch event, set only after the normal dispatch has run.
	 */
	MotionEvent mlastevent;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean b = super.dispatchTouchEvent(event);
		mlastevent = event;
		return b;
	}
	
	/**
	 * Some of the paths below build the view right away, so any use of sc_cancel, sc_tx or mBlog
	 * after the branches depends on which path was taken.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		Intent it = getIntent();
		int id = it.getIntExtra("id", 0);

		from = getIntent().getIntExtra("from", 1);

		// For 1 and 2 the post is read from another screen's static list at "id". For 4 and 5 it
		// arrives serialized in the intent. For 3 and 9 it is fetched, and the view is built in
		// onNetSuccess.
		if (from == 1) {
			mBlog = NewsActivity.mNewsList.get(id);
			initData();
			initView();
		} else if (from == 2) {
			mBlog = CollectionMeActivity.mNewsList.get(id);
			initData();
			initView();
		} else if (from == 4) {
			mBlog = (MiniBlog) it.getSerializableExtra("miniblog");
			initData();
			initView();
		} else if (from == 3) {
			// A missing or empty absid cannot be fetched, so the screen shows a toast and closes.
			String absid = getIntent().getStringExtra("absid");
			if (absid != null && !absid.equals("")) {
				requestABSbyId(absid);
			} else// absid等于null或者""
			{
				Toast.makeText(getApplicationContext(), "该微博不存在", Toast.LENGTH_LONG).show();
				finish();
			}
		}else if(from==5){
			mBlog=(MiniBlog)getIntent().getSerializableExtra("miniblog");
			initData();
			initView();
		}else if(from==9){
			apptype=it.getIntExtra("apptype", 0);
			apptypeid=it.getIntExtra("apptypeid", 0);
			name=it.getStringExtra("name");
			requestDetail();
		}
		
		// A "sc" extra of 1 starts the screen in the collected state. shoucangAbs reads this label
		// back to choose between adding and removing the collection.
		int sc = getIntent().getIntExtra("sc", 0);
		if (sc == 1) {
			sc_cancel.setImageResource(R.drawable.sc_cancel);
			sc_tx.setText("取消收藏");
		}
		// Comments are requested here only when the post is already available; for the fetch
		// paths, onNetSuccess issues the request once the post has been parsed.
		if (success || mBlog != null)
			requestPlWithCache();
		// Registers for the comment add and delete results so that onMsg can reload the list from
		// the first page.
		List<String> types = new ArrayList<String>();
		types.add("comment_addcomment.json");
		types.add("comment_deleteCommentById.json");
		MsgCenter.getInstance().setOnMsgListener(this, types);
	}

	boolean misAtClick;
	@Override
	protected void onResume() {
		super.onResume();
		misAtClick = false;
		// The loaded comments keep their paging offset on resume; onMsg reloads from the newest.
		if(from != 3){
			if(mbfirst){
				mbfirst = false;
			}
		}
	}
	
	/**
	 * Asks for a post by app type and id on behalf of the current identity and social list. The
	 * reply is handled in the file_getDetail.json branch of onNetSuccess.
	 */
	private void requestDetail() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "file_getDetail.json";
		param.ctx = this;
		param.listener = this;

		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", this.getUserAccount().getCurSocial()
				.getIdentity().getId());
		requestparams.put("listid", this.getUserAccount().getCurSocial()
				.getId());
		requestparams.put("apptype", apptype+"");
		requestparams.put("apptypeid", apptypeid+"");
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	/**
	 * The reply is handled in the abs_queryabsbyabsid.json branch of onNetSuccess, which parses
	 * the post and builds the view.
	 */
	private void requestABSbyId(String absid) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		param.task = "abs_queryabsbyabsid.json";
		param.ctx = this;
		param.listener = this;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("absid", absid);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * One listener serves every clickable view in the header and the bottom bar and dispatches on
	 * the view id. The early return drops a click that a span inside the same TextView has already
	 * handled.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(misAtClick) return;
			// If this post forwards another post, absid is the forwarded post's id and sourcetext
			// carries this post's text, so the new forward points at the forwarded post. Otherwise
			// absid is this post's own id. For example, post 12 forwarding post 7 sends priabsid
			// "12" and absid "7".
			if (v.getId() == R.id.apply_reforword) {
				Intent it = new Intent(NewsDetailActivity.this,
						CommentEditActivity.class);
				it.putExtra("from", "1");
				it.putExtra("ids", mBlog.getIds());
				it.putExtra("name", mBlog.getUserName());

				it.putExtra("userhead", mBlog.getUserhead());
				it.putExtra("userhead150", mBlog.getUserhead150());

				it.putExtra("targetname", mBlog.getUserName());
				saveContact();
				it.putExtra("listid", mBlog.getListid());
				it.putExtra("priabsid", mBlog.getId() + "");
				if (mBlog.getChildAbs() != null) {
					it.putExtra("absid", mBlog.getChildAbs().getId() + "");
					it.putExtra(
							"sourcetext",
							TextUtil.composeReforwdReforwdStr(
									mBlog.getUserName(), mBlog.getIds(),
									mBlog.getTitle()));
				} 
				else {
					it.putExtra("absid", mBlog.getId() + "");
				}
				startActivity(it);
			} else if (v.getId() == R.id.apply_pl) {
				Intent it = new Intent(NewsDetailActivity.this,
						CommentEditActivity.class);
				it.putExtra("from", "2");
				it.putExtra("targettype", "feed");
				it.putExtra("ids", mBlog.getIds());
				it.putExtra("name", mBlog.getUserName());

				it.putExtra("userhead", mBlog.getUserhead());
				it.putExtra("userhead150", mBlog.getUserhead150());

				it.putExtra("targetname", mBlog.getUserName());
				saveContact();
				it.putExtra("listid", mBlog.getListid());
				it.putExtra("absid", mBlog.getId() + "");
				startActivity(it);	
			} else if (v.getId() == R.id.apply_fav) {
				shoucangAbs();
			} else if (v.getId() == R.id.news_author) {
				toUserInfo();
			} 
			else if (v.getId() == R.id.content_image) {
				Config config=(Config)v.getTag();
				String type=config.getType();
				Log.i("config type", type+"----------");
				if (type.equals("6"))//图片
					toPicShower(NewsDetailActivity.this, config);
				else if(type.equals("16"))//视频
					toVedioShower(NewsDetailActivity.this, config);
			} else if (v.getId() == R.id.content) {
				if (mBlog.getChildAbs() != null) {
					Intent intent = new Intent(NewsDetailActivity.this,
							NewsDetailActivity.class);
					intent.putExtra("from", 3);
					intent.putExtra("absid", mBlog.getChildAbs().getId() + "");
					MiniBlog miniblog = mBlog.getChildAbs();
					startActivity(intent);
				} else if(mBlog.getApptype()!=null&&mBlog.getApptype().equals("3")){
					Intent intent = new Intent(NewsDetailActivity.this,ArticleDetailActivity.class);
					intent.putExtra("apptypeid",mBlog.getApptypeid());
					startActivity(intent);
				}
			} else if (v.getId() == R.id.content_one) {
				Intent intent = new Intent(NewsDetailActivity.this,
						ArticleDetailActivity.class);
				intent.putExtra("content",
						TextUtil.Html2Text(mBlog.getTitle()));
				startActivity(intent);
			} else if (v.getId() == R.id.contents) {
				if (mBlog.getChildAbs() != null) {
					Intent intent = new Intent(NewsDetailActivity.this,
							NewsDetailActivity.class);
					intent.putExtra("from", 3);
					intent.putExtra("absid", mBlog.getChildAbs().getId() + "");
					startActivity(intent);
				}
			} 
			else if (v.getId() == R.id.rightmenu) {
				Intent it = new Intent(NewsDetailActivity.this,NewsActivity.class);
	
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
			else if(v.getId()==R.id.fujian_1||v.getId()==R.id.fujian_2||v.getId()==R.id.fujian_3||v.getId()==R.id.fujian_4||v.getId()==R.id.fujian_5){
				final String path = (String)v.getTag();
				final CustomDlg dlg = new CustomDlg(NewsDetailActivity.this, R.style.popDialog);
				dlg.setDisplayView(null, "确定下载该附件", "确定", "取消");
				dlg.setLBtnListner(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
						startActivity(it);
						dlg.cancel();
					}
				});
				dlg.setRBtnListner(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();	
					}
				});
				dlg.show();
			}
		}
	};
	
	/**
	 * The last adapter position is the load-more footer. Tapping it moves start forward one page
	 * only if the footer accepts a new refresh, which keeps the same page from being requested
	 * twice.
	 */
	private OnItemClickListener itemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			if (pos == arg0.getCount() - 1) {
				if (mListView.onFooterRefreshBegin()) {
					start = start + length;
					requestPl();
				}
			} else {
				// Subtracting 2 turns a list position into an mPlist index, so position 2 is
				// comment 0. The stored index is read when the context menu is built and when a
				// menu item is chosen.
				mcurpresspos = pos - 2;
				arg0.performLongClick();
			}
		}
	};
	
	/**
	 * Sends an add request while the label reads "收藏" and a remove request otherwise; only the
	 * remove request also carries listid. onNetSuccess updates the label from the server's reply.
	 */
	public void shoucangAbs() {
		String ids = this.getUserAccount().getCurSocial().getIdentity()
				.getId();
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		String tx = sc_tx.getText().toString();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		if (tx.equals("收藏")) {
			param.task = "collection_addcollection.json";
		} else {
			param.task = "collection_deleteCollectionByAbsidAndIds.json";
			requestparams.put("listid", mBlog.getListid());
		}
		param.ctx = this;
		param.listener = this;
		requestparams.put("absid", mBlog.getId()+"");
		requestparams.put("curnetid", mBlog.getListid());
		requestparams.put("ids", ids);
		param.nodesrequest = requestparams;
		http.AsyncTask(param);
		showLoading();
	}

	/**
	 * Asks the server directly for the page at the current start offset.
	 */
	private void requestPl() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param);
		mListView.onFooterRefreshBegin();
		http.AsyncTask(param);
		showLoading();
	}
	
	/**
	 * Same request as requestPl, but sent through the cached path. makeparam sets the cache type
	 * and key for it.
	 */
	private void requestPlWithCache() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpRequestParam param = http.getParam();
		makeparam(param);
		mListView.onFooterRefreshBegin();
		http.AsyncTaskWithCache(param);
		showLoading();
	}

	/**
	 * Fills a comment-page request for the current post, newest first. The cache key joins listid
	 * and absid; for example, listid "88" and post 12 give "88_12".
	 */
	void makeparam(HttpRequestParam param) {
		param.task = "comment_queryAllCommentsByAbsid.json";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		String listid = mBlog.getListid();
		int absid = mBlog.getId();
		param.identify = listid+"_"+absid;
		param.cachetype = CacheDataCtrl.CacheType.FeedComment_Cache;
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("absid", absid + "");
		requestparams.put("curnetid", listid);
		requestparams.put("istimedesc", "1");
		requestparams.put("start", start+"");
		requestparams.put("length", length+"");
		param.nodesrequest = requestparams;
	}
	
	/**
	 * Index into mPlist of the row last tapped or long-pressed. Header rows give negative values,
	 * and onCreateContextMenu checks the range before using it.
	 */
	int mcurpresspos;
	/**
	 * Runs every time a post is loaded, before initView, so the comment list and the menu helper
	 * start out empty.
	 */
	private void initData() {
		mPlist = new ArrayList<Comment>();
		mCommentListOptionHelper = new CommentListOptionHelper(this);
		mCommentListOptionHelper.setMtargettype("feed");
	}
	private void initView() {
		// A name passed in the intent (from 9) replaces the default title. The right button
		// returns to HomeTabActivity and clears the activities above it.
		initTitle(R.drawable.ico_back, R.drawable.icon_home, name==null?"动态详情":name,null,listener, new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(NewsDetailActivity.this, HomeTabActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("push_left_anim", true);
				startActivity(it);
			}
		}, null);
		zf_layout = (RelativeLayout) findViewById(R.id.apply_reforword);
		pl_layout = (RelativeLayout) findViewById(R.id.apply_pl);
		sc_layout = (RelativeLayout) findViewById(R.id.apply_fav);
		zf_layout.setOnClickListener(clickListener);
		pl_layout.setOnClickListener(clickListener);
		sc_layout.setOnClickListener(clickListener);
		sc_cancel = (ImageView) findViewById(R.id.fav_img_shoucang);
		sc_tx = (TextView) findViewById(R.id.sc_tx);

		// The inflated header is added to the list as a header view, so the post's details scroll
		// together with its comments.
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View head = mInflater.inflate(R.layout.news_detail_head,null);
		maudioFragmentLayout = (LinearLayout)head.findViewById(R.id.content_media_audiofragment);
		mvideoFragmentLayout =(LinearLayout)head.findViewById(R.id.content_media_videofragment);
		View author = head.findViewById(R.id.news_author);
		author.setOnClickListener(clickListener);
		ImageView userImg = (ImageView) head.findViewById(R.id.user_pic);
		ImageView contentImg = (ImageView) head.findViewById(R.id.content_image);
		TextView refcount = (TextView) head.findViewById(R.id.zf_count);
		TextView name = (TextView) head.findViewById(R.id.user_name);
		RelativeLayout contents_layout = (RelativeLayout) head
				.findViewById(R.id.contents);
		RelativeLayout buttom_down = (RelativeLayout) head
				.findViewById(R.id.buttom_down);
		TextView content = (TextView) head.findViewById(R.id.content);
		TextView content_one = (TextView) head.findViewById(R.id.content_one);
		TextView time = (TextView) head.findViewById(R.id.time);
		TextView from = (TextView) head.findViewById(R.id.news_from);
		TextView fromspace_src_tv = (TextView) head.findViewById(R.id.fromspace_source_tv);
		
		TextView fromspace_tv = (TextView) head.findViewById(R.id.fromspace_tv);
		TextView childfrom = (TextView) head.findViewById(R.id.from);
		TextView title = (TextView) head.findViewById(R.id.content_title);
		TextView plcountTx = (TextView) head.findViewById(R.id.pl_count);
		countView = (RelativeLayout) head.findViewById(R.id.count_layout);
		
		ImageView flagImg1 = (ImageView) head.findViewById(R.id.iv_flag1);
		ImageView flagImg2 = (ImageView) head.findViewById(R.id.iv_flag2);

		TextView fj1 = (TextView) head.findViewById(R.id.fujian_1);
		TextView fj2 = (TextView) head.findViewById(R.id.fujian_2);
		TextView fj3 = (TextView) head.findViewById(R.id.fujian_3);
		TextView fj4 = (TextView) head.findViewById(R.id.fujian_4);
		TextView fj5 = (TextView) head.findViewById(R.id.fujian_5);

		RelativeLayout fj_layout = (RelativeLayout) head.findViewById(R.id.fujian_layout);
	

		// This text may be replaced further down when the displayed post has attachments.
		if (mBlog.getContent() != null)
			content.setText(TextUtil.contentFilter(mBlog.getContent(), this));
		content.setOnClickListener(clickListener);
		content_one.setOnClickListener(clickListener);
		imageLoader.displayImage(mBlog.getUserhead(), userImg, getHeadImageOption(), new ImageLoadingListener_Local(NewsDetailActivity.this, userImg));
		name.setText(mBlog.getUserName());
		from.setText(mBlog.getComefrom());
		contents_layout.setOnClickListener(clickListener);
		MiniBlog uBlog;
		// Forwarded case: content_one shows this post's own words, and contents_layout shows the
		// post being forwarded, framed by a background. HTML is stripped and the text "null" is
		// removed before links and emails are scanned.
		if (mBlog.getChildAbs() != null) {
			content_one.setVisibility(View.VISIBLE);
			string = TextUtil.Html2Text(mBlog.getTitle().replace("null", ""));
			ssb.clear();
			ssb.append(string);
			findLink(string,0);
			findEmail(string,0);
			String one =ssb.toString();
			// The text shown is capped at 140 characters; for example, a 200-character title shows
			// only its first 140.
			if(one.length()>140)
				one=one.substring(0, 140);
			content_one.setText(TextUtil.contentFilterSpan(one,this,new UserClickableSpan(this,this),new PhotoClickableSpan(),new FolderClickableSpan(type,mBlog.getIds())));
			ssb.clear();
			content_one.setMovementMethod(LinkMovementMethod.getInstance());
			contents_layout.setBackgroundResource(R.drawable.contents_bg);
			uBlog = mBlog.getChildAbs();
			childfrom.setText(uBlog.getComefrom());
			// These counts belong to this post. Further down, the forwarded post's counts go into
			// the separate count row.
			if (mBlog.getFowardnum().intValue() > 0) {
				refcount.setVisibility(View.VISIBLE);
				refcount.setText("转发" + mBlog.getFowardnum());
			} else {
				refcount.setVisibility(View.GONE);
			}
			if (mBlog.getReplynum().intValue() > 0) {
				plcountTx.setVisibility(View.VISIBLE);
				countView.setVisibility(View.VISIBLE);
				plcountTx.setText("评论" + mBlog.getReplynum());
			} else {
				plcountTx.setVisibility(View.GONE);
				countView.setVisibility(View.GONE);
			}
			buttom_down.setVisibility(View.VISIBLE);
			fromspace_tv.setVisibility(View.VISIBLE);
			// A location is shown only when it is not null, not empty and not the text "null".
			String fromspace = mBlog.getFromspace();
			if (fromspace != null && !fromspace.equals("") && !fromspace.equals("null")) {
				fromspace_tv.setVisibility(View.VISIBLE);
				fromspace_tv.setText("发布位置： " + fromspace);
			} else {
				fromspace_tv.setVisibility(View.GONE);
			}
		} else {
			content_one.setVisibility(View.GONE);
			contents_layout.setBackgroundDrawable(null);
			uBlog = mBlog;
			contents_layout.setPadding(0, 0, 0, 0);
			buttom_down.setVisibility(View.GONE);
			fromspace_tv.setVisibility(View.GONE);
		}
		// The location of the post actually displayed in the frame.
		String fromspace = uBlog.getFromspace();
		if (fromspace != null && !fromspace.equals("") && !fromspace.equals("null")) {
			fromspace_src_tv.setVisibility(View.VISIBLE);
			fromspace_src_tv.setText("发布位置： " + fromspace);
		} else {
			fromspace_src_tv.setVisibility(View.GONE);
		}
		// 设置contents布局内发容 四方边距
		int padingLeft = 0;
		int padingRight = 0;
		int padingTop = 0;
		int padingBottom = 0;
		// Margins are given in dp and converted to pixels using the screen density. At density
		// 2.0, 10 becomes 20 px and 4.5 becomes 9 px.
		float mdensity=this.getResources().getDisplayMetrics().density;
		if (mBlog.getChildAbs() != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.setMargins((int)(10*mdensity), (int)(4.5*mdensity), (int)(10*mdensity), (int)(4.5*mdensity));
			params.addRule(RelativeLayout.BELOW, content_one.getId());
			contents_layout.setLayoutParams(params);
			contents_layout.setPadding(padingLeft, padingTop, padingRight, padingBottom);
		}
		
		TextView refcount_normal=(TextView)head.findViewById(R.id.reforword_count);
		TextView loveCount=(TextView)head.findViewById(R.id.love_count);
		TextView plcount_normal=(TextView)head.findViewById(R.id.talk_aboat_count);
		ImageView ivPl2 = (ImageView)head.findViewById(R.id.iv_pl);
		ImageView ivZf2 = (ImageView)head.findViewById(R.id.iv_zf);
		ImageView scIcon = (ImageView)head.findViewById(R.id.iv_sc);
		
		
		// In the forwarded case, the forwarded post's counts go into the normal count row, with
		// icons and bare numbers. Otherwise they go into the header's count views, with text
		// labels.
		boolean flag=false;
		TextView refcount_use;
		TextView plcount_use;
		if(mBlog.getChildAbs() != null){//有转发的贴的样式
			flag=true;
			refcount_use=refcount_normal;
			plcount_use=plcount_normal;
		}
		else {
			refcount_use=refcount;
			plcount_use=plcountTx;
		}
		if(uBlog.getReplynum().intValue()>0){
			if(flag){
				ivPl2.setVisibility(View.VISIBLE);
				ivPl2.setBackgroundResource(R.drawable.icon_pinglun_gray);
				plcount_use.setVisibility(View.VISIBLE);
				plcount_use.setText(""+uBlog.getReplynum());
			}
			else {
				plcount_use.setVisibility(View.VISIBLE);
				plcount_use.setText("评论" + uBlog.getReplynum());
			}
		}
		else {
			plcount_use.setVisibility(View.GONE);
		}
		if(uBlog.getFowardnum().intValue()>0){
			if(flag){
				ivZf2.setVisibility(View.VISIBLE);
				ivZf2.setBackgroundResource(R.drawable.icon_zhuanfa_gray);
				refcount_use.setVisibility(View.VISIBLE);
				refcount_use.setText(""+uBlog.getFowardnum());
			}
			else {
				refcount_use.setVisibility(View.VISIBLE);
				refcount_use.setText("转发" + uBlog.getFowardnum());
			}
		}
		else {
			refcount_use.setVisibility(View.GONE);
		}
		
			
		// This decides the count row from uBlog alone and overrides the visibility set earlier
		// from mBlog's reply count.
		if(uBlog.getFowardnum().intValue()>0||uBlog.getReplynum().intValue()>0){
			countView.setVisibility(View.VISIBLE);
		}
		else {
			countView.setVisibility(View.GONE);
		}
		
		time.setText(mBlog.getCreatetime());
		
		// The text "null" is removed from uBlog's content before it is shown.
		if (uBlog.getContent() != null) {
			string = uBlog.getContent().replace("null", "");
		}
		// A title counts only when it is not empty and not the text "null". A forwarded post's
		// title is prefixed with "@name(ids) ", so the author part can be turned into a span.
		if (uBlog.getTitle() != null && !uBlog.getTitle().equals("") && !uBlog.getTitle().equals("null")) {
			title.setVisibility(View.VISIBLE);
			String temptitle;
			if(mBlog.getChildAbs() != null)
				temptitle="@"+uBlog.getUserName()+"("+uBlog.getIds()+") " +uBlog.getTitle();
			else
				temptitle=uBlog.getTitle().replace("null", "");
			title.setText(TextUtil.contentFilterSpan(temptitle,this,new UserClickableSpan(this,this),new PhotoClickableSpan(),new FolderClickableSpan(type,mBlog.getIds())));
			title.setMovementMethod(LinkMovementMethod.getInstance());
		} 
		else {
			title.setVisibility(View.GONE);
			// With no title, the forwarded post's content gets the same "@name(ids) " prefix
			// instead.
			if(mBlog.getChildAbs() != null)
				string = "@"+uBlog.getUserName()+"("+uBlog.getIds()+") " +uBlog.getContent();
		}
		// Only the first Config's type chooses the display mode. The content text is rescanned
		// only inside this branch, so without configs the text set near the top of initView stays.
		if (uBlog.getConfiglist() != null
				&& uBlog.getConfiglist().size() != 0) {
			List<Config> cs = uBlog.getConfiglist();
			int size=cs.size();
			type=cs.get(0).getType();
			if (type.equals("6"))//图片
			{
				contentImg.setVisibility(View.VISIBLE);
				fj_layout.setVisibility(View.GONE);
				imageLoader.displayImage(cs.get(0).getPath150(), contentImg,getPicImageOption(),new ImageLoadingListener_Local(NewsDetailActivity.this, contentImg));
				contentImg.setTag(cs.get(0));
				contentImg.setOnClickListener(clickListener);
			}
			else if(type.equals("9")){//附件
				// Up to five attachment rows are filled. On pass i, rows after i are hidden, so
				// after the last pass only the first min(size, 5) rows are visible. For example,
				// size 2 leaves rows 0 and 1 visible and rows 2 to 4 hidden.
				TextView[] txs=new TextView[5];
				txs[0]=fj1;
				txs[1]=fj2;
				txs[2]=fj3;
				txs[3]=fj4;
				txs[4]=fj5;
				fj_layout.setVisibility(View.VISIBLE);
				contentImg.setVisibility(View.GONE);
				for (int i = 0; i < size&&i<5; i++) {
					txs[i].setVisibility(View.VISIBLE);
					txs[i].setText((i + 1)+"."+cs.get(i).getName());
					txs[i].setTag(cs.get(i).getPath());
					txs[i].setOnClickListener(clickListener);
					for (int j = 0; j < 5;j++)
					{
						if(j>i)
							txs[j].setVisibility(View.GONE);
					}
				}
			}
			else if(type.equals("16")||type.equals("18")||type.equals("17")||type.equals("19"))//视频&&录音
			{	
				// Any earlier player fragment under the tag "videofrag" is removed first, so
				// rebuilding the view does not stack players. If the file extension is neither
				// audio nor video, no player is added and the transaction is never committed.
				contentImg.setVisibility(View.GONE);
				fj_layout.setVisibility(View.GONE);
				
				String fileurl = cs.get(0).getSourcepath();
				String mediaName = cs.get(0).getName();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				Fragment old = getSupportFragmentManager().findFragmentByTag("videofrag");
				if (old != null)
					fragmentTransaction.remove(old);
				if(MediaFile.isAudioFileType(fileurl)){
					maudioFragmentLayout.setVisibility(View.VISIBLE);
					AudioPlayerFragment videofragment=new AudioPlayerFragment();
					videofragment.setName(mediaName);
					videofragment.setPlaySource(fileurl);
					fragmentTransaction.add(R.id.content_media_audiofragment,videofragment, "videofrag");
					fragmentTransaction.commit();
				}
				else if(MediaFile.isVideoFileType(fileurl)){
					Log.d("fileurl",fileurl);
					mvideoFragmentLayout.setVisibility(View.VISIBLE);
					// The video area is 3/4 of the screen width high; for example, a 720 px wide
					// screen gives a 540 px tall player.
					int screenHeight = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;
					RelativeLayout.LayoutParams videolp = 
			                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenHeight);
					videolp.addRule(RelativeLayout.BELOW, content.getId());
					mvideoFragmentLayout.setLayoutParams(videolp);
					VideoPlayerFragment videofragment=new VideoPlayerFragment();
					Log.d("fileurl",fileurl);
					videofragment.setPlaySource(fileurl);
					videofragment.setName(mediaName);
					fragmentTransaction.add(R.id.content_media_videofragment,videofragment, "videofrag");
					videofragment.setCoverImg(cs.get(0).getPath());
					fragmentTransaction.commit();
					
				}
			}
			else {
				contentImg.setVisibility(View.GONE);
				fj_layout.setVisibility(View.GONE);
			}

			// The text is copied into ssb before findLink and findEmail run, because both walk
			// string with offsets that must line up with ssb.
			if (string != null && string.length() > 0) {
				ssb.clear();
				string = string.replace("null", "");
				ssb.append(string);
				findLink(string,0);
				findEmail(string,0);
				content.setVisibility(View.VISIBLE);				
				content.setText(TextUtil.contentFilterSpan(ssb.toString(),this,new UserClickableSpan(this, this),new PhotoClickableSpan(),new FolderClickableSpan(type,mBlog.getIds())));
				content.setMovementMethod(LinkMovementMethod.getInstance());
			} 
			else {
				content.setVisibility(View.GONE);

			}
		} else {
			contentImg.setVisibility(View.GONE);
			fj_layout.setVisibility(View.GONE);
		}
		// An empty comment list hides the footer until a page arrives.
		mListView = (PullRefreshHitMoreListView) findViewById(R.id.location_list2);
		mListView.addHeaderView(head);
		adapter = new PLAdapter(this, mPlist);
		adapter.setHeadDisOption(getHeadImageOption());
		adapter.setBlog(mBlog);
		adapter.setAbsid(mBlog.getId()+"");
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemListener);
		if (mPlist != null && mPlist.size() == 0) {
			mListView.onFooterHide();
		}
		// Long presses and the item click above open the comment menu built in
		// onCreateContextMenu; a long press first keeps the pressed row's comment.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Returning false lets the long press go on to open the context menu registered below.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				mcurpresspos = pos - 2;
				return false;
			}
		});
		registerForContextMenu(mListView);
		
	}
	/**
	 * Dispatches on the task name of the finished request. The collection branches return early
	 * after they succeed; every other path, parse failures included, ends at removeLoading at the
	 * bottom.
	 */
	@Override
	public void onNetSuccess(HttpRequestParam param) {
		if (param.task.equals("comment_queryAllCommentsByAbsid.json")) {
			
			List<Comment> c = null;
			try {
				c = JSON.parseArray(JSON.parseObject(param.jsonstr).getString("commentlist"), Comment.class);
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A null or empty page (also after a parse error) marks the end of the list. A
			// received first page (start 0), even an empty one, replaces the old comments, and
			// later pages are appended.
			if (c != null && c.size() > 0) {
				mListView.onFooterVisible();
				if (start == 0) {
					mPlist.clear();

				}
				if (param.bendreq) {
					if (c.size() == 0) {
						mListView.onFooterRefreshEnd(true);
					} else {
						mListView.onFooterRefreshEnd(false);
					}
				}
				mPlist.addAll(c);
				adapter.notifyDataSetChanged();
			} else {
				if (c != null && start == 0) {
					mPlist.clear();
					adapter.notifyDataSetChanged();
				}
				mListView.onFooterRefreshEnd(true);
			}
			
		} else if (param.task.equals("collection_addcollection.json")) {
			// The add result is broadcast with the post id before the reply is read. The label
			// changes only when the server's info text reports success.
			MsgSender.postMsg("add_collect", (String)param.nodesrequest.get("absid"));
			param.nodesresult.toString();
			try {
				String info = param.nodesresult.getString("info");
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				if (info.contains("收藏成功")) {
					sc_cancel.setImageResource(R.drawable.sc_cancel);
					sc_tx.setText("取消收藏");
				}
				removeLoading();
				return;
			} catch (org.json.JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
			}

		} else if (param.task
				.equals("collection_deleteCollectionByAbsidAndIds.json")) {
			// The remove result is broadcast with the post id before the reply is read. The label
			// returns to "收藏" only when the info text reports success.
			MsgSender.postMsg("cancel_collect", (String)param.nodesrequest.get("absid"));
			String result = param.nodesresult.toString();
			Log.d("qqqq", "result:" + result);
			try {
				String info = param.nodesresult.getString("info");
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				if (info.contains("取消成功")) {
					sc_cancel.setImageResource(R.drawable.sc);
					sc_tx.setText("收藏");
				}
				removeLoading();
				return;
			} 
			catch (org.json.JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
			}
		} else if (param.task.equals("abs_queryabsbyabsid.json")) {
			String result = param.nodesrequest.toString();
			Log.d("qqqq", "result:" + result);
			NewsListParser p = new NewsListParser();
			try {
				// Any parse failure means the post cannot be shown, so the screen closes with a
				// toast. On success, the view is built and comments are requested in the same
				// order onCreate uses.
				mBlog = p.parserNews(param.nodesresult.getJSONObject("abs"));
				initData();
				initView();
				requestPlWithCache();
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "该微博不存在", Toast.LENGTH_LONG).show();
				finish();
			}
		}else if(param.task.equals("file_getDetail.json")){
			String jsonStr=JSON.parseObject(param.jsonstr).getString("mabsinfo");
			mBlog = JSON.parseObject(jsonStr,MiniBlog.class);
			initData();
			initView();
			requestPlWithCache();
		}
		removeLoading();
	}

	/**
	 * A failed comment page takes start back one page, so the next footer tap asks for the same
	 * page again; for example, start 40 becomes 20 before the retry adds 20 back. Failures of
	 * other requests only show the server message.
	 */
	@Override
	public void onNetError(HttpRequestParam param) {
		removeLoading();
		if (param.task.equals("comment_queryAllCommentsByAbsid.json")) {
			if (start > 0)
				start = start - length;
			mListView.onFooterRefreshEnd(false);
		} else
			Toast.makeText(this, param.rstmsg, 2000).show();
		
	}


	/**
	 * 显示图片
	 * @param context
	 * @param config
	 */
	public void toPicShower(Context context,Config config) {
		Intent i = new Intent(context, PicShowerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", config.getSourcepath());
		bundle.putString("picid", config.getTypeid());
		bundle.putString("desc", config.getDesc());
		bundle.putString("from", "content");
		// A single picture is opened, so its position is always 0.
		bundle.putInt("position", 0);
		i.putExtras(bundle);
		context.startActivity(i);
	}
	
	/**
	 * Hands the Config's url to the system with ACTION_VIEW, which opens whatever app handles that
	 * url.
	 */
	public void toVedioShower(Context context,Config config)
	{
		String url=config.getUrl();
		System.out.println("url:   "+url);
		String name=config.getName();
		Intent intent = new Intent();        
	    intent.setAction(Intent.ACTION_VIEW);    
	    Uri content_url = Uri.parse(url);   
	    intent.setData(content_url);
	    startActivity(intent);
	}

	/**
	 * Finds the links in str, where str is string starting at offset pos, and marks each one in
	 * ssb. The first call must pass string with pos 0; each recursive call then scans the rest
	 * after the last match.
	 */
	void findLink(String str, int pos) {
		if(str == null || str.length() == 0) return;
		matcher = mPatternLink.matcher(str);
		if(matcher.find()){
			String find = matcher.group();
			
			int start = str.indexOf(find) + pos;
			int end = start + find.length();
			
			URLSpanNotUnderLine urlSpan = new  URLSpanNotUnderLine(string.substring(start, end));
			
			ssb.setSpan(urlSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			// Recursion goes one level deeper for each link found, and stops when the rest
			// contains no match or is empty.
			String remainStr = string.substring(end);
			findLink(remainStr,end);
		}
	}

	/**
	 * Walks string for email addresses the same way findLink walks it for links, with the same
	 * offset rule and the same precondition on the first call.
	 */
	void findEmail(String str, int pos) {
		if(str == null || str.length() == 0) return;
		matcher = mPatternEmail.matcher(str);
		if(matcher.find()){
			String find = matcher.group();
			
			int start = str.indexOf(find) + pos;
			int end = start + find.length();
			
			// Removes every style span overlapping the email's range, so a link span that findLink
			// put inside an address is dropped.
			CharacterStyle [] span = ssb.getSpans(start, end, CharacterStyle.class);
			if(span != null){
				for(int i = 0; i < span.length; i ++)
					ssb.removeSpan(span[i]);
			}
			
			String remainStr = string.substring(end);
			findEmail(remainStr,end);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The helper receives the adapter, the list and the stored index before the menu is shown,
		// so the chosen option acts on the same row.
		mCommentListOptionHelper.setUISource(adapter, mPlist, mcurpresspos);
		 // No menu is shown for a row that is not a comment. A comment written by the current
		 // identity gets menu mode 0, and any other comment gets mode 1.
		 if(mcurpresspos >= 0 && mcurpresspos < mPlist.size()){
		  if(mPlist.get(mcurpresspos).getIds().equals(getUserAccount().getCurSocial().getIdentity().getId()))
				  mCommentListOptionHelper.showMenu(menu, v, menuInfo,0);
		   else
			   mCommentListOptionHelper.showMenu(menu, v, menuInfo,1);}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Uses the index stored when the row was tapped or long-pressed.
		mCommentListOptionHelper.setTargetSourceid(""+mBlog.getId());
		mCommentListOptionHelper.setComment(mPlist.get(mcurpresspos));
		return mCommentListOptionHelper.processOptionSelect(item);
	}
	
	@Override
	public void onMsg(MsgData msg) {
		// The reload request and the footer change run on the UI thread, from the first page.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				start = 0;
				requestPl();
			}});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgCenter.getInstance().removeOnMsgListener(this);
	}


	/**
	 * Opens its url like a standard URLSpan but is drawn without an underline.
	 */
	class URLSpanNotUnderLine extends URLSpan{
		public URLSpanNotUnderLine(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			super.onClick(widget);
		}
		@Override
		public void updateDrawState (TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);		
		} 	
	}
	
	/**
	 * Album link span. The album id and name stay null unless the setters are called; a click sets
	 * the span guard and opens AlbumeViewer with them.
	 */
	public class PhotoClickableSpan extends ClickableSpan{
		String id=null;
		String name=null;
		public PhotoClickableSpan(){
			
		}
		public void setAlbumeID(String id){
			this.id=id;
		}
		public void setAlbumeName(String name){
			this.name=name;
		}
		/**
		 * Returns a fresh span without this span's id or name.
		 */
		public PhotoClickableSpan getSelf(){
			return new PhotoClickableSpan();
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.weibo_title));
		}
		@Override
		public void onClick(View widget) {
			misAtClick = true;
			Intent it=new Intent(NewsDetailActivity.this,AlbumeViewer.class);
			it.putExtra("albumeid", id);
			it.putExtra("albumename",name);
			startActivity(it);
			
		}
		
	}
	
	/**
	 * Folder link span that is built with the post's first Config type and the author's id. A
	 * click sets the span guard before choosing a screen by type.
	 */
	public class FolderClickableSpan extends ClickableSpan {
		String type = null;
		String id = null;
		String name = null;
        String userid=null;
		public FolderClickableSpan(String folderType,String userId) {
			this.type = folderType;
			this.userid=userId;
		}

		public void setFolderType(String folderType) {
			this.type = folderType;
		}

		public String getFolderType() {
			return this.type;
		}

		public void setFolderId(String id) {
			this.id = id;
		}

		public String getFolderId() {
			return this.id;
		}

		public void setFolderName(String name) {
			this.name = name;
		}

		public String getFolderName() {
			return this.name;
		}
		public void setUserId(String userId)
		{
			this.userid=userId;
		}
		public String getUserId()
		{
			return this.userid;
		}

		
		/**
		 * The copy keeps the type and user id but not the folder id or name.
		 */
		public FolderClickableSpan getSelf() {
			return new FolderClickableSpan(this.type,this.userid);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.weibo_title));
		}

		@Override
		public void onClick(View widget) {
				misAtClick = true;
				Intent intent = new Intent();
				intent.putExtra("userid", getUserId());
				intent.putExtra("folderid", getFolderId());
				intent.putExtra("foldername", getFolderName());
				intent.putExtra("from", "userinfo");
				intent.putExtra("type", type);
			// Type "9" opens the file list. Types "16" and "18" open the media list with "music"
			// or "vedio" replacing the type extra. Any other type opens nothing.
			if (type.equals("9")) {
				intent.setClass(NewsDetailActivity.this,
						SpaceFileListActivity.class);
				startActivity(intent);
			} else if (type.equals("16") || type.equals("18")) {
				intent.setClass(NewsDetailActivity.this, MediaListActivity.class);
				if(type.equals("16"))
					intent.putExtra("type", "music");
				else
					intent.putExtra("type", "vedio");
				startActivity(intent);
			}
				
			
		
		}
	}

}
