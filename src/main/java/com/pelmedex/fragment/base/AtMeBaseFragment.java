/*
 * Provides the shared base for fragments that show a pull-to-refresh, tap-for-more list of
 * mentions, comments or collected posts, leaving loading, caching and list setup to abstract hooks
 * in subclasses. onAttach builds an AtMeHelper and calls initData, and onCreateView builds the
 * list and immediately starts a cache-backed request. Inner listeners handle taps and long
 * presses. They offset list positions by one for the header row and treat the last row as a
 * load-more footer. Actions either open other activities through the host's tab container or post
 * add/remove-collection requests answered by the helper. Paging offsets live in AtMeHelper's
 * static start array, which is shared by every instance.
 */
package com.pelmedex.fragment.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pelmedex.AtMeActivity;
import com.pelmedex.CommentEditActivity;
import com.pelmedex.GlobalVar;
import com.pelmedex.NewsDetailActivity;
import com.pelmedex.R;
import com.pelmedex.database.CommentMe;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.AtMeHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.util.TextUtil;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.HashMap;
import java.util.List;

/**
 * Fields are public so subclasses and the inner listeners can fill and share them. `list` holds
 * either MiniBlog or CommentMe items depending on the subclass.
 */
public abstract class AtMeBaseFragment extends Fragment implements IFragment,MsgCenter.OnMsgListener,PullRefreshHitMoreListView.OnRefreshRequestListener {
	public AtMeActivity activity;
	public AtMeHelper helper;
    public  List list;
	public View v;
	public PullRefreshHitMoreListView listView;
	public BaseAdapter adapter;
	public AdapterView.OnItemClickListener itemClickListener;
	public AdapterView.OnItemLongClickListener itemLongClickListener;
	public CompareBehavior compareBehavior;
	/**
	 * Holds the most recent popup dialog so onDestroy can dismiss it if it is still showing.
	 */
	private CustomDlg dlg;
	protected GlobalVar globalVar;
    /**
     * Drives whether the long-press menu offers adding or removing a collection. It must be
     * non-null before a long press, because search iterates it directly.
     */
    public List<MiniBlog> collectionList; 
	
	public interface CompareBehavior{
		public boolean isIdentical(List<?> cacheList , List<?> list);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	if(dlg!=null && dlg.isShowing()){
    		dlg.dismiss();
    	}
    	MsgSender.removeOnMsgListener(this);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		helper = new AtMeHelper((AtMeActivity)getActivity());
		initData();
	}
	
