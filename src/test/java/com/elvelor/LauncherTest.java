/*
 * Exercises the launcher Main_Activity and its four tab fragments against the stub server. The
 * tests cover location and city choice, auto login, the home shop list with refresh and paging,
 * the shops and coupons tabs with their filter menus, the member tab, logout, share, dialer and
 * the update check. A before-hook resets the statics that the tabs keep across instances. Each
 * test starts the launcher through startMain, which returns once the tab adapter exists. The
 * location comes from the elvelor.location system property, which is cleared after each test. Home
 * list positions count the banner row as data row 0.
 */
package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.Util.StringUtils;
import com.elvelor.adapter.Tab_B_ViewPagerAdapter;
import com.elvelor.fragment.TabAFm;
import com.elvelor.fragment.TabBFm;
import com.elvelor.fragment.TabCFm;
import com.elvelor.fragment.TabDFm;
import com.elvelor.fragment.fragment_membercenter;
import com.example.qr_codescan.MipcaActivityCapture;
import com.vellavex.test.view.CustomListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The launcher: start, the four tabs, city, update, share, log out (J1-J8, J12, J33, J54, J56, J57). */
public class LauncherTest extends AppTestBase {
	/**
	 * Kept so that tests can pause, resume or restart the launcher and build a new one in its
	 * place.
	 */
	private ActivityController<Main_Activity> controller;
	private Main_Activity main;

