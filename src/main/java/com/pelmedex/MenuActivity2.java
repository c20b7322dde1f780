/*
 * Shows a fixed menu built from three parallel arrays and, above it, the current social's apps. On
 * creation it starts a socials-list request and, when there is a current social, a request for
 * that social's apps. Replies come back through onNetSuccess: the app reply refills the app list,
 * and any other reply is read as the user's socials, stored on the account and in the database.
 * Both lists share onItemClick, which tells them apart by the parent view. A menu row opens the
 * screen at the same index in SCREENS, closes the menu for the home row, or asks to log out for
 * the last row.
 */
package com.pelmedex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmedex.activity.chat.FriendsListActivity;
import com.pelmedex.actvity.contact.ContactListActivity;
import com.pelmedex.actvity.todo.TodoListActivity;
import com.pelmedex.bean.App;
import com.pelmedex.database.Member;
import com.pelmedex.database.Social;
import com.pelmedex.database.UserAccount;
import com.pelmedex.dialog.CustomDlg;
import com.pelmedex.helper.RegisterTokenHelper;
import com.pelmedex.helper.RequestMySocialsHelper;
import com.pelmedex.http.HttpHelperWraper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The left menu the tabs open: the current social with the user's name in it, and an entry for
 * each screen reached from the home, above them the current social's apps. The list of the user's
 * socials and the apps are fetched again on opening.
 */
