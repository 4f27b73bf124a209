/*
 * Takes a shop from menu to payment and checks each step against the server's store. It covers the
 * shop screen's two pages, the profile's comments, call and route, favourites, and the cart with
 * prices, properties and discount. It also covers the item dialogs, the review and order form, the
 * pay methods and the web payment page. Expected menus and totals are derived from the stored
 * shops and foods, with ka_zk read as a percentage. The helpers find rows by their texts among a
 * list's child views, so only laid-out rows count. The tall screen in @Config lays the whole menu
 * out, and settle runs the looper before each search.
 */
package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shop: menu and profile pages, cart, favourites, order form and payment (J15-J23). A tall screen shows a whole menu. */
@Config(qualifiers = "w360dp-h1200dp")
public class ShopTest extends AppTestBase {

	@Test
	public void shopScreenShowsMenuAndProfilePagesTitledWithTheDiscount() {
		JSONObject shop = shop(1);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		// The discount is shown as a whole number, so ka_zk 90 gives 菜单90折.
		assertEquals("菜单" + shop.getIntValue("ka_zk") + "折", text(a, R.id.coupons_count));
		// The category column must list the coupons entry first, then the food groups in stored
		// order.
		waitFor(() -> categories(1).equals(texts(a.findViewById(R.id.list_caidan), R.id.typename)));
		// textView2 switches to the profile page; v2 marks it and v1 goes invisible.
		click(a, R.id.textView2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.v2).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.v1).getVisibility());
	}

	@Test
	public void shopProfileShowsItsCommentsAndCallsTheShop() {
		JSONObject shop = shop(3);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		View profile = page(a, 1);
		waitFor(() -> shop.getString("ka_name").equals(text(profile, R.id.ka_name)));
		assertEquals(shop.getString("ka_address"), text(profile, R.id.ka_address));
		assertEquals("电话:" + shop.getString("ka_tel"), text(profile, R.id.ka_tel));
		assertEquals(5, ((RatingBar) profile.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals(View.GONE, profile.findViewById(R.id.LinearLayout01).getVisibility());
		ListView comments = profile.findViewById(R.id.listView1);
		assertEquals(List.of("环境好，值得再来。", "烤鸭皮脆肉嫩，服务周到。"), texts(comments, R.id.content));
		// The first comment has no reply, so its reply block is gone. The second comment shows the
		// shop's reply.
		assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.ll).getVisibility());
		assertEquals("感谢您的光临！", text(comments.getChildAt(1), R.id.ka_reply));
		assertEquals(View.VISIBLE, comments.getChildAt(1).findViewById(R.id.ll).getVisibility());
		profile.findViewById(R.id.imageView2).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		// Action and data are checked as one string: a dial intent carrying the shop's tel URI.
		assertEquals(Intent.ACTION_DIAL + " tel:" + shop.getString("ka_tel"), dial.getAction() + " " + dial.getData());
		// the address plans the route to the shop
		profile.findViewById(R.id.ka_address).performClick();
		// Tapping the address starts the route screen with the shop as the destination.
		Activity route = follow(a, CommonActivity.class);
		assertEquals("到" + shop.getString("ka_name") + "去", text(route, R.id.common_title));
		waitFor(() -> !text(route, R.id.route_distance).isEmpty());
		// ka_location stores longitude first and latitude second, so the parts are swapped when
		// passed to distance.
		String[] at = shop.getString("ka_location").split(",");
		long metres = Math.round(stubserver.Actions.distance(39.915, 116.404, Double.parseDouble(at[1]), Double.parseDouble(at[0])));
		assertEquals("全程" + metres + "米", text(route, R.id.route_distance));
		// with location off the settings open first, and the route when they close
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		profile.findViewById(R.id.ka_address).performClick();
		assertEquals("请开启GPS！", ShadowToast.getTextOfLatestToast());
		// The settings screen, opened for a result, is answered with a cancel, and the route
		// screen still follows.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("到" + shop.getString("ka_name") + "去", text(follow(a, CommonActivity.class), R.id.common_title));
	}

	@Test
	public void favouriteAShopLoggedOutAsksToLogInFirst() {
		JSONObject shop = shop(2);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		View profile = page(a, 1);
		waitFor(() -> shop.getString("ka_name").equals(text(profile, R.id.ka_name)));
		assertEquals("收藏", text(profile, R.id.button1));
		// Counts the dialogs shown before the click. An unchanged count afterwards means no
		// request dialog was raised.
		int requests = ShadowDialog.getShownDialogs().size();
		profile.findViewById(R.id.button1).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// When logged out, the button sends the user to the login screen instead.
		assertEquals("com.elvelor.fragment.Fragment_Login", shadowOf(a).getNextStartedActivity().getStringExtra("FragmentID"));
		assertEquals("no request sent", requests, ShadowDialog.getShownDialogs().size());
		loginSeedUser();
		profile.findViewById(R.id.button1).performClick();
		// Once logged in, the same button toggles: 已收藏 after the favourite is stored, 收藏 again
		// after the second click.
		waitFor(() -> "已收藏".equals(text(profile, R.id.button1)));
		assertTrue(server.store().select("favourites", "user", 1).stream().anyMatch(f -> ((JSONObject) f).getIntValue("business") == 2));
		profile.findViewById(R.id.button1).performClick();
		waitFor(() -> "收藏".equals(text(profile, R.id.button1)));
	}

	@Test
	public void menuCartPropertiesAndTotals() {
		JSONObject shop = shop(1);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		waitFor(() -> row(a, "京酱肉丝") != null);
		View bar = a.findViewById(R.id.Bottom);
		// Shop 1 shows only the dine-in button, and its cart is sent with ka_waimai 0.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.button2).getVisibility());
		bar.findViewById(R.id.button1).performClick();
		// With an empty cart, the button only shows a toast.
		assertEquals("请选菜！", ShadowToast.getTextOfLatestToast());

		// The add button of a food with properties opens a picker first.
		row(a, "宫保鸡丁").findViewById(R.id.imageView2).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = picker.getListView();
		assertEquals("微辣", choices.getAdapter().getItem(0).toString());
		// Picks item 1, 中辣, which the cart line carries below.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		View big = variant(row(a, "京酱肉丝"), "48/大份");
		// The price row's add puts one 48 portion in the cart, and its add_btn makes it two.
		big.findViewById(R.id.imageView2).performClick();
		variant(row(a, "京酱肉丝"), "48/大份").findViewById(R.id.add_btn).performClick();
		settle();
		assertEquals("2", text(variant(row(a, "京酱肉丝"), "48/大份"), R.id.editText1));
		// 32 + 2 x 48 = 128 at 90%
		assertEquals("3份￥115.20", text(bar, R.id.textView5));
		// The bar shows the undiscounted sum and the 10 percent taken off: 128.00 less 12.80.
		assertEquals("原价128.00,立减12.80", text(bar, R.id.textView3));
		variant(row(a, "京酱肉丝"), "48/大份").findViewById(R.id.reduction_btn).performClick();
		// Removing one big portion leaves 32 + 48 = 80, which at 90% is 72.00 for two.
		assertEquals("2份￥72.00", text(bar, R.id.textView5));

		bar.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("核对订单", next.getStringExtra("title"));
		JSONObject cart = JSONObject.parseObject(next.getStringExtra("json"));
		assertEquals(0, cart.getIntValue("ka_waimai"));
		assertEquals(2, cart.getIntValue("num"));
		JSONObject first = cart.getJSONArray("data").getJSONObject(0), second = cart.getJSONArray("data").getJSONObject(1);
		// falgsname carries the chosen property and ka_yamta the chosen price.
		assertEquals("宫保鸡丁 中辣 1", first.getString("ka_name") + " " + first.getString("falgsname") + " " + first.getIntValue("num"));
		assertEquals("京酱肉丝 48/大份 1", second.getString("ka_name") + " " + second.getString("ka_yamta") + " " + second.getIntValue("num"));
	}

	@Test
	public void takeoutCartCarriesTheOldOrderIdItWasOpenedWith() {
		JSONObject shop = shop(14);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		waitFor(() -> row(a, "鸡腿饭") != null);
		row(a, "鸡腿饭").findViewById(R.id.imageView2).performClick();
		a.findViewById(R.id.Bottom).findViewById(R.id.button2).performClick();
		JSONObject cart = JSONObject.parseObject(shadowOf(a).getNextStartedActivity().getStringExtra("json"));
		// Opened without an old order, the takeout cart sends oldorderid 0 together with ka_waimai
		// 1.
		assertEquals("1 0", cart.getIntValue("ka_waimai") + " " + cart.getIntValue("oldorderid"));
	}

	@Test
	public void itemDetailDialogsAddOneItemToTheCart() {
		JSONObject shop = shop(1);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		waitFor(() -> row(a, "京酱肉丝") != null);
		View bar = a.findViewById(R.id.Bottom);

		row(a, "炸酱面双人餐").findViewById(R.id.imageView1).performClick();
		// A coupon opens Dialog_Activity. Its add closes the dialog and counts the coupon at the
		// full 36, with no discount.
		Activity coupon = follow(a, Dialog_Activity.class);
		assertEquals("现价:36", text(coupon, R.id.ka_amt));
		assertEquals(List.of("炸酱面双人餐"), texts(coupon.findViewById(R.id.listView1), R.id.name));
		click(coupon, R.id.imageView2);
		assertTrue(coupon.isFinishing());
		assertEquals("1份￥36.00", text(bar, R.id.textView5));
		// its twin, started with the same extras
		Activity twin = Robolectric.buildActivity(PayDialog_Activity.class, coupon.getIntent()).setup().get();
		click(twin, R.id.imageView2);
		assertTrue(twin.isFinishing());
		assertEquals("2份￥72.00", text(bar, R.id.textView5));

		row(a, "京酱肉丝").findViewById(R.id.imageView1).performClick();
		Activity food = follow(a, Dialog_Activity2.class);
		assertEquals("京酱肉丝", text(food, R.id.ka_name));
		// Adding 48/大份 from the item dialog costs 48 at 90%, which is 43.20, so the bar reaches
		// 115.20.
		variant(food.findViewById(R.id.listView1), "48/大份").findViewById(R.id.imageView2).performClick();
		assertTrue(food.isFinishing());
		assertEquals("3份￥115.20", text(bar, R.id.textView5));
		// the first add of a food with properties asks for them
		row(a, "宫保鸡丁").findViewById(R.id.imageView1).performClick();
		// Adding from the item dialog still asks for the property when none has been chosen yet.
		variant(follow(a, Dialog_Activity2.class).findViewById(R.id.listView1), "32/份").findViewById(R.id.imageView2).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		assertEquals("微辣", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());

		row(a, "葱油饼").findViewById(R.id.imageView1).performClick();
		View soldOut = variant(follow(a, Dialog_Activity2.class).findViewById(R.id.listView1), "8/张");
		// A sold-out price shows button1 in place of the add button.
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(R.id.imageView2).getVisibility());
	}

	@Test
	public void reviewCartEditsReachTheOrderForm() {
		JSONObject shop = shop(1);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		waitFor(() -> row(a, "鱼香肉丝") != null);
		for (String name : new String[] { "炸酱面双人餐", "老北京小吃拼盘", "鱼香肉丝" })
			row(a, name).findViewById(R.id.imageView2).performClick();
		settle();
		a.findViewById(R.id.Bottom).findViewById(R.id.button1).performClick();
		Activity review = follow(a, CommonActivity.class);
		assertEquals("核对订单", text(review, R.id.common_title));
		ListView rows = review.findViewById(R.id.list_huoyuan);
		assertEquals(List.of("炸酱面双人餐", "老北京小吃拼盘", "鱼香肉丝"), texts(rows, R.id.ka_name));
		// The total is 36 for the coupon, 28 for the platter and 28 at 90% (25.20) for 鱼香肉丝: 89.20
		// for three.
		assertEquals("3份￥89.20", text(review, R.id.textView5));
		line(rows, "老北京小吃拼盘").findViewById(R.id.add_btn).performClick();
		line(rows, "鱼香肉丝").findViewById(R.id.add_btn).performClick();
		// 36 + 2 x 28 + 2 x 28 x 90%
		assertEquals("5份￥142.4", text(review, R.id.textView5));
		assertEquals("2", text(line(rows, "老北京小吃拼盘"), R.id.editText1));

		click(review, R.id.button2);
		// button2 while logged out opens the login screen instead of the order form.
		assertEquals("com.elvelor.fragment.Fragment_Login", shadowOf(review).getNextStartedActivity().getStringExtra("FragmentID"));
		loginSeedUser();
		click(review, R.id.button2);
		Activity form = follow(review, CommonActivity.class);
		assertEquals("填写订单", text(form, R.id.common_title));
		assertEquals("5份菜品", text(form, R.id.more_shareMsg));
		// The form shows the same total as the review, formatted with two decimals.
		assertEquals("￥142.40", text(form, R.id.ka_yamt));
	}

	@Test
	public void fillInTakeoutOrderAndPayByBalance() {
		loginSeedUser();
		// ka_zk is changed on the stored shop itself, not on a copy, so the menu and form read the
		// new value.
		server.store().find("shops", "ka_uid", 14).put("ka_zk", 0); // 0 = no discount, like 100
		Activity form = orderForm(14, "鸡腿饭", true);
		assertEquals("1份菜品", text(form, R.id.more_shareMsg));
		assertEquals("￥27.00", text(form, R.id.ka_yamt)); // 22 + fare 5
		assertEquals("北京市东城区东长安街1号", text(form, R.id.editText1));
		assertEquals("您的账户还有 100.00 元", text(form, R.id.textView6));
		// Method 3 is the one checked first at this shop.
		assertEquals(List.of(3), checked(form));
		// A single space counts as no address.
		type(form, R.id.editText1, " ");
		click(form, R.id.button2);
		assertEquals("请填写地址！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.editText1, "朝阳区建国路88号");
		// rl4 selects method 4; the other boxes are unchecked, and the order below is paid from
		// the balance.
		click(form, R.id.rl4);
		assertEquals(List.of(4), checked(form));
		click(form, R.id.button2);
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent detail = shadowOf(form).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.TabDFm_order_list_detailed", detail.getStringExtra("FragmentID"));
		JSONObject order = server.store().find("orders", "id", JSONObject.parseObject(detail.getStringExtra("json")).get("id"));
		// Paying 27 from the balance of 100 leaves 73.
		assertEquals("paid 27.0 朝阳区建国路88号", order.getString("state") + " " + order.get("amount") + " " + order.get("address"));
		assertEquals(73.0, server.store().find("users", "id", 1).getDoubleValue("balance"), 0.001);
		assertTrue(form.isFinishing());
	}

	@Test
	public void theMethodShownCheckedIsTheOneUsed() {
		loginSeedUser();
		// dine-in at a shop with every method: Alipay, which answers unpaid
		Activity form = orderForm(1, "鱼香肉丝", false);
		assertEquals(List.of(1), checked(form));
		click(form, R.id.button2);
		waitForToast("用户中途取消");
		// The placed order stays unpaid after the cancelled payment answer.
		assertEquals("unpaid", placed(form).getString("state"));
		// takeout at a shop without offline payment: Alipay again
		form = orderForm(16, "鸡腿饭", true);
		// Without offline payment, its row rl3 is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.rl3).getVisibility());
		assertEquals(List.of(1), checked(form));
		click(form, R.id.button2);
		waitForToast("用户中途取消");
		assertEquals("unpaid", placed(form).getString("state"));
		// dine-in at a shop that takes offline payment only
		form = orderForm(11, "鸡腿饭", false);
		// With offline payment only, rl1 is hidden and method 3 is checked. The order is placed
		// with no payment answer to wait for.
		assertEquals(View.GONE, form.findViewById(R.id.rl1).getVisibility());
		assertEquals(List.of(3), checked(form));
		click(form, R.id.button2);
		assertEquals("offline", placed(form).getString("state"));
	}

	@Test
	public void payAnExistingUnpaidOrder() {
		loginSeedUser();
		// These orders are placed through the server directly, bypassing the form: dine-in at shop
		// 1 and takeout at shop 14.
		JSONObject dineIn = commit(1, "鱼香肉丝", 0), takeout = commit(14, "鸡腿饭", 1);
		Activity a = open("TabBFm_Sub_order1_list", "付款", payExtras(dineIn)).get();
		// Paying an existing order hides the choice of method.
		assertEquals(View.GONE, a.findViewById(R.id.paytype).getVisibility());
		click(a, R.id.button2);
		waitForToast("用户中途取消");
		assertTrue(a.isFinishing());
		Activity b = open("TabBFm_Sub_order1_list", "付款", payExtras(takeout)).get();
		click(b, R.id.button2);
		// Instead of being paid, the takeout order is switched to offline payment.
		waitForToast("已改为线下付款");
		assertTrue(b.isFinishing());
		assertEquals("unpaid offline", state(dineIn) + " " + state(takeout));
	}

	@Test
	public void webPaymentPageClosesThroughItsStub() throws Exception {
		loginSeedUser();
		Activity form = orderForm(1, "鱼香肉丝", false);
		// rl2 selects the web payment page.
		click(form, R.id.rl2);
		click(form, R.id.button2);
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		// The web payment screen is built from the form's intent, as the system would start it.
		ActivityController<PayWebActivity> web = Robolectric.buildActivity(PayWebActivity.class,
				shadowOf(form).getNextStartedActivity()).setup();
		JSONObject order = JSONObject.parseObject(web.get().getIntent().getStringExtra("json"));
		WebView page = web.get().findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The page URL carries the order id and user 1.
		assertEquals(server.imgUrl() + "/Alipay/chdwappay.php?id=" + order.get("id") + "&user=1", url);
		// The page is fetched from the server. It must show the amount and a button that calls the
		// page's stub object.
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// 25.20 is 28 at 90%.
		assertTrue(html, html.contains("应付金额：￥25.20") && html.contains("onclick=\"window.stub.jsMethod("));
		Object stub = shadowOf(page).getJavascriptInterface("stub");
		Method js = stub.getClass().getMethod("jsMethod", String.class);
		// The interface object's class may not be public, so the method is made accessible before
		// the call.
		js.setAccessible(true);
		// Makes the same call the page's button would, passing the order id.
		js.invoke(stub, order.getString("id"));
		settle();
		assertTrue(web.get().isFinishing());
		web.destroy();
		// After closing, the web screen has opened the detail of the same order.
		Intent detail = shadowOf(web.get()).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.TabDFm_order_list_detailed", detail.getStringExtra("FragmentID"));
		assertEquals(order.get("id"), JSONObject.parseObject(detail.getStringExtra("json")).get("id"));

		// the fragment twin of this screen shows the payment page it is given, else this machine's pay result page
		Bundle extras = json(order);
		extras.putString("Url", url);
		WebView twin = open("Fragment_Payweb", "支付", extras).get().findViewById(R.id.webview);
		assertEquals(url, shadowOf(twin).getLastLoadedUrl());
		twin = open("Fragment_Payweb", "支付", json(order)).get().findViewById(R.id.webview);
		assertEquals(server.imgUrl() + "/Alipay/call_back_url.php", shadowOf(twin).getLastLoadedUrl());
	}

	@Test
	public void couponsTabRowOpensTheMenuOfItsShop() {
		Activity tab = open("TabCFm", "", null).get();
		ListView shops = tab.findViewById(R.id.list_huoyuan);
		// More than three entries means data rows are present beyond the list's header views.
		waitFor(() -> shops.getCount() > 3);
		// The first data row sits directly after the header views.
		int first = shops.getHeaderViewsCount();
		shops.performItemClick(shops.getAdapter().getView(first, null, shops), first, first);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.TabBFm_Sub", next.getStringExtra("FragmentID"));
		// The shop is found by the title the row passed on.
		JSONObject shop = server.store().find("shops", "ka_name", next.getStringExtra("title"));
		Activity menu = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
		waitFor(() -> categories(shop.getIntValue("ka_uid")).equals(texts(menu.findViewById(R.id.list_caidan), R.id.typename)));
	}

	@Test
	public void copiesOfTheMenuOpenLikeTheOriginal() {
		JSONObject shop = shop(1);
		for (String copy : new String[] { "CopyOfTabBFm_Sub", "Copy_2_of_TabBFm_Sub" }) {
			ActivityController<CommonActivity> c = open(copy, shop.getString("ka_name"), json(shop));
			Activity a = c.get();
			// The item column must hold both a coupon and a food of shop 1 before the copy is
			// checked.
			waitFor(() -> texts(a.findViewById(R.id.list_caidan_mx), R.id.ka_name).containsAll(List.of("炸酱面双人餐", "宫保鸡丁")));
			assertTrue(texts(a.findViewById(R.id.list_caidan), R.id.typename).contains("主食"));
			// the copies share the menu array: the first screen goes before the second loads it
			answered();
			c.pause().stop().destroy();
			// the second copy reads ka_waimai as getBusinessProfile sends it
			shop.put("ka_waimai", JSONObject.parseObject("{key:2,value:\"堂食打包\"}"));
		}
	}

	// ---- helpers

	/** Orders one of the food (one price, no properties) through menu and review; the order form, loaded. */
	private Activity orderForm(int uid, String food, boolean takeout) {
		JSONObject shop = shop(uid);
		Activity menu = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		// Only laid-out child rows are searched, and row returns null until the menu is drawn.
		waitFor(() -> row(menu, food) != null);
		row(menu, food).findViewById(R.id.imageView2).performClick();
		// Lets the cart update before the bottom bar's button is pressed.
		settle();
		// Dine-in goes through button1 and takeout through button2.
		menu.findViewById(R.id.Bottom).findViewById(takeout ? R.id.button2 : R.id.button1).performClick();
		Activity review = follow(menu, CommonActivity.class);
		click(review, R.id.button2);
		Activity form = follow(review, CommonActivity.class);
		// textView6 holds the balance line, which is filled once the account has loaded.
		waitFor(() -> !text(form, R.id.textView6).isEmpty());
		return form;
	}

	private JSONObject shop(int uid) {
		// A JSON round trip makes a deep copy, so changes made to it in a test never reach the
		// store.
		return copy(server.store().find("shops", "ka_uid", uid));
	}

	private static JSONObject copy(JSONObject o) {
		return JSONObject.parseObject(o.toJSONString());
	}

	private static Bundle json(JSONObject o) {
		Bundle b = new Bundle();
		b.putString("json", o.toJSONString());
		return b;
	}

	/** The menu categories of a shop as stored: its coupons first, then its food groups. */
	private List<String> categories(int uid) {
		List<String> out = new ArrayList<>();
		// 优惠活动 heads the list only when the shop has at least one coupon.
		if (!server.store().select("coupons", "business", uid).isEmpty())
			out.add("优惠活动");
		for (Object g : server.store().select("foods", "business", uid))
			out.add(((JSONObject) g).getString("typename"));
		return out;
	}

	/** The view of a page of the shop screen (0 menu, 1 profile). */
	private static View page(Activity a, int i) {
		settle();
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<index>. Settling first
		// makes sure the page has been created.
		return ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
	}

	/** Runs the main looper long enough for layout passes. */
	private static void settle() {
		// Advances the looper clock by 100 ms, which runs delayed tasks as well as posted ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The menu row (food or coupon) whose ka_name is the name, or null. */
	private View row(Activity a, String name) {
		settle();
		ViewGroup list = a.findViewById(R.id.list_caidan_mx);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.ka_name);
			// Rows without a ka_name view, such as headers, are skipped.
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		// Returns null rather than failing, so waits can poll for a row that has not been drawn
		// yet.
		return null;
	}

	/** The order whose detail the order form opened after placing it. */
	private JSONObject placed(Activity form) {
		// The placed order is only known through the detail screen the form opens.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent detail = shadowOf(form).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.TabDFm_order_list_detailed", detail.getStringExtra("FragmentID"));
		return server.store().find("orders", "id", JSONObject.parseObject(detail.getStringExtra("json")).get("id"));
	}

	/** An order of one of the food placed by the seed user, as the order form sends it. */
	private JSONObject commit(int uid, String food, int waimai) {
		JSONObject shop = shop(uid), item = null;
		// The last matching food across the shop's groups wins. A food that is absent leaves item
		// null, and the next line throws.
		for (Object g : server.store().select("foods", "business", uid))
			for (Object f : ((JSONObject) g).getJSONArray("foods"))
				if (food.equals(((JSONObject) f).getString("ka_name")))
					item = (JSONObject) f;
		// Takes the part of the first price entry before the slash, so 48/大份 gives 48.
		double price = Double.parseDouble(item.getJSONArray("ka_amt").getString(0).split("/")[0]);
		int zk = shop.getIntValue("ka_zk");
		JSONObject req = JSONObject.parseObject("{user:1,ka_pay_way:1,address:\"建国路88号\"}");
		req.put("token", md5("123456"));
		req.put("business", uid);
		req.put("waimai", waimai);
		req.put("foods", JSONObject.parseArray("[{number:1}]"));
		// youhui is the discounted price, for example 28 × 90 / 100 = 25.2.
		req.getJSONArray("foods").getJSONObject(0).fluentPut("id", item.get("id")).fluentPut("price", price)
				.fluentPut("youhui", price * zk / 100).fluentPut("name", food);
		JSONObject answer = (JSONObject) server.call("Order", "doCommitOrder", req);
		// A non-zero status fails the test with the server's info text as the message.
		assertEquals(answer.getString("info"), 0, answer.getIntValue("status"));
		return answer.getJSONObject("data");
	}

	/** The extras the order detail hands to the order form to pay its order. */
	private static Bundle payExtras(JSONObject order) {
		// fluentPut also changes the order that was passed in, and type is given a second time as
		// a string extra.
		Bundle b = json(order.fluentPut("type", 1));
		b.putString("type", "1");
		return b;
	}

	private String state(JSONObject order) {
		return server.store().find("orders", "id", order.get("id")).getString("state");
	}

	/** The pay methods (1-4) shown checked on the order form. */
	private static List<Integer> checked(Activity form) {
		List<Integer> out = new ArrayList<>();
		// Box i stands for pay method i + 1.
		int[] boxes = { R.id.checkBox1, R.id.CheckBox2, R.id.CheckBox3, R.id.CheckBox4 };
		for (int i = 0; i < boxes.length; i++)
			if (((CheckBox) form.findViewById(boxes[i])).isChecked())
				out.add(i + 1);
		return out;
	}

	/** Starts the activity the screen just started (as the system would) and lets it settle. */
	private static Activity follow(Activity from, Class<? extends Activity> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started screen must be of the expected class before it is built.
		assertEquals(type.getName(), next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(type, next).setup().get();
		settle();
		return a;
	}

	/** The row of a list whose ka_name is the name. */
	private static View line(ViewGroup list, String name) {
		settle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.ka_name)))
				return list.getChildAt(i);
		// Unlike row, a missing line fails at once.
		throw new AssertionError("no row " + name);
	}

	/** The price row of a food with several prices (in a menu row or the item dialog's list). */
	private static View variant(View row, String price) {
		// A ListView is searched itself, while a menu row is searched through its slv price list.
		ViewGroup slv = row instanceof ListView ? (ViewGroup) row : row.findViewById(R.id.slv);
		settle();
		for (int i = 0; i < slv.getChildCount(); i++)
			if (price.equals(text(slv.getChildAt(i), R.id.ka_yamta)))
				return slv.getChildAt(i);
		throw new AssertionError("no price " + price);
	}

	/** The texts of the id in the visible rows of a list. */
	private static List<String> texts(ViewGroup list, int id) {
		settle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			// Rows lacking the id are skipped, so the list returned can be shorter than the number
			// of rows.
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}
}
