/*
 * Fetches the next page of to-do items with status "0", passing the base fragment's filter fields
 * and itself as the callback.
 */
package com.pelmedex.fragment;

import com.pelmedex.common.PelmedexApi;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.TodoBaseFragment;

public class NotCompletedTodo extends TodoBaseFragment {
    private String status = "0";
	
	public static IFragment newInstance(){
		return new NotCompletedTodo();
	}
	
	/**
	 * 未完成
	 */
	@Override
	protected void getTodoItemList() {
		// pageNo rises before the request, so each call asks for the page after the one last
		// requested.
		pageNo++;
		mContext.showLoading();
		PelmedexApi.getTodoItemList(getActivity(), listId, ids, spaceId, chargerOrCreater, status, String.valueOf(pageNo),String.valueOf(pageSize),todoListId, this);
	}

}
