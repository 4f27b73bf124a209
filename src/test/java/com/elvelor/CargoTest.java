/*
 * Drives the cargo, company, repair-shop, car-park and product screens end to end against the stub
 * server. Each test fills forms through address-picker dialogs and follows the Intent a screen
 * starts into a new CommonActivity. It then compares list rows with what the server's store holds.
 * The private helpers build expected names from the store's cargoPosts table, wait out loading
 * dialogs, and read or tap rows by data index. They always add the list's header count, so
 * positions match the adapter.
 */
package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

/** Logistics part two: cargo posts, the cargo board, companies, repair shops, car parks, products (J45-J52, J58). */
public class CargoTest extends AppTestBase {

	@Test
	public void publishCargoOfferThenEditIt() {
		loginSeedUser();
		Activity a = open("Fragment_add_huoyuan", "发布货源", null).get();
		// The form's first call loads the address entries behind a loading dialog. Picking before
		// that dialog closes would find an empty grid.
		settle();
		String[][] checks = { { "huoyuan_t3", "请填写货物名称！", "水泥" }, { "huoyuan_t11", "请填写联系姓名！", "张先生" },
				{ "huoyuan_t12", "请填写联系电话！", "13800000000" } };
		// Each pass submits with one required field still empty, checks the toast that names that
		// field, then fills it. After three passes all three fields are filled in order, and the
		// form moves on to addresses and the date.
		for (String[] c : checks) {
			click(a, R.id.img_register_sure);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// The checks table stores view names rather than R ids, so each id is resolved by name
			// at run time.
			type(a, a.getResources().getIdentifier(c[0], "id", a.getPackageName()), c[2]);
		}
		pick(a, R.id.b11, "北京市");
		pick(a, R.id.b21, "北京市");
		pick(a, R.id.b31, "山东省");
		pick(a, R.id.b32, "济南市");
		// These views are toggled with performClick directly rather than through click, which
		// insists on a listener. A checkbox or radio button changes state even without one.
		for (int id : new int[] { R.id.cb1, R.id.cb3, R.id.cq })
			a.findViewById(id).performClick();
		click(a, R.id.datelist); // long-term until a date: one only a day ahead is refused
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The date button opens a DatePickerDialog. Setting its date and pressing the positive
		// button is what a user's choice does.
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("请选择3天以后日期");
		// tomorrow has already moved one day ahead, so adding 11 gives twelve days ahead. The
		// stored showday of 12 below confirms it.
		tomorrow.add(Calendar.DAY_OF_MONTH, 11); // twelve days ahead
		click(a, R.id.datelist);
		date = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(a, R.id.img_register_sure);
		waitForToast("发布成功");
		assertEquals("com.elvelor.fragment.Fragment_zhy_list", shadowOf(a).getNextStartedActivity().getStringExtra("FragmentID"));
		JSONObject post = server.store().find("cargoPosts", "huoyuan_t3", "水泥");
		// The stored post holds codes, not names. The picked places are stored as 11, 37 and 3701,
		// the two checked boxes as one slash-joined value, and the twelve-day date as showday 12.
		assertEquals("11 37 3701 易碎/冷藏 12", post.getString("a1") + " " + post.getString("b1") + " " + post.getString("b2")
				+ " " + post.getString("huoyuan_t9") + " " + post.getString("showday"));

		// edit it as "my cargo offers" hands it over: the form shows it, the list opened afterwards is unfiltered
		JSONObject row = ((JSONObject) server.call("Card", "huoyuan_List", JSONObject.parseObject("{uid:1,page:1}")))
				.getJSONArray("mlist").getJSONObject(0);
		Bundle b = new Bundle();
		b.putString("json", row.toJSONString());
		Activity e = open("Fragment_add_huoyuan", "修改货源", b).get();
		settle();
		assertEquals("水泥 济南市", text(e, R.id.huoyuan_t3) + " " + text(e, R.id.b32));
		assertTrue(((CheckBox) e.findViewById(R.id.cb3)).isChecked());
		assertTrue(((RadioButton) e.findViewById(R.id.cq)).isChecked());
		type(e, R.id.huoyuan_t3, "袋装水泥");
		click(e, R.id.img_register_sure);
		waitForToast("修改成功");
		// post is the live store object, so it shows the server's update without a new lookup.
		// showday staying at 12 shows that the edit kept the chosen date.
		assertEquals("袋装水泥 12", post.getString("huoyuan_t3") + " " + post.getString("showday"));
		// Saving starts the list screen. Five rows with the edited post first match the seeded
		// posts plus the new one, with no filter applied.
		ListView l = list(start(shadowOf(e).getNextStartedActivity()), R.id.list_huoyuan);
		waitFor(() -> rows(l) == 5);
		assertEquals("袋装水泥", cell(l, 0, R.id.huoyuan_t3));
	}

