/*
 * Exercises the app's start against the in-process backend that WithBackend starts before each
 * test. Most tests sign in with typeLogin and then use nextStarted, which waits until a screen
 * asks to start another and takes that intent. That intent is then built into the next screen with
 * AccountTest's build. newProcess resets the signed-in state of GlobalVar while the stored account
 * and database stay, so a following Splash behaves as after a restart. Robolectric's TabHost
 * starts no tab activity, so showsTheWelcome builds the feed from the current tab's intent, and
 * host places a tab's activity into the tab screen's LocalActivityManager.
 */
package com.pelmedex;

import static com.pelmedex.AccountTest.build;
import static com.pelmedex.AccountTest.texts;
import static com.pelmedex.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmedex.database.UserAccount;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The start against the backend replacement: Splash, the login screen and the home feed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithBackend {
	@Test
	public void splashWithoutStoredAccountOpensTheLoginScreen() throws Exception {
		// Robolectric gives each test a fresh application, so no account is stored here.
		Activity splash = build("Splash", null);
		// the version check, then two seconds
		assertEquals("com.pelmedex.LoginActivity", nextStarted(splash).getComponent().getClassName());
		// Splash must finish itself when it hands over, so it is not left below the login screen.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void signingInOpensTheHomeFeed() throws Exception {
		// The seed's password, so the sign-in succeeds.
		Activity login = typeLogin("demo@example.com", "123456");
		Intent home = nextStarted(login);
		assertEquals("com.pelmedex.HomeTabActivity", home.getComponent().getClassName());
		assertTrue(login.isFinishing());

		showsTheWelcome(home);
	}

	@Test
	public void aSecondStartSignsInWithTheStoredAccount() throws Exception {
		// Waiting for the home intent makes sure the sign-in has been answered and the account
		// stored before the process is reset.
		nextStarted(typeLogin("demo@example.com", "123456"));
		newProcess();
		Activity splash = build("Splash", null);
		// With the stored account, Splash must skip the login screen and open the home screen
		// directly.
		assertEquals("com.pelmedex.HomeTabActivity", nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void anOfflineStartShowsTheStoredFeedAndTheMenuRefreshesOnceOnline() throws Exception {
		showsTheWelcome(nextStarted(typeLogin("demo@example.com", "123456")));
		newProcess();
		// With the backend stopped and no active network, the data can only come from the stored
		// database.
		backend.stop();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Intent home = nextStarted(build("Splash", null));
		// Splash marks the home intent as working from the database when it is offline.
		assertTrue(home.getBooleanExtra("datafromdb", false));
		showsTheWelcome(home);

		// back online: the menu fetches the user's communities
		startBackend();
		backend.state.socials.get("10").listname = "示例集团";
		final Activity menu = build("MenuActivity2", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(menu.getWindow().getDecorView(), new StringBuilder()).indexOf("示例集团\n张明") >= 0;
			}
		});
	}

	@Test
	public void aPostThatFailsToSendOpensTheDraftsFromItsNotification() throws Exception {
		Intent home = nextStarted(typeLogin("demo@example.com", "123456"));
		// The tab screen is kept running in a controller so that the tapped notification can later
		// be delivered to it as a new intent.
		ActivityController<HomeTabActivity> tabs = Robolectric.buildActivity(HomeTabActivity.class, home).setup();
		// The news tab's activity must exist inside the tab screen before the post is written,
		// since Robolectric would not start it.
		host(tabs.get(), HomeTabActivity.TAB_NEWS);
		Activity write = build("PublishWriteActivity", null);
		((EditText) write.findViewById(R.id.publish_write_content)).setText("网断了");
		// Stopping the backend before the send button is pressed makes the send fail.
		backend.stop();
		write.findViewById(R.id.public_button_right).performClick();
		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure notification has id 1, and its ticker carries the failure text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(notifications).getNotification(1) != null
						&& "发送失败".equals(shadowOf(notifications).getNotification(1).tickerText);
			}
		});
		// The saved intent of the notification's PendingIntent is resolved through the package
		// manager, to check which activity a tap would open.
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("com.pelmedex.HomeTabActivity", RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(tapped, 0).activityInfo.name);
		// newIntent hands the tapped intent to the running tab screen, which must then start the
		// drafts screen; its list must hold the unsent text.
		tabs.newIntent(tapped);
		View drafts = build("DraftActivity", nextStarted(tabs.get())).findViewById(R.id.location_list2);
		assertTrue(texts(drafts, new StringBuilder()).indexOf("网断了") >= 0);
	}

	@Test
	public void aWrongPasswordStaysOnTheLoginScreenWithTheServersMessage() throws Exception {
		Activity login = typeLogin("demo@example.com", "654321");
		// The toast carries the server's error text, and it only shows once the answer has been
		// handled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Checked after the toast, so the answer was already handled and still started no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void aPushMessageOpensItsTab() throws Exception {
		nextStarted(typeLogin("demo@example.com", "123456"));
		// The extra action "msg" must make the chat screen's tab the current tab.
		TabActivity tabs = (TabActivity) build("HomeTabActivity", new Intent().putExtra("action", "msg"));
		ShadowTabHost tabHost = Shadow.extract(tabs.getTabHost());
		ShadowTabHost.ShadowTabSpec current = Shadow.extract(tabHost.getCurrentTabSpec());
		assertEquals("com.pelmedex.TalkPair_Activity", current.getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void theMenuShowsTheCurrentSocialAsRefreshedAndOpensItsEntries() throws Exception {
		nextStarted(typeLogin("demo@example.com", "123456"));
		backend.state.socials.get("10").listname = "示例集团";
		final Activity menu = build("MenuActivity2", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(menu.getWindow().getDecorView(), new StringBuilder()).indexOf("示例集团\n张明") >= 0;
			}
		});
		ListView entries = (ListView) menu.findViewById(R.id.menu_list);
		// Position 2 with id 2 selects the third entry of the menu list.
		entries.performItemClick(null, 2, 2);
		assertEquals("com.pelmedex.MemberActivity", nextStarted(menu).getComponent().getClassName());
		// The menu finishes as it opens the entry.
		assertTrue(menu.isFinishing());
	}

	/** The home screen's feed tab shows the seed's welcome post. */
	private static void showsTheWelcome(Intent home) throws Exception {
		// Robolectric's TabHost starts no tab: the feed is started from the first tab's intent
		TabActivity tabs = (TabActivity) build("HomeTabActivity", home);
		ShadowTabHost tabHost = Shadow.extract(tabs.getTabHost());
		// The current tab right after start is the feed tab.
		ShadowTabHost.ShadowTabSpec first = Shadow.extract(tabHost.getCurrentTabSpec());
		Intent feed = first.getContentAsIntent();
		assertEquals("com.pelmedex.NewsActivity", feed.getComponent().getClassName());
		// The feed loads asynchronously, so the check polls until the seed's welcome post appears
		// in the list.
		final View list = build("NewsActivity", feed).findViewById(R.id.news_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list, new StringBuilder()).indexOf("欢迎大家加入示例公司社区！") >= 0;
			}
		});
	}

	/** The app as a new process finds it: the stored account and database, no one signed in. */
	private static void newProcess() {
		GlobalVar app = (GlobalVar) RuntimeEnvironment.getApplication();
		// A new UserAccount pointed back at the application, together with g_bexist cleared,
		// leaves the app believing no one has signed in yet.
		app.useraccount = new UserAccount();
		app.useraccount.setSrc(app);
		app.g_bexist = false;
	}

	/** Starts the tab's screen inside the tab screen, as the device's TabHost does (Robolectric's starts none). */
	private static void host(ActivityGroup tabs, String tag) throws Exception {
		Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(
				Shadow.<ShadowTabHost>extract(((TabActivity) tabs).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// LocalActivityRecord is a hidden framework class, so it is built by reflection from the
		// tab's tag and intent.
		Object record = ReflectionHelpers.callConstructor(Class.forName("android.app.LocalActivityManager$LocalActivityRecord"),
				ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
		// The record gets the activity built from the tab's intent, which Robolectric would
		// otherwise never start.
		ReflectionHelpers.setField(record, "activity", OfficeTest.open(intent));
		Map<String, Object> started = ReflectionHelpers.getField(tabs.getLocalActivityManager(), "mActivities");
		// It is put under the tab's tag in mActivities, where LocalActivityManager looks up its
		// started activities by id.
		started.put(tag, record);
	}

	private static Activity typeLogin(String name, String password) throws Exception {
		Activity login = build("LoginActivity", null);
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// Returns without waiting for the answer; callers wait through nextStarted or the toast.
		login.findViewById(R.id.login_login_button).performClick();
		return login;
	}

	private static Intent nextStarted(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place, so the wait consumes nothing.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// Only this call takes the intent off the queue, so a second call waits for the next
		// started screen.
		return shadowOf(from).getNextStartedActivity();
	}
}
