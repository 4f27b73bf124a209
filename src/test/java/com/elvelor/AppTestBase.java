/*
 * Provides the shared Robolectric harness for the screen tests. Before each test a StubServer
 * starts on a system-chosen port, and its addresses replace the app's static base URLs. After each
 * test, requests still in flight are drained before the server stops. Screens open through
 * CommonActivity by fragment class name. The helpers type into views, click them, and read lists
 * and toasts, while waitFor keeps idling the main looper so that answers posted by background
 * threads run on the test thread.
 */
package com.elvelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.Util.StringUtils;
import com.elvelor.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test against a fresh backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port. The static URLs are assigned before any screen
		// opens, so every request made later in the test goes to this server.
		server = StubServer.start(0);
		AmltApplication.URl = server.url();
		AmltApplication.IMGURl = server.imgUrl();
	}

	/** Lets the test's last answers arrive, so that none lands in the next test. */
	@After
	public void stopServer() {
		answered();
		server.stop();
	}

	/** Waits until no request is on its way and runs the answers. */
	protected void answered() {
		// A request counts as in flight while any thread's stack trace names the app's HTTP
		// utility class. Once no thread does, idling the looper runs the callbacks those threads
		// posted.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> java.util.Arrays.toString(t.getStackTrace()).contains("BaiduCloudHttpUtils")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected AmltApplication app() {
		return (AmltApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive. */
	protected void waitFor(BooleanSupplier condition) {
		// Polls every 10 ms for at most 15 s. Each round idles the looper before checking, so a
		// callback posted by a background thread can make the condition true in that same round.
		// An interrupt is rethrown unchecked, because the supplier cannot throw.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens a screen as the app does: CommonActivity with FragmentID and title. */
	protected ActivityController<CommonActivity> open(String fragment, String title, Bundle extras) {
		// The caller's Bundle is reused and changed, so any title or FragmentID keys it holds are
		// overwritten. For example, "Fragment_Login" becomes com.elvelor.fragment.Fragment_Login.
		Bundle b = extras == null ? new Bundle() : extras;
		b.putString("title", title);
		b.putString("FragmentID", "com.elvelor.fragment." + fragment);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtras(b);
		ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Logs the seeded user (13800000000 / 123456) in as Fragment_Login stores it. */
	protected void loginSeedUser() {
		JSONObject data = server.store().find("users", "mobile", "13800000000");
		// The user id comes from the stored row, and the whole row is passed as its JSON. The QR
		// URL, the token and the final 0 are fixed values.
		app().setUser(new User("13800000000", "123456", data.getIntValue("id"), data.toJSONString(), "qrurl", "token", 0));
	}

	protected static String md5(String s) {
		return StringUtils.MD5(s);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when the view has no listener. Without this check, a test
		// could pass even though the tap did nothing.
		if (!v.performClick())
			fail("no click listener on " + a.getResources().getResourceEntryName(id));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The list's data rows, without the pull header and the load-more footer. */
	protected static int rows(ListView l) {
		// Example: an adapter of 12 items with one header and one footer gives 10 rows. A list
		// without an adapter counts as 0, so callers can poll it before its first load.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Data row i of the list, as its adapter makes it. */
	protected static View row(ListView l, int i) {
		// The index is shifted past the headers. Passing null as convertView builds a fresh view
		// on each call, so the result is not the view that is on screen.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
