/*
 * Generic base for paged contact or organization lists, where a subclass supplies loading,
 * parsing, deletion and its dialog text. onCreate reads the current social id, identity id and
 * user id, then calls getContactList before any view exists. Page responses in onNetSuccess are
 * appended to mList and shown through mAdapter, which onCreateView attaches, so a subclass has to
 * create mAdapter by then. A tap on the footer loads the next page. A long press opens a
 * confirmation dialog whose delete reports back here and removes the row at itemPos.
 */
package com.pelmedex.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelmedex.ActivityBase;
import com.pelmedex.R;
import com.pelmedex.actvity.contact.ContactDetailActivity;
import com.pelmedex.actvity.contact.OrganizationDetailActivity;
import com.pelmedex.adapter.contact.ContactBaseAdapter;
import com.pelmedex.bean.contact.Contact;
import com.pelmedex.bean.contact.Organization;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactBaseFragment<T> extends Fragment implements IFragment,  AdapterView.OnItemClickListener, HttpHelperWraper.OnNetListener,  PullRefreshHitMoreListView.OnRefreshRequestListener, AdapterView.OnItemLongClickListener{
	
	private View v;
	protected List<T> mList;
	protected ContactBaseAdapter<T> mAdapter; 
	protected ActivityBase mContext;
	protected String listId;
	protected String ids;
	protected String userid;
	
      	/**
      	 * onRefresh resets this to 0 together with clearing mList.
      	 */
      	protected int pageNo = 0;
    	/**
    	 * A page of exactly this many items, or a multiple of it, is taken to mean more may
    	 * follow, so the footer stays visible.
    	 */
    	protected final  int pageSize = 20;
    	protected String spaceId = "0";
    	private PullRefreshHitMoreListView listView;
    	/**
    	 * Index into mList of the long-pressed row, since list positions are one higher than mList
    	 * indices; the delete responses remove this entry.
    	 */
    	protected int itemPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (ActivityBase) getActivity();
		UserAccount userAccount = mContext.getUserAccount();
		listId = userAccount.getCurSocial().getId(); 
		ids = userAccount.getCurSocial().getIdentity().getId();
		userid = userAccount.getUserid();
		mList = new ArrayList<T>();
		getContactList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		
		v = inflater.inflate(R.layout.common_list, null);
		v.findViewById(R.id.letter_list_view).setVisibility(View.GONE);
		listView = (PullRefreshHitMoreListView) v.findViewById(R.id.common_list);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setonRefreshListener(this);
		listView.onFooterHide();  
		fl.addView(v);
		
		return fl;
	}
	// initData
	protected abstract void getContactList(); 
	protected abstract List<T> parseList(String str); 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on an empty list are ignored.
		if(mList.size() > 0){
			// Row 0 is the pull header, so items occupy positions 1 to size and the footer sits at
			// size+1. With 20 items, position 21 is the footer.
			if (position - 1 == mList.size()) {
				listView.onFooterRefreshBegin(); 
				getContactList();
			}else{
				// The item's runtime type picks the detail screen, and both screens are started
				// with request code 1 so onActivityResult can reload.
				T item = (T) ((Adapter) parent.getAdapter()).getItem(position);
				if (item instanceof Contact) {  
					Intent it = new Intent(mContext, ContactDetailActivity.class);
					it.putExtra("contact", (Contact)item);
					startActivityForResult(it, 1);
				}else if (item instanceof Organization) {
					Intent it = new Intent(mContext, OrganizationDetailActivity.class);
					it.putExtra("organization", (Organization)item);
					startActivityForResult(it, 1);
				}
			}
		}
		

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A detail screen closes with RESULT_OK after a saved edit, so the list loads again.
		if (resultCode == ActivityBase.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// The two delete tasks remove the row chosen by the long press; every other task is
		// treated as a page of results.
		if (param.task.equals("deleteOriganize.json")) {
			mList.remove(itemPos);
			mAdapter.setList(mList);
		}else if(param.task.equals("deleteContact.json")) {
			mList.remove(itemPos);
			mAdapter.setList(mList);
		}else{
			// Any other task adds its page to the list; the footer shows only when a whole page
			// arrived.
			List<T> tempList = parseList(param.jsonstr);
			mList.addAll(tempList);
			mAdapter.setList(mList);
			listView.onPullRefreshEnd();
			// With pageSize 20, a page of 20 keeps the footer, while a page of 13 or an empty page
			// hides it.
			if (tempList.size() % pageSize > 0 || tempList.size() == 0) {
				listView.onFooterHide();
			} else {
				listView.onFooterVisible();
				listView.onFooterReset();
			}
		}
		mContext.removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		listView.onPullRefreshEnd();
		listView.onFooterHide();
		mContext.removeLoading();
	}
	
	//long press to delete an item
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press whether or not deletion is allowed.
		if (!checkIfCanDelete(parent, position)) {
			return true;
		}
		if (mList.size() > 0) {
			if (position - 1 != mList.size()) {
				itemPos = position - 1;
				CustomDlg cDlg = new CustomDlg(getActivity(), R.style.popDialog);
				setDisplayText(cDlg);
				// The left button runs the subclass delete and the right button only closes the
				// dialog.
				cDlg.setLBtnListner(new LeftButtonOnClickListener(cDlg, parent, position));
				cDlg.setRBtnListner(new RightButtonOnClickListener(cDlg));
				cDlg.show();
			}
		}
		return true;
	}
	
	class RightButtonOnClickListener implements View.OnClickListener{
		private CustomDlg mCustomDlg;
		public RightButtonOnClickListener(CustomDlg cDlg){
			mCustomDlg = cDlg;
		}

		@Override
		public void onClick(View v) {
			mCustomDlg.cancel();
		}
		
	}

	class LeftButtonOnClickListener implements View.OnClickListener{
		private AdapterView<?> parent;
		private int position;
		private CustomDlg mCustomDlg;
		public LeftButtonOnClickListener(CustomDlg cDlg, AdapterView<?> parent, int position){
			this.parent = parent;
			this.position = position;
			mCustomDlg = cDlg;
		}

		@Override
		public void onClick(View v) {
			// Passes this fragment as the listener, so the delete response reaches onNetSuccess,
			// which removes itemPos.
			delete(parent, position, ContactBaseFragment.this);
			mCustomDlg.cancel();
		}
		
	}
	
	@Override
	public void onRefresh() {
		pageNo = 0; 
		mList.clear();
		mAdapter.notifyDataSetChanged();
		getContactList();
	}
	
	protected abstract void setDisplayText(CustomDlg cDlg); 
	protected abstract void delete(AdapterView<?> parent, int position,	HttpHelperWraper.OnNetListener listener); 
	protected abstract boolean checkIfCanDelete(AdapterView<?> parent, int position);
}
