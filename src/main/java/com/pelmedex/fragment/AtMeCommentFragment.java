/*
 * Shows comments that mention the user as a list fed by messages: initData builds the list and
 * adapter and subscribes to "at_me_comment" and "changesocial", the request methods ask the helper
 * under the same key, and onMsg applies each reply on the UI thread. isFromCache marks the first
 * reply after a reset, and isOnRefresh makes the next page replace the list instead of extending
 * it.
 */
package com.pelmedex.fragment;

import com.pelmedex.ActivityBase;
import com.pelmedex.AtMeActivity;
import com.pelmedex.GlobalVar;
import com.pelmedex.R;
import com.pelmedex.adapter.CommentMeListAdapter;
import com.pelmedex.database.CommentMe;
import com.pelmedex.fragment.base.AtMeBaseFragment;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.helper.AtMeHelper;
import com.pelmedex.helper.MsgCenter;

import java.util.ArrayList;
import java.util.List;

public class AtMeCommentFragment extends AtMeBaseFragment {
    /**
     * True at start and again after a community change; while true, a reply only resets the start
     * position before its items are appended.
     */
    private boolean isFromCache = true;
    /**
     * Set by onRefresh; the next reply with data clears the list before adding.
     */
    private boolean isOnRefresh = false;

    public static IFragment newInstance() {
        return new AtMeCommentFragment();
    }

    @Override
    public void initData() {
        activity = (AtMeActivity) getActivity();
        globalVar = (GlobalVar) activity.getApplication();

        list = new ArrayList<CommentMe>();
        CommentMeListAdapter tempadapter = new CommentMeListAdapter((ActivityBase) getActivity(), list);
        tempadapter.setListType(2);
        adapter = tempadapter;

        List<String> types = new ArrayList<String>();
        types.add("at_me_comment");
        types.add("changesocial");
        MsgCenter.getInstance().setOnMsgListener(this, types);

        setItemClickListener(new MyAtMeCommentOnItemClickListener());
        setCompareBehavior(new CompareNewAtMeComment());
    }

    @Override
    public void initListView() {
        performOnItemClick(itemClickListener);
    }

    @Override
    public void requestNews() {
        helper.requestNews("at_me_comment");
    }

    @Override
    public void requestNewsWithCache() {
        helper.requestNewsWithCache("at_me_comment");
    }

    @Override
    public void onMsg(final MsgCenter.MsgData msg) {
        String type = msg.getType();
        if (type != null && type.equals("at_me_comment")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Object obj = msg.getData();
                    // A null payload keeps the list and only updates the header and the footer for
                    // the current items.
                    if (obj == null) {
                        updateHeadView(false);
                        updateFooterView(list);
                    } else {
                        List<CommentMe> templist = (List<CommentMe>) msg.getData();

                        if (isFromCache) {
                            setStartPosition("at_me_comment", true);
                            isFromCache = false;
                        } else {
                            // When the new page matches the current list, or is for offset 0, the
                            // list is cleared first so the addAll below does not show it twice.
                            boolean identical = compareBehavior.isIdentical(list, templist);
                            // Index 1 of AtMeHelper.start holds this list's offset; the content
                            // fragment uses index 0.
                            if (identical || AtMeHelper.start[1] == 0) {
                                list.clear();
                            }
                            // Only replies after the first one re-request the unread counts and
                            // call setStartPosition with false, the opposite of the reset.
                            globalVar.g_mRequestUnreadMsgCount.onRequestUnreadMsgCount();
                            updateHeadView(false);
                            setStartPosition("at_me_comment", false);
                        }

                        if (templist != null && list != null) {
                            if (isOnRefresh) {
                                list.clear();
                                isOnRefresh = false;
                            }
                            list.addAll(templist);
                            ((CommentMeListAdapter) adapter).updateList(list);
                        }

						// The footer is judged by the page just received, not the whole list.
						updateFooterView(templist);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (type != null && type.equals("changesocial")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A community change empties the list, calls updateHeadView(true), then
                    // reloads from cache at offset zero with isFromCache set again.
                    if (list != null) {
                        list.clear();
                        updateHeadView(true);
						updateFooterView(list);
                        adapter.notifyDataSetChanged();
                    }
                    isFromCache = true;
                    setStartPosition("at_me_comment", true);
                    requestNewsWithCache();
                }
            });
        }
    }

    @Override
    public List<?> getList() {
        return list;
    }

    @Override
    public void onRefresh() {
        // Resets the offset and requests a network page; the reply, seen with isOnRefresh set,
        // replaces the list.
        updateHeadView(true);
        setStartPosition("at_me_comment", true);
        helper.requestNews("at_me_comment");
        isOnRefresh = true;
    }

	@Override
	public void updateFooterView(final List<?> list) {
		// A null or empty list shows the footer with a fixed message on white.
		if( list == null || list.size() == 0) {
			listView.onFooterVisible();
			listView.resetFooterText("\u6682\u65e0@\u6211\u7684\u8bc4\u8bba");
			listView.setFooterBackgroundResource(R.color.white);
		} else {
			// a page holds 20 items; a partial page means nothing more to load
			if(list.size() % AtMeHelper.length > 0) {
				// With a length of 20, 35 items leave a remainder of 15 and hide the footer, while
				// 40 items leave 0 and keep it shown for tapping.
				listView.onFooterHide();
			} else {
				listView.onFooterVisible();
				listView.resetFooterText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
			}
		}
	}
}
