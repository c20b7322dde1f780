package com.pelmedex.fragment;

import com.pelmedex.common.PelmedexApi;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.fragment.base.TodoBaseFragment;

public class CompletedTodo extends TodoBaseFragment {

    private final String status = "1";

    public static IFragment newInstance() {
        return new CompletedTodo();
    }

    @Override
    protected void getTodoItemList() {
        // pageNo rises before each call, so every call asks for the page after the last one
        // requested.
        pageNo++;
        mContext.showLoading();

        PelmedexApi.getTodoItemList(getActivity(), listId, ids, spaceId
                , chargerOrCreater, status, String.valueOf(pageNo), String.valueOf(pageSize), todoListId, this);
    }

}
