/*
 * Base for the message-center list pages. On attach it creates empty lists, an adapter and
 * helpers, then lets the subclass register and request notifications, with a cached copy delivered
 * first. Network replies arrive in onNetSuccess, which dispatches on the request type or task
 * name. Approval replies fill the received and sent approval lists. Notification replies are
 * parsed into INotice items and passed to update. Delete replies shrink the list and clear the
 * page cache. Parsing and new-item comparison are plugged in by subclasses through ParseBehavior
 * and CompareBehavior, and paging offsets live in the static MessageCenterHelper.start array,
 * which every instance shares.
 */
package com.pelmedex.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pelmedex.ActivityBase;
import com.pelmedex.MessageCenterActivity;
import com.pelmedex.R;
import com.pelmedex.adapter.NotificationAdapter;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.FileConfig;
import com.pelmedex.bean.INotice;
import com.pelmedex.bean.Notice;
import com.pelmedex.bean.NoticeItem;
import com.pelmedex.bean.PersonNotice;
import com.pelmedex.bean.SocialItem;
import com.pelmedex.database.CacheDataCtrl;
import com.pelmedex.database.Member;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.ApprovalHelper;
import com.pelmedex.helper.MessageCenterHelper;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.view.PagerSlidingBottomTabStrip;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-refresh, row-click, long-click and network listener, so every reply
 * requested through helper comes back to onNetSuccess or onNetError here.
 */
