/*
 * Base fragment for approval lists: it builds a pull-to-refresh list with a load-more footer,
 * requests approvals through ApprovalHelper and merges the JSON replies into the rows shown.
 * onAttach runs initData, then the subclass's register, then requestApprovalsWithCache, so the
 * list, adapter and helper exist before onCreateView binds them to the view. The first successful
 * reply is handled as cached data; later replies are merged by the compare behavior or, after a
 * pull refresh, replace the rows. Paging offsets live in the static ApprovalHelper.start array,
 * slot 0 for received and slot 1 for sent approvals, shared by every instance.
 */
package com.pelmedex.fragment.base;

import android.app.Activity;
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
import com.pelmedex.ApprovalActivity;
import com.pelmedex.ApprovalDetailActivity;
import com.pelmedex.R;
import com.pelmedex.adapter.ApprovalAdapter;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.FileConfig;
import com.pelmedex.database.Member;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.ApprovalHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ApprovalBaseFragment extends Fragment 
							implements IFragment, PullRefreshHitMoreListView.OnRefreshRequestListener,HttpHelperWraper.OnNetListener{
	public View v;
	public ApprovalActivity activity;
	public ApprovalAdapter adapter;
	public PullRefreshHitMoreListView listView;
	public ApprovalHelper helper;
	/**
	 * Rows shown on screen; the same list object is given to ApprovalAdapter and is changed in
	 * place.
	 */
	public List<Approval> list;
	/**
	 * Holds the batch from the first reply, which isIdentical compares later batches against.
	 */
	public List<Approval> cacheList;
	
	public CompareBehavior compareBehavior;
	
	public AdapterView.OnItemClickListener onItemClickListener;
	
	public boolean isZero = true;
	/**
	 * True until the first successful reply, which updateList handles as cached data and then
	 * clears.
	 */
	public boolean isFromCache = true;
	/**
	 * Set by onRefresh so the next network reply replaces the rows instead of merging; updateList
	 * clears it.
	 */
	public boolean isOnRefresh = false;
	
	public CustomDlg dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initialize runs here, so data, adapter and helper exist before onCreateView needs them.
		initialize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);
        
        v = inflater.inflate(R.layout.common_list_without_alphabet, null);
        listView = (PullRefreshHitMoreListView) v.findViewById(R.id.common_list);

        listView.setonRefreshListener(this);
        listView.setSelector(R.drawable.hide_listview_yellow_selector);
        listView.setAdapter(adapter);
        
        // At creation the list is usually empty, so the footer shows the no-approvals notice.
        updateHeadView(false);
        updateFooterView(list);
        
        initListView();
        
        fl.addView(v);
        return fl;
	}
	/**
	 * Order matters: register must install the compare behavior and click listener before any
	 * reply or view setup uses them.
	 */
	private void initialize() {
		initData();
		register();
		requestApprovalsWithCache();
	}
	
	private void initData() {
		activity = (ApprovalActivity) getActivity();
		
		list = new ArrayList<Approval>();
		cacheList = new ArrayList<Approval>();
		adapter = new ApprovalAdapter(activity, list);
		helper = new ApprovalHelper(activity, this);
	}
	
	public void setOnRefresh(boolean isOnRefresh){
		this.isOnRefresh = isOnRefresh;
	}
	
	/**
	 * Shows the header refreshing, lets the subclass reset its offset to 0, requests again, then
	 * flags the refresh for updateList.
	 */
	@Override
	public void onRefresh() {
		updateHeadView(true);
		setStartPositionToZero();
		requestApprovals();
		setOnRefresh(true);
	}
	public void updateHeadView(boolean isOnRefresh) {
		if(isOnRefresh){
			listView.changeToOnRefresh();
		}else{
			listView.onPullRefreshEnd();
		}
	}
	
	public void initListView(){
		performOnItemClick();
	}

	/**
     * 更新footerview
     * @param list
     */
    public void updateFooterView(List<?> list){
    	// No rows shows the footer as a "no approvals" notice; an empty or short batch hides it.
    	if(this.list.size() == 0){
    		listView.onFooterVisible();
    		listView.resetFooterText("没有审批内容");
    		listView.setFooterBackgroundResource(R.color.color_bg);
    	}else if(list.size() % ApprovalHelper.length > 0 || list.size() == 0){
    		listView.onFooterHide();
    	}else{
    		listView.onFooterVisible();
    		listView.setFooterBackgroundResource(0);
    		listView.resetFooterText("点击加载更多");
    	}
    }
    
    /**
     * isZero resets the slot to 0; otherwise it advances by one page, for example from 0 to 10
     * when length is 10. Any other type leaves both slots unchanged.
     */
    public void setStartPosition(String type, boolean isZero){
    	if (type.equals("my_received_approval")){
    		ApprovalHelper.start[0] = isZero ? 0 : ApprovalHelper.start[0] + ApprovalHelper.length;
    	} else if (type.equals("my_sended_approval")){
    		ApprovalHelper.start[1] = isZero ? 0 : ApprovalHelper.start[1] + ApprovalHelper.length;
    	}
    }

    /**
     * Joins the current social id and its identity id with an underscore, for example "12" and
     * "34" give "12_34".
     */
    public String getIdentity() {
    	String listid = activity.getUserAccount().getCurSocial().getId();
		String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
		return listid + "_" + ids;
	}
    
    /**
     * 审批列表的点击事件响应
     * @param onItemClickListener
     */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public void performOnItemClick() {
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Sends clicks with the sent-approval type, which also selects the request used for load-more.
	 */
	public class SendedApprovalItemClickListener implements AdapterView.OnItemClickListener{
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doOnItemClick(parent, position, "my_sended_approval");
		}
	}
	
	public class ReceivedApprovalItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doOnItemClick(parent, position, "my_received_approval");
		}
	}
	
	public void setCompareBehavior(CompareBehavior compareBehavior) {
		this.compareBehavior = compareBehavior;
	}

	/**
	 * compareBehavior must already be set by register, since it is called without a null check.
	 */
	public boolean isIdentical(List<Approval> cacheList, List<Approval> list) {
		return compareBehavior.isIdentical(cacheList, list);
	}

	public List<Approval> getNewList(List<Approval> cacheList, List<Approval> list) {
		return compareBehavior.getNewList(cacheList, list);
	}

	public interface CompareBehavior{
		public boolean isIdentical(List<Approval> cacheList, List<Approval> list);
		public List<Approval> getNewList(List<Approval> cacheList, List<Approval> list);
	}
	
	public class MyCompareBehavior implements CompareBehavior{

		@Override
		public boolean isIdentical(List<Approval> cacheList, List<Approval> list) {
			boolean b = true;
			// If either list is missing or empty, the result is false, so a later page is added to
			// the pages that followed an empty cached one. Otherwise only the first items' ids are
			// compared.
			if(cacheList == null || list == null || cacheList.size() <= 0 || list.size() <= 0){
				b = false;
			}else{
				Approval cacheItem = cacheList.get(0);
				Approval item = list.get(0);
				if(cacheItem.getId() != item.getId()){
					b = false;
				}
			}
			return b;
		}
		
		@Override
		public List<Approval> getNewList(List<Approval> cacheList, List<Approval> list) {
			// Keeps the items of the new list whose id is not in the first one (the rows shown).
			// Returns the list as given when that one is null.
			List<Approval> templist = new ArrayList<Approval>();
			templist.addAll(list);
			for(int i = 0; list != null && i < list.size(); i++){
				Approval approval = list.get(i);
				if(cacheList == null){
					return list;
				}else{
					for(int j = 0; j < cacheList.size(); j++){
						if(approval.getId() == cacheList.get(j).getId()){
							// remove takes the element read from list itself, so that exact entry
							// is dropped from the copy.
							templist.remove(approval);
							break;
						}
					}
				}
			}
			list = templist;
			return list;
		}
		
	}
    
	/**
	 * An item at position p maps to list.get(p - 1), and the last position is the footer. For
	 * example, with 10 rows and a count of 12, position 11 loads the next page of this type if the
	 * footer is visible and onFooterRefreshBegin returns true, and position 3 opens list item 2.
	 */
	private void doOnItemClick(AdapterView<?> parent, int position, String type){
		if ((position == parent.getCount() - 1) && list.size() > 0
				&& listView.getFooterVisibility() == View.VISIBLE
				&& listView.onFooterRefreshBegin()){//判断footerView的状态
			helper.requestApprovals(type);
		}else if(list.size() > 0 && position <= list.size()){
			Approval approval = list.get(position - 1);
			Intent it = new Intent(activity, ApprovalDetailActivity.class);
			it.putExtra("bundle_data_approval", approval);
			it.putExtra("bundle_data_from", type);
			activity.startActivity(it);
		}
	}
	
	/**
	 * Only the two approval types change the rows; every reply removes the loading indicator.
	 */
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		List<Approval> templist = parseList(param);
		String type = param.type;
		if(type != null && (type.equals("my_received_approval") || type.equals("my_sended_approval"))){
			updateList(type, templist);
			refreshListView();
			helper.removeLoading();
		}else{
			helper.removeLoading();
		}
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		updateHeadView(false);
		helper.removeLoading();

	}
	
	/**
	 * Reads the reply's "list" array into Approval objects, then turns each item's identity,
	 * identities and configlist JSON strings into initiator, approvers and attached files. On an
	 * exception the trace is printed and the list is returned as far as it was built; that list is
	 * empty if the failure came before the array was read.
	 */
	private List<Approval> parseList(HttpHelperWraper.HttpRequestParam param){
		List<Approval> approvalList = new ArrayList<Approval>();
		try {
			JSONObject jo = JSON.parseObject(param.jsonstr);
			JSONArray ja = jo.getJSONArray("list");
			approvalList = JSON.parseArray(ja.toJSONString(), Approval.class);
			for(int i = 0; approvalList != null && i < approvalList.size(); i++){
				String identityJsonString = approvalList.get(i).getIdentity();
				Member initator = JSON.parseObject(identityJsonString, Member.class);
				approvalList.get(i).setInitator(initator);
				String identitiesJsonString = approvalList.get(i).getIdentities();
				List<Member> approvers = JSON.parseArray(identitiesJsonString, Member.class);
				approvalList.get(i).setApprovers(approvers);
				String configlistJsonString = approvalList.get(i).getConfiglist();
				List<FileConfig> attachFiles = JSON.parseArray(configlistJsonString, FileConfig.class);
				approvalList.get(i).setAttachFiles(attachFiles);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return approvalList;
	}
	
	private void refreshListView() {
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * page keeps the batch as it arrived, because templist may be narrowed by getNewList before
	 * the merge.
	 */
	private void updateList(String type, List<Approval> templist){
		List<Approval> page = templist;
		if(isFromCache){ // 数据来源于缓存
			cacheList.clear();
			cacheList.addAll(templist);
			// After the cached batch the offset goes back to 0, so the next request for this type
			// starts from the top.
			setStartPosition(type,true);
			isFromCache = false;
			isZero = false;
		}else{ // 加载的数据来源于网络
			// A matching batch or a pull refresh replaces the whole list. Otherwise only the items
			// not already shown are prepended.
			boolean identical = isIdentical(cacheList, templist);
			if(!identical && !isOnRefresh){
				// The rows shown are passed instead of cacheList, so only items not already on
				// screen stay.
				templist = getNewList(list, templist);
			}else{
				list.clear();
				isOnRefresh = false;
			}
			updateHeadView(false);
			// Each network batch advances this type's offset by one page.
			setStartPosition(type, false);
		}
		if(templist != null && list != null){
			list.addAll(0, templist);
			// The sort sets the final order, whatever position the new items were inserted at.
			Collections.sort(list, new MyComparator());
			adapter.updateList(list);
		}
		// The footer is judged from this batch as it arrived, not the whole list.
		updateFooterView(page);
	}
	
	/**
	 * Sorts by ascending status and, within the same status, newest time first: status 0 comes
	 * before status 1, and among status 0 a time of 200 comes before 100.
	 */
	private class MyComparator implements Comparator<Approval>{
			@Override
			public int compare(Approval lhs, Approval rhs) {
				int cStatus = lhs.getStatus() - rhs.getStatus();
				int tStatus = Long.compare(lhs.getTime(), rhs.getTime());
				if(cStatus == 0){
					cStatus = -tStatus;
				}
				return cStatus;
			}
	}
	
	/**
	 * Hooks for subclasses: register runs in initialize, setStartPositionToZero and
	 * requestApprovals in onRefresh, and requestApprovalsWithCache at attach time.
	 */
	public abstract void register();
	public abstract void setStartPositionToZero();
	public abstract void requestApprovalsWithCache();
	public abstract void requestApprovals();
}
