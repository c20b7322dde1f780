/*
 * Shows posts that mention the user, paged and fed by messages as the comment list is, and also
 * keeps collectionList, the user's collected posts, in step. onMsg handles five subscribed types
 * on the UI thread. Page replies merge into list and trigger a collections request, and a
 * community change resets both lists and their offsets. Collect and uncollect messages adjust the
 * matching post's count and the collection list. currentItem carries the post found by the count
 * update over to the collection-list update that follows it.
 */
package com.pelmedex.fragment;

import com.pelmedex.ActivityBase;
import com.pelmedex.AtMeActivity;
import com.pelmedex.GlobalVar;
import com.pelmedex.R;
import com.pelmedex.adapter.NewsAdapter;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.fragment.base.AtMeBaseFragment;
import com.pelmedex.fragment.base.IFragment;
import com.pelmedex.helper.AtMeHelper;
import com.pelmedex.helper.MsgCenter;

import java.util.ArrayList;
import java.util.List;

public class AtMeContentFragment extends AtMeBaseFragment {

    /**
     * Set by updateCollectionStatus to the post matching the last collect message; when that is
     * null, updateCollectionList does nothing.
     */
    private MiniBlog currentItem;
    private boolean isFromCache = true;
    private boolean isOnRefresh = false;

    public static IFragment newInstance() {
        return new AtMeContentFragment();
    }

    @Override
    public void initData() {
        activity = (AtMeActivity) getActivity();
        globalVar = (GlobalVar) activity.getApplication();

        list = new ArrayList<MiniBlog>();
        // Holds the user's collected posts, filled by "get_my_collections" replies and by collect
        // messages.
        collectionList = new ArrayList<MiniBlog>();
        adapter = new NewsAdapter((ActivityBase) getActivity(), (List<MiniBlog>) list, 0);

        List<String> types = new ArrayList<String>();
        types.add("at_me_content");
        types.add("changesocial");
        types.add("cancel_collect");
        types.add("add_collect");
        types.add("get_my_collections");
        MsgCenter.getInstance().setOnMsgListener(this, types);

        setItemClickListener(new MyAtMeContentOnItemClickListener());
        setItemLongClickListener(new MyAtContentOnItemLongClickListener());
        setCompareBehavior(new CompareNewAtMeContent());
    }

    @Override
    public void initListView() {
        performOnItemClick(itemClickListener);
        performOnItemLongClick(itemLongClickListener);
    }

    @Override
    public void requestNews() {
        helper.requestNews("at_me_content");
    }

    @Override
    public void requestNewsWithCache() {
        helper.requestNewsWithCache("at_me_content");
    }

    public void requestGetMyCollections() {
        helper.requestNews("get_my_collections");
    }

    @Override
    public void onMsg(final MsgCenter.MsgData msg) {
        String type = msg.getType();
        if (type != null && type.equals("at_me_content")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<MiniBlog> templist = (List<MiniBlog>) msg.getData();

                    if (isFromCache) {
                        setStartPosition("at_me_content", true);
                        isFromCache = false;
                    } else {
                        boolean identical = compareBehavior.isIdentical(list, templist);
                        // Index 0 of AtMeHelper.start holds this list's offset; the comment
                        // fragment uses index 1.
                        if (identical || AtMeHelper.start[0] == 0) {
                            list.clear();
                        }
                        globalVar.g_mRequestUnreadMsgCount.onRequestUnreadMsgCount();
                        updateHeadView(false);

                        // Every network page also requests the collections, so collectionList
                        // grows as pages arrive.
                        requestGetMyCollections();

                        setStartPosition("at_me_content", false);
                    }

                    if (templist != null && list != null) {
                        if (isOnRefresh) {
                            list.clear();
                            isOnRefresh = false;
                        }
                        list.addAll(templist);
                        ((NewsAdapter) adapter).updateList((List<MiniBlog>) list);
                    }

					// The footer is judged by the page just received, not the whole list.
					updateFooterView(templist);
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (type != null && type.equals("changesocial")) {
            // A community change empties the list and reloads from cache at offset zero, with
            // isFromCache set again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        list.clear();
                        updateHeadView(true);
						updateFooterView(list);
                        adapter.notifyDataSetChanged();
                    }
                    isFromCache = true;
                    setStartPosition("at_me_content", true);
                    // The collections, too, are the new community's, from their first page.
                    collectionList.clear();
                    setStartPosition("get_my_collections", true);
                    requestNewsWithCache();
                }
            });
        } else if (type != null && type.equals("cancel_collect")) {
            // These branches post their work to the UI thread, which also clears and refills the
            // lists.
            final String absid = (String) msg.getData();
            // The message data is the post id as a string; the post's count is lowered and its
            // entry removed from collectionList.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged(absid, false);
                    updateCollectionList(currentItem, false);
                }
            });
        } else if (type != null && type.equals("add_collect")) {
            final String absid = (String) msg.getData();
            // Adding raises the count and puts the post object taken from list at the front of
            // collectionList.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged(absid, true);
                    updateCollectionList(currentItem, true);
                }
            });
        } else if (type != null && type.equals("get_my_collections")) {
            final List<MiniBlog> templist = (List<MiniBlog>) msg.getData();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or null collections page adds nothing, but setStartPosition is
                    // still called with false.
                    if (templist != null && templist.size() > 0) {
                        collectionList.addAll(templist);
                    }
                    setStartPosition("get_my_collections", false);
                }
            });
        }

    }

    @Override
    public List<?> getList() {
        return list;
    }

    private void updateCollectionList(MiniBlog item, boolean isAddToList) {
        // Null when list did not hold the post, so collectionList is left unchanged.
        if (item == null)
            return;
        if (isAddToList) {
            collectionList.add(0, item);
        } else {
            // The collections are their own copies of the posts, found by id.
            collectionList.remove(search(collectionList, item.getId() + ""));
        }
    }

    /**
     * Updates the count first, which also sets currentItem, then redraws the footer and list on
     * the UI thread; the callers depend on this order, because they call updateCollectionList
     * right after.
     */
    private void notifyDataSetChanged(String absid, boolean isAddCollection) {
        updateCollectionStatus((List<MiniBlog>) list, absid, isAddCollection);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list != null) {

					updateFooterView(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void updateCollectionStatus(List<MiniBlog> list, String absid, boolean isAddCollection) {
        currentItem = search(list, absid);
        updateCollectionCount(currentItem, isAddCollection);
    }

    private void updateCollectionCount(MiniBlog item, boolean isAddCollection) {
        if (item == null)
            return; // a post collected elsewhere that this list does not hold
        if (isAddCollection) {
            // Adjusts the shown count by one in place; e.g. a post at 4 collections shows 5 after
            // add_collect and 3 after cancel_collect.
            item.setCollectionnum(item.getCollectionnum() + 1);
        } else {
            item.setCollectionnum(item.getCollectionnum() - 1);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the offset and requests a network page; the reply, seen with isOnRefresh set,
        // replaces the list.
        updateHeadView(true);
        setStartPosition("at_me_content", true);
        helper.requestNews("at_me_content");
        isOnRefresh = true;
    }

	@Override
	public void updateFooterView(final List<?> list) {
		// A null or empty list shows the footer with a fixed message on white.
		if( list == null || list.size() == 0) {
			listView.onFooterVisible();
			listView.resetFooterText("\u6682\u65e0@\u6211\u7684\u5185\u5bb9");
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
