package com.pelmedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, not a test: starts the backend replacement in-process, launches Splash under
 * Robolectric and prints each screen the app shows (activity class and visible texts) and each
 * toast. Given the system properties user and password, it types them into the login screen and
 * presses its button. It does what the device would: starts each activity the app asks for, and
 * the activity of a tab screen's current tab (Robolectric's TabHost records tabs without starting
 * them). It ends when nothing has changed for five seconds.
 *
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Duser=demo@example.com -Dpassword=123456
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends WithBackend {

	@Test
	public void start() throws Exception {
		System.out.println("backend at " + backend.base());
		run(System.getProperty("user"), System.getProperty("password"));
	}

	private void run(String user, String password) throws Exception {
		// by name, so that this file compiles while the screens it reaches are still being written
		Activity screen = OfficeTest.open(new Intent().setClassName("com.pelmedex", "com.pelmedex.Splash"));
		Map<String, Activity> tabs = new LinkedHashMap<String, Activity>();
		String shown = null;
		String toast = null;
		boolean typed = false;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 5000) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = OfficeTest.open(next);
				tabs.clear();
			}
			StringBuilder texts = texts(screen.getWindow().getDecorView(), new StringBuilder());
			if (screen instanceof TabActivity)
				tabTexts(((TabActivity) screen).getTabHost(), tabs, texts);
			if (!texts.toString().equals(shown)) {
				System.out.println("== " + screen.getClass().getName() + "\n" + texts);
				shown = texts.toString();
				quietSince = System.currentTimeMillis();
			}
			String latest = ShadowToast.getTextOfLatestToast();
			if (latest != null && !latest.equals(toast)) {
				System.out.println("toast: " + latest);
				toast = latest;
				quietSince = System.currentTimeMillis();
			}
			if (screen.getClass().getName().equals("com.pelmedex.LoginActivity") && user != null
					&& password != null && !typed) {
				typed = true;
				login(screen, user, password);
			}
		}
	}

	/** The tabs' labels, then the current tab's activity (started once) with its texts. */
	private static void tabTexts(TabHost host, Map<String, Activity> tabs, StringBuilder out)
			throws Exception {
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		out.append("  tabs:\n");
		for (TabHost.TabSpec spec : specs)
			texts(shadowOf(spec).getIndicatorAsView(), out);
		TabHost.TabSpec current = shadowOf(host).getCurrentTabSpec();
		if (current == null)
			return;
		Activity tab = tabs.get(current.getTag());
		if (tab == null)
			tabs.put(current.getTag(), tab = OfficeTest.open(shadowOf(current).getContentAsIntent()));
		out.append("  -- tab ").append(current.getTag()).append(": ").append(tab.getClass().getName()).append('\n');
		texts(tab.getWindow().getDecorView(), out);
	}

	/** The visible texts under view, one a line; fields as [text or hint], buttons as (text). */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String value = text.getText().toString();
			if (view instanceof EditText) {
				if ((text.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD)
					value = value.replaceAll(".", "*");
				out.append("  [").append(value.length() > 0 ? value : String.valueOf(text.getHint())).append("]\n");
			} else if (view instanceof Button)
				out.append("  (").append(value).append(")\n");
			else if (value.trim().length() > 0)
				out.append("  ").append(value).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/** Types the user into the login screen's name field and the password into its password field. */
	private static void login(Activity screen, String user, String password) {
		System.out.println("typing " + user + " and the password, pressing the login button");
		((EditText) screen.findViewById(R.id.login_name)).setText(user);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.login_login_button).performClick();
	}
}
