package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.idle;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.texts;
import static com.pelmedex.AccountTest.type;
import static com.pelmedex.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.MessageTasks;
import backend.State;

import com.pelmedex.database.MsgDetailRec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The message jobs, through their screens against the backend replacement; I am 101, 102 writes to me. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	Backend backend;
	State state;
	MessageTasks.Data data;
	TabActivity tabs;

	@Before
	public void start() throws Exception {
		backend = Backend.startInProcess();
		state = backend.state;
		data = MessageTasks.data(state);
		// Robolectric's default network has no type name, which the app reads
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	@After
	public void stop() {
		backend.stop();
	}

	/** A letter from 102, as the other member's app would send it. */
	MessageTasks.Letter letterFrom102(String content) {
		MessageTasks.Letter letter = new MessageTasks.Letter();
		letter.id = state.newId();
		letter.fromids = "102";
		letter.toids = "101";
		letter.content = content;
		letter.createTime = System.currentTimeMillis();
		data.letters.add(letter);
		return letter;
	}

	/** Signs in, opens the home screen and its private-letter tab. */
	ActivityBase letterTab() throws Exception {
		signIn();
		tabs = (TabActivity) build("HomeTabActivity", new Intent());
		// the tab's screen, which starts its screens through the home screen
		return (ActivityBase) build("TalkPair_Activity", null);
	}

	@Test
	public void letterListShowsUnreadAndOpensTheConversation() throws Exception {
		letterFrom102("你好");
		ActivityBase pairs = letterTab();
		ListView list = (ListView) pairs.findViewById(R.id.talkpair_list);
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		String row = texts(list.getChildAt(0), new StringBuilder()).toString();
		assertTrue(row, row.contains("李华") && row.contains("你好"));
		assertEquals("1", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.talkpairitem_toast_num))
				.getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted("TalkDetail_Activity");
		assertEquals("102", open.getStringExtra("userid"));
		assertEquals("view", open.getStringExtra("task"));
	}

	@Test
	public void conversationReadsSendsAndKeepsTheLoadedIds() throws Exception {
		MessageTasks.Letter first = letterFrom102("在吗");
		signIn();
		Intent it = new Intent().putExtra("userid", "102").putExtra("name", "李华").putExtra("task", "view");
		Activity talk = build("TalkDetail_Activity", it);
		ListAdapter rows = ((HeaderViewListAdapter) ((ListView) talk.findViewById(R.id.talkdetail_list)).getAdapter())
				.getWrappedAdapter();
		waitFor(() -> rows.getCount() == 1);
		assertTrue(first.read);

		type(talk, R.id.talkdetail_msg, "收到[微笑]");
		talk.findViewById(R.id.talkdetail_send).performClick();
		waitFor(() -> data.letters.size() == 2 && ((MsgDetailRec) rows.getItem(1)).getPrivateletterid() != null);
		MessageTasks.Letter sent = data.letters.get(1);
		assertEquals("101", sent.fromids);
		assertEquals("102", sent.toids);
		assertEquals("收到[微笑]", sent.content);
		assertEquals(sent.id, ((MsgDetailRec) rows.getItem(1)).getPrivateletterid());
		// the loaded letter keeps its own id (§5.1)
		assertEquals(first.id, ((MsgDetailRec) rows.getItem(0)).getPrivateletterid());
	}

	@Test
	public void deletingAConversationHidesItForMeOnly() throws Exception {
		MessageTasks.Letter letter = letterFrom102("再见");
		ActivityBase pairs = letterTab();
		ListView list = (ListView) pairs.findViewById(R.id.talkpair_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(letter.hidden.contains("101"));
		assertFalse(letter.hidden.contains("102"));
	}

	@Test
	public void messageCenterShowsTheTabsAndClearsTheSystemTab() throws Exception {
		MessageTasks.notifyPerson(state, "101", 3, "李华拒绝了你的申请", "10", 0);
		MessageTasks.Note community = MessageTasks.notifyCommunity(state, "10", "公告", "明天放假");
		MessageTasks.Note system = MessageTasks.notifySystem(state, "升级", "系统今晚升级");
		signIn();
		Activity menu = build("MenuActivity2", null);
		ListView items = (ListView) menu.findViewById(R.id.menu_list);
		items.performItemClick(null, 3, 3);
		Activity center = build("MessageCenterActivity",
				nextStarted("MessageCenterActivity"));
		waitFor(() -> texts(center.getWindow().getDecorView(), new StringBuilder()).toString().contains("李华拒绝了你的申请"));

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) center.findViewById(R.id.tabpager);
		pager.setCurrentItem(2);
		idle();
		waitFor(() -> texts(center.getWindow().getDecorView(), new StringBuilder()).toString().contains("系统今晚升级"));
		center.findViewById(R.id.public_button_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		// the system tab clears the system notices, not the community's (§5.4)
		waitFor(() -> system.hidden.contains("101"));
		assertFalse(community.hidden.contains("101"));
	}

	@Test
	public void pushMessageIsStoredAndNotifiedAndTheTokenSaved() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("auto", 0).edit().putString("name", "demo@example.com").commit();
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"listid\":\"10\",\"listname\":\"示例公司\",\"count\":\"1\",\"id\":\"5\",\"ntype\":\"msg\",\"nid\":\"77\"}");
		receiver().onReceive(app, push);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(77);
		assertNotNull(shown);
		assertEquals("你有一条新私信！", String.valueOf(shown.tickerText));

		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("content", "{\"response_params\":{\"user_id\":\"u-42\"}}".getBytes("UTF-8"));
		receiver().onReceive(app, bind);
		assertEquals("u-42", new com.pelmedex.helper.RegisterTokenHelper(app).getToken("token"));
	}

	static BroadcastReceiver receiver() throws Exception {
		return (BroadcastReceiver) Class.forName("com.pelmedex.receiver.PushMessageReceiver").newInstance();
	}

	@Test
	public void systemNoticesShowFollowersAndOpenTheirPage() throws Exception {
		signIn();
		Activity notices = build("SystemNotify_Activity", null);
		ListView list = (ListView) notices.findViewById(R.id.systemnotify_list);
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertTrue(texts(list, new StringBuilder()).toString().contains("王芳 关注了你"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		nextStarted("MemberActivity");
	}
}
