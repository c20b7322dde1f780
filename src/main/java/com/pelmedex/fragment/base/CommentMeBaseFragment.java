/*
 * Shows a pull-to-refresh list of comments for the current social identity; a subclass supplies
 * register, requestComments, requestCommentsWithCache and setStartPositionToZero. Attaching builds
 * the list, adapter and helpers, subscribes to "changesocial" messages, registers and requests the
 * first page. Responses come back through onNetSuccess: received or sent pages are parsed from
 * "commentlist" and merged by updateList, while a delete response removes currentItem and clears
 * two caches. Page offsets are shared through the static CommentMeHelper.start array, slot 0 for
 * received and slot 1 for sent, and each advances by CommentMeHelper.length.
 */
package com.pelmedex.fragment.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelmedex.CommentEditActivity;
import com.pelmedex.CommentMeActivity;
import com.pelmedex.GlobalVar;
import com.pelmedex.NewsDetailActivity;
import com.pelmedex.R;
import com.pelmedex.adapter.CommentMeListAdapter;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.CommentMe;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.globalinterface.IRequestUnreadMsgCount;
import com.pelmedex.helper.ClearUnreadHelper;
import com.pelmedex.helper.CommentMeHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.List;

public abstract class CommentMeBaseFragment extends Fragment implements
		IFragment, PullRefreshHitMoreListView.OnRefreshRequestListener, HttpHelperWraper.OnNetListener, MsgCenter.OnMsgListener{

	public PullRefreshHitMoreListView listView;
	public View v; 
	/**
	 * Stays true until the first page response arrives, so the header keeps its refreshing state
	 * until then; a social change does not set it back.
	 */
	public boolean isZero = true;
	public CommentMeHelper helper;
	public List<CommentMe> cacheList;
	public List<CommentMe> list;
	public CommentMeListAdapter adapter;
	private CustomDlg dlg;
	public CustomDlg dialog;
	public CommentMe currentItem;
	/**
	 * While true, the next received or sent page is stored as cacheList, which later pages are
	 * compared against; onMsg sets it back to true.
	 */
	public boolean isFromCache = true;
	/**
	 * Set by onRefresh after the request is issued; updateList reads it when the page arrives,
	 * empties the list before appending, and clears the flag.
	 */
	public boolean isOnRefresh = false;
	public GlobalVar globalVar;
	public CommentMeActivity activity;
	public ClearUnreadHelper clearUnreadHelper;
 NotificationManager manager;
	public AdapterView.OnItemClickListener 	onItemClickListener;
	/**
	 * isIdentical delegates to this, so a subclass has to set it before any page arrives after the
	 * first one.
	 */
	public CompareBehavior 					compareBehavior;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so the adapter and lists already exist when the view attaches
		// the adapter.
		initialize();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		
		v = inflater.inflate(R.layout.pull_refresh_list_view, null);
		listView = (PullRefreshHitMoreListView) v.findViewById(R.id.common_list);
		listView.setHeadViewBackgroudRes(R.color.news_item_divider);
		listView.setonRefreshListener(this);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(adapter);
		listView.onFooterHide();
		// Until any response has arrived, isZero keeps the header in its refreshing state.
		updateHeadView(false, isZero);
		initListView();
		
		fl.addView(v);
		return fl;
	}
	
	//initialize data
	private void initialize(){
		initData();
		register();
		requestCommentsWithCache();
	}
	
	private void initData(){
		activity = (CommentMeActivity) getActivity();
		globalVar = activity.getGlobalVar();
		list = new ArrayList<CommentMe>();
		cacheList = new ArrayList<CommentMe>();
		
		adapter = new CommentMeListAdapter(activity, list);
		helper = new CommentMeHelper(activity, this);
		clearUnreadHelper = new ClearUnreadHelper(activity);
		manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		
		List<String> types = new ArrayList<String>();
		types.add("changesocial");
		// Subscribes to social-account changes, which onMsg handles by reloading from scratch.
		MsgCenter.getInstance().setOnMsgListener(this, types);
	}
	
	public abstract void register();
	
	//complete by subclass
	public abstract void requestComments();
	public abstract void requestCommentsWithCache(); 
	
	//complete by subclass
	public abstract void setStartPositionToZero(); 

	public void setOnRefresh(boolean isOnRefresh) {
		this.isOnRefresh = isOnRefresh;
	}

	@Override
	public void onRefresh() {
		updateHeadView(true, isZero);
		setStartPositionToZero();
		requestComments();
		setOnRefresh(true);
	}
	
	/**
	 * The header shows refreshing when either argument is true and ends the pull refresh only when
	 * both are false.
	 */
	public void updateHeadView(boolean isOnRefresh, boolean flag) {
		if (isOnRefresh || flag) {
			listView.changeToOnRefresh();
		}else{
			listView.onPullRefreshEnd();
		}
	}
	
	public void initListView(){
		performOnItemClick();
	}
	
	/**
	 * Footer state comes from the size of the page just received. An empty or null page shows the
	 * no-more-comments text. A partial page hides the footer. A multiple of CommentMeHelper.length
	 * shows the load-more text: with a length of 20, a page of 7 hides the footer and a page of 20
	 * shows it.
	 */
	public void updateFooterView(List<?> list){
		if (list == null || list.size() == 0) {
			listView.onFooterVisible();
			listView.resetFooterText("暂无更多评论显示");
			listView.setFooterBackgroundResource(R.color.white);
		}else if (list.size() % CommentMeHelper.length > 0) {
			listView.onFooterHide();
		}else{
			listView.onFooterVisible();
			listView.setFooterBackgroundResource(0);
			listView.resetFooterText("点击加载更多");
		}
	} 
	

	/**
	 * The type picks the start slot, 0 for received and 1 for sent. isZero resets the slot, and
	 * otherwise it grows by one page length, for example from 0 to length and then to 2×length.
	 * Any other type leaves both slots unchanged.
	 */
	public void setStartPosition(String type, boolean isZero){
		if (type.equals("comment_me_helper_receive")) {
			CommentMeHelper.start[0] = isZero ? 0 : CommentMeHelper.start[0] + CommentMeHelper.length;
		}else if(type.equals("comment_me_helper_send")){
			CommentMeHelper.start[1] = isZero ? 0 : CommentMeHelper.start[1] + CommentMeHelper.length;
		}
	}
	
	/**
	 * Linear scan by id that returns the index of the first match, or -1 when none matches.
	 */
	private int search(List<CommentMe> list, String commentId){
		int i = 0;
		for (CommentMe c : list) {
			String id = c.getId();
			if (id.equals(commentId)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * Builds the key "<social id>_<identity id>", the same key format deleteDatabaseCache uses for
	 * the sent-comments cache.
	 */
	public String getIdentity(){
		String listid = activity.getUserAccount().getCurSocial().getId();
		String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
		return listid + "_"+ids;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	public void performOnItemClick(){
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	public void setCompareBehavior(CompareBehavior compareBehavior){
		this.compareBehavior = compareBehavior;
	}
	
	public boolean isIdentical(List<CommentMe> cacheList, List<CommentMe> list){
		return compareBehavior.isIdentical(cacheList, list);
	}
	
	public static interface CompareBehavior{
		public boolean isIdentical(List<CommentMe> cacheList, List<CommentMe> list);
	}
	
	public class MyCompareBehavior implements CompareBehavior{
		@Override
		public boolean isIdentical(List<CommentMe> cacheList, List<CommentMe> list) {
			boolean flag = false;
			// Both non-empty: identical when the first ids match. An empty cache or page is never
			// identical, so a later page is added to the pages that followed an empty cached one.
			if (cacheList != null && list != null && cacheList.size() > 0 && list.size() > 0) {
				CommentMe cacheItem = cacheList.get(0);
				CommentMe item = list.get(0);
				flag = cacheItem.getId().equals(item.getId());
			}
			return flag;
		}
	}
	
	
	/**
	 * Routes the response by param.type. The delete branch acts on currentItem, which an item
	 * click stored before the request. A NullPointerException anywhere in the merge ends the
	 * header refresh and resets the footer, and removeLoading runs on both paths.
	 */
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		String type = param.type;
		try {
			if (((type != null) && type.equals("comment_me_helper_receive")) || 
					type.equals("comment_me_helper_send")) {					
				List<CommentMe> templist = parseList(param);	
				updateList(type,templist);				
			}else if(((type != null) && type.equals("comment_me_helper_delete_comment"))){				
				deleteItem(currentItem);				
				deleteDatabaseCache(currentItem);				
				updateFooterView(list);				
				adapter.updateList(list);				
			}
			refreshListView();
		} catch (NullPointerException e) {
			updateHeadView(false, false);
			updateFooterView(list);
		}
		helper.removeLoading();	
	}
	
	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		helper.removeLoading();
		updateHeadView(false, false);
		updateFooterView(list);
	}

	
	/**
	 * Expects a top-level object with a "commentlist" array, which is serialised again and parsed
	 * into CommentMe objects.
	 */
	private List<CommentMe> parseList(HttpHelperWraper.HttpRequestParam param){
		JSONObject jo = JSON.parseObject(param.jsonstr);	
		JSONArray json = jo.getJSONArray("commentlist");
		return JSON.parseArray(json.toJSONString(), CommentMe.class);
	}
	
	
	/**
	 * The first page after isFromCache is kept as cacheList and resets its start slot to 0. Later
	 * pages replace the list when their first id matches the cache or when the slot, read before
	 * it is advanced, is still 0. Otherwise they are appended. For example, the first page stores
	 * A and shows it. The next page fetched at offset 0 replaces A and moves the slot to length. A
	 * load-more page then appends and moves the slot to 2×length.
	 */
	private void updateList(String type ,List<CommentMe> templist){
		if (isFromCache) {
			cacheList.clear();
			cacheList.addAll(templist);
			setStartPosition(type, true);
			isFromCache = false;
			isZero = false;
		}else{
			//如果新拉的判断是否需要刷新
			boolean isIdentiacl = isIdentical(cacheList, templist);	
			// An identical head item, or a page for offset 0, is the first page again, so it replaces
			// the list instead of being appended.
			if (isIdentiacl || CommentMeHelper.start[type.equals("comment_me_helper_receive") ? 0 : 1] == 0) {	
				list.clear();				
			}
			IRequestUnreadMsgCount mRequestUnreadMsgCount = globalVar.g_mRequestUnreadMsgCount;
			// Every page after the first one also triggers a new unread-message count request.
			mRequestUnreadMsgCount.onRequestUnreadMsgCount();
			updateHeadView(false, isZero);
			setStartPosition(type, false);
		}
		if ((templist != null &&  list != null)) {
			if (isOnRefresh) {
				list.clear();
				setOnRefresh(false);
			}
			list.addAll(templist);
			adapter.updateList(list);
		}
		// Uses the new page rather than the whole list, so the footer reflects whether another
		// full page may follow.
		updateFooterView(templist);
		adapter.notifyDataSetChanged();
	}
	
	private void deleteItem(CommentMe currentItem){
		int index = search(list, String.valueOf(currentItem.getId()));
		if (index >= 0 && index < list.size()) {
			list.remove(index);
		}
	}
	/**
	 * Clears the sent-comments cache for this identity and the comment cache for the article the
	 * deleted comment belonged to, keyed "<social id>_<absid>".
	 */
	private void deleteDatabaseCache(CommentMe currentItem){
		HttpHelperWraper http = new HttpHelperWraper();		
		String listid = activity.getUserAccount().getCurSocial().getId();
		String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
		
		http.clearCache(activity, CacheDataCtrl.CacheType.MyCommentSend_Cache, listid + "_"+ids);
		http.clearCache(activity, CacheDataCtrl.CacheType.FeedComment_Cache, listid + "_"+currentItem.getAbsid()); 
	}
	
	private void refreshListView(){
		adapter.notifyDataSetChanged();
	}

	/**
	 * which is the option index from the item dialog: 0 asks for confirmation before deleting
	 * currentItem, and 1 opens the article with from=3 through the home tab's activity.
	 */
	private void showDialog(int which, final int pos){		
		Intent it = new Intent();
		if (which == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("删除该条评论").setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request type is the one onNetSuccess routes to deleteItem and
					// deleteDatabaseCache.
					helper.requestDeleteComment("comment_me_helper_delete_comment" , currentItem.getId());
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			builder.show();
		}else if(which == 1){			
			it.setClass(activity, NewsDetailActivity.class);
			it.putExtra("absid", currentItem.absid);
			it.putExtra("from", 3);
			activity.getHomeTabIS().startActivity(it); 
		}
	}
	
    /**
     * Click handler for the sent-comments list. The last row is the footer and loads the next page
     * with requestComments when onFooterRefreshBegin returns true. Any other row becomes
     * currentItem and opens a two-option menu whose index goes to showDialog.
     */
    public class MySendedCommentOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final int pos = position - 1;
			if ((position == (parent.getCount() - 1))) {
				if (listView.onFooterRefreshBegin()) {
					requestComments();
				}
			}else{
				// currentItem is kept for the dialog and for the delete response, so it has to be
				// set before either runs.
				currentItem = (CommentMe) parent.getItemAtPosition(position);			
				dlg = new CustomDlg(activity, R.style.popDialog);
				dlg.setList(new String[]{"删除评论","查看原文"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialog(which, pos);							
						dlg.cancel();
					}
				});
				dlg.show();	
			}	
		}
	}
    

	/**
	 * Click handler for the received-comments list. The footer row loads more through
	 * requestCommentsWithCache. Any other row offers reply, which opens the comment editor aimed
	 * at that comment and author, or view original, which opens the article.
	 */
	public class MyReceivedCommentOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if ((position == (parent.getCount() - 1))) {
				if (listView.onFooterRefreshBegin()) {
					requestCommentsWithCache();
				}
			}else{	
				currentItem = (CommentMe) parent.getItemAtPosition(position);			
				dlg = new CustomDlg(activity, R.style.popDialog);
				dlg.setList(new String[]{"回复评论","查看原文"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();	
						if (which == 0) {							
							intent.setClass(activity, CommentEditActivity.class);
							intent.putExtra("absid", currentItem.absid);
							intent.putExtra("uid", currentItem.ids);
							intent.putExtra("tocommentid", currentItem.id);
							intent.putExtra("uname", currentItem.name);
							intent.putExtra("targetname", currentItem.name);
					        // The quoted source text is built from the commenter's name and ids.
					        intent.putExtra("sourcetext", TextUtil.composeCommentPersonStr(currentItem.name, currentItem.ids)); 
					        intent.putExtra("from", "2");
					        activity.getHomeTabIS().startActivity(intent);  
						}else{
							intent.setClass(activity, NewsDetailActivity.class);
							intent.putExtra("absid", currentItem.absid);
							intent.putExtra("from", 3);
							activity.getHomeTabIS().startActivity(intent);  
						}						
						dlg.cancel();
					}
				});
				dlg.show();
			}
		}
	}

	/**
	 * Messages can arrive off the UI thread, so the reset is posted to the activity. It empties
	 * the list, shows the refreshing header, resets isFromCache and the start offsets, then
	 * requests again so the new identity's first page is treated as the cached one.
	 */
	@Override
	public void onMsg(MsgCenter.MsgData msg) {	
		final String type = msg.getType();
		if (type != null && type.equals("changesocial")) {
			activity.runOnUiThread(new Runnable() {
		    	       @Override
		                   public void run() {
						if (list != null) {
							list.clear();
							updateHeadView(true, isZero);
		        	            	updateFooterView(list);
		        	            	adapter.notifyDataSetChanged();
						}
						isFromCache = true;
						setStartPositionToZero();
						requestCommentsWithCache();
		            }
			});
		}
	}
}
