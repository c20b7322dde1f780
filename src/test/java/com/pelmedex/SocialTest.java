/*
 * Robolectric tests that drive the app's member, community, public-space and phone-contact screens
 * against the backend replacement held in the inherited `state`, by seeding or changing that
 * state, signing in, opening screens and asserting what their lists show. Screens are reached
 * through `menu`, which opens the left menu and taps an entry, or built directly with the static
 * helpers of the other test classes, which also click, type, pass results between screens and
 * wait. Loads happen asynchronously, so each check after an action polls with `waitFor` or settles
 * with `awaitTheApp` before it asserts. Item positions given to `performItemClick` count a pull
 * header at 0 and a footer after the last row, while `rows` flattens only the real items' names
 * into a comma-separated string.
 */
package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.click;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.signIn;
import static com.pelmedex.AccountTest.texts;
import static com.pelmedex.AccountTest.type;
import static com.pelmedex.AccountTest.waitFor;
import static com.pelmedex.OfficeTest.open;
import static com.pelmedex.PublishTest.child;
import static com.pelmedex.PublishTest.giveResult;
import static com.pelmedex.PublishTest.grid;
import static com.pelmedex.PublishTest.resultOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.AccountTasks;
import backend.FeedTasks;
import backend.SocialTasks;
import backend.State;

