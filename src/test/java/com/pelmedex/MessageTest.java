/*
 * Tests drive the private-letter, message-centre, push-receiver, system-notice and friends screens
 * under Robolectric against the in-process backend held in `state`, which they both seed and
 * inspect. Each test puts letters or notices in place through MessageTasks, `send` or
 * letterFrom102, then signs in and opens a screen through the helpers shared with AccountTest,
 * SocialTest and OfficeTest. It taps views, waits with waitFor until asynchronous loads settle,
 * and asserts on the shown texts. It also checks what the backend recorded: sent letters, read and
 * hidden sets, uploaded bytes, cached pages and notifications. The helpers below open the letter
 * tab, the conversation with member 102, the message centre and its person page.
 */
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
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.MessageTasks;
import backend.PublishTasks;

import com.alibaba.fastjson.JSONObject;
import com.pelmedex.bean.Approval;
import com.pelmedex.bean.PersonNotice;
import com.pelmedex.database.MsgDetailRec;
import com.pelmedex.fragment.base.NotificationBaseFragment;
import com.pelmedex.view.PullRefreshHitMoreListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The message jobs, through their screens against the backend replacement; I am 101, 102 writes to me. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends WithBackend {
	/**
	 * Message-side backend records bound to this test's state in start; tests add letters to it
	 * and read back letters and notes from it.
	 */
	MessageTasks.Data data;
	/**
	 * Set only by letterTab; later steps read its tab indicator and deliver activity results
	 * through it.
	 */
	TabActivity tabs;

	@Before
	public void start() throws Exception {
		// Runs before each test, so letterFrom102 and every assertion on data see the records of
		// this test's state.
		data = MessageTasks.data(state);
	}

	/** A letter from 102, as the other member's app would send it. */
	MessageTasks.Letter letterFrom102(String content) {
		// The letter goes straight into the backend list, as received by member 101, without
		// passing through the app; its id comes from the shared state's counter.
		MessageTasks.Letter letter = new MessageTasks.Letter();
		letter.id = state.newId();
		letter.fromids = "102";
		letter.toids = "101";
		letter.content = content;
		letter.createTime = System.currentTimeMillis();
		// The returned object is the one kept in the list, so tests see the read and hidden fields
		// the backend later sets on it.
		data.letters.add(letter);
		return letter;
	}

	/** Signs in, opens the home screen and taps its private-letter tab. */
	ActivityBase letterTab() throws Exception {
		// signIn's result is passed to build as the starting intent of the home tab screen, which
		// is then used as a TabActivity.
		tabs = (TabActivity) build("HomeTabActivity", signIn());
		// The tag "message" also finds this tab's indicator view in the first test.
		tabs.getTabHost().setCurrentTabByTag("message");
		// Robolectric's TabHost records the tab without starting it: start it as the device does
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// The started content is used as an ActivityBase so callers can look up its views.
		return (ActivityBase) OfficeTest.open(tab);
	}

	/** Signs in and opens the conversation with 102 as the letter list does. */
	Activity conversation() throws Exception {
		signIn();
		// These extras match those the letter list puts on its intent, as the first test asserts:
		// userid 102 and task "view".
		return build("TalkDetail_Activity",
				new Intent().putExtra("userid", "102").putExtra("name", "李华").putExtra("task", "view"));
	}

	/**
	 * The conversation list adds a pull header, so ListView positions run one ahead of these; the
	 * wrapped adapter gives the letters alone, index 0 being the first letter.
	 */
	static ListAdapter rows(Activity talk) {
		return ((HeaderViewListAdapter) ((ListView) talk.findViewById(R.id.talkdetail_list)).getAdapter())
				.getWrappedAdapter();
	}

	/** Taps the + button and then the popup's button id. */
	static void addContent(Activity talk, int id) {
		// The + button opens a popup window; the application shadow's latest popup is the one
		// searched, so the button id must be clicked right after this.
		talk.findViewById(R.id.talkdetail_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	/** Signs in and opens the message centre from the left menu. */
	Activity messageCenter() throws Exception {
		signIn();
		// The shared menu helper gets the menu position and the activity name it expects to be
		// started.
		return SocialTest.menu(3, "MessageCenterActivity");
	}

	/** The person page of the message centre. */
	static NotificationBaseFragment personPage(Activity center) {
		// Only the notification page whose page index is 0 is returned; when none is attached yet,
		// the AssertionError fails the test with a plain message.
		for (Fragment f : ((ActivityBase) center).getSupportFragmentManager().getFragments())
			if (f instanceof NotificationBaseFragment && ((NotificationBaseFragment) f).getPageIndex() == 0)
				return (NotificationBaseFragment) f;
		throw new AssertionError("no person page");
	}

	static ListView list(NotificationBaseFragment page) {
		// The search starts from this page's own root, so another page's list with the same id is
		// never returned.
		return (ListView) page.getView().findViewById(R.id.common_list);
	}

	/** A page's cached copy (cache type 23 person, 24 community, 25 system), which the centre shows first when it opens again. */
	static String cache(Activity center, int type) {
		// The cache key pairs the type with the person page's identity; a null result means
		// nothing is cached, which the clearing tests wait for.
		return ((ActivityBase) center).getPelmeDexDBCtrl().getCacheDataCtrl().getCacheData(type, personPage(center).getIdentity());
	}

	@Test
	public void letterListShowsUnreadAndOpensTheConversation() throws Exception {
		// Two letters from one sender give a single conversation row with an unread count of 2.
		letterFrom102("你好");
		letterFrom102("在吗");
		Context app = RuntimeEnvironment.getApplication();
		// Every push delivery in these tests is preceded by this saved account name in the "auto"
		// preferences.
		app.getSharedPreferences("auto", Context.MODE_PRIVATE).edit().putString("name", "demo@example.com").commit();
		// The push carries nid 78, the notification id checked just below and again after the
		// conversation is opened.
		receiver().onReceive(app, new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"listid\":\"10\",\"listname\":\"示例公司\",\"count\":\"2\",\"id\":\"5\",\"ntype\":\"msg\",\"nid\":\"78\"}"));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No running task has been set yet, and a notification under id 78 is expected.
		assertNotNull(shadowOf(notifications).getNotification(78));

		ActivityBase pairs = letterTab();
		ListView list = (ListView) pairs.findViewById(R.id.talkpair_list);
		// The wait covers both the adapter count and the laid-out child, since the row's texts are
		// read from the child view.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		String row = texts(list.getChildAt(0), new StringBuilder()).toString();
		assertTrue(row, row.contains("李华") && row.contains("在吗"));
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.talkpairitem_toast_num)).getText().toString());
		// the unread letters of every conversation, on the home screen's tab
		assertTrue(texts(shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("message")).getIndicatorAsView(),
				new StringBuilder()).toString().contains("2"));
		// with the app on top after the plain sign-in, a push for the current community reloads the list
		letterFrom102("还在吗");
		// The fake running-task list puts the home tab activity on top, which makes the next push
		// reload the list instead of notifying.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, HomeTabActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		receiver().onReceive(app, new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"listid\":\"10\",\"listname\":\"示例公司\",\"count\":\"1\",\"id\":\"6\",\"ntype\":\"msg\",\"nid\":\"79\"}"));
		// Two earlier unread letters plus the third one give the count 3, reached by the reload
		// alone, so no notification 79 appears.
		waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.talkpairitem_toast_num)).getText().toString().equals("3"));
		assertEquals(null, shadowOf(notifications).getNotification(79));

		// Tapping the first row should start the conversation with member 102 in view mode.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted("TalkDetail_Activity");
		assertEquals("102", open.getStringExtra("userid"));
		assertEquals("view", open.getStringExtra("task"));
		// opening unread letters takes their push notifications away
		assertEquals(null, shadowOf(notifications).getNotification(78));
	}

	@Test
	public void writeToAMemberPickedFromTheMemberList() throws Exception {
		ActivityBase pairs = letterTab();
		// The right title button starts the member picker.
		pairs.findViewById(R.id.public_button_right).performClick();
		Intent pick = nextStarted("MemberActivity");
		Activity members = build("MemberActivity", pick);
		ListView all = SocialTest.fragmentList(members, "AllMemberFragment");
		// Rows are listed in this order, so position 2 picks the third member, whose id 103 is
		// asserted below.
		waitFor(() -> SocialTest.rows(all).equals("李华,王芳,张明"));
		all.performItemClick(null, 2, 2);
		assertTrue(members.isFinishing());
		// The picker's result is delivered to the tab host, which then starts the conversation in
		// send mode.
		shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, shadowOf(members).getResultIntent());

		Intent write = nextStarted("TalkDetail_Activity");
		assertEquals("send", write.getStringExtra("task"));
		Activity talk = build("TalkDetail_Activity", write);
		type(talk, R.id.talkdetail_msg, "明天开会");
		talk.findViewById(R.id.talkdetail_send).performClick();
		// No letters were seeded, so one letter means exactly the one just sent.
		waitFor(() -> data.letters.size() == 1);
		assertEquals("103", data.letters.get(0).toids);
		assertEquals("明天开会", data.letters.get(0).content);
	}

	@Test
	public void conversationReadsSendsAndKeepsTheLoadedIds() throws Exception {
		MessageTasks.Letter first = letterFrom102("在吗");
		Activity talk = conversation();
		ListAdapter rows = rows(talk);
		// Loading the conversation also marks the received letter read on the backend.
		waitFor(() -> rows.getCount() == 1);
		assertTrue(first.read);

		// The face code travels as plain text inside the content.
		type(talk, R.id.talkdetail_msg, "收到[微笑]");
		talk.findViewById(R.id.talkdetail_send).performClick();
		// Row 1 is the sent letter; the wait lasts until its server id is filled in as well as
		// stored on the backend.
		waitFor(() -> data.letters.size() == 2 && ((MsgDetailRec) rows.getItem(1)).getPrivateletterid() != null);
		MessageTasks.Letter sent = data.letters.get(1);
		assertEquals("101", sent.fromids);
		assertEquals("102", sent.toids);
		assertEquals("收到[微笑]", sent.content);
		// The local row carries the id the backend gave the letter.
		assertEquals(sent.id, ((MsgDetailRec) rows.getItem(1)).getPrivateletterid());
		// the loaded letter keeps its own id (§5.1)
		assertEquals(first.id, ((MsgDetailRec) rows.getItem(0)).getPrivateletterid());
	}

	@Test
	public void conversationSendsAPickedPictureAsRotated() throws Exception {
		// An 80 by 40 landscape PNG in the cache directory stands as the gallery's pick.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		Activity talk = conversation();
		addContent(talk, R.id.pic);
		// The picture button goes through the one-picture editor, started with type 1.
		Intent edit = nextStarted("PicEditForOnePic");
		assertEquals(1, edit.getIntExtra("type", -1));
		Activity editor = build("PicEditForOnePic", edit);
		// The editor asks for a picture through an implicit GET_CONTENT intent, so no class name
		// is checked.
		Intent gallery = nextStarted(null);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// One turn right and then OK; the editor's result goes back to the conversation as the
		// answer to its edit request.
		editor.findViewById(R.id.toolbar_turnright).performClick();
		editor.findViewById(R.id.toolbar_ok).performClick();
		shadowOf(talk).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

		talk.findViewById(R.id.talkdetail_send).performClick();
		waitFor(() -> data.letters.size() == 1);
		// The picture appears as the first configlist entry of the sent letter, with type "6" and
		// the upload's path.
		JSONObject picture = data.letters.get(0).configlist.getJSONObject(0);
		assertEquals("6", picture.getString("type"));
		BufferedImage sent = null;
		// The upload whose url equals that path holds the bytes sent; turned right, the 80 by 40
		// image should come out 40 wide and 80 high.
		for (backend.Request.Upload upload : state.files.values())
			if (upload.url.equals(picture.getString("path")))
				sent = ImageIO.read(new ByteArrayInputStream(upload.bytes));
		// the landscape picture, turned right, goes as a portrait one
		assertTrue(sent.getHeight() > sent.getWidth());

		// the sent picture, opened from its row, is saved under its own name
		ListView list = (ListView) talk.findViewById(R.id.talkdetail_list);
		// The row's image view has a String tag once the sent picture is shown; that tag's last
		// path segment names the saved copy.
		waitFor(() -> list.findViewById(R.id.item_msglist_img_r) != null
				&& list.findViewById(R.id.item_msglist_img_r).getTag() instanceof String);
		// The copy is expected under zhiliren/userpic on external storage.
		File saved = new File(Environment.getExternalStorageDirectory(),
				"zhiliren/userpic/" + new File((String) list.findViewById(R.id.item_msglist_img_r).getTag()).getName());
		list.findViewById(R.id.item_msglist_img_r).performClick();
		// The viewer opened from the row waits for its current bitmap before the first top-right
		// button, which saves it, is pressed.
		PicShower shower = (PicShower) build("PicShower", nextStarted("PicShower"));
		waitFor(() -> shower.mpicfragment.getCurImg().getBitmap() != null);
		((ViewGroup) shower.findViewById(R.id.topright_btns)).getChildAt(0).performClick();
		waitFor(() -> saved.exists());
	}

	@Test
	public void conversationSendsAPickedFile() throws Exception {
		// The file sits at the root of external storage with UTF-8 content.
		File report = new File(Environment.getExternalStorageDirectory(), "报告.txt");
		report.getParentFile().mkdirs();
		Files.write(report.toPath(), "季度报告".getBytes("UTF-8"));
		Activity talk = conversation();
		addContent(talk, R.id.file);
		Intent pick = nextStarted("fileselect.MyFileManager");
		Activity files = build("fileselect.MyFileManager", pick);
		ListView entries = (ListView) files.findViewById(android.R.id.list);
		// The entry equal to the report file is clicked, which makes the file manager set its
		// result.
		for (int i = 0; i < entries.getCount(); i++)
			if (entries.getItemAtPosition(i).equals(report))
				entries.performItemClick(null, i, i);
		// Once the pick result arrives the file is sent with no send click, so the letter's text
		// content is empty.
		shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());

		waitFor(() -> data.letters.size() == 1);
		JSONObject file = data.letters.get(0).configlist.getJSONObject(0);
		assertEquals("9", file.getString("type"));
		assertEquals("报告.txt", file.getString("name"));
		assertEquals("", data.letters.get(0).content);
		// The upload matching the attachment's path must hold the original bytes.
		for (backend.Request.Upload upload : state.files.values())
			if (upload.url.equals(file.getString("path")))
				assertEquals("季度报告", new String(upload.bytes, "UTF-8"));
	}

	@Test
	public void conversationSendsAFaceAndShowsItsPicture() throws Exception {
		Activity talk = conversation();
		// The face button opens a dialog whose first content child lists the faces; position 1
		// picks the second face, whose code the letter carries.
		talk.findViewById(R.id.talkdetail_face).performClick();
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((AdapterView<?>) content.getChildAt(0)).performItemClick(null, 1, 1);
		talk.findViewById(R.id.talkdetail_send).performClick();
		waitFor(() -> data.letters.size() == 1);
		assertEquals("[表情2]", data.letters.get(0).content);
		ListView list = (ListView) talk.findViewById(R.id.talkdetail_list);
		// The row is built from the wrapped adapter, where position 0 is the letter, and its text
		// shows the face as one ImageSpan.
		View row = rows(talk).getView(0, null, list);
		CharSequence shown = ((TextView) row.findViewById(R.id.item_msglist_text_r)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void conversationDeletesOneLetter() throws Exception {
		MessageTasks.Letter first = letterFrom102("第一封");
		MessageTasks.Letter second = letterFrom102("第二封");
		Activity talk = conversation();
		ListView list = (ListView) talk.findViewById(R.id.talkdetail_list);
		// Two letters plus the pull header give at least three children, so list child 1 is the
		// first letter.
		waitFor(() -> rows(talk).getCount() == 2 && list.getChildCount() >= 3);
		// the list's row 1 is the first letter, under the pull header
		list.getChildAt(1).performLongClick();
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) menu).getListView().performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> rows(talk).getCount() == 1);
		// Only the first letter is hidden, and only for member 101; the second stays as the one
		// row.
		assertTrue(first.hidden.contains("101"));
		assertFalse(second.hidden.contains("101"));
		assertEquals(second.id, ((MsgDetailRec) rows(talk).getItem(0)).getPrivateletterid());
	}

	@Test
	public void deletingAConversationHidesItForMeOnly() throws Exception {
		MessageTasks.Letter letter = letterFrom102("再见");
		ActivityBase pairs = letterTab();
		ListView list = (ListView) pairs.findViewById(R.id.talkpair_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The long-click listener is called directly at position 0, and the left button of the
		// confirm dialog deletes the conversation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(letter.hidden.contains("101"));
		// The other member's copy stays visible.
		assertFalse(letter.hidden.contains("102"));
	}

	@Test
	public void messageCenterShowsTheTabsAndClearsTheSystemTab() throws Exception {
		// A person notice for member 101 is added; the wait below finishes once its text shows.
		MessageTasks.notifyPerson(state, "101", 3, "李华拒绝了你的申请", "10", 0);
		// the seed's community and system notices
		MessageTasks.Note community = data.notes.get(0);
		MessageTasks.Note system = data.notes.get(2);
		// notices whose anchor has no comma before it, or an ASCII one after a full-width one, keep
		// their text up to it
		MessageTasks.notifyPerson(state, "101", 1, "王芳同意了你的申请<a href='list/10'>进入</a>", "10", 0);
		MessageTasks.notifyPerson(state, "101", 1, "你好，赵强邀请你, <a href='list/10'>进入</a>", "10", 0);
		Activity center = messageCenter();
		waitFor(() -> texts(center.getWindow().getDecorView(), new StringBuilder()).toString().contains("李华拒绝了你的申请"));
		String shown = texts(center.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown.contains("王芳同意了你的申请") && shown.contains("你好，赵强邀请你"));

		// Item 2 of the pager is the system tab; idle lets its page load run.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) center.findViewById(R.id.tabpager);
		pager.setCurrentItem(2);
		idle();
		// Waiting for cache 25 to be written makes the later wait for null a real change rather
		// than a cache that was never filled.
		waitFor(() -> texts(center.getWindow().getDecorView(), new StringBuilder()).toString().contains(system.content)
				&& cache(center, 25) != null);
		// The right title button asks for confirmation, and the left dialog button confirms the
		// clear.
		center.findViewById(R.id.public_button_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		// the system tab clears the system notices, not the community's (§5.4)
		waitFor(() -> system.hidden.contains("101"));
		assertFalse(community.hidden.contains("101"));
		// nor does its cached copy show them again
		waitFor(() -> cache(center, 25) == null);
	}

	@Test
	public void messageCenterLoadsMoreFromTheFooter() throws Exception {
		// 21 notices, one more than a page of 20, so the footer offers more.
		for (int i = 1; i <= 21; i++)
			MessageTasks.notifyPerson(state, "101", 3, "通知" + i, "10", 0);
		ListView list = list(personPage(messageCenter()));
		// the pull header, a page of 20 and the footer
		waitFor(() -> list.getCount() == 22);
		assertEquals(View.VISIBLE, ((PullRefreshHitMoreListView) list).getFooterVisibility());
		// Position 21 is the footer: 0 is the header and 1 to 20 are rows.
		list.performItemClick(null, 21, 21);
		waitFor(() -> list.getCount() == 23);
		// The first page shows notices 21 down to 2, so loading more adds notice 1 at position 21,
		// for 23 items.
		assertEquals("通知1", ((PersonNotice) list.getItemAtPosition(21)).getContent());
	}

	@Test
	public void messageCenterPullRefreshAddsOnlyTheNewNotice() throws Exception {
		MessageTasks.notifyPerson(state, "101", 3, "李华拒绝了你的申请", "10", 0);
		ListView list = list(personPage(messageCenter()));
		// Three items: the one notice plus the header and footer, as 22 was for twenty rows.
		waitFor(() -> list.getCount() == 3);
		MessageTasks.notifyPerson(state, "101", 4, "王芳退出了社区", "10", 0);
		long now = SystemClock.uptimeMillis();
		// Down, a 2000-pixel move and up at one timestamp drag the list far enough to start a pull
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 2000, 0));
		// The refresh adds just the new notice, for 4 items, rather than repeating the one already
		// shown.
		waitFor(() -> list.getCount() == 4);
		assertEquals("王芳退出了社区", ((PersonNotice) list.getItemAtPosition(2)).getContent());
	}

	@Test
	public void messageCenterDeletesOneNotice() throws Exception {
		MessageTasks.Note older = MessageTasks.notifyPerson(state, "101", 3, "李华拒绝了你的申请", "10", 0);
		MessageTasks.Note newer = MessageTasks.notifyPerson(state, "101", 4, "王芳退出了社区", "10", 0);
		Activity center = messageCenter();
		ListView list = list(personPage(center));
		// Waiting for the newer notice to appear in cache 23 makes its later absence a real
		// removal.
		waitFor(() -> list.getCount() == 4 && String.valueOf(cache(center, 23)).contains("王芳退出了社区"));
		// Position 1 is the first row below the header, the newer notice.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		waitFor(() -> list.getCount() == 3);
		assertTrue(newer.hidden.contains("101"));
		assertFalse(older.hidden.contains("101"));
		assertEquals("李华拒绝了你的申请", ((PersonNotice) list.getItemAtPosition(1)).getContent());
		// nor does its cached copy show it when the centre opens again
		assertFalse(String.valueOf(cache(center, 23)).contains("王芳退出了社区"));
	}

	@Test
	public void messageCenterRowsEnterACommunityOpenItsProfileAndOpenAnApproval() throws Exception {
		// the notices that an approval sent to me, an invitation and my joining another community cause
		send("mobile/publish_approval.json", "ids", "102", "approvalusers", "101", "title", "请假", "content", "周五请假一天");
		send("mobile/inviteFriendsByPhone.json", "ids", "211", "listid", "21", "mobiles", "13800000001");
		send("mobile/user_joinlist.json", "userid", "1", "listid", "20", "name", "张明");
		JSONObject approval = PublishTasks.data(state).approvals.get(0);
		// The first note of type 5 is the one the profile button below is expected to mark read by
		// 101.
		MessageTasks.Note look = data.notes.stream().filter(note -> note.type == 5).findFirst().get();
		Activity center = messageCenter();
		NotificationBaseFragment page = personPage(center);
		ListView list = list(page);
		// The wait also covers the approval's details, fetched by id, which the approval row's
		// button needs.
		waitFor(() -> list.getChildCount() == 5 && page.getApproval(approval.getIntValue("id")) != null);
		// the anchor is cut off the text, with the comma before it
		assertEquals("你已加入开源技术交流", ((TextView) list.getChildAt(1).findViewById(R.id.tv_notice_content)).getText().toString());

		// Row 2's button opens the inviting community's profile with its id and name and marks the
		// note read.
		list.getChildAt(2).findViewById(R.id.bt_check).performClick();
		Intent profile = nextStarted("SocialManage_summary");
		assertEquals("21", profile.getStringExtra("socialid"));
		assertEquals("读书会", profile.getStringExtra("socialname"));
		waitFor(() -> look.readBy.contains("101"));

		// Row 3's button opens the approval detail with the approval and a from value of "6".
		list.getChildAt(3).findViewById(R.id.bt_check).performClick();
		Intent detail = nextStarted("ApprovalDetailActivity");
		assertEquals("请假", ((Approval) detail.getSerializableExtra("bundle_data_approval")).getTitle());
		assertEquals("6", detail.getStringExtra("bundle_data_from"));

		// Row 1's button makes community 20 the current one and restarts the home screen with the
		// action "changesocial".
		list.getChildAt(1).findViewById(R.id.bt_check).performClick();
		assertEquals("changesocial", nextStarted("HomeTabActivity").getStringExtra("action"));
		assertEquals("20", ((GlobalVar) center.getApplication()).useraccount.getCurSocial().getId());

		// the invitation's community takes an application with no reason: none is asked on this way
		Activity summary = OfficeTest.open(profile);
		// The add button opens a dialog; with a name typed, OK should end in the request-ok toast.
		summary.findViewById(R.id.socialsummary_add).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) dialog.findViewById(R.id.input_name)).setText("张明");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> summary.getString(R.string.social_request_ok).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pushMessageIsStoredAndNotifiedAndTheTokenSaved() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("auto", Context.MODE_PRIVATE).edit().putString("name", "demo@example.com").commit();
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"listid\":\"10\",\"listname\":\"示例公司\",\"count\":\"1\",\"id\":\"5\",\"ntype\":\"msg\",\"nid\":\"77\"}");
		// A fresh receiver handles each delivery.
		receiver().onReceive(app, push);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(77);
		assertNotNull(shown);
		assertEquals("你有一条新私信！", String.valueOf(shown.tickerText));

		// A bind answer carries the user id inside response_params; it should be stored under the
		// key "token".
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("content", "{\"response_params\":{\"user_id\":\"u-42\"}}".getBytes("UTF-8"));
		receiver().onReceive(app, bind);
		assertEquals("u-42", new com.pelmedex.helper.RegisterTokenHelper(app).getToken("token"));
	}

	@Test
	public void aNewerPushOfTheSameKindReplacesTheOlderNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("auto", Context.MODE_PRIVATE).edit().putString("name", "demo@example.com").commit();
		// Two pushes of a kind after the first msg push replace one another, so only 78, the one
		// comment push, and 80, the last msg push, stay shown.
		String[][] pushes = { { "msg", "77" }, { "comment", "78" }, { "msg", "79" }, { "msg", "80" } };
		for (String[] push : pushes) {
			receiver().onReceive(app, new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
					"{\"listid\":\"10\",\"listname\":\"示例公司\",\"count\":\"1\",\"id\":\"5\",\"ntype\":\""
							+ push[0] + "\",\"nid\":\"" + push[1] + "\"}"));
			// A few milliseconds between pushes give each one a later clock time than the one
			// before.
			Thread.sleep(5);
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(null, shadowOf(notifications).getNotification(77));
		assertNotNull(shadowOf(notifications).getNotification(78));
		assertEquals(null, shadowOf(notifications).getNotification(79));
		assertNotNull(shadowOf(notifications).getNotification(80));
	}

	static BroadcastReceiver receiver() throws Exception {
		// The class is loaded by name and a new instance made on each call.
		return (BroadcastReceiver) Class.forName("com.pelmedex.receiver.PushMessageReceiver").newInstance();
	}

	@Test
	public void systemNoticesShowFollowersCommentsAndMentionsAndOpenTheirPages() throws Exception {
		// 李华 comments on my post, 王芳 names me in a comment on his
		send("mobile/publish_text.json", "ids", "101", "content", "周报已发");
		send("mobile/comment_addcomment.json", "ids", "102", "absid", state.posts.get(1).id, "content", "收到");
		send("mobile/comment_addcomment.json", "ids", "103", "absid", "1001", "content", "@张明(101) 一起来");
		// Together with the follow seen on screen, these give the three notices awaited below.
		startAndSignIn();
		// The menu helper opens the system-notice screen from menu position 19.
		Activity notices = SocialTest.menu(19, "SystemNotify_Activity");
		ListView list = (ListView) notices.findViewById(R.id.systemnotify_list);
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		String shown = texts(list, new StringBuilder()).toString();
		assertTrue(shown, shown.contains("王芳 关注了你") && shown.contains("李华 评论了你的微博：收到")
				&& shown.contains("王芳 在评论中提到了你：@张明(101) 一起来"));
		// Each row opens its own page: the follower's, the received comments and the mentions.
		list.performItemClick(list.getChildAt(0), 0, 0);
		nextStarted("MemberActivity");
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("receive", nextStarted("CommentMeActivity").getStringExtra("type"));
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent mention = nextStarted("AtMeActivity");
		assertEquals("comment", mention.getStringExtra("type"));
		// A mention made in a comment opens the mentions screen on pager item 1.
		assertEquals(1, ((ViewPager) build("AtMeActivity", mention).findViewById(R.id.tabpager)).getCurrentItem());
	}

	/** The friends screen asks the socket side for those the signed-in identity follows; it prints the answer. */
	@Test
	public void friendsScreenGetsTheFollowedOverTheSocket() throws Exception {
		// The splash screen runs before sign-in, and the wait lasts until the application holds a
		// socket.
		build("Splash", null);
		signIn();
		waitFor(() -> ((GlobalVar) RuntimeEnvironment.getApplication()).getSocket() != null);
		// System.out is swapped for a UTF-8 buffer because the friends screen prints the socket's
		// answer instead of showing it.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			SocialTest.menu(20, "activity.chat.FriendsListActivity");
			waitFor(() -> printed.toString("UTF-8").contains("李华"));
		} finally {
			// Restored in finally, so later tests print normally even when the wait fails.
			System.setOut(out);
		}
		// The printout must name the getMyFriends command as well as the followed member.
		assertTrue(printed.toString("UTF-8").contains("---recvSocketCommand=getMyFriends"));
	}
}
