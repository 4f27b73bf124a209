/*
 * Covers the favourite shops list and the shop search screen: results, the search history kept in
 * shared preferences, the kind filter, paging and pull-to-refresh. Before each test the user is
 * placed at 39.915, 116.404 so result rows get a distance.
 */
package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Favourite shops, and shop search with its history. */
public class SearchTest extends AppTestBase {

	@Before
	public void placeUser() {
		// The same point the map tests measure from; the distance column needs a user position.
		app().setLatitude(39.915);
		app().setLongitude(116.404);
	}

	/** The search screen as the search icons open it (title ""). */
	Activity search() {
		return open("TabBFm_seach", "", null).get();
	}

	/** Types the key and taps search, which asks twice (initlistdata and loadData): lets both answers in. */
	void search(Activity a, String key) {
		type(a, R.id.editText1, key);
		click(a, R.id.imageView2);
		// Waits a fixed half second of wall-clock time instead of a condition. Two answers arrive,
		// and the list already shows the first one before the second lands.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static void loadMore(ListView l) {
		// The row just past the last data row is the footer, and clicking it loads the next page.
		row(l, rows(l)).performClick(); // the footer
	}

	@Test
	public void j31FavouriteShopsListTheUsersShops() {
		loginSeedUser(); // seeded favourites: shops 3 and 14
		Activity a = open("TabAFm_CollectedBusinessList", "收藏", null).get();
		ListView l = list(a, R.id.list_huoyuan);
		waitFor(() -> rows(l) == 2);
		// The toast gives the number of favourites.
		assertEquals("共2家收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("金鼎烤鸭", text(row(l, 0), R.id.ka_name));
		assertEquals("快乐汉堡", text(row(l, 1), R.id.ka_name));
		// The tapped favourite opens the shop's main screen with that shop passed as JSON.
		l.performItemClick(row(l, 1), 2, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.TabBFm_Sub_main", i.getStringExtra("FragmentID"));
		assertEquals(14, JSONObject.parseObject(i.getStringExtra("json")).getIntValue("ka_uid"));
	}

	@Test
	public void favouritesNeedALogin() {
		ListView l = list(open("TabAFm_CollectedBusinessList", "收藏", null).get(), R.id.list_huoyuan);
		waitForToast("请先登录");
		assertEquals(0, rows(l));
	}

	@Test
	public void j32SearchShowsShopsKeepsHistoryAndSaysWhenNothingMatches() {
		Activity a = search();
		ListView l = list(a, R.id.list_huoyuan);
		search(a, "烤鸭");
		waitFor(() -> rows(l) == 1 && !text(row(l, 0), R.id.ka_name).isEmpty());
		View shop = row(l, 0);
		assertEquals("金鼎烤鸭", text(shop, R.id.ka_name));
		assertEquals("中餐", text(shop, R.id.typename));
		assertTrue(text(shop, R.id.distance).endsWith("km"));
		// History is stored under history in the network_url preferences, each key followed by a
		// comma.
		assertEquals("烤鸭,", a.getSharedPreferences("network_url", Context.MODE_PRIVATE).getString("history", ""));

		Activity again = search();
		ListView h = list(again, R.id.list_huoyuan);
		// A fresh search screen lists the history before any search is made.
		assertEquals("烤鸭", text(row(h, 0), R.id.text1));
		h.performItemClick(row(h, 0), 1, 0); // a history entry searches again
		waitFor(() -> rows(h) == 1 && "金鼎烤鸭".equals(text(row(h, 0), R.id.ka_name)));

		search(again, "没有这家店");
		waitForToast("无记录");
	}

	@Test
	public void aKindTappedBeforeTheFirstSearchSearches() {
		Activity a = search();
		type(a, R.id.editText1, "披萨");
		click(a, R.id.textView2); // 外卖
		answered();
		ListView l = list(a, R.id.list_huoyuan);
		assertEquals(1, rows(l));
		assertEquals("披萨速递", text(row(l, 0), R.id.ka_name));
	}

	@Test
	public void aNewSearchStartsAtPageOneAndANoMatchRefreshEnds() {
		Activity a = search();
		ListView l = list(a, R.id.list_huoyuan);
		search(a, "北京"); // 13 dine-in shops, 10 a page
		// Page one holds 10 of the 13 matches, and the footer adds the last 3.
		waitFor(() -> rows(l) == 10);
		loadMore(l);
		waitFor(() -> rows(l) == 13);
		search(a, "北京市");
		// A new key starts again at page one, so the count drops back to 10 instead of growing to
		// 23.
		waitFor(() -> rows(l) == 10);
		loadMore(l);
		waitFor(() -> rows(l) == 13);
		click(a, R.id.textView2); // takeout shops only
		waitFor(() -> rows(l) == 10 && !text(row(l, 0), R.id.ka_name).isEmpty());
		// The first takeout row's shop is looked up in the store by its name to check its
		// ka_waimai.
		assertEquals(3, server.store().find("shops", "ka_name", text(row(l, 0), R.id.ka_name)).getIntValue("ka_waimai"));

		type(a, R.id.editText1, "没有这家店");
		((com.vellavex.test.view.CustomListView) l).triggerRefresh();
		waitForToast("无记录");
		assertEquals(View.GONE, l.findViewById(com.vellavex.test.R.id.head_progressBar).getVisibility());
	}
}
