/*
 * Exercises the seed user's orders end to end: the lists by status, the detail screen and its
 * single action button, the refund to the balance or a bank card, and rating an order. Depending
 * on the order, that button cancels, refunds or opens the comment screen. Each action is checked
 * in the server's store afterwards, proving it reached the server and not only the screen. Screens
 * chain through followController, which requires the next start to be a CommonActivity and idles
 * the main looper so work posted during setup has run.
 */
package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders: lists by status, detail, cancel, refund (balance / bank card), card setting, comment. */
public class OrdersTest extends AppTestBase {

	@Before
	public void login() {
		loginSeedUser();
	}

	String shopField(int uid, String key) {
		return server.store().find("shops", "ka_uid", uid).getString(key);
	}

	JSONObject order(int id) {
		return server.store().find("orders", "id", id);
	}

	/** Opens the screen the activity started last, as Android would. */
	static Activity follow(Activity from) {
		return followController(from).get();
	}

	static ActivityController<CommonActivity> followController(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen started something other than CommonActivity, such as a dial
		// intent.
		assertEquals(CommonActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<CommonActivity> c = Robolectric.buildActivity(CommonActivity.class, i).setup();
		// Idling the main looper runs the work the new screen posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	Activity orders(int type) {
		Bundle b = new Bundle();
		b.putInt("type", type);
		// Type 2 is the to-consume list and any other type is the consumed list; the title only
		// labels the screen.
		Activity a = open("TabDFm_order_list", type == 2 ? "待消费" : "已消费", b).get();
		waitFor(() -> rows(list(a, R.id.list_huoyuan)) > 0);
		return a;
	}

	/** Order detail opened from row i of a list, newest first: type 2 lists orders 2 (paid, takeout,
	 * shop 14), 3 (pay on delivery), 4 (accepted, dine-in, shop 3); type 3 lists 5 (to comment, shop 2)
	 * and 6 (commented). */
	Activity detail(int type, int i) {
		Activity a = orders(type);
		ListView l = list(a, R.id.list_huoyuan);
		// The click position is the row index plus one, the same offset the message list uses.
		l.performItemClick(row(l, i), i + 1, i);
		Activity d = follow(a);
		// The shop name arrives with the detail, so an empty name means the detail has not loaded
		// yet.
		waitFor(() -> !text(d, R.id.ka_name).isEmpty());
		return d;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void j24ListsOrdersOfTheChosenStatus() {
		Activity a = orders(2);
		ListView l = list(a, R.id.list_huoyuan);
		assertEquals(3, rows(l)); // paid, pay on delivery, accepted
		View first = row(l, 0);
		assertEquals(shopField(14, "ka_name"), text(first, R.id.ka_name));
		// The order's dish names are joined with a comma.
		assertEquals("招牌套餐,酸梅汤", text(first, R.id.TextView01));
		assertEquals("合计:67", text(first, R.id.amount));
		assertEquals("退款", text(first, R.id.button1));
		// Row 2 is order 4, whose discount is shown with two decimals.
		assertEquals("30.30", text(row(l, 2), R.id.ka_youhui));
		// The row button of a paid order opens its detail screen, with the order passed as JSON.
		first.findViewById(R.id.button1).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue(i.getStringExtra("FragmentID").endsWith("TabDFm_order_list_detailed"));
		assertEquals(2, JSONObject.parseObject(i.getStringExtra("json")).getIntValue("id"));
	}

	@Test
	public void rowButtonReturnsWhenARecycledRowShowsAnOrderWithAnAction() {
		ListView l = list(orders(3), R.id.list_huoyuan);
		ListAdapter ad = l.getAdapter();
		View commented = ad.getView(2, null, l); // order 6, already commented: no action
		assertEquals(View.GONE, commented.findViewById(R.id.button1).getVisibility());
		View reused = ad.getView(1, commented, l); // order 5 to comment, in the same row view
		// The reused view came with its button hidden. The adapter must make it visible again for
		// an order with an action, or the button would stay gone.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.button1).getVisibility());
		assertEquals("评论", text(reused, R.id.button1));
	}

	@Test
	public void j25DetailShowsShopDishesAndAmounts() {
		Activity d = detail(2, 0);
		waitFor(() -> rows(list(d, R.id.listView1)) == 2);
		assertEquals(shopField(14, "ka_name"), text(d, R.id.ka_name));
		assertEquals("电话:" + shopField(14, "ka_tel"), text(d, R.id.ka_tel));
		View dish = row(list(d, R.id.listView1), 1);
		assertEquals("酸梅汤", text(dish, R.id.name));
		assertEquals("2", text(dish, R.id.num));
		assertEquals("6.00", text(dish, R.id.youhui));
		assertEquals("5.00", text(d, R.id.ka_fare));
		assertEquals("合计:67", text(d, R.id.amount));
		// ll1 is shown for takeout order 2 and hidden for dine-in order 4.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll1).getVisibility());
		assertEquals("退款", text(d, R.id.opt_btn_chs));
		Activity dineIn = detail(2, 2);
		assertEquals(View.GONE, dineIn.findViewById(R.id.ll1).getVisibility());
		assertEquals("30.30", text(dineIn, R.id.ka_youhui));
	}

	@Test
	public void theButtonOfADetailThatDidNotLoadDoesNothing() {
		// Port 1 on the loopback address refuses the connection, so the detail never loads and its
		// button has no order to act on.
		AmltApplication.URl = "http://127.0.0.1:1/index.php"; // no connection
		Bundle b = new Bundle();
		b.putString("json", "{\"id\":2}");
		Activity d = open("TabDFm_order_list_detailed", "订单详情", b).get();
		waitForToast("网络连接失败");
		click(d, R.id.opt_btn_chs);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void j26CancelClosesTheOrder() {
		Activity d = detail(2, 1);
		click(d, R.id.opt_btn_chs);
		// The cancel first asks for confirmation, and only the positive button sends it.
		assertEquals("您确认取消本订单吗？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("订单已取消");
		// A successful cancel closes the detail screen, and the store marks order 3 as cancelled.
		assertTrue(d.isFinishing());
		assertEquals("cancelled", order(3).getString("state"));
	}

	@Test
	public void cancelAfterTheShopAcceptedOffersToCallIt() {
		Activity d = detail(2, 2);
		click(d, R.id.opt_btn_chs);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server refuses because the shop has accepted the order. The detail stays open and
		// the new dialog offers to call the shop.
		waitFor(() -> shadowOf(dialog()).getMessage().toString().equals("商家已接受订单，请联系商家取消"));
		assertFalse(d.isFinishing());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// That dialog's positive button dials the shop's stored number, and the order's state is
		// left unchanged.
		assertEquals("tel:" + shopField(3, "ka_tel"), dial.getDataString());
		assertEquals("accepted", order(4).getString("state"));
	}

	@Test
	public void j27RefundToTheBalance() {
		Activity d = detail(2, 0);
		click(d, R.id.opt_btn_chs);
		Activity r = follow(d);
		assertEquals("退款", text(r, R.id.common_title));
		click(r, R.id.button_registerUser);
		waitForToast("退款成功，67元已退到账户余额");
		assertTrue(r.isFinishing());
		// The seed balance of 100 plus the 67 of order 2 gives 167.
		assertEquals(167.0, server.store().find("users", "id", 1).getDoubleValue("balance"), 0.001);
		assertEquals("refunded", order(2).getString("state"));
	}

	@Test
	public void j27j28RefundToACardNeedsTheCardSetFirst() {
		Activity d = detail(2, 0);
		click(d, R.id.opt_btn_chs);
		ActivityController<CommonActivity> rc = followController(d);
		Activity r = rc.get();
		// CheckBox2 chooses the bank card. With no card stored, the button only shows a toast and
		// the screen stays open.
		click(r, R.id.CheckBox2);
		click(r, R.id.button_registerUser);
		assertEquals("请设置银行卡", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());

		// Button01 opens the card settings screen.
		click(r, R.id.Button01);
		Activity s = follow(r);
		assertEquals("银行卡设置", text(s, R.id.common_title));
		type(s, R.id.editText1, "工商银行");
		type(s, R.id.editText2, "东城支行");
		type(s, R.id.editText3, "6222000011112222");
		click(s, R.id.button_registerUser);
		waitForToast("银行卡设置成功");
		assertTrue(s.isFinishing());

		rc.pause().resume(); // back on the refund screen, which reloads the account
		waitFor(() -> { // once the account has arrived the button sends instead of toasting
			// Toasts are cleared before each click, so a click that still toasts is caught. The
			// first click that shows no toast has sent the refund.
			ShadowToast.reset();
			click(r, R.id.button_registerUser);
			return ShadowToast.shownToastCount() == 0;
		});
		waitForToast("退款申请已提交，67元将退到银行卡6222000011112222");
		// The card fields are stored on the order joined by commas. The balance stays at 100
		// because the money goes to the card.
		assertEquals("工商银行,东城支行,6222000011112222", order(2).getString("transfer_to"));
		assertEquals(100.0, server.store().find("users", "id", 1).getDoubleValue("balance"), 0.001);
	}

	@Test
	public void j29RateAndCommentAnOrder() {
		Activity d = detail(3, 0);
		click(d, R.id.opt_btn_chs);
		Activity c = follow(d);
		assertEquals(shopField(2, "ka_name"), text(c, R.id.ka_name));
		((RatingBar) c.findViewById(R.id.ratingBar1)).setRating(4);
		type(c, R.id.editText1, "羊肉新鲜");
		click(c, R.id.button1);
		// The screen closes once the server has saved the comment.
		waitFor(c::isFinishing);
		JSONObject saved = server.store().find("comments", "order", 5);
		// business is the shop of order 5, and ka_happy is the rating that was set.
		assertEquals(2, saved.getIntValue("business"));
		assertEquals(4, saved.getIntValue("ka_happy"));
		assertEquals("羊肉新鲜", saved.getString("content"));
		assertTrue(order(5).getBooleanValue("commented"));
	}

	@Test
	public void aRefusedCommentKeepsTheScreenAndSaysWhy() {
		Activity d = detail(3, 0);
		click(d, R.id.opt_btn_chs);
		Activity c = follow(d);
		synchronized (server.store()) {
			order(5).put("commented", true); // meanwhile commented on another phone
		}
		type(c, R.id.editText1, "羊肉新鲜");
		click(c, R.id.button1);
		// The server refuses a second comment on the order, and the screen stays open.
		waitForToast("该订单不能评论");
		assertFalse(c.isFinishing());
	}
}