import com.pelmedex.bean.Space;
import com.pelmedex.database.KeyObject;
import com.pelmedex.database.MiniBlog;
import com.pelmedex.database.Member;
import com.pelmedex.database.Social;
import com.pelmedex.fragment.base.AtMeBaseFragment;
import com.pelmedex.util.MsgSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The community, space and member jobs, through their screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends WithBackend {
	/**
	 * Each row position is one past its name's index, because of the header at 0: position 2 is 王芳
	 * and position 3 is 张明, the signed-in user, whose profile carries userid 101.
	 */
	@Test
	public void membersInTabsOpenTheLastOne() throws Exception {
		signIn();
		// Entry 2 of the left menu starts the member screen, with its tabs of all, followed and
		// recent members.
		Activity members = menu(2, "MemberActivity");
		ListView all = fragmentList(members, "AllMemberFragment");
		waitFor(() -> rows(all).equals("李华,王芳,张明"));
		// the letter bar's W selects 王芳, below the pull header
		assertEquals("王芳", letter(all, R.id.letter_list_view, 23));
		waitFor(() -> rows(fragmentList(members, "FocusMemberFragment")).equals("李华"));
		// a follow made on a profile reloads the followed tab when it is shown
		state.focusOf("101").add("103");
		MsgSender.postMsg("msg_my_focus_change", null);
		awaitTheApp();
		((ViewPager) members.findViewById(R.id.tabpager)).setCurrentItem(1);
		waitFor(() -> rows(fragmentList(members, "FocusMemberFragment")).equals("李华,王芳"));
		// a talk opened from a row makes a recent contact
		all.getAdapter().getView(2, null, all).findViewById(R.id.sendmsg).performClick();
		open(nextStarted("TalkDetail_Activity"));
		waitFor(() -> rows(fragmentList(members, "ContactMemberFragment")).equals("王芳"));
		all.performItemClick(null, 3, 3);
		assertEquals("101", nextStarted("UserInfo").getStringExtra("userid"));
	}

	@Test
	public void membersLoadTheNextPageFromTheFooter() throws Exception {
		// 501 members: a full first page of 500, then one more
		members(497);
		// `members` gives the last member it created, so renaming it leaves one name the merged
		// list can be searched for.
		members(1).name = "新来的";
		signIn();
		// as the member picker
		Activity write = build("PublishWriteActivity", null);
		// The content box holds focus when the picker is started, and it is the box whose text is
		// checked after the picked member comes back.
		write.findViewById(R.id.publish_write_content).requestFocus();
		click(write, R.id.fav_img);
		ListView all = fragmentList(child(write), "AllMemberFragment");
		waitFor(() -> rows(all).split(",").length == 500);
		// Position 501 lies past the header at 0 and rows 1 to 500, so it is the footer.
		TextView footer = (TextView) all.getAdapter().getView(501, null, all).findViewById(R.id.footer_more);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("点击加载更多", footer.getText().toString());
		all.performItemClick(null, 501, 501);
		waitFor(() -> rows(all).split(",").length == 501);
		assertEquals(true, ("," + rows(all) + ",").contains(",新来的,"));
		// Wrapping the list in commas and splitting on ",李华," with limit -1 gives one piece more
		// than the matches, so ",李华,王芳," yields 2 pieces and a count of 1; this checks that
		// loading the second page did not repeat a member of the first.
		assertEquals(1, ("," + rows(all) + ",").split(",李华,", -1).length - 1);
	}

	@Test
	public void memberPickerReturnsTheMemberButNotSelf() throws Exception {
		signIn();
		Activity write = build("PublishWriteActivity", null);
		write.findViewById(R.id.publish_write_content).requestFocus();
		click(write, R.id.fav_img);
		Activity picker = child(write);
		// Opened as a picker, the member screen starts on tab 2.
		assertEquals(2, ((ViewPager) picker.findViewById(R.id.tabpager)).getCurrentItem());
		ListView all = fragmentList(picker, "AllMemberFragment");
		waitFor(() -> rows(all).equals("李华,王芳,张明"));
		// Position 3 is 张明, the signed-in user, so he is refused with a toast and nothing is
		// returned.
		all.performItemClick(null, 3, 3);
		assertEquals("不能选择您自己", ShadowToast.getTextOfLatestToast());
		all.performItemClick(null, 1, 1);
		giveResult(write, picker);
		// The pick is inserted as a mention of name and id, here 李华 with id 102, followed by two
		// spaces.
		assertEquals("@李华(102)  ", AccountTest.text(write, R.id.publish_write_content));
	}

	@Test
	public void memberSearchKeepsItsKeywords() throws Exception {
		signIn();
		Activity members = menu(2, "MemberActivity");
		click(members, R.id.public_button_right);
		Activity search = open(nextStarted("MemberSeachActivity"));
		// The input is set as the window's current focus through the shadow before typing and
		// searching.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.searchinput));
		type(search, R.id.searchinput, "王");
		click(search, R.id.search);
		ListView list = (ListView) search.findViewById(R.id.list_view);
		waitFor(() -> rows(list).equals("王芳"));

		click(members, R.id.public_button_right);
		Activity again = open(nextStarted("MemberSeachActivity"));
		ListView history = (ListView) again.findViewById(R.id.list_view);
		// The second search screen lists the earlier keyword as a history row before anything is
		// typed.
		assertEquals("王", rows(history));
		// Adapter position 1 is the first keyword row below the header; tapping its text reruns
		// that search.
		history.getAdapter().getView(1, null, history).findViewById(R.id.tv_keyword).performClick();
		waitFor(() -> rows(history).equals("王芳"));
	}

	@Test
	public void olderMemberListShowsFansSpaceMembersAndPicksAResponsiblePerson() throws Exception {
		// With 102 following 101, 张明's fans are 李华 and 王芳.
		state.focusOf("102").add("101");
		// One text is posted under identity 101 and one under 103, so each of the two profiles has
		// a post of its own to show.
		send("mobile/publish_text.json", "ids", "101", "content", "张明的动态");
		send("mobile/publish_text.json", "ids", "103", "content", "王芳的动态");
		signIn();
		Activity profile = build("UserInfo", new Intent().putExtra("userid", "101").putExtra("name", "张明"));
		click(profile, R.id.fensi);
		Activity fans = open(nextStarted("Members"));
		ListView fanList = (ListView) fans.findViewById(R.id.list_view);
		waitFor(() -> rows(fanList).equals("李华,王芳"));
		// a follow made on a fan's profile keeps the fans listed
		fanList.performItemClick(null, 2, 2);
		Activity fan = child(fans);
		// her profile over his leaves his posts his
		ListView fanPosts = (ListView) fan.findViewById(R.id.list_view);
		// Her profile's list must hold her post at position 2 before his list is checked at the
		// same position.
		waitFor(() -> fanPosts.getCount() > 3 && ((MiniBlog) fanPosts.getAdapter().getItem(2)).getContent().equals("王芳的动态"));
		ListView posts = (ListView) profile.findViewById(R.id.list_view);
		assertEquals("张明的动态", ((MiniBlog) posts.getAdapter().getItem(2)).getContent());
		click(fan, R.id.add_focus_btn);
		// The follow ends her profile with RESULT_OK, and that result is then handed back to the
		// fans screen.
		waitFor(() -> resultOf(fan) == Activity.RESULT_OK);
		giveResult(fans, fan);
		assertEquals("李华,王芳", rows(fanList));

		Activity spaceProfile = build("UserInfo", new Intent().putExtra("from", "space").putExtra("spaceid", 301));
		click(spaceProfile, R.id.members);
		Activity space = open(nextStarted("Members"));
		ListView list = (ListView) space.findViewById(R.id.list_view);
		waitFor(() -> rows(list).equals("李华,张明"));
		// Index 26 is Z, which selects 张明 on the space member list's own letter bar.
		assertEquals("张明", letter(list, R.id.MyLetterListView, 26));
		// With two rows, position 3 is the footer; a tap there must leave the space's two members
		// as they were.
		list.performItemClick(null, 3, 3);
		awaitTheApp();
		assertEquals("李华,张明", rows(list));
		// a pull reloads the space's members
		AccountTasks.data(state).spaces.get("301").members.add("103");
		FeedTest.pull(list);
		waitFor(() -> rows(list).equals("李华,王芳,张明"));

		Activity task = build("actvity.todo.EditTodoItemActivity", new Intent().putExtra("type", "create"));
		// The screen is told it has window focus, as it would be once shown on a device.
		task.onWindowFocusChanged(true);
		click(task, R.id.todo_response_layout_ll);
		Activity picker = child(task);
		ListView people = (ListView) picker.findViewById(R.id.list_view);
		waitFor(() -> rows(people).equals("李华,王芳,张明"));
		people.performItemClick(null, 2, 2);
		giveResult(task, picker);
		assertEquals("王芳", AccountTest.text(task, R.id.todo_response_tv));
		// in a community of over 50, one past the first 50 is found by the search, not the typed filter
		members(60);
		click(task, R.id.todo_response_layout_ll);
		Activity again = child(task);
		ListView found = (ListView) again.findViewById(R.id.list_view);
		waitFor(() -> found.getAdapter().getCount() > 50);
		type(again, R.id.searchinput, "成员60");
		click(again, R.id.search);
		waitFor(() -> rows(found).equals("成员60"));

		// fans come in one answer: in that community the footer adds no other members
		fanList.performItemClick(null, fanList.getCount() - 1, fanList.getCount() - 1);
		awaitTheApp();
		assertEquals("李华,王芳", rows(fanList));
		// the pickers opened since leave the space's list its own: its footer adds nothing else
		list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
		awaitTheApp();
		assertEquals("李华,王芳,张明", rows(list));

		// the menu's member search, then its recent contacts: none are shown, not the search's
		Activity all = build("Members", null);
		// Entry 2 of the screen's function menu is its search and entry 0 its recent contacts.
		com.pelmedex.view.ToastFuncList menu = (com.pelmedex.view.ToastFuncList) all.findViewById(R.id.toast_func);
		ListView everyone = (ListView) all.findViewById(R.id.list_view);
		menu.onItemClick(null, null, 2, 2);
		type(all, R.id.searchinput, "李华");
		click(all, R.id.search);
		waitFor(() -> rows(everyone).equals("李华"));
		menu.onItemClick(null, null, 0, 0);
		// After the switch to recent contacts the list is empty, so the search's 李华 must not
		// remain.
		assertEquals("", rows(everyone));
	}

	/** Adds n members to community 10; gives the last. */
	State.Member members(int n) {
		State.Member member = null;
		for (int i = 1; i <= n; i++) {
			member = new State.Member();
			member.id = member.userid = state.newId();
			member.listid = "10";
			member.name = "成员" + i;
			state.members.put(member.id, member);
		}
		return member;
	}

	@Test
	public void approversArePickedFromTheListAndTheSearch() throws Exception {
		signIn();
		Activity approval = build("PublishApprovalActivity", null);
		// Tapping cell 0 of the gallery starts the approver list.
		grid(approval, R.id.gallery, 0);
		Intent pick = nextStarted("ApprovarsListActivity");
		Activity approvers = open(pick);
		ListView list = (ListView) approvers.findViewById(R.id.list_view);
		waitFor(() -> rows(list).equals("李华,王芳,张明"));
		list.performItemClick(null, 1, 1);
		// The done button's label counts the approvers picked so far.
		assertEquals("确定(1)", AccountTest.text(approvers, R.id.done_tv));

		click(approvers, R.id.public_button_right);
		Intent searchIntent = nextStarted("MembersSearchAvtivity");
		Activity search = build("MembersSearchAvtivity", searchIntent);
		ListView found = (ListView) search.findViewById(R.id.list_view);
		waitFor(() -> rows(found).equals("李华,王芳,张明"));
		found.performItemClick(null, 1, 1);
		// 李华 is already picked on the list screen, so choosing him in the search is refused with a
		// toast.
		assertEquals("此人已添加", ShadowToast.getTextOfLatestToast());
		type(search, R.id.searchinput, "王");
		// Typing alone filters the shown rows without a search being sent.
		assertEquals("王芳", rows(found));
		// a search's answer shows, filtered by the box
		type(search, R.id.searchinput, "李");
		click(search, R.id.search);
		// With the box emptied, the answer of the search for 李 is shown unfiltered.
		type(search, R.id.searchinput, "");
		waitFor(() -> rows(found).equals("李华"));
		type(search, R.id.searchinput, "王");
		click(search, R.id.search);
		waitFor(() -> rows(found).equals("王芳"));
		found.performItemClick(null, 1, 1);
		// The search's result intent is handed to the approver list by hand, as the screen that
		// started it.
		Intent result = shadowOf(search).getResultIntent();
		shadowOf(approvers).receiveResult(searchIntent, Activity.RESULT_OK, result);
		list.performItemClick(null, 2, 2);
		assertEquals("确定(2)", AccountTest.text(approvers, R.id.done_tv));

		click(approvers, R.id.done_tv);
		shadowOf(approval).receiveResult(pick, Activity.RESULT_OK, shadowOf(approvers).getResultIntent());
		AdapterView<?> chosen = (AdapterView<?>) approval.findViewById(R.id.gallery);
		// After 李华 and 王芳 are chosen the gallery holds three cells, with 王芳 at cell 1.
		assertEquals(3, chosen.getCount());
		assertEquals("王芳", ((TextView) chosen.getAdapter().getView(1, null, chosen).findViewById(R.id.name_tv)).getText().toString());
	}

	/** The phone's contacts: two people, the second with two numbers. */
	public static class PhoneContacts extends ContentProvider {
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				cursor.addRow(new Object[] { 1, "李雷", "li lei" });
				cursor.addRow(new Object[] { 2, "韩梅梅", "han mei mei" });
			} else {
				cursor.addRow(new Object[] { 1, "139 0000 0001" });
				cursor.addRow(new Object[] { 2, "139 0000 0002" });
				cursor.addRow(new Object[] { 2, "139 0000 0003" });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			// Writes and MIME types are not supported: these methods return null or zero without
			// touching anything.
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContactsPickedUnderAFilterAreInvited() throws Exception {
		// Registering under the contacts authority routes the app's contact queries to the fixed
		// provider above.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		signIn();
		Activity invite = menu(10, "Contacts_Select_List");
		ListView list = (ListView) invite.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// the letter bar's L selects 李雷, below the pull header
		assertEquals("李雷", letter(list, R.id.MyLetterListView, 12));
		type(invite, R.id.searchinput, "李");
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		click(invite, R.id.public_button_rightbutton);
		waitFor(() -> SocialTasks.data(state).invitations.size() == 1);
		// Field 2 of the stored invitation is the number with its spaces removed, so "139 0000
		// 0001" becomes "13900000001".
		assertEquals("13900000001", SocialTasks.data(state).invitations.get(0)[2]);
		waitFor(() -> invite.getString(R.string.contacts_invite_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCommunityIsCreatedFromTheMenu() throws Exception {
		signIn();
		// Entry 15 of the left menu starts the screen that creates a community.
		Activity create = menu(15, "CreateActivity");
		type(create, R.id.social_name_et, "新建社区");
		type(create, R.id.social_summary_et, "新社");
		click(create, R.id.create_btn);
		// The screen finishes only once the creation has succeeded.
		waitFor(() -> create.isFinishing());
		assertTrue(state.socials.values().stream().anyMatch(social -> social.listname.equals("新建社区")));
	}

	@Test
	public void switchingCommunityGoesHomeInTheOther() throws Exception {
		startAndSignIn();
		// the left menu fetches the communities joined since the sign-in
		String mine = joinAsDemo("20");
		build("MenuActivity2", null);
		// The left menu fetches the communities, which is when the account's list grows to two.
		waitFor(() -> ((GlobalVar) RuntimeEnvironment.getApplication()).useraccount.getSocials().size() == 2);
		send("mobile/publish_text.json", "ids", "102", "content", "@张明(101) 请看一下预算");
		send("mobile/publish_text.json", "ids", "201", "content", "@张明(" + mine + ") 开源周会改到周四");
		Activity socials = menu(1, "SocialsActivity");
		ListView list = (ListView) socials.findViewById(R.id.common_list);
		assertEquals("示例公司,开源技术交流", rows(list));
		// Position 2 is 开源技术交流, community 20, so switching there restarts home with the
		// "changesocial" action.
		list.performItemClick(null, 2, 2);
		assertEquals("changesocial", nextStarted("HomeTabActivity").getStringExtra("action"));
		assertEquals("20", ((GlobalVar) RuntimeEnvironment.getApplication()).useraccount.getCurSocial().getId());
		// the home screen's @我 tab, as its tab host starts it
		Activity atme = open(new Intent(socials, AtMeActivity.class));
		waitFor(() -> texts(atme.getWindow().getDecorView(), new StringBuilder()).indexOf("开源周会改到周四") >= 0);
		// back in 示例公司, @我 knows the post naming him there as one he collected
		String budget = state.posts.stream().filter(p -> "@张明(101) 请看一下预算".equals(p.content)).findFirst().get().id;
		// The budget post is marked as collected by 101 directly in the backend; `computeIfAbsent`
		// makes the set on first use.
		FeedTasks.data(state).collections.computeIfAbsent("101", k -> new java.util.HashSet<String>()).add(budget);
		AtMeBaseFragment mentions = OfficeTest.fragment(atme, "AtMeContentFragment");

		Activity manage = menu(14, "SocialManage");
		ListView joined = (ListView) manage.findViewById(R.id.socialmanage_list);
		// The current community is listed first, so after the switch 开源技术交流 leads and after the
		// switch back 示例公司 leads again.
		assertEquals("开源技术交流,示例公司", rows(joined));
		joined.performItemClick(null, 1, 1);
		nextStarted("HomeTabActivity");
		assertEquals("10", ((GlobalVar) RuntimeEnvironment.getApplication()).useraccount.getCurSocial().getId());
		// Once back in community 10, @我 must show the budget mention and no longer the post from
		// community 20.
		waitFor(() -> {
			String shown = texts(atme.getWindow().getDecorView(), new StringBuilder()).toString();
			return shown.contains("请看一下预算") && !shown.contains("开源周会改到周四");
		});
		waitFor(() -> mentions.search(mentions.collectionList, budget) != null);
		// its 取消收藏 leaves it uncollected, so the menu offers 收藏 again
		int row = mentions.list.indexOf(mentions.search(mentions.list, budget)) + 1;
		mentions.listView.getOnItemLongClickListener().onItemLongClick(mentions.listView, null, row, row);
		// Menu item 2 of the long-press menu is 取消收藏.
		FeedTest.pick(2);
		waitFor(() -> mentions.search(mentions.collectionList, budget) == null);
		assertEquals("示例公司,开源技术交流", rows((ListView) menu(14, "SocialManage").findViewById(R.id.socialmanage_list)));
	}

	@Test
	public void searchedCommunityIsJoinedWithAReason() throws Exception {
		signIn();
		click(menu(14, "SocialManage"), R.id.public_button_right);
		Activity search = open(nextStarted("SocialSearch"));
		ListView list = (ListView) search.findViewById(R.id.socialmanage_list);
		waitFor(() -> rows(list).equals("示例公司,开源技术交流,读书会"));
		list.performItemClick(null, 1, 1);
		click(open(nextStarted("SocialManage_summary")), R.id.socialsummary_add);
		nextStarted("HomeTabActivity");
		// These twenty communities are added after the search for 读书, so paging by the box's text
		// would bring them in while paging by the searched keyword does not.
		for (int i = 0; i < 20; i++) {
			State.Social more = new State.Social();
			more.id = state.newId();
			more.listname = "社区" + i;
			more.creatorid = "102";
			state.socials.put(more.id, more);
		}
		type(search, R.id.socialmanage_input, "读书");
		click(search, R.id.socialmanage_search);
		waitFor(() -> rows(list).equals("读书会"));
		// the footer pages the keyword searched, not the box's later text
		type(search, R.id.socialmanage_input, "");
		// Position 2 is the footer, under the header and the single row.
		list.performItemClick(null, 2, 2);
		awaitTheApp();
		assertEquals("读书会", rows(list));
		list.performItemClick(null, 1, 1);
		Activity summary = open(nextStarted("SocialManage_summary"));
		assertEquals("社区人数：1", AccountTest.text(summary, R.id.socialmembercount));

		click(summary, R.id.socialsummary_add);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.input).getVisibility());
		((android.widget.EditText) dialog.findViewById(R.id.input_name)).setText("张明");
		((android.widget.EditText) dialog.findViewById(R.id.input)).setText("我想参加每个月的共读活动");
		dialog.findViewById(R.id.ok).performClick();
		// The first reason is too short and is refused with a toast, and no application is stored.
		assertEquals(summary.getString(R.string.social_request_err_not_long_enough), ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) dialog.findViewById(R.id.input)).setText("我想参加每个月的共读活动，也愿意分享自己读过的好书");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(() -> summary.getString(R.string.social_request_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, SocialTasks.data(state).applications.size());
		// After the application the demo user has a second identity, in community 21.
		assertEquals("21", state.identities("1").get(1).listid);
	}

	@Test
	public void publicSpacesInTabsOpenASpace() throws Exception {
		signIn();
		// Entry 4 of the left menu starts the public space screen with its organisation, project
		// and group tabs.
		Activity spaces = menu(4, "PublicSpaceActivity");
		ListView org = fragmentList(spaces, "OrgFragment");
		waitFor(() -> rows(org).equals("研发中心"));
		waitFor(() -> rows(fragmentList(spaces, "ProjectFragment")).equals("新版App项目,旧版App维护"));
		org.performItemClick(null, 1, 1);
		Intent profile = nextStarted("UserInfo");
		assertEquals(301, profile.getIntExtra("spaceid", 0));
		assertEquals("space", profile.getStringExtra("from"));
		// the joined row's red control quits the space
		ImageView apply = (ImageView) org.getAdapter().getView(1, null, org).findViewById(R.id.iv_apply);
		// The red control marks a space that the user has joined.
		assertEquals(R.drawable.zone_button_red, shadowOf(apply.getDrawable()).getCreatedFromResId());
		apply.performClick();
		waitFor(() -> ((Space) org.getAdapter().getItem(1)).getStatus() == 0);
		// The quit reaches the backend: user 101 is no longer among space 301's members.
		assertFalse(AccountTasks.data(state).spaces.get("301").members.contains("101"));
	}

	/** Twenty groups of community 10 made by 李华, named name0 to name19. */
	void twentySpaces(String name) {
		for (int i = 0; i < 20; i++) {
			AccountTasks.Space space = new AccountTasks.Space();
			space.id = String.valueOf(400 + i);
			space.listid = "10";
			space.listname = name + i;
			space.creatorid = "102";
			AccountTasks.data(state).spaces.put(space.id, space);
			SocialTasks.data(state).spaceTypes.put(space.id, "2");
		}
	}

	@Test
	public void spacesLoadMoreFromTheFooter() throws Exception {
		twentySpaces("群组");
		signIn();
		Activity spaces = menu(4, "PublicSpaceActivity");
		((ViewPager) spaces.findViewById(R.id.tabpager)).setCurrentItem(2);
		// The pager's change of page is left to finish before the group tab's list is read.
		AccountTest.idle();
		ListView groups = fragmentList(spaces, "GroupFragment");
		waitFor(() -> rows(groups).split(",").length == 20);
		// on a first opening the page shows as loaded and the footer's first tap adds the next one
		assertEquals("下拉刷新", ((TextView) groups.getAdapter().getView(0, null, groups)
				.findViewById(R.id.head_tipsTextView)).getText().toString());
		// Position 21 is the footer, under the header and twenty rows.
		groups.performItemClick(null, 21, 21);
		waitFor(() -> rows(groups).split(",").length == 21);
	}

	@Test
	public void spaceSearchKeepsItsKeywords() throws Exception {
		twentySpaces("羽毛球队");
		signIn();
		Activity spaces = menu(4, "PublicSpaceActivity");
		click(spaces, R.id.public_button_right);
		Activity search = open(nextStarted("PublicSpaceSearchActivity"));
		type(search, R.id.et_keyword, "羽毛");
		click(search, R.id.public_space_search);
		ListView list = (ListView) search.findViewById(R.id.space_list);
		// The first page holds twenty of the twenty-one matches.
		waitFor(() -> rows(list).split(",").length == 20);
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.et_keyword));
		// the footer adds the 21st match to the first page
		list.performItemClick(null, 21, 21);
		waitFor(() -> rows(list).split(",").length == 21);
		// a row's control joins its space, which the row then shows
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_apply).performClick();
		waitFor(() -> ((Space) list.getAdapter().getItem(1)).getStatus() == 1);
		list.performItemClick(null, 1, 1);
		Intent opened = nextStarted("UserInfo");
		// The first row is space 303, the one just joined.
		assertEquals(303, opened.getIntExtra("spaceid", 0));
		// and a quit on the space's profile shows in the row too
		Activity profile = build("UserInfo", opened);
		// The join button reads 退出 once the profile has loaded a space the user belongs to.
		waitFor(() -> AccountTest.text(profile, R.id.join_btn).equals("退出"));
		click(profile, R.id.join_btn);
		waitFor(() -> ((Space) list.getAdapter().getItem(1)).getStatus() == 0);
		click(spaces, R.id.public_button_right);
		Activity again = open(nextStarted("PublicSpaceSearchActivity"));
		ListView history = (ListView) again.findViewById(R.id.space_list);
		assertEquals("羽毛", rows(history));
		// each tap on the history row or its text searches the keyword from the first page again
		shadowOf(again).setCurrentFocus(again.findViewById(R.id.et_keyword));
		// Taps 0 and 2 click the history row and tap 1 clicks its keyword text; each must bring
		// back the first page of twenty, not a page added to the rows already shown.
		for (int tap = 0; tap < 3; tap++) {
			click(again, R.id.et_keyword);
			if (tap == 1)
				history.getAdapter().getView(1, null, history).findViewById(R.id.tv_keyword).performClick();
			else
				history.performItemClick(null, 1, 1);
			waitFor(() -> rows(history).split(",").length == 20);
		}
		// the footer pages the history's keyword, with the box empty
		history.performItemClick(null, 21, 21);
		waitFor(() -> rows(history).split(",").length == 21);
	}

	/** Opens the left menu and taps its entry; gives the screen the entry starts, set up. */
	static Activity menu(int entry, String screen) throws Exception {
		Activity menu = build("MenuActivity2", null);
		((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, entry, entry);
		return open(nextStarted(screen));
	}

	/** Gives the demo user an identity in the community listid, as a join would; gives its id. */
	String joinAsDemo(String listid) {
		State.Member member = new State.Member();
		member.id = state.newId();
		member.userid = "1";
		member.listid = listid;
		member.name = "张明";
		state.members.put(member.id, member);
		return member.id;
	}

	/** The list view of the screen's fragment of the given class. */
	static ListView fragmentList(Activity a, String fragment) {
		for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
			if (f.getClass().getSimpleName().equals(fragment)) {
				View list = f.getView().findViewById(R.id.common_list);
				return (ListView) (list != null ? list : f.getView().findViewById(R.id.activity_list));
			}
		throw new AssertionError("no " + fragment);
	}

	/** Touches the letter bar beside the list at letter i (0 "#", 1 "A" … 26 "Z"); gives the name of the row it selects. */
	static String letter(ListView list, int bar, int i) {
		View letters = ((View) list.getParent()).findViewById(bar);
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * (i + 0.5f) / 27, 0));
		Object item = list.getSelectedItem();
		return item instanceof Member ? ((Member) item).getName() : ((com.pelmedex.database.ContactRec) item).getName();
	}

	/** The names of the list's rows, comma separated. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String name = item instanceof Member ? ((Member) item).getName()
					: item instanceof Social ? ((Social) item).getListname()
					: item instanceof Space ? ((Space) item).getListname()
					: item instanceof KeyObject ? ((KeyObject) item).getKeyword() : null;
			if (name != null)
				out.append(out.length() > 0 ? "," : "").append(name);
		}
		return out.toString();
	}
}
