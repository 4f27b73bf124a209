/*
 * Checks the seed user's message list: read and unread marks, marking a message read, opening the
 * linked order and cancelling it, the empty case, and the feedback page's web view. Screens opened
 * from the list are followed with OrdersTest.follow, which also idles the main looper.
 */
package com.elvelor;

import static com.elvelor.OrdersTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Messages, and the feedback web page. */
public class MessagesTest extends AppTestBase {

	@Before
	public void login() {
		// Messages belong to a user, so every test starts logged in as the seed user.
		loginSeedUser();
	}

	/** The message list as the me tab opens it; rows newest first: message 3 (read, order 4),
	 * 1 (unread), 4 (read, order 5), 2 (read). */
	Activity messages() {
		// The activity is built directly, not through CommonActivity. Waiting for four rows means
		// the server's answer is on screen.
		Activity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		waitFor(() -> rows(list(a, R.id.list_huoyuan)) == 4);
		return a;
	}

	static String state(ListView l, int i) {
		return text(row(l, i), R.id.state);
	}

	@Test
	public void j30MessagesShowReadMarksAndOpenTheirOrder() {
		Activity a = messages();
		ListView l = list(a, R.id.list_huoyuan);
		assertEquals("消息列表", text(a, R.id.common_title));
		assertEquals("未读", state(l, 1));
		assertEquals("已读", state(l, 2));
		assertEquals("2024-05-01 09:30:00", text(row(l, 1), R.id.ka_create_time));
		assertEquals(server.store().find("messages", "id", 1).getString("ka_content"),
				text(row(l, 1), R.id.ka_content));

		l.performItemClick(row(l, 1), 2, 1); // no order: marked read, list reloaded
		// The mark changes only after the list has reloaded from the server.
		waitFor(() -> "已读".equals(state(l, 1)));

		l.performItemClick(row(l, 0), 1, 0); // linked to order 4: opens the order
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Activity d = follow(a);
		// The detail's two dish rows arrive in a separate answer after the screen opens.
		waitFor(() -> rows(list(d, R.id.listView1)) == 2);
		assertEquals(server.store().find("shops", "ka_uid", 3).getString("ka_name"), text(d, R.id.ka_name));
		assertEquals("半只烤鸭", text(row(list(d, R.id.listView1), 1), R.id.name));
		assertEquals("半只烤鸭*1", text(row(list(d, R.id.listView1), 1), R.id.flag));
	}

	@Test
	public void cancellingAnOrderOpenedFromAMessageCancelsThatOrder() {
		Activity a = messages();
		ListView l = list(a, R.id.list_huoyuan);
		l.performItemClick(row(l, 0), 1, 0); // message 3 about order 4, accepted by the shop
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Activity d = follow(a);
		waitFor(() -> "取消".equals(text(d, R.id.opt_btn_chs)));
		click(d, R.id.opt_btn_chs);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "商家已接受订单，请联系商家取消".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(d.isFinishing());
		// Order 3 has the same number as message 3 and stays offline. This shows the cancel was
		// sent for order 4, not for the message's own id.
		assertEquals("offline", server.store().find("orders", "id", 3).getString("state"));
	}

	@Test
	public void noMessagesSaysSo() {
		// The store is edited under its own lock, as every direct edit in these tests is done.
		synchronized (server.store()) {
			// With the seed user's messages removed, the list answers empty and a toast says so.
			server.store().remove("messages", "user", 1);
		}
		Robolectric.buildActivity(MsgActivity.class).setup();
		waitForToast("没有消息记录");
	}

	@Test
	public void j55FeedbackPageLoadsInAWebView() {
		Bundle b = new Bundle();
		b.putString("Url", "http://www.wenjuan.com/s/yie6fe"); // as the me tab's 意见建议 passes it
		Activity a = open("Fragment_web", "意见建议", b).get();
		WebView w = (WebView) a.findViewById(R.id.webview);
		// The page loads the Url extra exactly as given, and the title comes from the open call.
		assertEquals("http://www.wenjuan.com/s/yie6fe", shadowOf(w).getLastLoadedUrl());
		assertEquals("意见建议", text(a, R.id.common_title));
	}
}
