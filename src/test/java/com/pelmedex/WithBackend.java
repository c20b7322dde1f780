package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import backend.Backend;
import backend.State;

import com.alibaba.fastjson.JSON;
import com.pelmedex.helper.ApprovalHelper;
import com.pelmedex.helper.AtMeHelper;
import com.pelmedex.helper.CommentMeHelper;
import com.pelmedex.helper.MemberHelper;
import com.pelmedex.helper.MessageCenterHelper;
import com.pelmedex.helper.MsgCenter;
import com.pelmedex.helper.SpaceHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screen tests' setup: the backend replacement, started on wifi before each test and stopped
 * after it, once the app's work of the test has ended.
 */
public abstract class WithBackend {
	Backend backend;
	State state;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.startInProcess();
		state = backend.state;
		// Robolectric's default network has no type name, which the app reads
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// the lists' paging offsets are static; the screens that reset them are not destroyed between tests
		for (int[] start : new int[][] { ApprovalHelper.start, AtMeHelper.start, CommentMeHelper.start,
				MessageCenterHelper.start, SpaceHelper.start })
			Arrays.fill(start, 0);
		MemberHelper.start = 0;
	}

	/**
	 * The app's work of this test ends in it; then the message bus forgets its listeners, this
	 * test's screens, which nothing destroys. Else an answer or a message of this test reaches the
	 * next one and shows its dialogs and toasts there.
	 */
	@After
	public void stopBackend() throws Exception {
		try {
			awaitTheApp();
			onBus(() -> ReflectionHelpers.<List<?>>getField(MsgCenter.getInstance(), "mlis").clear());
		} finally {
			backend.stop();
		}
	}

	/** The start: Splash binds the app's service (which the home tabs ask for unread counts), then the user signs in; gives the home screen's intent. */
	static android.content.Intent startAndSignIn() throws Exception {
		GlobalVar app = (GlobalVar) RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, LocalService.class),
				org.robolectric.Robolectric.setupService(LocalService.class).onBind(null));
		AccountTest.build("Splash", null);
		// Splash opens the login screen once its version check is answered, two seconds later
		AccountTest.nextStarted("LoginActivity");
		return AccountTest.signIn();
	}

	/**
	 * Waits, as a user waits for a screen to load, until the app's requests are answered and the
	 * answers handled on the main looper, with what they posted to the app's other loopers (the
	 * message bus, the post sender).
	 */
	static void awaitTheApp() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end;) {
			for (Looper looper : ShadowLooper.getAllLoopers())
				if (looper != Looper.getMainLooper())
					after(new Handler(looper), null);
			shadowOf(Looper.getMainLooper()).idle();
			quiet = requesting() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Runs task (if any) on the message bus's thread after the messages posted so far. */
	static void onBus(Runnable task) throws Exception {
		Handler bus;
		while ((bus = ReflectionHelpers.getField(MsgCenter.getInstance(), "mHandler")) == null)
			Thread.sleep(20);
		after(bus, task);
	}

	/** Runs task (if any) on the handler's thread after the messages posted to it so far. */
	static void after(Handler handler, Runnable task) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		if (handler.post(() -> {
			if (task != null)
				task.run();
			done.countDown();
		}))
			done.await(5, TimeUnit.SECONDS);
	}

	/** Whether a thread of the app's is sending a request or waiting for its answer. */
	static boolean requesting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("com.pelmedex.http.HttpHelperWraper"))
					return true;
		return false;
	}

	/** Sends a task as another client would, and checks it was accepted. */
	void send(String task, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + task).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		assertEquals("ok", JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("errmsg"));
	}
}