public class MenuActivity2 extends ActivityBase implements HttpHelperWraper.OnNetListener,
		AdapterView.OnItemClickListener {
	private static final int[] ICONS = { R.drawable.btn_menu_home, R.drawable.menu_item_shequ,
			R.drawable.menu_member, R.drawable.menu_notification, R.drawable.menu_public_space,
			R.drawable.menu_project, R.drawable.menu_approval, R.drawable.menu_todo,
			R.drawable.menu_relationship, R.drawable.btn_menu_draft, R.drawable.btn_menu_friend,
			R.drawable.btn_menu_modify_pas, R.drawable.btn_menu_feedback, R.drawable.btn_menu_aboutus,
			R.drawable.icon_social, R.drawable.ico_plus, R.drawable.icon_more, R.drawable.menu_member,
			R.drawable.edit_icon, R.drawable.menu_notification, R.drawable.btn_menu_friend,
			R.drawable.btn_menu_logout };
	/**
	 * The last label, index 21, is the logout row. onItemClick reaches it through its final else,
	 * because its SCREENS entry is null and it is not position 0.
	 */
	private static final String[] NAMES = { "首页", "社区", "社区成员", "消息", "公共空间", "项目管理",
			"内容审批", "任务列表", "联系人", "草稿箱", "邀请好友", "修改密码", "意见反馈", "关于我们", "社区管理", "创建社区",
			"更多", "资料", "编辑资料", "系统通知", "好友", "注销登录" };
	/** null: the home, which is under this screen, and the logout. */
	private static final Class<?>[] SCREENS = { null, SocialsActivity.class, MemberActivity.class,
			MessageCenterActivity.class, PublicSpaceActivity.class, ProjectManagementActivity.class,
			ApprovalActivity.class, TodoListActivity.class, ContactListActivity.class, DraftActivity.class,
			Contacts_Select_List.class, ModifyPasActivity.class, FeedbackActivity.class, AboutUs.class,
			SocialManage.class, CreateActivity.class, MoreActivity.class, UserInfo_detail.class,
			UserInfoEdit.class, SystemNotify_Activity.class, FriendsListActivity.class, null };

	private TextView mSocialName;
	private TextView mUserName;
	/**
	 * Kept as a field so onDestroy can dismiss a logout prompt that is still open.
	 */
	private CustomDlg cDlg;
	private ListView mAppList;
	/**
	 * The apps in the order mAppList shows them, so a tapped position indexes the matching App. It
	 * stays empty, and the app list has no adapter, until an app reply arrives.
	 */
	private List<App> mApps = new ArrayList<App>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity2);
		mSocialName = (TextView) findViewById(R.id.sociallistitem_name);
		mUserName = (TextView) findViewById(R.id.tvUserName);
		// Each row maps "icon" and "name" to iv_icon and tv_text through the from and to arrays
		// passed to the SimpleAdapter below.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < NAMES.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", ICONS[i]);
			row.put("name", NAMES[i]);
			rows.add(row);
		}
		ListView list = (ListView) findViewById(R.id.menu_list);
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.menu_item, new String[] { "icon", "name" },
				new int[] { R.id.iv_icon, R.id.tv_text }));
		list.setOnItemClickListener(this);
		mAppList = (ListView) findViewById(R.id.app_list_lv);
		mAppList.setOnItemClickListener(this);
		// Neither request waits for the other, and each reply is handled in onNetSuccess as it
		// arrives.
		new RequestMySocialsHelper(this).requestGetMySocialListWithCache();
		// With no current social, no app request is sent and the app list stays empty.
		Social social = getUserAccount().getCurSocial();
		if (social != null)
			requestApps(social);
	}

	/** The apps of the social, each opening its form entries. */
	private void requestApps(Social social) {
		HttpHelperWraper http = new HttpHelperWraper();
		HttpHelperWraper.HttpRequestParam param = http.getParam();
		HashMap<String, Object> requestparams = new HashMap<String, Object>();
		requestparams.put("ids", social.getIdentity().getId());
		requestparams.put("listid", social.getId());
		// onNetSuccess recognises the app reply by this exact task string, so both places must
		// change together.
		param.task = "queryAppBylistid.json";
		param.flag = "app";
		param.ctx = this;
		param.listener = this;
		param.activitybase = this;
		param.nodesrequest = requestparams;
		// Runs asynchronously; the reply reaches this activity's onNetSuccess or onNetError
		// because the listener is this.
		http.AsyncTask(param);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, not only after creation, so the header matches whichever
		// social is current when the screen returns.
		showCurSocial();
	}

	private void showCurSocial() {
		Social social = getUserAccount().getCurSocial();
		// Without a current social, both views keep whatever text the layout gave them.
		if (social != null) {
			mSocialName.setText(social.getListname());
			mUserName.setText(social.getIdentity().getName());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The app list and the menu list share this listener, so the parent view is compared by
		// identity to tell them apart.
		if (parent == mAppList) {
			// The position indexes mApps directly, which holds because the app adapter was built
			// from mApps in the same order.
			startActivity(new Intent(this, AppNewsActivity.class).putExtra("app", mApps.get(position)));
			finish();
		} else if (SCREENS[position] != null) {
			Intent it = new Intent(this, SCREENS[position]);
			// The identity the to-dos and the contacts are listed for.
			Social social = getUserAccount().getCurSocial();
			// Without a current social no "ids" extra is added, and the profile editor gets no
			// starting values.
			Member me = social != null ? social.getIdentity() : null;
			if (me != null)
				it.putExtra("ids", me.getId());
			// What the profile editor starts from.
			if (me != null && SCREENS[position] == UserInfoEdit.class)
				it.putExtra("name", me.getName()).putExtra("sex", me.getSex()).putExtra("summary", me.getSummary());
			startActivity(it);
			finish();
		} else if (position == 0) {
			finish();
		} else {
			logout();
		}
	}

	/**
	 * Opens a confirm or cancel prompt and does nothing more until a button is pressed. Confirming
	 * opens the login screen with from 0, finishes this activity, clears the service user data's
	 * user id, ids and listid, sends the finish broadcast and unregisters the stored push token.
	 * Cancelling only closes the prompt.
	 */
	private void logout() {
		cDlg = new CustomDlg(this, R.style.popDialog);
		cDlg.setDisplayView(null, "注销当前登录账号?", "确定", "取消");
		cDlg.setLBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDlg.dismiss();
				Intent it = new Intent(MenuActivity2.this, LoginActivity.class);
				it.putExtra("from", 0);
				startActivity(it);
				finish();
				// When the service user data is null, the remaining steps still run and only the
				// clearing is skipped.
				if (application.g_mServiceUserData != null) {
					application.g_mServiceUserData.setUserid(null);
					application.g_mServiceUserData.setIds(null);
					application.g_mServiceUserData.setListid(null);
				}
				sendBroadcast(new Intent("pelmedex.finish.action.broadcast"));
				RegisterTokenHelper tokenHelper = new RegisterTokenHelper(MenuActivity2.this);
				// The token passed for unregistering is the one the helper returns for the key
				// "token".
				tokenHelper.unRegisterToken(tokenHelper.getToken("token"));
			}
		});
		cDlg.setRBtnListner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDlg.cancel();
			}
		});
		cDlg.show();
	}

	/**
	 * The reply of list_getMySocial.json lists the socials ("list") as the login's does; that of
	 * queryAppBylistid.json the apps ("applist").
	 */
	@Override
	public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
		if ("queryAppBylistid.json".equals(param.task)) {
			// mApps is replaced before the rows are built, so the positions onItemClick reads
			// match the new adapter. The "applist" member of the reply is parsed as an array of
			// App.
			mApps = JSON.parseArray(JSON.parseObject(param.jsonstr).getString("applist"), App.class);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (App app : mApps) {
				Map<String, Object> row = new HashMap<String, Object>();
				// Every app row gets the same icon; only the name differs.
				row.put("icon", R.drawable.app_icon);
				row.put("name", app.getAppname());
				rows.add(row);
			}
			mAppList.setAdapter(new SimpleAdapter(this, rows, R.layout.menu_item, new String[] { "icon", "name" },
					new int[] { R.id.iv_icon, R.id.tv_text }));
			return;
		}
		// Any reply other than the app query is treated as a socials list: the whole body is
		// parsed as a UserAccount and its socials replace the account's list. They are saved
		// through the database control and the header is redrawn.
		List<Social> socials = JSON.parseObject(param.jsonstr, UserAccount.class).getSocials();
		getUserAccount().list = socials;
		getPelmeDexDBCtrl().insertSocialData(socials);
		showCurSocial();
	}

	@Override
	public void onNetError(HttpHelperWraper.HttpRequestParam param) {
		// The socials known from the sign-in stay.
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cDlg is null when the logout prompt was never opened, so the check avoids dismissing
		// nothing.
		if (cDlg != null)
			cDlg.dismiss();
	}
}