	/**
	 * set item click listener for the listView
	 * @param itemClickListener
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener ){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * set the item long click listener for the listView
	 * @param itemLongClickListener
	 */
	public void setItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener){
		this.itemLongClickListener = itemLongClickListener;
	}
	
	/**
	 * attach the item click listener to the listView
	 * @param itemClickListener
	 */
	public void performOnItemClick(AdapterView.OnItemClickListener itemClickListener){
		listView.setOnItemClickListener(itemClickListener);
	}
	
	public void performOnItemLongClick(AdapterView.OnItemLongClickListener itemLongClickListener){
		listView.setOnItemLongClickListener(itemLongClickListener);
	}
	

	public void setCompareBehavior(CompareBehavior compareBehavior){
		this.compareBehavior = compareBehavior;
	}
	
	/**
	 * Delegates to the strategy set through setCompareBehavior. Calling this before a behavior is
	 * set dereferences null.
	 */
	public boolean isIdentical(List<?> cacheList , List<?> list){
		return compareBehavior.isIdentical(cacheList, list);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
				);
		FrameLayout fl = new FrameLayout(this.getActivity());
		fl.setLayoutParams(params);
		v = inflater.inflate(R.layout.pull_refresh_list_view, null);
		listView = (PullRefreshHitMoreListView) v.findViewById(R.id.common_list); 
		listView.setHeadViewBackgroudRes(R.color.news_item_divider);
		listView.setonRefreshListener(this);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(adapter);
		listView.onFooterHide();
		updateHeadView(true);
		fl.addView(v);
		initListView();
		requestNewsWithCache();
		
		return fl;
	}

	/**
	 * True shows the header's refreshing state, and false ends a pull-refresh.
	 */
	public void updateHeadView(boolean isRefresh){
		if(isRefresh){
			listView.changeToOnRefresh();
		}else{
			listView.onPullRefreshEnd();
		}
	}
	
	public abstract List<?> getList();
	public abstract void requestNews();
	public abstract void requestNewsWithCache();
	public abstract void updateFooterView(List<?> list);
	public abstract void initData();
	public abstract void initListView();
	public abstract void onMsg(MsgCenter.MsgData md);
	
	// reset the paging offset for the given type, or advance it by one page of 20
	public void setStartPosition(String type, boolean isPull2Refresh) {
		if(type.equals("at_me_content")){			
				if (isPull2Refresh){
					AtMeHelper.start[0] = 0;
				}
				else
					AtMeHelper.start[0] += AtMeHelper.length;
		}
		else if(type.equals("at_me_comment")){
			if (isPull2Refresh){
				AtMeHelper.start[1] = 0;
			}
			else
				AtMeHelper.start[1] += AtMeHelper.length;
	    }
		else if(type.equals("get_my_collections")){
			if (isPull2Refresh){
				AtMeHelper.start[2] = 0;
			}
			else
				AtMeHelper.start[2] += AtMeHelper.length;
	    }
	}
	
	/**
	 * Linear scan that compares the wanted id as a string against each item's id concatenated with
	 * "". It returns the first match, or null when nothing matches or the list is empty. The list
	 * itself must not be null.
	 */
	public MiniBlog search(List<MiniBlog> collectionList,String absid) {
		  for (int i = 0; i < collectionList.size(); i++) {
			 MiniBlog m = collectionList.get(i);
				if (absid.equals(m.getId() + ""))
					return m;
		  }
		return null;
	}
	    
	    
	    /**
	     * tempos is the raw adapter position, and the click handler subtracts one to skip the
	     * header row. Choice 0 opens the comment editor in forward mode ("1"). If the item wraps a
	     * child post, the child's id is sent as absid along with composed source text. Choice 1
	     * opens the editor in comment mode ("2"). Choice 2 posts either an add or a delete
	     * collection request, with the helper as the response listener.
	     */
	    private void Dlgprompt(final int tempos,final String [] items){
	    	dlg = new CustomDlg(activity, R.style.popDialog);
	    	
	    	final List<MiniBlog> contentList = (List<MiniBlog>)this.list;
			dlg.setList(items,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					int pos=tempos-1;
					if (which == 0) {
						intent = new Intent(activity, CommentEditActivity.class);
						intent.putExtra("from", "1");
						intent.putExtra("ids", contentList.get(pos).getIds());
						intent.putExtra("listid", contentList.get(pos).getListid());
						intent.putExtra("targetname", contentList.get(pos).getUserName());
						if(contentList.get(pos).getChildAbs()!=null){
						intent.putExtra("absid", contentList.get(pos).getChildAbs().getId()+"");

						intent.putExtra("sourcetext", TextUtil.composeReforwdReforwdStr(
								contentList.get(pos).getUserName(), contentList.get(pos)
										.getIds(), contentList.get(pos).getTitle()));
						}
						else
							intent.putExtra("absid", contentList.get(pos).getId()+"");
						activity.getHomeTabIS().startActivity(intent);
						dlg.cancel();
					} else if (which == 1) {
						intent = new Intent(activity, CommentEditActivity.class);
						intent.putExtra("from", "2");
						intent.putExtra("ids", contentList.get(pos).getIds());
						intent.putExtra("listid", contentList.get(pos).getListid());
						intent.putExtra("absid", contentList.get(pos).getId()+"");
						intent.putExtra("targetname", contentList.get(pos).getUserName());
						activity.getHomeTabIS().startActivity(intent);
						dlg.cancel();
					} else if (which == 2) {
						if(items[2]=="收藏"){
							String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
							HttpHelperWraper http = new HttpHelperWraper();
							HttpHelperWraper.HttpRequestParam param = http.getParam();
		                	HashMap<String, Object> requestparams = new HashMap<String, Object>();
					        param.task ="collection_addcollection.json";
					        param.ctx = activity;
					        param.listener = helper;
					        requestparams.put("absid", contentList.get(pos).getId()+"");
					        requestparams.put("curnetid",contentList.get(pos).getListid());
					        requestparams.put("ids", ids);

							param.nodesrequest = requestparams;
							http.AsyncTask(param);
						}
						else{
							String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
							HttpHelperWraper http = new HttpHelperWraper();
							HttpHelperWraper.HttpRequestParam param = http.getParam();
		                	HashMap<String, Object> requestparams = new HashMap<String, Object>();
					        param.task ="collection_deleteCollectionByAbsidAndIds.json";
					        param.ctx = activity;
					        param.listener = helper;
					        requestparams.put("absid", contentList.get(pos).getId()+"");
					        requestparams.put("curnetid", contentList.get(pos).getListid());
					        requestparams.put("listid", contentList.get(pos).getListid());
					        requestparams.put("ids", ids);

							param.nodesrequest = requestparams;
							http.AsyncTask(param);
						}
						dlg.cancel();
					}
				}
			});
			dlg.show();
	    }
	
	
	/**
	 * @ 我的消息内容
	 *
	 */
	public class MyAtContentOnItemLongClickListener implements AdapterView.OnItemLongClickListener{


		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The last row is the footer. Tapping it starts a load-more only when the list view
			// accepts the footer refresh, which keeps concurrent page requests from starting.
			// Returning true consumes the long press, so no regular click follows.
			if(position == parent.getCount()-1){
				if(listView.onFooterRefreshBegin()){
					requestNews();
				}
			}else{
                // Position minus one maps past the header. The third menu entry depends on whether
                // the item's id is already found in collectionList.
                MiniBlog item = (MiniBlog) list.get(position-1);
                MiniBlog collectionItem=search(collectionList,item.getId()+"");
                boolean isAddCollection=collectionItem==null?false:true;
        			if(isAddCollection){
        				String [] ss={"转发","评论","取消收藏"};
        				Dlgprompt(position, ss);
        			}else{
        				String [] s={"转发","评论","收藏"};
        				Dlgprompt(position,s );
        			}
			}
			return true;
		}
		
	}
	
	/**
	 * 	@我的消息内容点击事件
	 *
	 */
	public class MyAtMeContentOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Footer taps load the next page in the same way as the long-press listener. Other
			// rows open the detail screen with the MiniBlog itself, its list index as "id", and
			// from 5. The "sc" flag is added when the host activity's from is 1.
			if(position == parent.getCount()-1){
				if(listView.onFooterRefreshBegin()){
					requestNews();
				}
			}else{
				int pos = position-1;
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				if(activity.from == 1){
					intent.putExtra("sc", 1);
				}
				intent.putExtra("from", 5);
				intent.putExtra("id", pos);
				intent.putExtra("miniblog", (MiniBlog)list.get(pos));
				activity.getHomeTabIS().startActivity(intent);
			}
		}
		
	}
	
	
	
	/**
	 * @我的评论点击事件
	 *
	 */
	public class MyAtMeCommentOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The index is computed before the footer check because the dialog callback captures
			// it later as a final value.
			final  int  pos = position-1;
			if(position == parent.getCount()-1){
				if(listView.onFooterRefreshBegin()){
					requestNews();
				}
			}
			else{
				dlg = new CustomDlg(activity, R.style.popDialog);
				dlg.setList(new String[]{ "回复评论", "查看原文" },new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						@SuppressWarnings("unchecked")
						List<CommentMe> commentList = (List<CommentMe>)list;
						if(which == 0){
							intent.setClass(activity, CommentEditActivity.class);
							intent.putExtra("absid", commentList.get(pos).absid);
							intent.putExtra("uid", commentList.get(pos).ids);
							intent.putExtra("tocommentid", commentList.get(pos).id);
							intent.putExtra("uname", commentList.get(pos).name);
							intent.putExtra("targetname", commentList.get(pos).name);
							intent.putExtra("sourcetext", TextUtil.composeCommentPersonStr(commentList.get(pos).name, commentList.get(pos).ids));
							intent.putExtra("from", "2");
							activity.getHomeTabIS().startActivity(intent);
						}else if(which == 1){
							intent.setClass(activity, NewsDetailActivity.class);
							intent.putExtra("absid", commentList.get(pos).absid);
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
	
	public class CompareNewAtMeContent implements CompareBehavior{

		@Override
		public boolean isIdentical(List<?> cacheList, List<?> list) {
			// Trace: both lists non-empty compares only the first items' ids, so a new head item
			// gives false. An empty or null cache with a non-empty list gives true. An empty or
			// null list always gives false.
			boolean result = false;
			if(cacheList != null && list != null && cacheList.size()>0 && list.size()>0){
				MiniBlog m1 = (MiniBlog)cacheList.get(0);
				MiniBlog m2 = (MiniBlog)list.get(0);
				result = m1.getId().equals(m2.getId());
			}else if(list != null && list.size() != 0){
				result = true;
			}
			return result;
		}
		
	}
	
	public class CompareNewAtMeComment implements CompareBehavior{

		@Override
		public boolean isIdentical(List<?> cacheList, List<?> list) {
			boolean result = false;
			if(cacheList != null && list != null && cacheList.size()>0 && list.size()>0){
				CommentMe c1 = (CommentMe)cacheList.get(0);
				CommentMe c2 = (CommentMe)list.get(0);
				// Ids are compared through String.valueOf, so the check works whatever type id has
				// and does not rely on reference equality of boxed values. The cases for empty or
				// null lists match CompareNewAtMeContent.
				result = String.valueOf(c1.id).equals(String.valueOf(c2.id));
			}else if(list != null && list.size() != 0){
				result =true;
			}
			return result;
		}
	}

}
