/*
 * Shows a paged list of posts in one of two modes, chosen by the "from" extra of the launching
 * intent. A value of 1 lists the user's collected posts. Any other value lists posts that mention
 * the user, with a title menu that switches to a second list of comments that mention the user.
 * Every list request is built by makeparam, which picks the server task and cache type from from
 * and apptype. HttpHelperWraper then calls onNetSuccess or onNetError, which branch on the task
 * name to append rows, move the shared start offset and end the list's refresh states. Tap and
 * long-press dialogs open edit or detail screens or send add- and remove-collection requests, and
 * pressing back returns the collection count.
 */
package com.pelmedex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.adapter.CommentMeListAdapter;
import com.pelmedex.adapter.NewsAdapter;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.CommentMe;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.parser.CommentMeListInfoParser;
import com.pelmedex.parser.NewsParser;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.PullRefreshHitMoreListView;
import com.pelmedex.view.ToastFuncList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionMeActivity extends ActivityBase implements HttpHelperWraper.OnNetListener{

	/**
	 * Static, so other classes can reach it without a reference to this activity; initData
	 * replaces it with a new empty list on each onCreate. The click handlers map list position i
	 * to index i-1 here, treating position 0 as a header row.
	 */
	public static ArrayList<MiniBlog> mNewsList;
	public List<CommentMe>mPlList;
	
	private NewsAdapter mNewsAdapter;
	private CommentMeListAdapter mPlAdapter;
	
	private TextView mNewsFilter;
	
	private PullRefreshHitMoreListView mNewsListView;
	private PullRefreshHitMoreListView mAtPlListView;
	
	private PublicTopView publicTopView;
	private ToastFuncList mtoastlist;
	private CustomDlg dlg;
	
	private Intent data;
	private UserAccount user;
	/**
	 * Offset sent as the request's start parameter; one value is shared by both tabs, as makeparam
	 * describes.
	 */
	private int start = 0 ;
	/**
	 * onNetSuccess adds this to start after every page whatever the row count, so a 30-row first
	 * page still moves start from 0 to 50.
	 */
	private int length = 50 ;
	/**
	 * 0 selects the mention-feed or collection request and 1 the mentioned-comment request; only
	 * the tab menu changes it.
	 */
	private int apptype = 0;
	/**
	 * Read from the intent in onCreate; 1 means collection mode, which changes the request task
	 * and the long-press menu, and turns off the title menu and its touch handling.
	 */
	private int from =0;
	/**
	 * Index into mNewsList of the collection whose removal is in flight; the delete-collection
	 * branch of onNetSuccess reads it back.
	 */
	private int indexsc;
	private NewsDetailActivity newsda;
	private boolean longPre = true;
	
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {				
			// Back button: the list size, as a string, is put on the intent that started this
			// activity, and that intent is returned as the result, so the caller sees the count
			// after any removals.
			if(v.getId() == R.id.public_button_left){
				mNewsAdapter.notifyDataSetChanged();
				data.putExtra("collectioncount", new StringBuilder(String.valueOf(mNewsList.size())).toString());
				setResult(RESULT_OK,data);
				finish();
			}
			if(v.getId() == R.id.public_text){
				// The title's tag records whether the tab menu is open; initViews starts it at
				// "hide", so the first tap opens the menu.
				if (((String)v.getTag()).equals("hide")) {
					mNewsFilter.setTag("show");
					mtoastlist.showanimation();
				}
				else{
					mNewsFilter.setTag("hide");
					mtoastlist.hideanimation();
					
				}
			}
			
			if(v.getId() == R.id.button_right){
				Intent intent = new Intent(CollectionMeActivity.this,NewsEditActivity.class);
				startActivity(intent);
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
					int pos, long arg3) {
			// The last row is the load-more footer; a tap requests the next page only when
			// onFooterRefreshBegin returns true.
			if(pos == parent.getCount()-1 ){
				if(mNewsListView.onFooterRefreshBegin()){
					requestNews();		
				}
			}
			else{
				// One is subtracted for the header row, so tapping the first post (position 1)
				// sends id 0. The detail screen receives only this index, with from 2 and, in
				// collection mode, sc 1.
				int position = pos-1;
				Intent intent = new Intent(CollectionMeActivity.this,NewsDetailActivity.class);
				if (from==1) {
					intent.putExtra("sc", 1);
				}
				intent.putExtra("from", 2);
				intent.putExtra("id", position);
				startActivity(intent);
			}
		}
	};
	//动态长按
	private AdapterView.OnItemLongClickListener litemListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int temppos, long arg3) {
			// Same footer rule as the tap handler: the last row loads the next page instead of
			// opening a menu.
			if (temppos == arg0.getCount()-1 ){
					if(mNewsListView.onFooterRefreshBegin()){
						requestNews();		
					}
			}
			else{
			 // Collection mode offers cancel-collection as the third choice, and the other mode
			 // offers collect; Dlgprompt tells the two apart by the label at index 2.
			 if (from==1) {
			   String[] strfsc = {"转发","评论","取消收藏"};
				 Dlgprompt(temppos, strfsc);
			 }
			 else{
				 String[] str = {"转发","评论","收藏"};
				 Dlgprompt(temppos, str);

			 }
			}
			return true;
		}
		private void Dlgprompt(final int temppos,
				final String[] str) {
			dlg = new CustomDlg(CollectionMeActivity.this,R.style.popDialog);
			dlg.setList(str,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent();
					// Same header offset as the tap handler.
					int pos = temppos-1;
					// Forward: when the post wraps another post (getChildAbs non-null), the
					// forward targets the inner post's id. It also carries source text built from
					// the outer post's user name, ids and title. Otherwise it targets the post
					// itself and sends no source text.
					if (arg1==0) {//分享
						Intent _intent = new Intent(CollectionMeActivity.this, CommentEditActivity.class);
						_intent.putExtra("from", "1");
						_intent.putExtra("ids",mNewsList.get(pos).getIds());
						_intent.putExtra("listid",mNewsList.get(pos).getListid());
						_intent.putExtra("targetname",mNewsList.get(pos).getUserName());
						if (mNewsList.get(pos).getChildAbs()!=null) {
							_intent.putExtra("absid", ""+mNewsList.get(pos).getChildAbs().getId());
							_intent.putExtra("sourcetext", TextUtil.composeReforwdReforwdStr(mNewsList.get(pos).getUserName(), mNewsList.get(pos).getIds(),mNewsList.get(pos).getTitle()));
						}
						else{
							_intent.putExtra("absid", ""+mNewsList.get(pos).getId());
						}						
						startActivity(_intent);
						dlg.cancel();
					}
					else if(arg1==1){//评论
						// Comment always targets the listed post's own id, even when it wraps
						// another post.
						Intent intent1 = new Intent(CollectionMeActivity.this, CommentEditActivity.class);
						intent1.putExtra("from", "2");
						intent1.putExtra("ids",mNewsList.get(pos).getIds());
						intent1.putExtra("listid",mNewsList.get(pos).getListid());
						intent1.putExtra("absid", ""+mNewsList.get(pos).getId());
						intent1.putExtra("targetname",mNewsList.get(pos).getUserName());
						startActivity(intent1);
						dlg.cancel();
					}
					else if(arg1==2){//取消or收藏
						// Add and remove differ in task name. Removal also sends listid, stores
						// pos in indexsc and shows a loading indicator, which removeLoading clears
						// in either callback. No branch in onNetSuccess matches the add task, so
						// an added collection leaves the list unchanged.
						if (str[2]=="收藏") {
							String ids = getUserAccount().getCurSocial().getIdentity().getId();
							HttpHelperWraper http = new HttpHelperWraper();
							HttpHelperWraper.HttpRequestParam param = http.getParam();
							HashMap<String, Object> requestparams = new HashMap<String, Object>();
							param.task= "collection_addcollection.json";
							param.ctx=CollectionMeActivity.this;
							param.listener=CollectionMeActivity.this;
							requestparams.put("absid", "" + mNewsList.get(pos).getId());
							requestparams.put("curnetid", mNewsList.get(pos).getListid());
							requestparams.put("ids", ids);
							param.nodesrequest = requestparams;
							http.AsyncTask(param);
							dlg.cancel();
						}
						else{
							String ids = getUserAccount().getCurSocial().getIdentity().getId();
							HttpHelperWraper http = new HttpHelperWraper();
							HttpHelperWraper.HttpRequestParam param = http.getParam();
							HashMap<String, Object> requestparams = new HashMap<String, Object>();
							param.task= "collection_deleteCollectionByAbsidAndIds.json";
							param.ctx=CollectionMeActivity.this;
							param.listener=CollectionMeActivity.this;
							requestparams.put("absid", "" + mNewsList.get(pos).getId());
							requestparams.put("curnetid", mNewsList.get(pos).getListid());
							requestparams.put("listid", mNewsList.get(pos).getListid());
							requestparams.put("ids", ids);
							param.nodesrequest = requestparams;
							http.AsyncTask(param);
							// Must be set before the reply arrives, since the success branch
							// removes the row at this index.
							indexsc = pos;
							dlg.cancel();
							showLoading();	
						}
					}
				}
			});
			dlg.show();						
		}
	};
		
	//评论点击
	private AdapterView.OnItemClickListener plitemListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int temppos, long arg3) {
			newsda = new NewsDetailActivity();
			// pos is computed before the footer check but is used only when the tap lands on a
			// comment.
			final int pos = temppos - 1;
			// A footer tap loads through requestNews, which uses the current apptype; the tab menu
			// shows this list only when it sets apptype to 1.
			if (temppos == arg0.getCount() - 1) {
				if(mAtPlListView.onFooterRefreshBegin()) {
					requestNews();
				}
				return;
			}
			dlg = new CustomDlg(CollectionMeActivity.this, R.style.popDialog);
			dlg.setList(new String[] {"回复评论", "查看原文章"},
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// Choice 0 opens the comment editor as a reply, with this comment's id as
					// tocommentid. Choice 1 opens the post the comment belongs to by its absid,
					// with from 3.
					if (which == 0) {
						intent.setClass(CollectionMeActivity.this, CommentEditActivity.class);
						intent.putExtra("absid", mPlList.get(pos).absid);
						intent.putExtra("uid", mPlList.get(pos).ids);
						intent.putExtra("tocommentid",mPlList.get(pos).id);
						intent.putExtra("uname", mPlList.get(pos).name);
						intent.putExtra("targetname",mPlList.get(pos).name);
						intent.putExtra("sourcetext", TextUtil.composeCommentPersonStr(mPlList.get(pos).name, mPlList.get(pos).ids));
						intent.putExtra("from", "2");
						startActivity(intent);
					} else if (which == 1) {
						intent.setClass(CollectionMeActivity.this, NewsDetailActivity.class);
						intent.putExtra("absid", mPlList.get(pos).absid);
						intent.putExtra("from", 3);
						startActivity(intent);
					}
					dlg.cancel();
				}
		    });
			dlg.show();				
			}			
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_me);
		data = getIntent();
		// Without the extra, from defaults to 0, which is mention mode.
		from = data.getIntExtra("from", 0);
		initData();
		// initData finishes the activity when there is no user or user id. Returning here keeps
		// initViews from sending requests, because makeparam dereferences user without a null
		// check.
		if (isFinishing()) return;
		initViews();
	}
	
	//请求网络
	private void requestNews() {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTask(param);
	}

	/**
	 * Same request as requestNews, sent through AsyncTaskWithCache; only the first opening of an
	 * empty comment tab uses it.
	 */
	private void requestNewsWithCache(){
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		makeparam(param);
		http.AsyncTaskWithCache(param);
	}
	/**
	 * Both tabs share one start/length pager. Every successful page moves start forward by length
	 * (0, 50, 100 …) and each removed collection moves it back by one. Each refresh resets it to 0;
	 * a tab switch sets it to the rows that tab has loaded.
	 */
	void makeparam(HttpHelperWraper.HttpRequestParam param){
		String ids = user.getCurSocial().getIdentity().getId();
		String listid = user.getCurSocial().getId();
		param.activitybase=this;
		// identify joins the social account id and the identity id as "listid_ids".
		param.identify = listid + "_" + ids;
		// Collection mode and the mention-feed tab share this branch; they differ only in task and
		// cache type, and both send apptype 0.
		if(apptype == 0){
			if (from==1) {
				param.task = "abs_getCollectionAbs.json";
				param.cachetype=CacheDataCtrl.CacheType.MyCollection_Cache;
			}
			else{
				param.cachetype=CacheDataCtrl.CacheType.AtmeFeed_Cache;
				param.task = "abs_getAtAbs.json";
			}
			param.ctx=this;
			param.listener=this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", ids);
			requestparams.put("start", ""+start);
			Log.d("qqqq", "start:"+start);
			requestparams.put("length", ""+length);
			requestparams.put("apptype", ""+0);
			param.nodesrequest = requestparams;
		}
		else if(apptype == 1){
			//获取@我的评论，分页
			param.task= "comment_getatMyComments.json";
			param.ctx=this;
			param.listener=this;
			HashMap<String, Object> requestparams = new HashMap<String, Object>();
			requestparams.put("ids", ids);
			requestparams.put("listid", listid);
			requestparams.put("start", ""+start);
			requestparams.put("length", ""+length);
			param.nodesrequest = requestparams;
			param.cachetype=CacheDataCtrl.CacheType.AtmeComment_Cache;
		}
	}

	
	private void initData() {
		mNewsList = new ArrayList<MiniBlog>();
		mPlList = new ArrayList<CommentMe>();
		user = getUserAccount();
		// finish() does not return control early, so onCreate checks isFinishing() itself before
		// building views.
		if (user == null || user.userid == null) {
			Toast.makeText(getApplicationContext(), "用户数据有误", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	
	private void initViews()
	{
		publicTopView = (PublicTopView)findViewById(R.id.head);
		mNewsFilter = publicTopView.getTitleText();
		initTitle(R.drawable.ico_back, 0,
				null,
				null,
				toolbarClickListener,
				null,null);
		mNewsFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pull, 0);
		mNewsFilter.setTag("hide");
		mNewsListView = (PullRefreshHitMoreListView)findViewById(R.id.news_list);
		mAtPlListView = (PullRefreshHitMoreListView)findViewById(R.id.news_list_atpl);
		mtoastlist = (ToastFuncList)findViewById(R.id.toast_func);
	
		// Collection mode has one list: the tab menu is hidden, and the title is neither clickable
		// nor shown with the pull arrow.
		if (from==1) {
			mtoastlist.setVisibility(View.GONE);
			mNewsFilter.setText("我的收藏");
			mNewsFilter.setClickable(false);
			mNewsFilter.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);	
		}
		else {	
		mNewsFilter.setText("@我的动态");
		mNewsFilter.setOnClickListener(toolbarClickListener);
		}
		mtoastlist.setTitleView(mNewsFilter);
		mtoastlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					//动态@我
					apptype = 0;
					// Switching tabs resumes paging where that tab's list ends; with 100 posts
					// loaded, start becomes 100.
					start = mNewsList.size();
					mNewsFilter.setText("@我的动态");
					mAtPlListView.setVisibility(View.GONE);
					mNewsListView.setVisibility(View.VISIBLE);
				}
				else if(position == 1){
					//评论@我
					apptype = 1;
					start = mPlList.size();
					mNewsFilter.setText("@我的评论");
					mAtPlListView.setVisibility(View.VISIBLE);
					mNewsListView.setVisibility(View.GONE);
					// The comment tab loads only when it is opened while empty; later switches
					// show the rows already loaded.
					if (mPlList.size() == 0) {
						mAtPlListView.changeToOnRefresh();
						requestNewsWithCache();
					}

				}
			}
		});
		mtoastlist.setListData(new String[]{"@我的动态","@我的评论"},0);
		mNewsList.clear();
		// First page for the current mode, sent with start still 0 from the field's initial value.
		requestNews();
		mNewsAdapter = new NewsAdapter(this,mNewsList,0);
		mNewsAdapter.setHeadDisOption(getHeadImageOption());
		mNewsAdapter.setPicDisOption(getPicImageOption());
		mNewsListView.setAdapter(mNewsAdapter);
		mNewsListView.setOnItemClickListener(itemListener);
		mNewsListView.setOnItemLongClickListener(litemListener);
		mAtPlListView.setOnItemClickListener(plitemListener);
		// Pull-to-refresh empties the list and restarts at offset 0, so the reply replaces the
		// rows instead of adding to them.
		mNewsListView.setonRefreshListener(new PullRefreshHitMoreListView.OnRefreshRequestListener() {
			public void onRefresh() {
				mNewsList.clear();
				start = 0 ;
				requestNews();
			}
		});
		mNewsListView.changeToOnRefresh();
		mPlAdapter = new CommentMeListAdapter(this, mPlList);
		mPlAdapter.setListType(2);
		mPlAdapter.setHeadDisOption(getHeadImageOption());
		mAtPlListView.setAdapter(mPlAdapter);
		// Same reset for the comment list; it clears only mPlList, though start is shared with the
		// other tab.
		mAtPlListView.setonRefreshListener(new PullRefreshHitMoreListView.OnRefreshRequestListener() {
			public void onRefresh() {
				mPlList.clear();
				start = 0;
				requestNews();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside collection mode the tab menu sees each touch first, and normal dispatch runs
		// only when processHit returns false.
		boolean b = false;
		if (from!=1) {	
			b= mtoastlist.processHit(ev);
		}
		if (!b) {
			b = super.dispatchTouchEvent(ev);
		}
		return b;		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Loading a comment page resets the application-wide counter g_newatcomment to 0.
		if("comment_getatMyComments.json".equals(param.task)){
			((GlobalVar)this.getApplication()).g_newatcomment=0;
			CommentMeListInfoParser commentmelistparser = new CommentMeListInfoParser();
			try {
				JSONObject jobj=JSON.parseObject(param.jsonstr);
				JSONArray ja = jobj.getJSONArray("commentlist");
				List<CommentMe> l = JSON.parseArray(ja.toJSONString(), CommentMe.class);
				// A parse failure throws before this line and is caught below, leaving start and
				// the rows unchanged.
				start+=length;
				mPlList.addAll(l);
				mPlAdapter.notifyDataSetChanged();
				
				// When bendreq is set, the pull state ends here. An empty page ends the footer
				// with true and shows a no-more toast; any other page ends it with false.
				if(param.bendreq){
					mAtPlListView.onPullRefreshEnd();
					if(l.size() == 0) {
						Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
						mAtPlListView.onFooterRefreshEnd(true);
					}else{
						mAtPlListView.onFooterRefreshEnd(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if ("abs_getAtAbs.json".equals(param.task)||"abs_getCollectionAbs.json".equals(param.task)) {
			// Only the mention feed clears g_newatfeed; collection pages leave the counter as it
			// is.
			if ("abs_getAtAbs.json".equals(param.task)) {
				((GlobalVar)this.getApplication()).g_newatfeed=0;
			}
			NewsParser newsparser = new NewsParser();
			JSONObject jobj=JSON.parseObject(param.jsonstr);
			JSONArray ja = jobj.getJSONArray("json");
			List<MiniBlog> l = JSON.parseArray(ja.toJSONString(), MiniBlog.class);
			mNewsList.addAll(l);
			// Example: a first page fetched at start 0 moves start to 50, so the next footer
			// request asks from row 50.
			start+=length;
			mNewsAdapter.notifyDataSetChanged();
			if(param.bendreq){
				mNewsListView.onPullRefreshEnd();
				if( l.size()==0) {
					Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
					mNewsListView.onFooterRefreshEnd(true);
				}else{
					mNewsListView.onFooterRefreshEnd(false);
				}
			}
		}
		else if (param.task.equals("collection_deleteCollectionByAbsidAndIds.json")) {
			try {
				JSONObject jobj=JSON.parseObject(param.jsonstr);
				String info  = jobj.getString("info");
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				// Removes the row saved by the long-press dialog and steps start back by one.
				// After a removal with start at 50, the next page asks from 49.
				mNewsList.remove(indexsc);
				start--;
				mNewsAdapter.notifyDataSetChanged();
			} catch (JSONException e) {		
				e.printStackTrace();
				// A reply that fails to parse leaves the row and start unchanged and reports the
				// failure.
				Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
				dlg.cancel();
			}
		}
		// Reached after any branch that completes, including replies whose task matches no branch,
		// such as add-collection.
		removeLoading();		
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		Toast.makeText(this, param.rstmsg, 2000).show();
		// The failed list's pull and footer states end, so it takes the next pull or tap.
		if("comment_getatMyComments.json".equals(param.task)){
			// A failed comment request ends both states with false, so the footer stays open for
			// another load.
			mAtPlListView.onPullRefreshEnd();
			mAtPlListView.onFooterRefreshEnd(false);
		}
		else if ("abs_getAtAbs.json".equals(param.task)||"abs_getCollectionAbs.json".equals(param.task)) {
			mNewsListView.onPullRefreshEnd();
			mNewsListView.onFooterRefreshEnd(false);
		}
		removeLoading();		
	}
	
	/**
	 * Holds the views of one row: two texts, a button and an icon.
	 */
	static class MHolder{
		
		TextView tx1;
		TextView tx2;
		Button rimg;
		ImageView icon;
	}

}