	/** The app keeps its tab state in statics: start each test as a fresh process would. */
	@Before
	public void freshProcess() throws Exception {
		// A leftover adapter would end startMain's wait at once, and a leftover tab index or city
		// would carry into this test. Each tab's city is reset to -1.
		Main_Activity.tabAdapter = null;
		TabAFm.textView1 = null;
		Main_Activity.tabindex = 0;
		Main_Activity.type = 0;
		TabAFm.mycity = TabBFm.mycity = TabCFm.mycity = -1;
		TabBFm.type = TabBFm.sort = TabBFm.district = TabBFm.trading_area = TabBFm.isnew = 0;
		TabBFm.menuLabels = null;
		Tab_B_ViewPagerAdapter.list_huoyuan = Tab_B_ViewPagerAdapter.list_huoyuan1 = null;
		Tab_B_ViewPagerAdapter.commonlistadapter = Tab_B_ViewPagerAdapter.commonlistadapter1 = null;
		// The paging lists ja and ja1 and the page counters page and page1 are private statics, so
		// they are reached by reflection. The lists are cleared in place, and both counters are
		// set back to 1.
		for (String name : new String[] { "ja", "ja1" }) {
			Field f = Tab_B_ViewPagerAdapter.class.getDeclaredField(name);
			f.setAccessible(true);
			((java.util.List<?>) f.get(null)).clear();
		}
		for (String name : new String[] { "page", "page1" }) {
			Field f = Tab_B_ViewPagerAdapter.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, 1);
		}
	}

	/** Back to the default fix; answers still on their way land in this test, not in the next one. */
	@After
	public void settle() {
		System.clearProperty("elvelor.location");
	}

	/** Starts the launcher and waits for the location fix, getRegion and the tabs. */
	private Main_Activity startMain() {
		controller = Robolectric.buildActivity(Main_Activity.class).setup();
		main = controller.get();
		// a phone's screen is in touch mode (lists then keep their pull header at the top)
		main.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
		// This polls the static rather than the activity, which is why freshProcess nulls it
		// first.
		waitFor(() -> Main_Activity.tabAdapter != null);
		return main;
	}

	/** Taps a view of the home list's first row (banner, scan button, shortcuts) once it shows. */
	private void tapHomeHeader(int id) {
		ListView home = (ListView) view(0, R.id.list_huoyuan);
		// The header data row is adapter position 1, under the pull header at 0. Its child index
		// is position minus the first visible position, so the wait also requires it to be on
		// screen.
		waitFor(() -> rows(home) > 1 && home.getFirstVisiblePosition() <= 1);
		home.getChildAt(1 - home.getFirstVisiblePosition()).findViewById(id).performClick();
		idle();
	}

	private Fragment tab(int i) {
		// Tabs are looked up by index in the launcher's fragments list: 0 home, 1 shops, 2
		// coupons, 3 member.
		return main.fragments.get(i);
	}

	private View view(int tab, int id) {
		return tab(tab).getView().findViewById(id);
	}

	private String text(int tab, int id) {
		return ((TextView) view(tab, id)).getText().toString();
	}

	private void clickTab(int rb, int index, Class<?> shown) {
		main.findViewById(rb).performClick();
		idle();
		// Both checks are needed. The right fragment class shows which tab was built, and
		// isVisible shows it was swapped in.
		assertTrue(shown.isInstance(tab(index)) && tab(index).isVisible());
	}

	/** The text of view id in row pos; "" while the list has no such row (e.g. cleared for a reload). */
	private static String rowText(ListView l, int pos, int id) {
		// Checking against rows avoids asking the adapter for a missing position while a refresh
		// has emptied the list, so a wait on a name simply keeps polling.
		return pos < rows(l) ? ((TextView) row(l, pos).findViewById(id)).getText().toString() : "";
	}

	private static String name(ListView l, int pos) {
		return rowText(l, pos, R.id.ka_name);
	}

	private void scrollToEnd(ListView l) {
		// Selecting the last adapter item scrolls the footer into view, which is what asks for the
		// next page.
		l.setSelection(l.getCount() - 1);
		idle();
	}

	/** Scrolls to the end and taps the load-more footer. */
	private void tapMore(ListView l) {
		scrollToEnd(l);
		// After that scroll, the last child on screen is the load-more footer, so it is clicked
		// directly.
		l.getChildAt(l.getChildCount() - 1).performClick();
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pull(CustomListView l) {
		l.getViewRootImpl().touchModeChanged(true); // a finger on the screen: touch mode, even after a dialog
		l.setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		// A down at y 10, a move to y 900 and an up there, 50 ms apart, form a long downward drag
		// from the top. The events go straight to the list's own onTouchEvent, which handles the
		// pull.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 900, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	/** Taps row pos of a drop-down menu once it shows. */
	private void pick(int tab, int listId, int pos) {
		ListView lv = (ListView) view(tab, listId);
		// The menu fills asynchronously. The wait requires an adapter and enough children for pos
		// to exist on screen.
		waitFor(() -> lv.getAdapter() != null && lv.getChildCount() > pos);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
	}

	private JSONObject shop(int uid) {
		// Shops are keyed in the store by ka_uid.
		return server.store().find("shops", "ka_uid", uid);
	}

	private Intent nextStarted() {
		// Each call removes the intent from the queue, so two calls in a row return two different
		// starts.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	@Test
	public void startLocatesAndShowsTheServedCityAndFourTabs() {
		startMain();
		waitFor(() -> "北京市".equals(text(0, R.id.textView1)));
		// The located city maps to city id 2 among the served cities. The header label appears
		// only after the asynchronous answer.
		assertEquals(2, app().getCityAid());
		assertEquals("北京市", app().getCityname());
		clickTab(R.id.tab_rb_c, 2, TabCFm.class);
		clickTab(R.id.tab_rb_d, 3, TabDFm.class);
		clickTab(R.id.tab_rb_b, 1, TabBFm.class);
		clickTab(R.id.tab_rb_a, 0, TabAFm.class);
		// Returning to the home tab hides the shops tab again, so tabs switch by visibility.
		assertFalse(tab(1).isVisible());
	}

	@Test
	public void unservedCityOpensTheCityChooserWhoseLocatedCityButtonRefuses() {
		// Comma-separated coordinates, then city, district and street address. A city the server
		// does not serve leaves the city id at -1 and opens the chooser.
		System.setProperty("elvelor.location", "30.657,104.066,成都市,锦江区,成都市锦江区春熙路");
		startMain();
		Intent i = nextStarted();
		assertEquals("城市切换", i.getStringExtra("title"));
		assertEquals("com.elvelor.fragment.Fragment_TabAFm_city_seach", i.getStringExtra("FragmentID"));
		assertEquals(-1, app().getCityAid());
		CommonActivity chooser = Robolectric.buildActivity(CommonActivity.class, i).setup().get();
		ListView cities = (ListView) chooser.findViewById(R.id.listView1);
		// The chooser's list fills asynchronously, so its count is polled.
		waitFor(() -> cities.getCount() == 2);
		assertEquals("成都市", text(chooser, R.id.city));
		click(chooser, R.id.city);
		// Tapping the located but unserved city neither closes the chooser nor sets a city id.
		assertFalse(chooser.isFinishing());
		assertEquals(-1, app().getCityAid());
	}

	@Test
	public void autoLoginWithSavedCredentialsStoresUserAndShowsUnreadBadge() {
		// Auto login reads these prefs: the "user" file with the name and psw keys.
		app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("name", "13800000000")
				.putString("psw", "123456").commit();
		startMain();
		waitFor(() -> app().checkLogin());
		assertEquals(1, app().getCurrentUser().getId());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		TextView badge = (TextView) main.findViewById(R.id.Bottomnum);
		// The expected badge is counted from the store: messages of user 1 whose ka_read is 0.
		int unread = 0;
		for (Object m : server.store().select("messages", "user", 1))
			unread += ((JSONObject) m).getIntValue("ka_read") == 0 ? 1 : 0;
		// Makes sure the seed has unread messages at all, so a hidden badge could not pass.
		assertTrue(unread > 0);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("" + unread, badge.getText().toString());
	}

	@Test
	public void homeListsNearbyShopsWithCouponsRefreshesAndLoadsToTheEnd() {
		startMain();
		CustomListView list = (CustomListView) view(0, R.id.list_huoyuan);
		// Eleven rows means the banner row plus the first ten shops.
		waitFor(() -> rows(list) == 11);
		// position 0 of the data is the banner/shortcut row; shops follow, nearest first
		assertNotNull(row(list, 0).findViewById(R.id.Zxing));
		assertEquals("快乐汉堡", name(list, 1));
		// Shorter distances show in metres and longer ones in km with two decimals, for example
		// 608m and 2.46km.
		assertEquals("608m", rowText(list, 1, R.id.distance));
		assertEquals("2.46km", rowText(list, 4, R.id.distance));
		ListView coupons = (ListView) row(list, 2).findViewById(R.id.listView1);
		assertEquals(2, coupons.getCount());
		TextView old = (TextView) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.ka_yamt);
		assertEquals("￥48", old.getText().toString());
		// The old price is drawn struck through, so the paint flag is checked.
		assertTrue((old.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// Tapping a coupon in the second shop's row opens that shop, with cid 2 in its JSON.
		coupons.performItemClick(null, 1, 1);
		Intent shop = nextStarted();
		assertEquals("老北京炸酱面馆", shop.getStringExtra("title"));
		assertEquals("2", JSONObject.parseObject(shop.getStringExtra("json")).getString("cid"));
		// the nearest shop's coupon is withdrawn: a pull shows the list without it
		answered();
		synchronized (server.store()) {
			server.store().find("coupons", "business", 14).put("ka_stat", 1);
		}
		pull(list);
		waitFor(() -> "老北京炸酱面馆".equals(name(list, 1)));
		scrollToEnd(list);
		// Sixteen rows means the banner plus fifteen shops once the second page is in. A further
		// scroll only shows the end toast and keeps the count.
		waitFor(() -> rows(list) == 16);
		assertEquals("中关村麻辣香锅", name(list, 15));
		scrollToEnd(list);
		waitForToast("已加载完毕");
		assertEquals(16, rows(list));
	}

	@Test
	public void scannedShopCodeOpensThatShop() {
		startMain();
		tapHomeHeader(R.id.Zxing);
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		// The scan button starts the scanner for a result with request code 998.
		assertEquals(998, scan.requestCode);
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
		// The scanner screen's content is a form. Its child 1 is the text field and child 2 the
		// submit button.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("http://127.0.0.1/shop?id=3");
		form.getChildAt(2).performClick();
		// Robolectric does not pass results between separately built activities, so the scanner's
		// result is handed to the launcher by hand.
		shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Intent[] opened = new Intent[1];
		// Other starts may be queued first, so the wait consumes intents until one opens the shop
		// fragment. The one-element array lets the lambda keep that intent.
		waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null
				&& "com.elvelor.fragment.TabBFm_Sub_main".equals(opened[0].getStringExtra("FragmentID")));
		Intent shop = opened[0];
		assertEquals("金鼎烤鸭", shop.getStringExtra("title"));
		JSONObject json = JSONObject.parseObject(shop.getStringExtra("json"));
		assertEquals("3", json.getString("ka_uid"));
		assertEquals(2, json.getIntValue("waimai"));
		assertEquals(shop(3).getString("ka_tel"), json.getString("ka_tel"));
	}

	@Test
	public void shopsTabShowsTakeoutAndDineInListsAndItsMenusReload() {
		startMain();
		tapHomeHeader(R.id.ll2);
		assertTrue(tab(1) instanceof TabBFm && tab(1).isVisible());
		// The takeout shortcut turns the shops tab's pager to page 1. Page 0 is dine-in.
		assertEquals(1, ((ViewPager) view(1, R.id.viewpager)).getCurrentItem());
		waitFor(() -> Tab_B_ViewPagerAdapter.list_huoyuan1 != null && rows(Tab_B_ViewPagerAdapter.list_huoyuan1) == 10);
		ListView takeout = Tab_B_ViewPagerAdapter.list_huoyuan1;
		assertEquals("盖浇饭快送", name(takeout, 0));
		JSONObject s = shop(22);
		// The expected text is built the same way as the row: the formatted minimum order and
		// delivery fee, each followed by its unit and four spaces.
		assertEquals(StringUtils.FormatNum(s.getDoubleValue("ka_send_amt")) + "元起送    "
				+ StringUtils.FormatNum(s.getDoubleValue("ka_fare")) + "元配送费    ", rowText(takeout, 0, R.id.ka_address1));
		// back home, the dine-in shortcut turns the shown shops tab to its dine-in page
		clickTab(R.id.tab_rb_a, 0, TabAFm.class);
		tapHomeHeader(R.id.ll1);
		assertTrue(tab(1).isVisible());
		assertEquals(0, ((ViewPager) view(1, R.id.viewpager)).getCurrentItem());
		ListView dineIn = Tab_B_ViewPagerAdapter.list_huoyuan;
		waitFor(() -> rows(dineIn) == 10);
		assertEquals("老北京炸酱面馆", name(dineIn, 0));
		assertEquals(shop(1).getString("ka_address"), rowText(dineIn, 0, R.id.ka_address1));

		view(1, R.id.zj_btn).performClick();
		// The sort menu is lv3, and its item 1 reorders the dine-in list by rating.
		pick(1, R.id.lv3, 1);
		assertEquals("评价最高", text(1, R.id.zj_btn));
		waitFor(() -> "金鼎烤鸭".equals(name(dineIn, 0)));
		assertEquals("老城涮肉坊", name(dineIn, 1));

		view(1, R.id.fl_btn).performClick();
		// Category menu item 2 limits the dine-in list to four shops of that category.
		pick(1, R.id.lv1, 2);
		assertEquals("火锅", text(1, R.id.fl_btn));
		waitFor(() -> rows(dineIn) == 4);
		assertEquals("老城涮肉坊", name(dineIn, 0));
		assertEquals("火锅", rowText(dineIn, 3, R.id.typename));

		view(1, R.id.qy_btn).performClick();
		pick(1, R.id.lv1, 3);
		// The area menu has two levels: lv1 picks the district, then lv2 picks a trading area
		// within it.
		pick(1, R.id.lv2, 1);
		assertEquals("三里屯", text(1, R.id.qy_btn));
		waitFor(() -> rows(dineIn) == 1);
		assertEquals("重庆老火锅", name(dineIn, 0));
		// back from a shop opened from a row, a new shops tab's menus name the filters its list has
		dineIn.performItemClick(row(dineIn, 0), 1, 0);
		assertEquals("com.elvelor.fragment.TabBFm_Sub_main", nextStarted().getStringExtra("FragmentID"));
		// Taking the launcher through the background and back rebuilds the shops tab. Its menu
		// labels and list must come from the filters the earlier tab set.
		controller.pause().stop().restart().start().resume();
		idle();
		// (the home's dine-in shortcut it was entered by sets the category back to all on each new tab)
		assertEquals("全部分类 三里屯 评价最高", text(1, R.id.fl_btn) + " " + text(1, R.id.qy_btn) + " " + text(1, R.id.zj_btn));
		ListView again = Tab_B_ViewPagerAdapter.list_huoyuan;
		// With the category back to all and the area and sort kept, two shops remain, in rating
		// order.
		waitFor(() -> rows(again) == 2 && "三里屯牛排馆".equals(name(again, 0)) && "重庆老火锅".equals(name(again, 1)));
		// relocating shows the new address
		System.setProperty("elvelor.location", "39.9087,116.3975,北京市,西城区,北京市西城区西长安街");
		// The relocate icon reads the new property and shows its street address.
		view(1, R.id.refresh_ico2).performClick();
		waitFor(() -> "北京市西城区西长安街".equals(text(1, R.id.textView3)));
	}

	@Test
	public void couponsTabShowsShopsWithCouponsAndItsSwitchAndMenusReload() {
		startMain();
		tapHomeHeader(R.id.ll3);
		assertTrue(tab(2) instanceof TabCFm && tab(2).isVisible());
		ListView list = (ListView) view(2, R.id.list_huoyuan);
		waitFor(() -> rows(list) == 10);
		assertEquals("老北京炸酱面馆", name(list, 0));
		answered(); // a new coupons tab loads twice (onCreateView, then onResume): both answers in

		// textView2 switches the coupons list to its other mode, which holds one shop, and
		// textView1 switches back to the full ten.
		view(2, R.id.textView2).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("五道口甜品屋", name(list, 0));
		view(2, R.id.textView1).performClick();
		waitFor(() -> rows(list) == 10);

		view(2, R.id.fl_btn).performClick();
		pick(2, R.id.lv1, 4);
		assertEquals("西餐", text(2, R.id.fl_btn));
		waitFor(() -> rows(list) == 2);
		assertEquals("意式风情餐厅", name(list, 0));
		ListView coupons = (ListView) row(list, 0).findViewById(R.id.listView1);
		assertEquals("意面双人餐", rowText(coupons, 0, R.id.ka_name));

		view(2, R.id.zj_btn).performClick();
		pick(2, R.id.lv3, 2);
		waitFor(() -> "三里屯牛排馆".equals(name(list, 0)));

		view(2, R.id.qy_btn).performClick();
		pick(2, R.id.lv1, 2);
		// lv2 item 0 is the first area within the district chosen in lv1.
		pick(2, R.id.lv2, 0);
		assertEquals("西城区", text(2, R.id.qy_btn));
		waitFor(() -> rows(list) == 1);
		assertEquals("意式风情餐厅", name(list, 0));
	}

	@Test
	public void meTabLoggedInShowsProfileBalanceOrderCountsAndRecentOrders() {
		// The balance is set under the store's lock before login, so the member tab's first load
		// reads 87.5.
		synchronized (server.store()) {
			server.store().find("users", "id", 1).put("balance", 87.5);
		}
		loginSeedUser();
		startMain();
		clickTab(R.id.tab_rb_d, 3, fragment_membercenter.class);
		assertEquals("测试用户", text(3, R.id.nickname));
		assertEquals("手机:13800000000", text(3, R.id.mobile));
		// The balance shows with two decimals.
		waitFor(() -> "账户余额:87.50元".equals(text(3, R.id.user_repayment)));
		// seed orders of user 1: 1 unpaid; 2 paid, 3 offline and 4 accepted (to consume, 2 newest); 5, 6 consumed
		waitFor(() -> "3".equals(text(3, R.id.paid_ordercount)));
		assertEquals("1", text(3, R.id.unpaid_ordercount));
		assertEquals("2", text(3, R.id.finish_ordercount));
		ListView recent = (ListView) view(3, R.id.listView1);
		// The recent list holds the three orders waiting to be consumed. Order id 2 is the newest,
		// so its shop comes first.
		waitFor(() -> recent.getCount() == 3);
		assertEquals(shop(server.store().find("orders", "id", 2).getIntValue("business")).getString("ka_name"),
				name(recent, 0));
		assertEquals("外卖", rowText(recent, 0, R.id.ka_waimai));
		view(3, R.id.ll1).performClick();
		Intent unpaid = nextStarted();
		assertEquals("待付款", unpaid.getStringExtra("title"));
		// The unpaid-orders screen is opened with type 1.
		assertEquals(1, unpaid.getIntExtra("type", 0));
	}

	@Test
	public void meTabLoggedOutLeadsToLoginAndThenShowsTheMemberCentre() {
		startMain();
		clickTab(R.id.tab_rb_d, 3, TabDFm.class);
		view(3, R.id.button_login).performClick();
		Intent i = nextStarted();
		assertEquals("com.elvelor.fragment.Fragment_Login", i.getStringExtra("FragmentID"));
		// The launcher is paused while the login screen runs, then resumed. Resuming is what swaps
		// the guest tab for the member centre.
		controller.pause();
		CommonActivity login = Robolectric.buildActivity(CommonActivity.class, i).setup().get();
		type(login, R.id.edittext_login, "13800000000");
		type(login, R.id.edittext_password, "123456");
		click(login, R.id.button_login);
		// A successful login finishes its own screen.
		waitFor(login::isFinishing);
		controller.resume();
		idle();
		assertTrue(tab(3) instanceof fragment_membercenter && tab(3).isVisible());
		assertEquals("测试用户", text(3, R.id.nickname));
	}

	@Test
	public void logOutRestartsTheLauncherWithTheGuestTab() {
		SharedPreferences prefs = app().getSharedPreferences("user", Context.MODE_PRIVATE);
		prefs.edit().putString("name", "13800000000").putString("psw", "123456").commit();
		loginSeedUser();
		startMain();
		clickTab(R.id.tab_rb_d, 3, fragment_membercenter.class);
		view(3, R.id.exit).performClick();
		assertTrue(main.isFinishing());
		assertFalse(app().checkLogin());
		// Logout clears the stored password to an empty string rather than removing the key.
		assertEquals("", prefs.getString("psw", null));
		Intent restart = nextStarted();
		assertEquals(Main_Activity.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP makes the restart replace the launcher rather than stack a second one on it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		controller.pause().stop();
		// The old adapter is remembered so the wait sees the new launcher build its own.
		// freshProcess does not run between these two launchers.
		Object old = Main_Activity.tabAdapter;
		controller = Robolectric.buildActivity(Main_Activity.class, restart).setup();
		main = controller.get();
		waitFor(() -> Main_Activity.tabAdapter != old);
		clickTab(R.id.tab_rb_d, 3, TabDFm.class);
		assertFalse(app().checkLogin());
	}

	@Test
	public void pickingACityFromTheHomeHeaderSetsItAndReloadsTheHome() {
		startMain();
		CustomListView home = (CustomListView) view(0, R.id.list_huoyuan);
		waitFor(() -> rows(home) == 11);
		click(main, R.id.lin_city);
		Intent i = nextStarted();
		assertEquals("城市切换", i.getStringExtra("title"));
		controller.pause();
		CommonActivity chooser = Robolectric.buildActivity(CommonActivity.class, i).setup().get();
		ListView cities = (ListView) chooser.findViewById(R.id.listView1);
		// The city rows are polled by children on screen. The second child is then read and tapped
		// directly.
		waitFor(() -> cities.getChildCount() == 2);
		assertEquals("上海市", ((TextView) cities.getChildAt(1)).getText().toString());
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		assertTrue(chooser.isFinishing());
		// Choosing the second city sets city id 3 at once and closes the chooser.
		assertEquals(3, app().getCityAid());
		controller.resume();
		idle();
		assertEquals("上海市", text(0, R.id.textView1));
		CustomListView list = (CustomListView) view(0, R.id.list_huoyuan);
		// Two rows means the banner plus the single shop in that city.
		waitFor(() -> rows(list) == 2);
		assertEquals("南京路小笼馆", name(list, 1));
	}

	@Test
	public void shareOffersThePlatformsAndHandsOverTheText() {
		loginSeedUser();
		startMain();
		clickTab(R.id.tab_rb_d, 3, fragment_membercenter.class);
		view(3, R.id.fx).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(panel.isShowing());
		// The share panel is a list dialog, and its items are read through the adapter.
		String[] platforms = new String[panel.getListView().getCount()];
		for (int i = 0; i < platforms.length; i++)
			platforms[i] = panel.getListView().getAdapter().getItem(i).toString();
		assertEquals("QQ,QQ空间,微信,微信朋友圈", String.join(",", platforms));
		// Item 2 is the third platform. The intent it starts is a chooser wrapping the send
		// intent.
		shadowOf(panel).clickOnItem(2);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// WeChat gets its own content: title, text and link
		assertEquals("我正在使用美食通\n【美食通】 手机随时点餐，口袋里的优惠券  http://www.meishitong.example\nhttp://www.meishitong.example",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void hotlineOpensTheDialer() {
		loginSeedUser();
		startMain();
		clickTab(R.id.tab_rb_d, 3, fragment_membercenter.class);
		view(3, R.id.more_link_we).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hotline opens the dialer with a tel: URI, so nothing is called without the user.
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void updateCheckOffersANewerVersionAtStartAndSaysNoneNewerFromTheMeTab() {
		loginSeedUser();
		startMain();
		// The update check runs at start, and a newer version shows a dialog with the server's
		// version info.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertEquals(server.store().object("appVersion").getString("info"), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent get = nextStarted();
		assertEquals(Intent.ACTION_VIEW, get.getAction());
		assertEquals(server.store().object("appVersion").getString("url"), get.getDataString());
		synchronized (server.store()) {
			// With the stored versionCode lowered to 1 under the lock, the member tab's check
			// finds nothing newer.
			server.store().object("appVersion").put("versionCode", 1);
		}
		clickTab(R.id.tab_rb_d, 3, fragment_membercenter.class);
		view(3, R.id.more_upgrade).performClick();
		waitForToast("已是最新版本");
	}

	@Test
	public void takeoutRefreshRestartsItsOwnPaging() {
		startMain();
		clickTab(R.id.tab_rb_b, 1, TabBFm.class);
		view(1, R.id.textView2).performClick();
		waitFor(() -> Tab_B_ViewPagerAdapter.list_huoyuan1 != null && rows(Tab_B_ViewPagerAdapter.list_huoyuan1) == 10);
		CustomListView takeout = Tab_B_ViewPagerAdapter.list_huoyuan1;
		// Tapping the footer loads page two, which brings the takeout list to 12 rows.
		tapMore(takeout);
		waitFor(() -> rows(takeout) == 12);
		// A pull must reset the takeout paging to the first page of 10 rows. The next load-more
		// then fetches page two again and ends on the same twelfth row.
		pull(takeout);
		waitFor(() -> rows(takeout) == 10);
		tapMore(takeout);
		waitFor(() -> rows(takeout) == 12);
		assertEquals("鲜果超市", name(takeout, 11));
	}
}
