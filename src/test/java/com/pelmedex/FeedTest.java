/*
 * Drives the feed's screens end to end against the in-process backend replacement from
 * WithBackend, signed in before each test. Tests seed state directly (posts, comments,
 * collections, a release), open screens with AccountTest's builders, tap and type, then wait for
 * list counts, texts, toasts or backend counters to change. The tests hold the state's lock to
 * keep the backend from answering, which lets them act before a first page arrives or stage a slow
 * server. tab rebuilds the home tab activity from the saved sign-in intent, post adds a post under
 * the lock, and longPress, pick and pull are the shared gestures.
 */
package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.click;
import static com.pelmedex.AccountTest.idle;
import static com.pelmedex.AccountTest.nextStarted;
import static com.pelmedex.AccountTest.text;
import static com.pelmedex.AccountTest.texts;
import static com.pelmedex.AccountTest.type;
import static com.pelmedex.AccountTest.waitFor;
import static com.pelmedex.OfficeTest.open;
import static com.pelmedex.PublishTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.FeedTasks;
import backend.State;

import com.pelmedex.database.Comment;
import com.pelmedex.fragment.base.AtMeBaseFragment;
import com.pelmedex.fragment.base.CommentMeBaseFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The feed's jobs, through their screens against the backend replacement, after signing in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends WithBackend {
	/**
	 * The intent startAndSignIn returns, kept so that tab can rebuild the home tab activity for
	 * any tab.
	 */
	Intent home;
	@Rule
	public TestName name = new TestName();

	@Before
	public void start() throws Exception {
		// Chosen by test name: only the newVersion tests get a release, version code "2" with a
		// log text, placed in the state before sign-in so it is there when the app starts up.
		if (name.getMethodName().startsWith("newVersion")) {
			state.release = new State.Release();
			state.release.current_version_code = "2";
			state.release.log = "修复了若干问题";
		}
		home = startAndSignIn();
	}

	@Test
	public void homeFeedLoadsMoreAndPullsToRefresh() throws Exception {
		// Twenty-one posts plus the one the backend already holds make twenty-two: one page of
		// twenty and two more.
		for (int i = 1; i <= 21; i++)
			post("102", "第" + i + "条", null);
		Activity feed = tab("news");
		ListView list = (ListView) feed.findViewById(R.id.news_list);
		// the pull header, a page of twenty and the footer
		waitFor(() -> list.getCount() == 22);
		// Position 21 is the footer (header, rows 1 to 20); its tap adds the last two posts,
		// giving 24.
		list.performItemClick(null, 21, 21);
		waitFor(() -> list.getCount() == 24);
		// The footer has moved to 23; this tap finds nothing more, so the footer text changes to
		// its end-of-list message.
		list.performItemClick(null, 23, 23);
		waitFor(() -> text(feed, R.id.footer_more).equals("没有可更新的动态了"));

		post("102", "刚发的", null);
		// a server that takes a second and a half still answers the pull
		synchronized (state) {
			// The pull is made while the backend is held, and the sleep keeps it held for 1.5 s
			// before the answer can come.
			pull(list);
			Thread.sleep(1500);
		}
		// The refresh replaces the list with the newest page: back to 22 rows, headed by the post
		// just added.
		waitFor(() -> list.getCount() == 22 && NewsActivity.mNewsList.get(0).getContent().equals("刚发的"));
		// A refresh resets the footer from its end-of-list text to its load-more text.
		assertEquals("点击加载更多...", text(feed, R.id.footer_more));
	}

	@Test
	public void filterPopupShowsAllThePicturePosts() throws Exception {
		// Posted by 103 with apptype "6", the kind the picture filter later shows.
		post("103", "合影", "6");
		Activity feed;
		// the filter's sure, tapped before the first page is answered
		synchronized (state) {
			feed = tab("news");
			// The filter popup is opened and confirmed while the backend is still held, so its
			// choice races the feed's first page.
			click(feed, R.id.public_text);
			ShadowDialog.getLatestDialog().findViewById(R.id.pup_sure_bt).performClick();
		}
		ListView list = (ListView) feed.findViewById(R.id.news_list);
		// my focus: the post of 102, whom 101 follows, and the footer
		waitFor(() -> list.getCount() == 3);
		// Position 2 is the footer; with a single post the next page is empty and the footer
		// reaches its end text.
		list.performItemClick(null, 2, 2);
		waitFor(() -> text(feed, R.id.footer_more).equals("没有可更新的动态了"));
		click(feed, R.id.public_text);
		Dialog popup = ShadowDialog.getLatestDialog();
		// Switched from the focus list to all posts, then narrowed to pictures before confirming.
		popup.findViewById(R.id.pup_new_all_bt).performClick();
		popup.findViewById(R.id.pup_news_pic_bt).performClick();
		popup.findViewById(R.id.pup_sure_bt).performClick();
		waitFor(() -> list.getCount() == 3 && NewsActivity.mNewsList.get(0).getContent().equals("合影"));
		// another list's end is not this one's
		assertEquals("点击加载更多...", text(feed, R.id.footer_more));
	}

	@Test
	public void longPressForwardsAndOpensTheProfile() throws Exception {
		Activity feed = tab("news");
		ListView list = (ListView) feed.findViewById(R.id.news_list);
		waitFor(() -> list.getCount() == 3);
		// Row 1 is post 1001; menu item 0 forwards it, starting the comment editor.
		longPress(list, 1, 0);
		Activity forward = build("CommentEditActivity", nextStarted("CommentEditActivity"));
		type(forward, R.id.content_et, "大家看看");
		click(forward, R.id.public_button_right);
		// The forward arrives as a second post whose childid names the original, whose title holds
		// the forward's words, and which raises the original's fowardnum to 1.
		waitFor(() -> state.posts.size() == 2);
		assertEquals("1001", state.posts.get(1).childid);
		assertEquals("大家看看", state.posts.get(1).title);
		assertEquals(1, state.post("1001").fowardnum);

		// Item 3 of the same row's menu opens the author's profile instead.
		longPress(list, 1, 3);
		assertEquals("102", nextStarted("UserInfo").getStringExtra("userid"));
	}

	@Test
	public void postDetailCommentsCollectsAndUncollects() throws Exception {
		// Twenty comments by 102 on post 1001, sent through the backend's comment endpoint before
		// the feed opens.
		for (int i = 1; i <= 20; i++)
			send("mobile/comment_addcomment.json", "ids", "102", "absid", "1001", "content", "意见" + i);
		Activity feed = tab("news");
		ListView list = (ListView) feed.findViewById(R.id.news_list);
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 1, 1);
		Activity detail = build("NewsDetailActivity", nextStarted("NewsDetailActivity"));
		assertTrue(text(detail, R.id.content).contains("欢迎大家加入"));
		click(detail, R.id.apply_pl);
		Activity comment = build("CommentEditActivity", nextStarted("CommentEditActivity"));
		type(comment, R.id.content_et, "收到，谢谢 @李华(102)");
		click(comment, R.id.public_button_right);
		ListView comments = (ListView) detail.findViewById(R.id.location_list2);
		// the pull header, the post's header, a page of twenty led by my comment, and the footer
		waitFor(() -> comments.getCount() == 23 && ((Comment) comments.getItemAtPosition(2)).getContent().startsWith("收到"));
		// The twenty seeded comments plus the one just sent.
		assertEquals(21, state.post("1001").replynum);
		// the footer's tap adds the oldest
		comments.performItemClick(null, 22, 22);
		// The first page showed the new comment and the nineteen newest seeded ones, so the
		// oldest, "意见1", is the one the footer adds.
		waitFor(() -> comments.getCount() == 24 && ((Comment) comments.getItemAtPosition(22)).getContent().equals("意见1"));
		// coming back from another screen, the footer repeats no page, and a sent comment reloads from the newest
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		// After the pause and resume, the footer's tap must report everything loaded and leave the
		// count at 24.
		comments.performItemClick(null, 23, 23);
		waitFor(() -> texts(comments.getAdapter().getView(23, null, comments), new StringBuilder()).toString().contains("数据已全部加载"));
		assertEquals(24, comments.getCount());
		click(detail, R.id.apply_pl);
		comment = build("CommentEditActivity", nextStarted("CommentEditActivity"));
		type(comment, R.id.content_et, "再补充一点");
		click(comment, R.id.public_button_right);
		// Sending a comment reloads from the newest page: back to 23 rows, the new comment first.
		waitFor(() -> comments.getCount() == 23 && ((Comment) comments.getItemAtPosition(2)).getContent().equals("再补充一点"));

		// The collect button toggles: its label flips and the post's collectionnum goes to 1, then
		// back to 0.
		click(detail, R.id.apply_fav);
		waitFor(() -> text(detail, R.id.sc_tx).equals("取消收藏"));
		assertEquals(1, state.post("1001").collectionnum);
		click(detail, R.id.apply_fav);
		waitFor(() -> text(detail, R.id.sc_tx).equals("收藏"));
		assertEquals(0, state.post("1001").collectionnum);
	}

	@Test
	public void longPressedCommentsAreCopiedRepliedToAndDeleted() throws Exception {
		// One comment by 102 and, later and so newer, one by the signed-in 101.
		send("mobile/comment_addcomment.json", "ids", "102", "absid", "1001", "content", "李华的评论");
		send("mobile/comment_addcomment.json", "ids", "101", "absid", "1001", "content", "我的评论");
		Activity detail = build("NewsDetailActivity", new Intent().putExtra("from", 3).putExtra("absid", "1001"));
		// The list view may not exist right after the build, so the test waits for it before
		// reading it.
		waitFor(() -> detail.findViewById(R.id.location_list2) != null);
		ListView comments = (ListView) detail.findViewById(R.id.location_list2);
		// the pull header, the post's header, my comment, his and the footer
		waitFor(() -> comments.getCount() == 5);
		// Row 3 is 102's comment, below 101's newer one; menu item 1 copies its text to the
		// clipboard.
		longPress(comments, 3, 1);
		android.content.ClipboardManager clip = (android.content.ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("李华的评论", clip.getText().toString());
		// Item 0 answers the comment, passing the commenter's id as uid to the editor.
		longPress(comments, 3, 0);
		Intent reply = nextStarted("CommentEditActivity");
		assertEquals("102", reply.getStringExtra("uid"));
		Activity edit = build("CommentEditActivity", reply);
		type(edit, R.id.content_et, "好的");
		click(edit, R.id.public_button_right);
		// One more comment row appears once the reply is sent.
		waitFor(() -> comments.getCount() == 6);
		// my reply is the newest: the first comment row, and mine to delete
		longPress(comments, 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Item 2 deleted the reply after the confirmation; the list and replynum drop back to two
		// comments.
		waitFor(() -> comments.getCount() == 5 && state.post("1001").replynum == 2);
	}

	@Test
	public void aRepostOpensItsOriginalAndThenTheArticle() throws Exception {
		// The article post carries HTML content, apptype "3", a title and an apptypeid.
		State.Post article = post("102", "<p>第一章 总则</p>", "3");
		article.title = "考勤制度";
		article.apptypeid = "55";
		// a forward's own words are its title
		State.Post repost = post("101", null, null);
		repost.title = "转给大家";
		// childid links the forward to the article, which the detail screen follows on a tap.
		repost.childid = article.id;
		Activity detail = build("NewsDetailActivity", new Intent().putExtra("from", 3).putExtra("absid", repost.id));
		// A forward shows its own words in content_one; tapping its content opens the original
		// post's detail.
		waitFor(() -> detail.findViewById(R.id.content_one) != null && text(detail, R.id.content_one).contains("转给大家"));
		click(detail, R.id.content);
		Activity original = build("NewsDetailActivity", nextStarted("NewsDetailActivity"));
		waitFor(() -> original.findViewById(R.id.content) != null);
		// The original's content opens the article screen, which shows the article's title.
		click(original, R.id.content);
		Activity read = build("ArticleDetailActivity", nextStarted("ArticleDetailActivity"));
		waitFor(() -> text(read, R.id.title).equals("考勤制度"));
	}

	@Test
	public void aPhotosCommentIsAnsweredFromItsReplyIcon() throws Exception {
		// A comment on a picture, source 77, marked with targettype "pic".
		send("mobile/comment_addcomment.json", "ids", "102", "absid", "77", "targettype", "pic", "content", "拍得好");
		// as the picture viewer opens it
		Activity screen = build("CommentList_Activity", new Intent().putExtra("from", "pic").putExtra("targetsourceid", "77"));
		ListView comments = (ListView) screen.findViewById(R.id.commentlist);
		// Three rows: the header, the one comment and the footer.
		waitFor(() -> comments.getCount() == 3);
		// Child 1 is the comment's row; its reply icon starts the editor.
		comments.getChildAt(1).findViewById(R.id.hf_text).performClick();
		Activity edit = build("CommentEditActivity", nextStarted("CommentEditActivity"));
		type(edit, R.id.content_et, "谢谢");
		click(edit, R.id.public_button_right);
		// the reply goes out through the post sender in the background
		awaitTheApp();
		// A pull reloads the list and picks up the reply as a fourth row.
		pull(comments);
		waitFor(() -> comments.getCount() == 4);
	}

	@Test
	public void collectedFromTheFeedThenUncollectedInMyCollections() throws Exception {
		Activity feed = tab("news");
		ListView list = (ListView) feed.findViewById(R.id.news_list);
		waitFor(() -> list.getCount() == 3);
		// Menu item 2 of post 1001's row collects it, confirmed by a toast.
		longPress(list, 1, 2);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, state.post("1001").collectionnum);

		Activity profile = build("UserInfo", new Intent().putExtra("userid", "101").putExtra("name", "张明"));
		// The profile's collect button shows the count above its label.
		waitFor(() -> text(profile, R.id.collect).equals("1\n收藏"));
		// fifty older collections: the post heads a page of fifty and one is left for the next page
		synchronized (state) {
			// Changed under the lock: 101's collection set is replaced by fifty older posts and
			// 1001, the newest, so 1001 heads the first page.
			java.util.Set<String> all = FeedTasks.data(state).collections.get("101");
			all.clear();
			for (int i = 0; i < 50; i++)
				all.add(post("102", "旧" + i, null).id);
			all.add("1001");
		}
		click(profile, R.id.collect);
		Activity mine = child(profile);
		ListView collected = (ListView) mine.findViewById(R.id.news_list);
		// the pull header, a page of fifty and the footer
		waitFor(() -> collected.getCount() == 52);
		// The long click's listener is called directly; item 2 of the dialog it opens uncollects
		// row 1, post 1001.
		collected.getOnItemLongClickListener().onItemLongClick(collected, null, 1, 1);
		pick(2);
		// Uncollecting drops the row locally: 51 rows, the page now forty-nine posts.
		waitFor(() -> state.post("1001").collectionnum == 0 && collected.getCount() == 51);
		// the footer brings the one left, now the fiftieth
		collected.performItemClick(null, 50, 50);
		// Fifty collections remain, the next page brings the last, giving 52 rows.
		waitFor(() -> collected.getCount() == 52);
		// The back button reports the remaining count, "50", as its result.
		click(mine, R.id.public_button_left);
		assertEquals("50", shadowOf(mine).getResultIntent().getStringExtra("collectioncount"));
		// with the server gone, a failed page leaves the footer ready for another tap
		backend.stop();
		// With the backend stopped the page request fails; the footer must stay visible so it can
		// be tapped again.
		collected.performItemClick(null, 51, 51);
		awaitTheApp();
		assertEquals(android.view.View.VISIBLE, mine.findViewById(R.id.footer_more).getVisibility());
		// opened after the app has lost its account, the screen closes
		app().useraccount = new com.pelmedex.database.UserAccount();
		// A blank UserAccount stands for a signed-out app; the screen finishes during its own
		// creation.
		assertTrue(build("CollectionMeActivity", new Intent().putExtra("from", 1)).isFinishing());
	}

	@Test
	public void mentionsTabListsThePostNamingMe() throws Exception {
		// One post by 102 naming 101, and one comment by 103 on post 1001 naming 101.
		post("102", "@张明(101) 请看一下预算", null);
		send("mobile/comment_addcomment.json", "ids", "103", "absid", "1001", "content", "@张明(101) 一起来");
		// the single @ screen, switched to its comments and back: its footer adds no second copy
		Activity single = build("CollectionMeActivity", null);
		// CollectionMeActivity, built with no intent, shows the mentions: header, the one post,
		// footer.
		ListView mentions = (ListView) single.findViewById(R.id.news_list);
		waitFor(() -> mentions.getCount() == 3);
		com.pelmedex.view.ToastFuncList tabs = (com.pelmedex.view.ToastFuncList) single.findViewById(R.id.toast_func);
		// Switching to tab 1, the comments, and back to tab 0 before tapping the footer; the count
		// must stay 3.
		tabs.onItemClick(null, null, 1, 1);
		awaitTheApp();
		tabs.onItemClick(null, null, 0, 0);
		mentions.performItemClick(null, 2, 2);
		awaitTheApp();
		assertEquals(3, mentions.getCount());
		// The home screen's mentions tab must show the post's words somewhere in its views.
		Activity atme = tab("atme");
		waitFor(() -> texts(atme.getWindow().getDecorView(), new StringBuilder()).indexOf("请看一下预算") >= 0);
		// reopened after a new mention in a post and in a comment: the network's first pages replace the cached ones
		AtMeBaseFragment comments = OfficeTest.fragment(atme, "AtMeCommentFragment");
		// The comment mentions fragment shows the single mention by 103.
		waitFor(() -> comments.list.size() == 1);
		// Destroyed so that the next tab call opens it anew; meanwhile a second post and a comment
		// on it both naming 101 are added.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(atme);
		send("mobile/comment_addcomment.json", "ids", "103", "absid", post("102", "@张明(101) 周五交", null).id, "content", "@张明(101) 收到");
		AtMeBaseFragment posts, replies;
		synchronized (state) {
			// Opened while the backend is held, so each fragment first shows only its cached
			// single item.
			Activity again = tab("atme");
			posts = OfficeTest.fragment(again, "AtMeContentFragment");
			replies = OfficeTest.fragment(again, "AtMeCommentFragment");
			waitFor(() -> posts.list.size() == 1 && replies.list.size() == 1);
		}
		// Once the lock is released the network's first pages replace the cached ones, two
		// mentions in each list.
		awaitTheApp();
		assertEquals(2, posts.list.size());
		assertEquals(2, replies.list.size());
	}

	@Test
	public void mentionsInCommentsPageOnFromTheFooter() throws Exception {
		State.Post budget = post("102", "预算", null);
		// Twenty-one comments naming 101, one more than the page of twenty.
		for (int i = 1; i <= 21; i++)
			send("mobile/comment_addcomment.json", "ids", "103", "absid", budget.id, "content", "@张明(101) 第" + i);
		AtMeBaseFragment comments = OfficeTest.fragment(tab("atme"), "AtMeCommentFragment");
		waitFor(() -> comments.list.size() == 20);
		awaitTheApp();
		// the next page, led by a comment on the first row's post, adds to the rows
		ListView rows = (ListView) comments.getView().findViewById(R.id.common_list);
		// The last row is the footer; its tap brings the twenty-first comment.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		waitFor(() -> comments.list.size() == 21);
	}

	@Test
	public void commentsTabListsTheCommentOnMyPost() throws Exception {
		// Twenty comments by 102 on 101's own post, then a newest one, 21 in all.
		State.Post mine = post("101", "周报已发", null);
		for (int i = 1; i <= 20; i++)
			send("mobile/comment_addcomment.json", "ids", "102", "absid", mine.id, "content", "意见" + i);
		send("mobile/comment_addcomment.json", "ids", "102", "absid", mine.id, "content", "收到周报");
		Activity comments = tab("comment");
		CommentMeBaseFragment received = OfficeTest.fragment(comments, "CommentMeReceiveFragment");
		// The received list shows the first page of twenty, headed by the newest comment.
		waitFor(() -> received.list.size() == 20);
		waitFor(() -> texts(comments.getWindow().getDecorView(), new StringBuilder()).indexOf("收到周报") >= 0);
		// each row names the commenter, and the post's owner
		assertTrue(texts(comments.getWindow().getDecorView(), new StringBuilder()).indexOf("评论 张明 的动态: 周报已发") >= 0);
		// Row 1, the first comment row, names the commenter 102 rather than the post's owner.
		assertEquals("李华", ((TextView) received.listView.getAdapter().getView(1, null, received.listView).findViewById(R.id.commentmeitem_name)).getText().toString());
		// on a first opening the page shows as loaded and the footer's first tap adds the next one
		assertEquals("下拉刷新", ((TextView) received.listView.getAdapter().getView(0, null, received.listView)
				.findViewById(R.id.head_tipsTextView)).getText().toString());
		// Position 21 is the footer after header 0 and rows 1 to 20; its first tap adds the
		// twenty-first.
		received.listView.performItemClick(null, 21, 21);
		waitFor(() -> received.list.size() == 21);
		// a comment notice opens another 我的评论 at the newest page, not at the tab's offset
		Activity notice = build("CommentMeActivity", new Intent().putExtra("type", "receive"));
		// The notice screen starts at the newest page of twenty, not at the tab's 21.
		CommentMeBaseFragment first = OfficeTest.fragment(notice, "CommentMeReceiveFragment");
		waitFor(() -> first.list.size() == 20);
		// Destroyed before another comment arrives, so the next screen is opened anew.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(notice);
		// reopened after a new comment: the network's first page replaces the cached one shown before it
		send("mobile/comment_addcomment.json", "ids", "102", "absid", mine.id, "content", "又一条");
		CommentMeBaseFragment again;
		synchronized (state) {
			// Built while the backend is held: the fragment first shows the twenty cached
			// comments.
			again = OfficeTest.fragment(build("CommentMeActivity", null), "CommentMeReceiveFragment");
			waitFor(() -> again.list.size() == 20);
		}
		// After release the network page replaces the cache: "又一条" leads and the count stays 20.
		waitFor(() -> again.list.get(0).getContent().equals("又一条"));
		assertEquals(20, again.list.size());
	}

	@Test
	public void draftOfANewPostIsReopenedFromTheMenuAndPublished() throws Exception {
		// The editor with no intent writes a new post; back, then the dialog's left button, keeps
		// the text as a draft of community "10".
		Activity edit = build("NewsEditActivity", null);
		type(edit, R.id.content_et, "周五下午开会");
		click(edit, R.id.public_button_left);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		assertEquals(1, app().g_dbctrl.getAllDraft("10").size());

		Activity feed = tab("news");
		click(feed, R.id.public_button_left);
		// The feed's left title button opens the menu; row 9 of the menu opens the draft box.
		Activity menu = build("MenuActivity2", nextStarted("MenuActivity2"));
		((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 9, 9);
		Activity drafts = build("DraftActivity", nextStarted("DraftActivity"));
		((ListView) drafts.findViewById(R.id.location_list2)).performItemClick(null, 0, 0);
		// Row 0 of the draft box reopens the editor with the draft's text.
		Activity reopened = build("NewsEditActivity", nextStarted("NewsEditActivity"));
		assertEquals("周五下午开会", text(reopened, R.id.content_et));
		// Publishing the reopened draft adds a post from 101 with that text and removes the draft.
		click(reopened, R.id.public_button_right);
		waitFor(() -> state.posts.size() == 2 && app().g_dbctrl.getAllDraft("10").isEmpty());
		assertEquals("周五下午开会", state.posts.get(1).content);
		assertEquals("101", state.posts.get(1).ids);
	}

	@Test
	public void draftBoxDeletesOneDraftThenClearsAll() throws Exception {
		// Three drafts, each saved through the same back-and-keep steps.
		for (String words : new String[] { "草稿一", "草稿二", "草稿三" }) {
			Activity edit = build("NewsEditActivity", null);
			type(edit, R.id.content_et, words);
			click(edit, R.id.public_button_left);
			ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		}
		Activity drafts = build("DraftActivity", null);
		ListView list = (ListView) drafts.findViewById(R.id.location_list2);
		waitFor(() -> list.getCount() == 3);
		// Menu item 0 of the first row deletes that draft without a confirmation.
		longPress(list, 0, 0);
		waitFor(() -> list.getCount() == 2 && app().g_dbctrl.getAllDraft("10").size() == 2);
		// Item 1 clears every draft, but only after the confirmation dialog's positive button.
		longPress(list, 0, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 0 && app().g_dbctrl.getAllDraft("10").isEmpty());
	}

	@Test
	public void newVersionPromptDownloadsTheRelease() throws Exception {
		Activity feed = tab("news");
		// The prompt comes from the release seeded in start; the test waits for the dialog that
		// carries the log view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_log) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("修复了若干问题", ((TextView) prompt.findViewById(R.id.tv_log)).getText().toString());
		// External storage is marked mounted so the prompt's OK can queue the download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prompt.findViewById(R.id.ok).performClick();
		DownloadManager downloads = (DownloadManager) feed.getSystemService(Context.DOWNLOAD_SERVICE);
		// One DownloadManager request, whose destination ends in pelmedex.apk; the prompt is
		// closed afterwards.
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals("pelmedex.apk", shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getLastPathSegment());
		assertFalse(prompt.isShowing());
	}

	private GlobalVar app() {
		return (GlobalVar) RuntimeEnvironment.getApplication();
	}

	/** The home screen's tab (news, atme, comment), started as the tab host would. */
	private Activity tab(String tag) throws Exception {
		// The home tab activity is built anew from the sign-in intent on each call; the tab's
		// content intent is then opened as its own activity.
		TabActivity tabs = (TabActivity) build("HomeTabActivity", home);
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
		return open(spec.getContentAsIntent());
	}

	/** A post of ids in the community 10, published now. */
	private State.Post post(String ids, String content, String apptype) {
		State.Post post = new State.Post();
		// Filled and added under the lock so the backend never sees a half-made post; its create
		// and update times are both now.
		synchronized (state) {
			post.id = state.newId();
			post.ids = ids;
			post.listid = "10";
			post.content = content;
			post.apptype = apptype;
			post.createtime = post.updatetime = System.currentTimeMillis();
			state.posts.add(post);
		}
		return post;
	}

	/** Long-presses the row and picks the context menu's item. */
	private static void longPress(ListView list, int row, int item) {
		// getChildAt takes an index among visible children, so the first visible position is
		// subtracted from the row.
		list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
		// Idling lets the context menu's dialog appear before pick looks for it.
		idle();
		pick(item);
	}

	/** Picks the item of the latest dialog's list: a context menu's, or a CustomDlg's. */
	static void pick(int item) {
		Dialog d = ShadowDialog.getLatestDialog();
		// An AlertDialog gives its own list; any other dialog is read as a ListView that is the
		// first child of its content view.
		ListView list = d instanceof AlertDialog ? ((AlertDialog) d).getListView()
				: (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		// Idling afterwards lets the chosen item's work reach the main looper.
		list.performItemClick(null, item, item);
		idle();
	}

	/** Pulls the list down from its top and lets go. */
	static void pull(ListView list) {
		// Down at the top, a move to y 2000 50 ms later, then up at 100 ms: a long drag that
		// triggers the list's pull-to-refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
		idle();
	}
}
