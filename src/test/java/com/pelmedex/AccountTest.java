/*
 * Drives the app's account and profile screens under Robolectric against an in-process backend
 * whose data the tests read and change through state, AccountTasks.data and SocialTasks.data.
 * Screens are built by class name with build, filled and pressed with type and click, and followed
 * with nextStarted, which takes the next activity intent the app started. Backend replies arrive
 * asynchronously, so waitFor keeps running the main looper until a condition holds or ten seconds
 * pass. Each test checks both what the screens show, such as toasts, labels and counts, and what
 * the backend or the "auto" preferences hold afterwards.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.AccountTasks;
import backend.SocialTasks;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account and profile jobs, through their screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithBackend {
	@Test
	public void registerByPhoneThenSignedIn() throws Exception {
		// codeSent returns once the backend has recorded a code for the number, so the code can be
		// read from AccountTasks.data.
		Activity check = codeSent(R.id.registe, "13900000009");
		// the code's SMS arrives: the screen reads it into the code field
		Inbox.body = "您的验证码是" + AccountTasks.data(state).codes.get("13900000009");
		// Registers Inbox under the "sms" authority, then signals a change on the inbox URI, which
		// makes the screen read the newest message.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		check.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		// The field must end up with six characters that end the message body, so the screen
		// extracted the code rather than copying the whole text.
		waitFor(() -> Inbox.body.endsWith(text(check, R.id.input_code)) && text(check, R.id.input_code).length() == 6);
		click(check, R.id.check_code);
		// A correct code opens the user-info screen with the checked phone number as its extra.
		Intent next = nextStarted("RegisteUserInfo");
		assertEquals("13900000009", next.getStringExtra("phonenum"));

		Activity register = build("RegisteUserInfo", next);
		type(register, R.id.input_name, "赵新");
		type(register, R.id.input_pwd, "secret1");
		// refused, the check having lapsed: the server's message, and the loading dialog goes
		AccountTasks.data(state).checked.remove("13900000009");
		click(register, R.id.registe);
		waitFor(() -> "手机号码未验证".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Putting the number back lets the second attempt succeed.
		AccountTasks.data(state).checked.add("13900000009");
		click(register, R.id.registe);
		// invited nowhere: in no community, the home sends to the search of communities
		build("HomeTabActivity", nextStarted("HomeTabActivity"));
		nextStarted("SocialSearch");
		assertEquals("赵新", state.userByLogin("13900000009").truename);
		assertEquals("secret1", state.userByLogin("13900000009").password);
		// The login name is stored for later starts.
		assertEquals("13900000009", prefs().getString("name", null));
	}

	@Test
	public void phoneCheckRefusesAWrongNumberAndAWrongCode() throws Exception {
		Activity check = build("Checkphone", new Intent().putExtra("from", 1));
		// The comma makes the number invalid, so the screen refuses it with a toast and asks the
		// backend for nothing.
		type(check, R.id.input_phone, "15,12345678");
		click(check, R.id.request_code);
		assertEquals(check.getString(R.string.right_phone_number_required), ShadowToast.getTextOfLatestToast());

		type(check, R.id.input_phone, "13900000008");
		click(check, R.id.request_code);
		waitFor(() -> check.getString(R.string.forgot_pwd_toast_code_sended).equals(ShadowToast.getTextOfLatestToast()));
		// Replacing the first character keeps the code's length but makes it wrong; after the
		// refusal the check button must be usable again.
		type(check, R.id.input_code, "x" + AccountTasks.data(state).codes.get("13900000008").substring(1));
		click(check, R.id.check_code);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((Button) check.findViewById(R.id.check_code)).isEnabled());
	}

	@Test
	public void registerByEmail() throws Exception {
		// 李华 invited the address into 示例公司 (10)
		SocialTasks.data(state).invitations.add(new String[] { "102", "10", "new@example.com" });
		click(build("LoginActivity", null), R.id.mail);
		Activity register = build("RegisterActivity", nextStarted("RegisterActivity"));
		type(register, R.id.login_name, "new@example.com");
		type(register, R.id.login_password, "secret1");
		type(register, R.id.login_real_name, "钱进");
		type(register, R.id.login_password_phone, "13900000007");
		click(register, R.id.login_reg_button);
		// The invitation gives the new account a community, so the home screen stays open instead
		// of finishing.
		assertFalse(build("HomeTabActivity", nextStarted("HomeTabActivity")).isFinishing());
		assertEquals("钱进", state.userByLogin("new@example.com").truename);
		assertEquals("new@example.com", prefs().getString("name", null));
		// a start without a network finds the new account and its community stored
		backend.stop();
		// A null active network makes the app see itself as offline.
		shadowOf((ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		build("Splash", null);
		assertFalse(build("HomeTabActivity", nextStarted("HomeTabActivity")).isFinishing());
		// The restored community name and user id must match what the backend registered.
		assertEquals("示例公司", ((GlobalVar) register.getApplication()).useraccount.getCurSocial().getListname());
		assertEquals(state.userByLogin("new@example.com").userid, ((GlobalVar) register.getApplication()).useraccount.userid);
	}

	@Test
	public void forgottenPasswordSetsANewOneAndSignsIn() throws Exception {
		Activity check = codeSent(R.id.modify, "13800000002");
		type(check, R.id.input_code, AccountTasks.data(state).codes.get("13800000002"));
		click(check, R.id.check_code);
		Intent next = nextStarted("Forgot_newpassword");

		Activity reset = build("Forgot_newpassword", next);
		type(reset, R.id.input_pwd, "newpass");
		type(reset, R.id.input_pwd_again, "newpass");
		click(reset, R.id.modify);
		nextStarted("HomeTabActivity");
		// The backend holds the password typed on the reset screen.
		assertEquals("newpass", state.userByLogin("13800000002").password);
	}

	/** The older pair, which nothing starts: the first step's 下一步 opens the second, which checks the two entries. */
	@Test
	public void olderForgottenPasswordStepsCheckTheRepeat() throws Exception {
		click(build("ForgetOneActivity", null), R.id.public_button_rightbutton);
		Activity two = build("ForgetTwoActivity", nextStarted("ForgetTwoActivity"));
		type(two, R.id.login_name, "abcdef");
		// The two entries differ only in the last letter; the refusal is a local toast.
		type(two, R.id.login_password, "abcdeg");
		click(two, R.id.login_login_button);
		assertEquals("两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePassword() throws Exception {
		signIn();
		Activity modify = SocialTest.menu(11, "ModifyPasActivity");
		type(modify, R.id.et_old_password, "123456");
		type(modify, R.id.et_new_password, "654321");
		type(modify, R.id.et_repeat_new_password, "654321");
		click(modify, R.id.bt_submit);
		// The screen finishes once the change succeeds; the password must then be both in the
		// backend and in the stored preferences.
		waitFor(() -> modify.isFinishing());
		assertEquals("654321", state.userByLogin("demo@example.com").password);
		assertEquals("654321", prefs().getString("password", null));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		signIn();
		Activity feedback = SocialTest.menu(12, "FeedbackActivity");
		type(feedback, R.id.et_feedback, "希望增加夜间模式");
		click(feedback, R.id.public_button_right);
		// The backend records each feedback as a map, holding the text and the signed-in user's id
		// and name.
		waitFor(() -> AccountTasks.data(state).feedback.size() == 1);
		assertEquals("希望增加夜间模式", AccountTasks.data(state).feedback.get(0).get("content"));
		assertEquals("101", AccountTasks.data(state).feedback.get(0).get("ids"));
		assertEquals("张明", AccountTasks.data(state).feedback.get(0).get("username"));
	}

	@Test
	public void aboutShowsTheVersionAndDials() throws Exception {
		signIn();
		Activity about = SocialTest.menu(13, "AboutUs");
		assertTrue(text(about, R.id.version).contains("1.0"));
		click(about, R.id.phone);
		// The dial intent names no component, so any type is accepted here.
		assertEquals(Intent.ACTION_DIAL, nextStarted(null).getAction());
	}

	@Test
	public void moreMenuOpensItsScreensAndLogsOut() throws Exception {
		signIn();
		Activity more = SocialTest.menu(16, "MoreActivity");
		ListView list = (ListView) more.findViewById(R.id.lv_more);
		// Six rows; positions 1, 4 and 5 open the password change, the about screen and the
		// log-out dialog.
		assertEquals(6, list.getCount());
		list.performItemClick(null, 1, 1);
		nextStarted("ModifyPasActivity");
		list.performItemClick(null, 4, 4);
		nextStarted("AboutUs");
		list.performItemClick(null, 5, 5);
		// The dialog's left button confirms the log-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
		build("LoginActivity", nextStarted("LoginActivity"));
		// a later start asks for the password again
		build("Splash", null);
		nextStarted("LoginActivity");
	}

	@Test
	public void personProfileShowsCountersUnfollowsAndOpensTheDetails() throws Exception {
		signIn();
		Activity members = SocialTest.menu(2, "MemberActivity");
		ListView all = SocialTest.fragmentList(members, "AllMemberFragment");
		waitFor(() -> SocialTest.rows(all).startsWith("李华"));
		all.performItemClick(null, 1, 1);
		Activity profile = build("UserInfo", nextStarted("UserInfo"));
		// Counters come from the backend, so the test waits for them to load.
		waitFor(() -> text(profile, R.id.total_count).equals("共有1条动态"));
		assertEquals("1 粉丝", text(profile, R.id.fensi));
		Button follow = (Button) profile.findViewById(R.id.add_focus_btn);
		assertEquals("取消关注", follow.getText().toString());

		// Unfollowing changes the label, removes the user from the signed-in user's focus list in
		// the backend and puts "0" under "focus" in the result intent.
		follow.performClick();
		waitFor(() -> follow.getText().toString().equals("关注"));
		assertFalse(state.focusOf("101").contains("102"));
		assertEquals("0", shadowOf(profile).getResultIntent().getStringExtra("focus"));
		click(profile, R.id.guanzhu);
		// The follow counter opens the member list for the profiled user's id.
		assertEquals("102", nextStarted("Members").getStringExtra("userid"));

		click(profile, R.id.detail);
		// The controller is kept so the same activity can be paused and resumed below.
		ActivityController<?> info = Robolectric.buildActivity(PersonalInfoActivity.class, nextStarted("PersonalInfoActivity")).setup();
		ViewGroup container = (ViewGroup) info.get().findViewById(R.id.container_ll);
		waitFor(() -> container.getChildCount() == 2);
		// shown again: the forms come from the cache, then from the server, each listed once and in order
		info.pause().resume();
		awaitTheApp();
		// Still two children after the second load.
		assertEquals(2, container.getChildCount());
		String shown = texts(container, new StringBuilder()).toString();
		// (?s) lets .* cross the newlines that texts appends, so this checks the order across all
		// collected text.
		assertTrue(shown, shown.matches("(?s).*基本信息.*13800000002.*工作信息.*行政部.*"));
	}

	@Test
	public void spaceProfileJoinsAndQuits() throws Exception {
		signIn();
		Activity spaces = SocialTest.menu(4, "PublicSpaceActivity");
		ListView org = SocialTest.fragmentList(spaces, "OrgFragment");
		waitFor(() -> SocialTest.rows(org).equals("研发中心"));
		org.performItemClick(null, 1, 1);
		Activity profile = build("UserInfo", nextStarted("UserInfo"));
		// The signed-in user starts as a member of this space; each click below flips both
		// membership in space.members and the button label.
		AccountTasks.Space space = AccountTasks.data(state).spaces.get("301");
		Button join = (Button) profile.findViewById(R.id.join_btn);
		waitFor(() -> join.getText().toString().equals("退出"));

		join.performClick();
		waitFor(() -> join.getText().toString().equals("申请加入"));
		assertFalse(space.members.contains("101"));
		join.performClick();
		waitFor(() -> join.getText().toString().equals("退出"));
		assertTrue(space.members.contains("101"));
	}

	@Test
	public void editUserInfoSavesTheChangedName() throws Exception {
		signIn();
		Activity edit = SocialTest.menu(18, "UserInfoEdit");
		assertEquals("张明", text(edit, R.id.nickname));
		// The stored sex is shown as the checked radio button.
		assertTrue(((RadioButton) edit.findViewById(R.id.sex_nan)).isChecked());
		type(edit, R.id.nickname, "张小明");
		click(edit, R.id.public_button_right);
		waitFor(() -> edit.isFinishing());
		assertEquals("张小明", state.members.get("101").name);
		// Saving updates both the backend member and the identity held in the application's
		// useraccount.
		assertEquals("张小明", ((GlobalVar) RuntimeEnvironment.getApplication()).useraccount.getCurSocial().getIdentity().getName());
	}

	@Test
	public void userDetailShowsTheOwnDetails() throws Exception {
		signIn();
		Activity detail = SocialTest.menu(17, "UserInfo_detail");
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.userdetail_list);
		// The detail container fills with one form after loading.
		waitFor(() -> form.getChildCount() == 1);
		assertTrue(texts(form, new StringBuilder()).toString().contains("研发部"));
	}

	/** The login screen's button opens the phone check, which asks a code for the phone. */
	Activity codeSent(int button, String phone) throws Exception {
		click(build("LoginActivity", null), button);
		Activity check = build("Checkphone", nextStarted("Checkphone"));
		type(check, R.id.input_phone, phone);
		click(check, R.id.request_code);
		// Waiting for the backend's codes map makes the code available to the caller.
		waitFor(() -> AccountTasks.data(state).codes.containsKey(phone));
		return check;
	}

	/** The phone's SMS inbox, holding one message. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static so tests can set it before querying: Robolectric creates the provider instance
		 * itself.
		 */
		static String body;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// addRow needs one value per column, so this serves a query asking for exactly one
			// column, the message body.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { body });
			return cursor;
		}

		public String getType(Uri uri) {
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

	/** Signs in as demo@example.com on the login screen; gives the home screen's intent. */
	static Intent signIn() throws Exception {
		Activity login = build("LoginActivity", null);
		type(login, R.id.login_name, "demo@example.com");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_login_button);
		return nextStarted("HomeTabActivity");
	}

	/** The screen com.pelmedex.NAME, by name: the screens compile only once the whole app does. */
	static Activity build(String name, Intent intent) throws Exception {
		// setup runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(Class.forName("com.pelmedex." + name).asSubclass(Activity.class),
				intent).setup().get();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("auto", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click lets work the click posted to the main looper run.
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static StringBuilder texts(View view, StringBuilder out) {
		// Collects texts depth first in child order, one line per TextView; buttons and edit
		// fields are TextViews too, so their text is included.
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	static void idle() {
		// Advances the main looper's clock by 100 ms, running messages that become due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Wall-clock time, since backend replies come from other threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives those threads time to post their results before the looper runs
			// again.
			Thread.sleep(20);
			idle();
		}
	}

	/** Waits for the next started activity, of the given class when one is given. */
	static Intent nextStarted(String type) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so started activities of
			// other classes are skipped while waiting for the wanted one.
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (it != null && (type == null || (it.getComponent() != null
					&& it.getComponent().getClassName().equals("com.pelmedex." + type))))
				found[0] = it;
			return found[0] != null;
		});
		assertNotNull(found[0]);
		return found[0];
	}
}
