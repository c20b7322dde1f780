/*
 * Base for fragments that list public spaces of one category, paging through results shared with
 * SpaceHelper and refreshed by messages. onAttach builds the list, adapter and helper, then lets
 * the subclass register listeners and request cached data; onCreateView binds them to a
 * pull-refresh list. Data arrives only through onMsg: the first list message fills the cache,
 * later ones either replace or extend the shown list, and each one advances the category's start
 * offset in SpaceHelper. Join and quit messages change one space's status in place. Subclasses
 * supply the request methods, choose a CompareBehavior and pass one of the four item-click
 * listeners, which route clicks to the matching category.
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

import com.pelmedex.PublicSpaceActivity;
import com.pelmedex.R;
import com.pelmedex.UserInfo;
import com.pelmedex.adapter.SpaceAdapter;
import com.pelmedex.bean.Space;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.SpaceHelper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.util.ArrayList;
import java.util.List;

//公共空间   抽象类
public abstract class SpaceBaseFragment extends Fragment implements IFragment,MsgCenter.OnMsgListener,
		PullRefreshHitMoreListView.OnRefreshRequestListener{
	/**
	 * True until the first list message arrives; while true, the header stays in its refreshing
	 * state.
	 */
	public  boolean isZero = true;
	public  View v;
	public  PublicSpaceActivity activity;
	public  List<Space> list;
	public  SpaceAdapter adapter;
	public  PullRefreshHitMoreListView listView;
	public  CompareBehavior compareBehavior;
	/**
	 * True until the first list message, which is taken as the cached copy.
	 */
	public  boolean isFromCache = true;
	public  List<Space> cacheList;
	public  SpaceHelper helper;
	public CustomDlg dialog;
	/**
	 * Set when a pull-to-refresh starts, so the next page replaces the list instead of extending
	 * it.
	 */
	public boolean isOnRefresh = false; // 是否正在刷新数据
	public AdapterView.OnItemClickListener onItemClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Setup runs on attach, before onCreateView, so list, adapter and helper exist when the
		// view binds them.
		initialize();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgSender.removeOnMsgListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		v = inflater.inflate(R.layout.activity_list, null);
		listView = (PullRefreshHitMoreListView) v.findViewById(R.id.activity_list);
		listView.setonRefreshListener(this);
		listView.setSelector(R.drawable.more_item_selector);
		listView.setAdapter(adapter);
		// At first display isZero is still true, so the header shows as refreshing until data
		// arrives.
		updateHeadView(false, isZero);
		updateFooterView(list);
		initListView();
		fl.addView(v);
		return fl;
	}

	// init		
	private void initialize() {
		initData();
		register();
		requestSpacesWithCache();
	}

	private void initData() {
		activity = (PublicSpaceActivity) getActivity();
		list = new ArrayList<Space>();
		cacheList = new ArrayList<Space>();
		adapter = new SpaceAdapter(activity, list);
		helper = new SpaceHelper(activity);
	}

	// 下拉刷新时=true,否则 = false
	public void setOnRefresh(boolean isOnRefresh) {
		this.isOnRefresh = isOnRefresh;
	}

	// 开始下拉刷新
	public void onRefresh() {
		// 改变headview的状态
		updateHeadView(true, isZero);
		// The start offset is reset before the request so the refresh fetches the first page.
		setStartPositionToZero();
		requestSpaces();
		setOnRefresh(true);
	}

	// 设置公共空间页的headview
	public void updateHeadView(boolean isOnRefresh, boolean flag) {
		if (isOnRefresh || flag) {
			listView.changeToOnRefresh();
		} else {
			listView.onPullRefreshEnd();
		}
	}

	// 初始化控件
	public  void initListView(){
		performOnItemClick();
	}

	// 设置公共空间页的footview
	public void updateFooterView(List<?> list) {
		// A non-empty count that is not a whole multiple of SpaceHelper.length means the last page
		// was short, so no more is offered; a multiple keeps a "click to load more" footer, and an
		// empty or null list shows a white footer with the no-spaces text.
		if (list != null && list.size() != 0) {
			if (list.size() % SpaceHelper.length > 0) {
				listView.onFooterHide();
			} else {
				listView.onFooterVisible();
				listView.setFooterBackgroundResource(0);
				listView.resetFooterText("点击加载更多");
			}
		} else {
			listView.onFooterVisible();
			listView.resetFooterText("暂无公共空间显示");
			listView.setFooterBackgroundResource(R.color.white);
		}
	}

	// 网络请求
	public abstract void requestSpaces();

	// 设置起始位置归零
	public abstract void setStartPositionToZero();

	// 注册消息监听
	public abstract void register();

	public abstract List<Space> getList();

	public abstract int getPageIndex();

	// 设置请求每次请求起始位置
	public void setStartPosition(String type, boolean isZero) {
		// Types "0" to "3" each own one slot of SpaceHelper.start, and any other type uses slot 3;
		// isZero resets the slot, otherwise it moves forward by one page.
		if (type.equals("0")) {
			if (isZero) {
				SpaceHelper.start[0] = 0;
			} else {
				SpaceHelper.start[0] += SpaceHelper.length;
			}
		} else if (type.equals("1")) {
			if (isZero) {
				SpaceHelper.start[1] = 0;
			} else {
				SpaceHelper.start[1] += SpaceHelper.length;
			}
		} else if (type.equals("2")) {
			if (isZero) {
				SpaceHelper.start[2] = 0;
			} else {
				SpaceHelper.start[2] += SpaceHelper.length;
			}
		} else {
			if (isZero) {
				SpaceHelper.start[3] = 0;
			} else {
				SpaceHelper.start[3] += SpaceHelper.length;
			}
		}
	}

	// 处理回调函数，获取数据后更新listview
	@SuppressWarnings("unchecked")
	@Override
	public void onMsg(MsgCenter.MsgData msg) {
		Object obj = msg.getData();
		List<Space> data1 = null;
		int spaceid = -1;
		// A list payload is a page of spaces, and a string payload is a space id for join or quit
		// messages.
		if (obj instanceof List) {
			data1 = (List<Space>) obj;
		} else if (obj instanceof String) {
			spaceid = Integer.parseInt((String) obj);
		}
		final String type = msg.getType();
		if (type != null && type.equals("0") || type.equals("1")
				|| type.equals("2") || type.equals("3")) {
			final List<Space> templist = data1;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The first list message fills the cache and resets the offset without
					// advancing it; each later one advances the offset by a page.
					if (isFromCache) {
						// 第一次从缓存初始化
						cacheList.clear();
						cacheList.addAll(templist);
						setStartPosition(type, true);
						isFromCache = false;
						isZero = false;
					} else {
						// When the new page starts with the same space as the cache, the shown
						// list is cleared so fresh data replaces the cached page; this needs
						// compareBehavior to be set.
						boolean identical = isIdentical(cacheList, templist);
						if (identical) {
							list.clear();
						}
						updateHeadView(false, isZero);
						setStartPosition(type, false);
					}
					if (templist != null && list != null) {
						// After a pull-to-refresh the shown list is cleared once, so the refreshed
						// page replaces the old contents.
						if (isOnRefresh) {
							list.clear();
							isOnRefresh = false;
						}
						list.addAll(templist);
						adapter.updateList(list);
					}
					// The footer is judged from this page's size, not the whole list.
					updateFooterView(templist);
					adapter.notifyDataSetChanged();
				}
			});
		} else if (type != null && type.equals("org_add_space")
				|| type.equals("project_add_space")
				|| type.equals("group_add_space")
				|| type.equals("activity_add_space")) {
			// A join sets the matching space's status to 1 and a quit sets it to 0; a space id
			// that is not shown changes nothing.
			changeStatus(list, spaceid, adapter, 1);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		} else if (type != null && type.equals("org_quit_space")
				|| type.equals("project_quit_space")
				|| type.equals("group_quit_space")
				|| type.equals("activity_quit_space")) {
			changeStatus(list, spaceid, adapter, 0);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	// 获取缓存数据
	public abstract void requestSpacesWithCache();

	/**
	 * 改变参数1中状态
	 * 
	 * @param list
	 * @param spaceid
	 * @param adapter
	 * @param status
	 */
	public void changeStatus(List<Space> list, int spaceid,
			SpaceAdapter adapter, int status) {
		if (list != null) {
			int pos = search(list, spaceid);
			if (pos != -1) {
				list.get(pos).setStatus(status);
			}
		}
	}

	// 查找在内存中指定的spaceid的位置
	private int search(List<Space> list, int spaceid) {
		// Linear scan returning the first position whose id matches, or -1.
		int i = 0;
		for (Space s : list) {
			int id = s.getId();
			if (id == spaceid) {
				return i;
			}
			i++;
		}
		return -1;
	}

	// 请求网络时的参数
	public String getIdentity() {
		// The request identity joins the social id and the identity id with an underscore, as
		// "socialId_identityId".
		String listid = activity.getUserAccount().getCurSocial().getId();
		String ids = activity.getUserAccount().getCurSocial().getIdentity()
				.getId();
		return listid + "_" + ids;
	}

	public interface CompareBehavior {
		public abstract boolean isIdentical(List<Space> cacheList,
				List<Space> list);
	}

	public class MyCompareBehavior implements CompareBehavior {
		public boolean isIdentical(List<Space> cacheList, List<Space> list) {
			// Only the first ids are compared. A null or empty new list or cache counts as
			// different, so a later page is added to the pages that followed an empty cached one.
			boolean hasEqual = true;
			// 第一个元素不同，则不相同
			if (cacheList != null && list != null && cacheList.size() > 0
					&& list.size() > 0) {
				Space cacheItem = cacheList.get(0);
				Space item = list.get(0);
				if (cacheItem.getId() != item.getId()) {
					// 不相同
					hasEqual = false;
				} else {
					hasEqual = true;
				}
			} else {
				hasEqual = false;
			}
			return hasEqual;
		}
	}

	public void setCompareBehavior(CompareBehavior compareBehavior) {
		this.compareBehavior = compareBehavior;
	}

	public boolean isIdentical(List<Space> cacheList, List<Space> list) {
		return compareBehavior.isIdentical(cacheList, list);
	}

	public  void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public  void performOnItemClick () {
		listView.setOnItemClickListener(onItemClickListener);
	}

	// 实现ItemClick对象
	private void doOnItemClick(AdapterView<?> parent, int position, String type) {
		// The footer counts as the last row and holds no Space; it asks for more only when the
		// list has items and onFooterRefreshBegin returns true.
		if (list.size() > 0 && position == parent.getCount() - 1
				&& !(parent.getItemAtPosition(position) instanceof Space)) {
			// 点击底部，加载更多
			if (listView.onFooterRefreshBegin()) {
				helper.requestSpaces(type);
			}
		} else if (list.size() == 0) {
			listView.setClickable(false);
		} else {
			// Rows are shifted by one, so position p shows list[p-1]; the tapped space is recorded
			// in the database before its page opens.
			activity.getPelmeDexDBCtrl().getRUPubSpaceCtrl()
					.insert(list.get(position - 1));
			Space space = list.get(position - 1);
			Intent it = new Intent(activity, UserInfo.class);
			it.putExtra("spaceid", space.getId());
			it.putExtra("creatername", space.getCreatorname());
			it.putExtra("logo", space.getLoginlogo());
			it.putExtra("listname", space.getListname());
			it.putExtra("from", "space");
			activity.startActivity(it);
		}
	}

	public class OrgItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each listener passes its category code, "0" to "3", matching the slots in
			// setStartPosition.
			doOnItemClick(parent, position, "0");
		}
	}

	public class ProjectItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doOnItemClick(parent, position, "1");
		}
	}
	
	public class GroupItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doOnItemClick(parent, position, "2");
		}
	}

	public class ActivityItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			doOnItemClick(parent, position, "3");
		}
	}
}
