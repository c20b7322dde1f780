/*
 * Lists person contacts on top of ContactBaseFragment, using a ContactAdapter. getContactList
 * requests the next page, and parseList turns the response into Contact items. checkIfCanDelete,
 * setDisplayText and delete provide the permission check, dialog text and delete request for the
 * base class's removal flow.
 */
package com.pelmedex.fragment.contact;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmedex.adapter.contact.ContactAdapter;
import com.pelmedex.bean.contact.Contact;
import com.pelmedex.bean.contact.ContactList;
import com.pelmedex.common.PelmedexApi;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.fragment.base.ContactBaseFragment;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.http.HttpHelperWraper;

import java.util.List;

public class LinkerFragment extends ContactBaseFragment<Contact> {
	
	/**
	 * Returned as IFragment so callers need only the shared fragment interface.
	 */
	public static IFragment newInstance(){
		return new LinkerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built from mContext and mList as they stand after super.onCreate has returned.
		mAdapter = new ContactAdapter(mContext,mList);
	}


	@Override
	protected void getContactList() {
		// The page is advanced before the request, so a pageNo of 0 asks for page 1.
		pageNo++;
		mContext.showLoading();
		PelmedexApi.getContactList(getActivity(), userid,
				listId, ids, String.valueOf(pageNo),
				String.valueOf(pageSize), this);
	}

	@Override
	protected List<Contact> parseList(String jsonstr) {
		// The whole response is mapped onto ContactList, and only its item list is returned.
		final ContactList contactList = JSON.parseObject(jsonstr,ContactList.class);
		return contactList.getList();
	}

	@Override
	protected boolean checkIfCanDelete(AdapterView<?> parent, int position) {
		boolean canDelete ;
		// Row 0 is the pull header and the row after the items the footer: neither is deleted.
		if (position >= 1 && position - 1 < mList.size()) {
			final Contact contact = (Contact) parent.getAdapter().getItem(
					position);
			// Deletion needs the contact's ids to equal the current ids, and String.valueOf turns
			// a null ids into "null" instead of throwing.
			if (!String.valueOf(contact.getIds()).equals(ids)) {
				Toast.makeText(mContext, "您无权删除该联系人！",
						Toast.LENGTH_SHORT).show();
				canDelete = false;
			} else {
				canDelete =  true;
			}
		} else {
			canDelete = false;
		}
		return canDelete;
	}

	@Override
	protected void setDisplayText(CustomDlg customDlg) {
		customDlg.setDisplayView(null,"删除该联系人？", "确定", "取消");
	}

	@Override
	protected void delete(AdapterView<?> parent,int position,HttpHelperWraper.OnNetListener handler) {
		final Contact item = (Contact) parent
				.getAdapter().getItem(position);
		// Only the contact's id is sent, and the result goes to the handler passed in.
		PelmedexApi.deleteContactItem(mContext,
				String.valueOf(item.getId()), handler);
	}
}