	@Test
	public void editingAnInstantCargoOfferKeepsItsDays() {
		loginSeedUser();
		Bundle b = new Bundle();
		for (Object o : ((JSONObject) server.call("Card", "huoyuan_List", JSONObject.parseObject("{uid:1,page:1}"))).getJSONArray("mlist"))
			if (((JSONObject) o).getIntValue("id") == 1007) // 纸箱, valid 2 days
				b.putString("json", o.toString());
		Activity e = open("Fragment_add_huoyuan", "修改货源", b).get();
		settle();
		assertEquals("2天", ((Spinner) e.findViewById(R.id.daylist)).getSelectedItem());
		click(e, R.id.img_register_sure);
		waitForToast("修改成功");
		assertEquals(2, server.store().find("cargoPosts", "id", 1007).getIntValue("showday"));
	}

	@Test
	public void findCargoByFromAndToThenVipGate() {
		loginSeedUser();
		Activity s = open("Fragment_search_huoyuan", "查询货源", null).get();
		settle();
		pick(s, R.id.b21, "北京市");
		pick(s, R.id.b31, "山东省");
		click(s, R.id.img_register_sure);
		Activity a = start(shadowOf(s).getNextStartedActivity());
		ListView l = list(a, R.id.list_huoyuan);
		// The expected rows are every stored post from code 11 to code 37, newest first as names
		// sorts them. The list must match exactly and in order.
		List<String> hits = names(c -> "11".equals(c.getString("a1")) && "37".equals(c.getString("b1")));
		waitFor(() -> column(l, R.id.huoyuan_t3).equals(hits));
		// The newest match is an instant post and the oldest a long-term one, so both showday
		// labels are checked in one assertion.
		assertEquals("即时 长期", cell(l, 0, R.id.showday) + " " + cell(l, hits.size() - 1, R.id.showday));
		tap(l, 0);
		assertEquals("货物名称:日用百货", text(start(shadowOf(a).getNextStartedActivity()), R.id.huoyuan_t3));

		// a vehicle owner (group 13) may not open a shipper's (group 9) post of someone else, but others
		app().setUser(new User("13800000000", "123456", 1, "{}", "qrurl", "token", 13));
		tap(l, 0);
		assertEquals("权限不够请升级为vip会员", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes the intent it returns. Null here shows that the refused
		// tap started nothing, and the next check sees only row 2's intent.
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(l, 2);
		assertEquals("货源详情", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void myCargoOffersRepostDeleteAndEdit() {
		loginSeedUser();
		Activity a = open("Fragment_glhy_list", "管理货源", null).get();
		ListView l = list(a, R.id.list_huoyuan);
		// mine is uid 1's posts, newest first. scrollUntil loads further pages until all of them
		// are shown.
		List<String> mine = names(c -> c.getIntValue("uid") == 1);
		scrollUntil(l, mine.size());
		assertEquals(mine, column(l, R.id.huoyuan_t3));
		String oldest = mine.get(mine.size() - 1);
		// Reposting the oldest post moves it to the top, which the wait below checks through row
		// 0.
		rowButton(l, mine.size() - 1, R.id.chongfa_btn);
		waitFor(() -> oldest.equals(cell(l, 0, R.id.huoyuan_t3)));
		// After the repost, row 1 holds the post that was newest before, mine.get(0), because the
		// reposted one now sits above it.
		rowButton(l, 1, R.id.del_btn);
		waitFor(() -> !column(l, R.id.huoyuan_t3).contains(mine.get(0)));
		assertNull(server.store().find("cargoPosts", "huoyuan_t3", mine.get(0)));
		// Row 0 is now the reposted post, so its edit screen must receive that post's JSON under
		// the edit title.
		tap(l, 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals("修改货源 " + oldest, edit.getStringExtra("title") + " "
				+ JSONObject.parseObject(edit.getStringExtra("json")).getString("huoyuan_t3"));
		// both screens share the static list: the first one's last load ends before the second opens
		waitFor(() -> !"正在加载...".equals(text(a, R.id.load_more)));
		// A second screen is opened over the same list. Its first row must still be the reposted
		// post, so the new order comes from the server rather than from the first screen's rows.
		ListView again = list(open("Fragment_glhy_list", "管理货源", null).get(), R.id.list_huoyuan);
		waitFor(() -> rows(again) > 0);
		assertEquals(oldest, cell(again, 0, R.id.huoyuan_t3));
	}

	@Test
	public void cargoBoardShowsInstantAndLongTermPostsOnce() {
		Activity a = open("Fragment_huopan_list", "货盘", null).get();
		ListView js = list(a, R.id.list_js_huoyuan), cq = list(a, R.id.list_cq_huoyuan);
		// Posts with showday below 4 belong to the instant list and those with 4 or more to the
		// long-term list. For example, showday 2 goes to the first list and 12 to the second. Each
		// list must hold exactly its share, in posttime order.
		List<String> instant = names(c -> c.getIntValue("showday") < 4), longTerm = names(c -> c.getIntValue("showday") >= 4);
		scrollUntil(js, instant.size());
		assertEquals(instant, column(js, R.id.huoyuan_t3));
		click(a, R.id.btn_cq);
		scrollUntil(cq, longTerm.size());
		assertEquals(longTerm, column(cq, R.id.huoyuan_t3));
		// Switching to the long-term list hides the instant list rather than refilling it.
		assertEquals(View.GONE, js.getVisibility());
		tap(cq, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("货源详情 " + longTerm.get(0), detail.getStringExtra("title") + " "
				+ JSONObject.parseObject(detail.getStringExtra("json")).getString("huoyuan_t3"));
	}

	@Test
	public void usedVehiclesLoadEveryPage() {
		ListView l = list(open("Fragment_eshc_list", "二手回车", null).get(), R.id.list_huoyuan);
		// Exactly 12 rows are expected, which takes more than one page. The title checked below
		// must be absent from the loaded rows.
		scrollUntil(l, 12);
		assertEquals("北京回程车 9.6米厢车 空车返济南", cell(l, 0, R.id.title));
		assertEquals("北京市东城区", cell(l, 0, R.id.from_area));
		assertFalse(column(l, R.id.title).contains("保定回程车 6.8米厢车 返石家庄"));
	}

	@Test
	public void infoOfficesOnALineThenDetail() {
		loginSeedUser();
		Activity s = open("Fragment_search_wlgs", "信息部", null).get();
		settle();
		pick(s, R.id.b21, "北京市");
		click(s, R.id.img_register_sure);
		Activity a = start(shadowOf(s).getNextStartedActivity());
		ListView l = list(a, R.id.list_huoyuan);
		// Only offices on the chosen line appear, in this order.
		waitFor(() -> column(l, R.id.name).equals(List.of("朝阳配货站", "海淀信息部")));
		tap(l, 1);
		// The detail opens only after an asynchronous step. peek waits for the queued intent
		// without removing it, and the next line consumes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("信息部详情", i.getStringExtra("title"));
		assertEquals("名称:海淀信息部", text(start(i), R.id.name));
	}

	@Test
	public void repairShopsInAnArea() {
		loginSeedUser();
		Activity s = open("Fragment_search_xiuchechang", "修车查询", null).get();
		settle();
		pick(s, R.id.b21, "山东省");
		assertFalse(s.findViewById(R.id.btn_second_register).isClickable()); // the word 查询 leaves taps to its bar
		click(s, R.id.img_register_sure);
		ListView l = list(start(shadowOf(s).getNextStartedActivity()), R.id.list_huoyuan);
		waitFor(() -> column(l, R.id.name).equals(List.of("历城重汽服务站", "市南汽修")));
		assertEquals("山东省济南市历城区", cell(l, 0, R.id.from_area));
	}

	@Test
	public void addressPickersWithoutTheirListAndAfterAnUpperLevelChanges() {
		loginSeedUser();
		for (String screen : new String[] { "Fragment_search_xiuchechang", "Fragment_search_wlgs", "Fragment_search_chechang",
				"Fragment_search_huoyuan" }) {
			// Nothing listens on port 1 of the loopback address, so the screen's address load
			// cannot connect.
			AmltApplication.URl = "http://127.0.0.1:1/"; // the address list fails: a picker then opens nothing
			Activity s = open(screen, "信息部", null).get();
			settle();
			click(s, R.id.b21);
			// Because the picker opened nothing, the latest dialog is still the earlier loading
			// dialog, which must already be closed.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// The real address is restored before the same screen opens again, so the second pass
			// loads its entries.
			AmltApplication.URl = server.url();
			s = open(screen, "信息部", null).get();
			settle();
			pick(s, R.id.b21, "北京市");
			pick(s, R.id.b22, "北京市");
			pick(s, R.id.b23, "朝阳区");
			// Changing the top level after the lower levels were chosen resets them. The query is
			// then sent with a2 and a3 as 0 and a1 as 13, from 河北省.
			pick(s, R.id.b21, "河北省"); // hides the zone again: it is sent as any zone
			// The car-park screen submits from its word button, and the other screens submit from
			// their bar image.
			click(s, screen.equals("Fragment_search_chechang") ? R.id.btn_second_register : R.id.img_register_sure);
			JSONObject sent = JSONObject.parseObject(shadowOf(s).getNextStartedActivity().getStringExtra("json"));
			assertEquals(screen, "13 0 0", sent.getString("a1") + " " + sent.getString("a2") + " " + sent.getString("a3"));
		}
	}

	@Test
	public void carParksInAnAreaOverSeveralPages() {
		loginSeedUser();
		Activity s = open("Fragment_search_chechang", "车场查询", null).get();
		settle();
		pick(s, R.id.b21, "北京市");
		View word = s.findViewById(R.id.btn_second_register);
		// The word and the bar image share one FrameLayout parent, so the word lies over the bar.
		assertTrue(word.getParent() instanceof FrameLayout && word.getParent() == s.findViewById(R.id.img_register_sure).getParent());
		click(s, R.id.btn_second_register);
		Activity a = start(shadowOf(s).getNextStartedActivity());
		ListView l = list(a, R.id.list_huoyuan);
		// Eleven rows are expected after paging. The name checked afterwards must be absent from
		// them.
		scrollUntil(l, 11);
		assertEquals("朝阳货运停车场", cell(l, 0, R.id.name));
		assertFalse(column(l, R.id.name).contains("大兴配货场"));
		// The list screen's home button starts the search screen again by fragment name.
		click(a, R.id.btn_h_zhuye);
		assertEquals("com.elvelor.fragment.Fragment_search_chechang",
				shadowOf(a).getNextStartedActivity().getStringExtra("FragmentID"));
	}

	@Test
	public void productsAndAProductDetail() {
		Activity a = open("Fragment_view_Product", "产品展示", null).get();
		ListView l = list(a, R.id.list_huoyuan);
		// The expected row count is the size of the whole products table, so every stored product
		// must be shown.
		scrollUntil(l, server.store().table("products").size());
		tap(l, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		// The product's name reaches the detail screen as its title extra.
		assertEquals("重型货车轮胎 12R22.5", i.getStringExtra("title"));
		Activity d = start(i);
		assertEquals("价格:1580元/条", text(d, R.id.price));
		assertEquals(View.VISIBLE, d.findViewById(R.id.imageView1).getVisibility());
	}

	/** Goods names of the stored cargo posts that pass f, newest post first. */
	private List<String> names(Predicate<JSONObject> f) {
		List<JSONObject> posts = new ArrayList<>();
		for (Object o : server.store().table("cargoPosts"))
			if (f.test((JSONObject) o))
				posts.add((JSONObject) o);
		// posttime strings are compared in descending order to put the newest first. Ties keep
		// table order, because List.sort is stable.
		posts.sort((x, y) -> y.getString("posttime").compareTo(x.getString("posttime")));
		List<String> out = new ArrayList<>();
		for (JSONObject p : posts)
			out.add(p.getString("huoyuan_t3"));
		return out;
	}

	/** Waits until the loading dialog of the screen's first call (e.g. the address list) is gone. */
	private void settle() {
		// This needs a dialog to exist already. If the screen never showed one,
		// getLatestAlertDialog returns null and the supplier throws.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Opens the address dialog of a picker button and taps the entry called name. */
	private static void pick(Activity a, int button, String name) {
		click(a, button);
		// The entries sit in a GridView inside the latest dialog. Each entry view is built fresh
		// from the adapter so its name can be read, and the click passes the position as the id.
		GridView g = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview_area);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View v = g.getAdapter().getView(i, null, g);
			if (name.equals(((TextView) v.findViewById(R.id.name)).getText().toString())) {
				g.performItemClick(v, i, i);
				return;
			}
		}
		fail("no address " + name);
	}

	private Activity start(Intent i) {
		return Robolectric.buildActivity(CommonActivity.class, i).setup().get();
	}

	/** Scrolls to the list's end (as a reader does, so that it loads its next page) until it shows n rows. */
	private void scrollUntil(ListView l, int n) {
		waitFor(() -> {
			// Each poll scrolls far past the end, so the list's load-more trigger fires. The count
			// is compared exactly, so overshooting n keeps polling until the time runs out.
			l.scrollListBy(10000);
			return rows(l) == n;
		});
	}

	/** The text a data row (0-based, after the list's header) shows in view id. */
	private static String cell(ListView l, int row, int id) {
		return ((TextView) row(l, row).findViewById(id)).getText().toString();
	}

	private static List<String> column(ListView l, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(l); i++)
			out.add(cell(l, i, id));
		return out;
	}

	private static void tap(ListView l, int row) {
		// performItemClick takes the adapter position, so the header count is added. For example,
		// data row 0 under one header is position 1.
		int p = row + l.getHeaderViewsCount();
		l.performItemClick(row(l, row), p, p);
	}

	/** Clicks a button of a row and confirms the dialog it asks with. */
	private static void rowButton(ListView l, int row, int button) {
		row(l, row).findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the positive button confirms the prompt, which sends the repost or delete
		// request.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
