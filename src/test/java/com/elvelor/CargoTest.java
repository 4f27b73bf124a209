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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Logistics part two: cargo posts, the cargo board, companies, repair shops, car parks, products (J45-J52, J58). */
public class CargoTest extends AppTestBase {

	@Test
	public void cargoBoardShowsInstantAndLongTermPostsOnce() {
		Activity a = open("Fragment_huopan_list", "货盘", null).get();
		ListView js = a.findViewById(R.id.list_js_huoyuan), cq = a.findViewById(R.id.list_cq_huoyuan);
		List<String> instant = names(c -> c.getIntValue("showday") < 4), longTerm = names(c -> c.getIntValue("showday") >= 4);
		scrollUntil(js, instant.size());
		assertEquals(instant, column(js, R.id.huoyuan_t3));
		click(a, R.id.btn_cq);
		scrollUntil(cq, longTerm.size());
		assertEquals(longTerm, column(cq, R.id.huoyuan_t3));
		assertEquals(View.GONE, js.getVisibility());
		tap(cq, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("货源详情", detail.getStringExtra("title"));
		assertEquals(longTerm.get(0), JSONObject.parseObject(detail.getStringExtra("json")).getString("huoyuan_t3"));
	}

	@Test
	public void usedVehiclesLoadEveryPage() {
		Activity a = open("Fragment_eshc_list", "二手回车", null).get();
		ListView l = a.findViewById(R.id.list_huoyuan);
		scrollUntil(l, 12);
		assertEquals("北京回程车 9.6米厢车 空车返济南", cell(l, 0, R.id.title));
		assertEquals("北京市东城区", cell(l, 0, R.id.from_area));
		assertFalse(column(l, R.id.title).contains("保定回程车 6.8米厢车 返石家庄"));
	}

	@Test
	public void productsAndAProductDetail() {
		Activity a = open("Fragment_view_Product", "产品展示", null).get();
		ListView l = a.findViewById(R.id.list_huoyuan);
		scrollUntil(l, server.store().table("products").size());
		tap(l, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("重型货车轮胎 12R22.5", i.getStringExtra("title"));
		Activity d = Robolectric.buildActivity(CommonActivity.class, i).setup().get();
		assertEquals("价格:1580元/条", text(d, R.id.price));
		assertEquals(View.VISIBLE, d.findViewById(R.id.imageView1).getVisibility());
	}

	interface Filter {
		boolean test(JSONObject cargo);
	}

	/** Goods names of the stored cargo posts that pass f, newest post first. */
	private List<String> names(Filter f) {
		List<JSONObject> posts = new ArrayList<>();
		for (Object o : server.store().table("cargoPosts"))
			if (f.test((JSONObject) o))
				posts.add((JSONObject) o);
		posts.sort((x, y) -> y.getString("posttime").compareTo(x.getString("posttime")));
		List<String> out = new ArrayList<>();
		for (JSONObject p : posts)
			out.add(p.getString("huoyuan_t3"));
		return out;
	}

	/** Scrolls to the list's end (as a reader does, so that it loads its next page) until it shows n rows. */
	private void scrollUntil(ListView l, int n) {
		waitFor(() -> {
			l.scrollListBy(10000);
			return rows(l) == n;
		});
	}

	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The text a data row (0-based, after the list's header) shows in view id. */
	private static String cell(ListView l, int row, int id) {
		View v = l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> column(ListView l, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(l); i++)
			out.add(cell(l, i, id));
		return out;
	}

	private static void tap(ListView l, int row) {
		int p = row + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}
}
