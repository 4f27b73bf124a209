package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.Overlay;
import com.elvelor.widget.CloudOverlay_icon;
import com.elvelor.widget.MyLocationMapView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Actions;

/** Service categories, nearby places (list and map), route and distance (J34-J37). */
public class MapTest extends AppTestBase {

	/** The screen the activity started last, opened as CommonActivity opens it. */
	private Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", next);
		return Robolectric.buildActivity(CommonActivity.class, next).setup().get();
	}

	/** Fragment_service → the places of one category (the list screen), as the label opens it. */
	private Activity places(String label) {
		Activity service = open("Fragment_service", "服务", null).get();
		View tv = find((ViewGroup) service.findViewById(R.id.baidu), label);
		assertTrue(tv.performClick());
		return follow(service);
	}

	private static View find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return v;
			if (v instanceof ViewGroup && find((ViewGroup) v, text) != null)
				return find((ViewGroup) v, text);
		}
		return null;
	}

	private static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.menulist);
		return lv.getAdapter().getView(position, null, lv);
	}

	private JSONObject place(String name) {
		return server.store().find("places", "name", name);
	}

	private static long metres(JSONObject p) {
		return Math.round(Actions.distance(39.915, 116.404, p.getDoubleValue("lat"), p.getDoubleValue("lng")));
	}

	@Test
	public void categoryListsMatchingPlacesNearestFirst() {
		Activity a = places("加油站");
		waitFor(() -> a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		int n = server.store().select("places", "category", "加油站").size();
		assertEquals("共" + n + "条", text(a, R.id.count));
		assertEquals(n, ((ListView) a.findViewById(R.id.menulist)).getAdapter().getCount());
		View first = row(a, 0);
		assertEquals("东单加油站", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(place("东单加油站").getString("address"), ((TextView) first.findViewById(R.id.address)).getText().toString());
		assertEquals("010-65120001", ((TextView) first.findViewById(R.id.telephone)).getText().toString());
		assertEquals(String.format("%.1f公里", metres(place("东单加油站")) / 1000.0),
				((TextView) first.findViewById(R.id.distance)).getText().toString());
		assertEquals("地图", text(a, R.id.btn_title_right_list));
	}
}