public abstract class NotificationBaseFragment extends Fragment implements
		IFragment, PullRefreshHitMoreListView.OnRefreshRequestListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		HttpHelperWraper.OnNetListener {
	/**
	 * Must be set by the subclass through setParseBehavior before performParseList is called,
	 * since that method calls it directly.
	 */
	protected ParseBehavior parseBehavior;
	/**
	 * Must be set through setCompareBehavior before update runs on a network reply, because update
	 * calls it to drop items already shown and to detect approvals.
	 */
	protected CompareBehavior compareBehavior;
	protected PullRefreshHitMoreListView listView;
	protected View v;
	protected NotificationAdapter adapter;
	/**
	 * Whether the list being delivered is the cached one; onNetSuccess takes it from the request.
	 */
	protected boolean isFromCache = true;
	protected boolean isOnRefresh = false;
	/**
	 * When true, the next updateList call clears its approval list before prepending the reply,
	 * then resets this flag to false.
	 */
	protected boolean isOnRefreshPullApproval = false;

	/**
	 * Message type codes sent with a delete request, indexed by page: 0 person, 1 social, 2
	 * system.
	 */
	private final String[] msgTypes = { "1", "2", "3" };
	/**
	 * Dialog prompts; onItemLongClick uses index 1 for single-item deletion.
	 */
	private final String[] contents = new String[] { "删除本类所有消息？",
			"删除这条消息？" };
	/**
	 * Left and right button labels of the delete dialog; only the left button goes on to delete.
	 */
	private final String[] buttonText = new String[] { "确定", "取消" };
	protected CustomDlg dialog;
	protected CacheDataCtrl cacheDataCtrl;
	protected MessageCenterHelper helper;
	protected List<INotice> cacheList;
	/**
	 * Displayed notices; the same instance is handed to the adapter in initData, so appending to
	 * it and notifying the adapter updates the rows.
	 */
	protected List<INotice> list;
	/**
	 * Filled by updateList from my_received_approval replies and searched first by getApproval.
	 */
	protected List<Approval> receivedApprovalList;
	protected List<Approval> receivedApprovalCacheList;
	protected List<Approval> sendedApprovalCacheList;
	protected List<Approval> sendedApprovalList;

	protected MessageCenterActivity activity;

	public List<INotice> getList() {
		return list;
	}

	public void setList(List<INotice> list) {
		this.list = list;
	}

	public NotificationAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NotificationAdapter adapter) {
		this.adapter = adapter;
	}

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
		// Runs at attach time, before onCreateView, so list and adapter already exist when the
		// view binds them.
		initialize();
	}

	private void initialize() {
		// initData must come first, because register and requestNotificationWithCache may rely on
		// activity, helper and cacheDataCtrl.
		initData();
		register();
		requestNotificationWithCache();
	}

	protected void initData() {
		// The hosting activity must be a MessageCenterActivity; any other host makes this cast
		// throw.
		activity = (MessageCenterActivity) getActivity();
		list = new ArrayList<INotice>();
		receivedApprovalList = new ArrayList<Approval>();
		receivedApprovalCacheList = new ArrayList<Approval>();
		sendedApprovalList = new ArrayList<Approval>();
		sendedApprovalCacheList = new ArrayList<Approval>();
		adapter = new NotificationAdapter((ActivityBase) getActivity(), this,
				list, this);
		cacheDataCtrl = activity.getPelmeDexDBCtrl().getCacheDataCtrl();
		helper = new MessageCenterHelper(
				(MessageCenterActivity) this.getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated list layout is wrapped in a full-size FrameLayout, which becomes the
		// fragment's root view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		v = inflater.inflate(R.layout.common_list_without_alphabet, null);
		listView = (PullRefreshHitMoreListView) v
				.findViewById(R.id.common_list);
		listView.setonRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setSelector(R.drawable.hide_listview_yellow_selector);
		listView.setAdapter(adapter);
		// The header starts in the refreshing state and stays there until a network reply reaches
		// update, or onNetError runs.
		updateHeadView(true);
		updateFooterView(list);
		fl.addView(v);
		return fl;
	}

	public void updateHeadView(boolean isOnRefresh) {
		if (isOnRefresh) {
			listView.changeToOnRefresh();
		} else {
			listView.onPullRefreshEnd();
		}
	}

	/**
	 * Chooses the footer from the list size. An empty or null list shows the empty-list text. A
	 * size that is not a whole multiple of MessageCenterHelper.length means the last page was
	 * partial, so the footer is hidden. A whole multiple shows the load-more text. For example,
	 * with a length of 20, 35 items hide the footer and 40 show it.
	 */
	public void updateFooterView(List<?> list) {
		if (list == null || list.size() == 0) {// none notification items
			listView.onFooterVisible();
			listView.resetFooterText("没有消息显示");
			listView.setFooterBackgroundResource(R.color.foreground_item_grey);
			return;
		} else if (list.size() % MessageCenterHelper.length > 0) {// hide footer
			listView.onFooterHide();
		} else {
			listView.onFooterVisible();
			listView.resetFooterText("点击加载更多");
		}
	}

	/**
	 * Maps the type to a slot in the static start array: person 0, social 1, system 2. isZero
	 * resets the slot, and otherwise the slot advances by one page length. Unknown types change
	 * nothing, and because the array is static, every fragment sees the change.
	 */
	public void setStartPosition(String type, boolean isZero) {
		if (type.equals("message_center_helper_person")) {
			if (isZero) {
				MessageCenterHelper.start[0] = 0;
			} else {
				MessageCenterHelper.start[0] += MessageCenterHelper.length;
			}
		} else if (type.equals("message_center_helper_social")) {
			if (isZero) {
				MessageCenterHelper.start[1] = 0;
			} else {
				MessageCenterHelper.start[1] += MessageCenterHelper.length;
			}
		} else if (type.equals("message_center_helper_system")) {
			if (isZero) {
				MessageCenterHelper.start[2] = 0;
			} else {
				MessageCenterHelper.start[2] += MessageCenterHelper.length;
			}
		}
	}

	// set parse behavior
	protected void setParseBehavior(ParseBehavior parseBehavior) {
		this.parseBehavior = parseBehavior;
	}

	protected List<?> performParseList(String cacheData) {
		return parseBehavior.parseList(cacheData);
	}

	// set compare behavior
	protected void setCompareBehavior(CompareBehavior compareBehavior) {
		this.compareBehavior = compareBehavior;
	}

	protected List<INotice> getIncreasedItems(List<INotice> cacheList,
			List<INotice> list) {
		return compareBehavior.getIncreasedItems(cacheList, list);
	}

	/**
	 * CompareNewPersonNotice returns the first positive approval id and CompareNewNotice always
	 * returns 0, so only lists compared the first way can report true.
	 */
	protected boolean hasApprovalTypeNotification(List<?> list) {
		int hasApprovalStyleNotification = compareBehavior
				.hasApprovalTypeNotification(list);
		if (hasApprovalStyleNotification > 0) {
			return true;
		}
		return false;
	}

	protected PagerSlidingBottomTabStrip getBottomTabs() {
		return activity.getBottomTabs();
	}

	/** The cache key of the pages, as MessageCenterHelper gives it: "listid_ids". */
	public String getIdentity() {
		String listid = activity.getUserAccount().getCurSocial().getId();
		String ids = activity.getUserAccount().getCurSocial().getIdentity().getId();
		return listid + "_" + ids;
	}

	/**
	 * Page index as read by the click handlers: 0 person, 1 social, and any other value is treated
	 * as system.
	 */
	abstract public int getPageIndex();

	abstract protected void register();

	/**
	 * Called from initialize during onAttach, before onCreateView has created listView.
	 */
	abstract protected void requestNotificationWithCache();

	abstract protected String getCacheData(CacheDataCtrl cacheDataCtrl);

	abstract public List<?> getNoticeList();

	public interface ParseBehavior {
		List<?> parseList(String cacheData);
	}

	/**
	 * getIncreasedItems yields the items of list that are absent from cacheList, and a positive
	 * hasApprovalTypeNotification result makes update request approvals.
	 */
	public interface CompareBehavior {
		List<INotice> getIncreasedItems(List<INotice> cacheList,
				List<INotice> list);

		int hasApprovalTypeNotification(List<?> list);
	}

	public class CompareNewPersonNotice implements CompareBehavior {

		@Override
		public int hasApprovalTypeNotification(List<?> list) {
			// Unchecked cast; the elements must be PersonNotice or the loop throws while
			// iterating.
			List<PersonNotice> templist = (List<PersonNotice>) list;
			if (templist != null) {
				for (PersonNotice p : templist) {
					if (p.getApprovalid() > 0) {
						// Returns the approval id itself; callers only test whether it is above 0.
						return p.getApprovalid();
					}
				}
			}
			return 0;
		}

		@Override
		public List<INotice> getIncreasedItems(List<INotice> cacheList,
				List<INotice> list) {
			// Copies the incoming list and removes each element whose id matches a cached one. For
			// example, cached ids {1,2} and incoming {2,3} leave {3}.
			List<INotice> templist = new ArrayList<INotice>();
			templist.addAll(list);
			for (int i = 0; list != null && i < list.size(); i++) {// loop list
				PersonNotice personNotice = (PersonNotice) list.get(i);
				// A null cache returns the incoming list object itself rather than the copy; an
				// empty cache removes nothing and returns the full copy.
				if (cacheList == null) {// return temporary list
					return list;
				} else {// loop cache list
					for (int j = 0; j < cacheList.size(); j++) {
						if (personNotice.getId() == ((PersonNotice) cacheList
								.get(j)).getId()) {
							templist.remove(personNotice);
							// Stops at the first cached match, since one match is enough to drop
							// the item.
							break;
						}
					}
				}
			}
			return templist;
		}
	}

	public class CompareNewNotice implements CompareBehavior {

		@Override
		public List<INotice> getIncreasedItems(List<INotice> cacheList,
				List<INotice> list) {
			List<INotice> templist = new ArrayList<INotice>();
			templist.addAll(list);
			for (int i = 0; list != null && i < list.size(); i++) {// loop list
				Notice notice = (Notice) list.get(i);
				// Unlike the person version, an empty cache also returns the incoming list
				// unchanged, and ids are compared with equals rather than ==.
				if (cacheList == null || cacheList.size() == 0) {// return temporary list
					return list;
				} else {// loop cache list
					for (int j = 0; j < cacheList.size(); j++) {
						if (notice.getId().equals(
								((Notice) cacheList.get(j)).getId())) {
							templist.remove(notice);
							break;
						}
					}
				}
			}
			return templist;
		}

		@Override
		public int hasApprovalTypeNotification(List<?> list) {
			return 0;
		}
	}

	public class ParsePersonNoticeList implements ParseBehavior {
		@Override
		public List<?> parseList(String cacheData) {
			// Exceptions are caught and printed. A missing "list" array throws inside the try and
			// leaves the empty list, while a failure partway through item parsing returns the list
			// with only the earlier items holding a SocialItem.
			List<PersonNotice> personList = new ArrayList<PersonNotice>();
			try {
				JSONArray ja = JSON.parseObject(cacheData).getJSONArray("list");
				personList = JSON.parseArray(ja.toJSONString(),
						PersonNotice.class);
				// parse item of notice
				for (int i = 0; personList != null && i < personList.size(); i++) {
					// Each element carries a nested JSON string in its lists field, which is
					// parsed into its SocialItem.
					String jsonString = personList.get(i).getLists();
					SocialItem item = JSON.parseObject(jsonString,
							SocialItem.class);
					personList.get(i).setItem(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return personList;
		}
	}

	public class ParseNoticeList implements ParseBehavior {
		@Override
		public List<?> parseList(String cacheData) {
			List<Notice> list = new ArrayList<Notice>();
			try {
				JSONArray ja = JSON.parseObject(cacheData).getJSONArray("list");
				// A reply without a "list" array yields the empty list.
				if (ja != null) {
					list = JSON.parseArray(ja.toJSONString(), Notice.class);
					// parse item of notice
					for (int i = 0; list != null && i < list.size(); i++) {
						// The nested JSON in the notice field becomes the element's NoticeItem.
						String jsonString = list.get(i).getNotice();
						NoticeItem item = JSON.parseObject(jsonString,
								NoticeItem.class);
						list.get(i).setItem(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Rows that are neither Notice nor PersonNotice leave noticeid null and end the long click
		// without a dialog. A Notice row uses its noticeid, and a PersonNotice row uses its
		// numeric id as text.
		String noticeid = null;
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Notice) {
			Notice noticeItem = (Notice) item;
			noticeid = noticeItem.getNoticeid();
		} else if (item instanceof PersonNotice) {
			PersonNotice personNotice = (PersonNotice) item;
			noticeid = personNotice.getId() + "";
		}
		if (noticeid == null) {// no notice item on this row
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}
		String msgtype = null;
		String from = "";
		int currentPage = getPageIndex();
		if (currentPage == 0) {// person notice
			msgtype = msgTypes[0];
			from = "from_person_fragment_clear_one";
		} else if (currentPage == 1) {// social notice
			msgtype = msgTypes[1];
			from = "from_social_fragment_clear_one";
		} else {// system notice
			msgtype = msgTypes[2];
			from = "from_system_fragment_clear_one";
		}
		requestDeleteMsgDlg(contents[1],
				"message_center_helper_clear_one", noticeid,
				msgtype, from);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int childCount = parent.getCount();
		int currentPage = getPageIndex();
		// Loading more happens only when the last row is clicked while the footer is visible and
		// there are more than 20 rows. For example, with 41 rows, clicking position 40 advances
		// the page offset and requests the next page.
		if (childCount > 20 && position == childCount - 1
				&& listView.getFooterVisibility() == View.VISIBLE) {
			String type;
			if (currentPage == 0) {
				type = "message_center_helper_person";
			} else if (currentPage == 1) {
				type = "message_center_helper_social";
			} else {
				type = "message_center_helper_system";
			}
			setStartPosition(type, false);
			requestNotification(type);
		}
	}

	private void requestDeleteMsgDlg(String content, final String type,
			final String noticeid, final String msgtype, final String from) {
		// A new dialog is built on each long click and kept in the field so both button listeners
		// can cancel it.
		dialog = new CustomDlg(activity, R.style.popDialog);
		dialog.setDisplayView(null, content, buttonText[0], buttonText[1]);
		dialog.setLBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				requestDeleteMsg(type, noticeid, msgtype, from);
			}
		});
		dialog.setRBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void requestDeleteMsg(String type, String noticeid, String msgtype,
			String from) {
		// The loading indicator shown here is removed at the end of onNetSuccess or in onNetError.
		helper.requestClearMsg(type, noticeid, msgtype, from);
		((ActivityBase) getActivity()).showLoading();
	}

	private void requestNotification(String type) {
		helper.requestNotification(type);
		((ActivityBase) getActivity()).showLoading();
	}

	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		// Approval replies are recognised by param.type and the others by param.task; only type is
		// checked for null.
		String type = param.type;
		// Copied before update runs, so update can tell a cached delivery from a network one.
		isFromCache = param.isFromCache;
		List<Approval> templist;
		if (type != null && type.equals("my_received_approval")) {
			// Received approvals are parsed and merged through updateList, which may replace or
			// prepend.
			templist = parseList(param);
			updateList(type, receivedApprovalList, receivedApprovalCacheList,
					templist);
			helper.removeLoading();
		} else if (type != null && type.equals("my_sended_approval")) {
			templist = parseList(param);
			updateList(type, sendedApprovalList, sendedApprovalCacheList,
					templist);
			helper.removeLoading();
		} else if (param.task
				.equals("notification_getPersonNotification.json")) {
			// Same parsing as ParsePersonNoticeList, except a missing "list" array leaves the list
			// empty rather than throwing.
			JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("list");
			List<INotice> noticeList = new ArrayList<INotice>();
			List<PersonNotice> personList = new ArrayList<PersonNotice>();
			if (ja != null) {
				personList = JSON.parseArray(ja.toJSONString(),
						PersonNotice.class);
			}
			for (int i = 0; personList != null && i < personList.size(); i++) {
				String jsonString = personList.get(i).getLists();
				SocialItem item = JSON.parseObject(jsonString, SocialItem.class);
				personList.get(i).setItem(item);
			}
			noticeList.addAll(personList);
			// param.type is passed on so update can choose which bottom tab to mark.
			update(noticeList, param.type);
		} else if (param.task
				.equals("notification_getListNotification.json")
				|| param.task
						.equals("notification_getSystemNotification.json")) {
			JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("list");
			List<Notice> list = new ArrayList<Notice>();
			List<INotice> noticeList = new ArrayList<INotice>();
			if (ja != null) {
				list = JSON.parseArray(ja.toJSONString(), Notice.class);
			}
			for (int i = 0; list != null && i < list.size(); i++) {
				String jsonString = list.get(i).getNotice();
				NoticeItem item = JSON.parseObject(jsonString, NoticeItem.class);
				list.get(i).setItem(item);
			}
			noticeList.addAll(list);
			update(noticeList, param.type);
		} else if (param.task
				.equals("notification_deleteNotification.json")) {
			// A null, empty or "0" id means the whole category was cleared; any other id removes a
			// single item.
			String noticeid = (String) param.nodesrequest.get("id");
			if (noticeid == null || TextUtils.isEmpty(noticeid)
					|| noticeid.equals("0")) {// empty all notification items
				this.list.clear();
			} else {// removed a notification item
				// helper.updateList may return a different list object, so adapter.updateList
				// below passes the new instance to the adapter.
				this.list = (List<INotice>) helper.updateList(this.list,
						noticeid);
			}
			// the page's cache (23, 24, 25 by page) would show the deleted items again
			new HttpHelperWraper().clearCache(activity, 23 + getPageIndex(), getIdentity());
			adapter.updateList(this.list);
			listView.onPullRefreshEnd();
			adapter.notifyDataSetChanged();
		}
		((ActivityBase) getActivity()).removeLoading();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// Errors stop the refresh header and loading indicator and leave the displayed list
		// unchanged.
		listView.onPullRefreshEnd();
		((ActivityBase) getActivity()).removeLoading();
	}

	/**
	 * The cached list is appended whole. Every network response is checked for approvals, reduced
	 * to items not already shown, and only those are appended. For example, shown ids {1,2} and
	 * response {2,3} append only 3.
	 */
	private void update(List<INotice> templist, String type) {
		if (isFromCache) {// only add list to display items
			// The header is not ended on a cached delivery, so it keeps refreshing until the
			// network reply arrives.
			isFromCache = false;
		} else {// compare temporary list and display list
			// Approvals are checked on the whole reply, before the items already shown are
			// filtered out.
			if (hasApprovalTypeNotification(templist)) {
				requestApproval();
			}
			templist = getIncreasedItems(list, templist);
			// Only a reply that adds new items marks a bottom tab; the person tab is updated with
			// false, and the social and system tabs with true.
			if (templist.size() > 0) {// relative bottom label update
				if (type.equals("message_center_helper_person")) {// person bottom tab update
					getBottomTabs().updateTabView(0, false);
				} else if (type.equals("message_center_helper_social")) {// social bottom tab update
					getBottomTabs().updateTabView(1, true);
				} else if (type.equals("message_center_helper_system")) {// system bottom tab update
					getBottomTabs().updateTabView(2, true);
				}
			}
			updateHeadView(false);
		}
		// New items are appended at the bottom of the displayed list.
		list.addAll(templist);
		updateFooterView(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Requests both approval lists with this fragment passed in; their replies come back to
	 * onNetSuccess as the my_received_approval and my_sended_approval types.
	 */
	private void requestApproval() {
		ApprovalHelper helper = new ApprovalHelper(activity, this);
		helper.requestApprovals("my_received_approval");// my received
		helper.requestApprovals("my_sended_approval");// my sended
	}

	/**
	 * Clears the list when isIdentical reports a match or a pull refresh is flagged, then prepends
	 * the reply. With an empty cache and a reply [A], isIdentical gives true, so the list becomes
	 * [A]. With a cached first id of 5 and a reply whose first id is 7, the old entries stay and
	 * the reply is placed in front of them.
	 */
	private void updateList(String type, List<Approval> list,
			List<Approval> cacheList, List<Approval> templist) {
		boolean identical = isIdentical(cacheList, templist);
		if (identical || isOnRefreshPullApproval) {// compare last two list
			list.clear();
			isOnRefreshPullApproval = false;
		}
		if (templist != null && list != null) {
			list.addAll(0, templist);
		}
	}

	/**
	 * If both lists are non-empty, only their first ids are compared. An empty or null reply gives
	 * false, and an empty cache with a non-empty reply gives true.
	 */
	private boolean isIdentical(List<Approval> cacheList, List<Approval> list) {
		boolean identical = true;
		// compare first item
		if (cacheList != null && list != null && cacheList.size() > 0
				&& list.size() > 0) {
			Approval cacheItem = cacheList.get(0);
			Approval item = list.get(0);
			if (cacheItem.getId() != item.getId()) {
				identical = false;
			}
		} else if (list == null || list.size() == 0) {
			identical = false;
		}
		return identical;
	}

	/**
	 * Each approval holds nested JSON strings for its initiator, approvers and attached file
	 * configs, which are parsed into objects here. Any exception, including a missing "list"
	 * array, is printed, and the list parsed so far is returned.
	 */
	private List<Approval> parseList(HttpHelperWraper.HttpRequestParam param) {
		List<Approval> approvalList = new ArrayList<Approval>();
		try {
			JSONArray ja = JSON.parseObject(param.jsonstr).getJSONArray("list");
			// parse approval list
			approvalList = JSON.parseArray(ja.toJSONString(), Approval.class);

			for (int i = 0; approvalList != null && i < approvalList.size(); i++) {
				// parse initiator
				String identityJsonString = approvalList.get(i).getIdentity();
				Member initator = JSON.parseObject(identityJsonString,
						Member.class);
				approvalList.get(i).setInitator(initator);
				// parse approvers
				String identitiesJsonString = approvalList.get(i)
						.getIdentities();
				List<Member> approvers = JSON.parseArray(identitiesJsonString,
						Member.class);
				approvalList.get(i).setApprovers(approvers);
				// parse FileConfigList
				String configlistJsonString = approvalList.get(i)
						.getConfiglist();
				List<FileConfig> attachFiles = JSON.parseArray(
						configlistJsonString, FileConfig.class);
				approvalList.get(i).setAttachFiles(attachFiles);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return approvalList;
	}

	/**
	 * Searches received approvals before sent ones and returns the first id match, or null when
	 * neither list holds it.
	 */
	public Approval getApproval(int approvalid) {
		for (Approval approval : receivedApprovalList) {
			if (approval.getId() == approvalid) {
				return approval;
			}
		}
		for (Approval approval : sendedApprovalList) {
			if (approval.getId() == approvalid) {
				return approval;
			}
		}
		return null;
	}
}
