/*
 * Drives the service tab's nearby-places screens with Robolectric and checks them against the
 * places in the server's store. A category label opens the list, whose rows, count and distances
 * are compared with the store. The same list then switches to its map mode, with location and
 * marker overlays. A row's go button opens the route screen, and a separate screen answers the
 * two-place mileage query. Expected distances come from Actions.distance measured from 39.915,
 * 116.404, so list order and distance texts follow that point. Screens are chained by building a
 * CommonActivity from the intent the previous screen started.
 */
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.elvelor.widget.CloudOverlay;
import com.elvelor.widget.CloudOverlay_Scenic;
import com.elvelor.widget.CloudOverlay_icon;
import com.elvelor.widget.DcyOverlay_Scenic;
import com.elvelor.widget.MyLocationMapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Actions;

/** Service categories, nearby places (list and map), route and distance (J34-J37). */
public class MapTest extends AppTestBase {

	/** The screen the activity started last, opened as CommonActivity opens it. */
	private Activity follow(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call follows
		// a different start. The assert turns a missing start into a clear failure instead of
		// passing null to buildActivity.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", next);
		// setup runs create, start and resume, so the new screen's views exist when it is
		// returned.
		return Robolectric.buildActivity(CommonActivity.class, next).setup().get();
	}

	/** Fragment_service → the places of one category (the list screen), as the label opens it. */
	private Activity places(String label) {
		Activity service = open("Fragment_service", "服务", null).get();
		// Only the views below R.id.baidu are searched. If no TextView there has exactly the
		// label, find returns null and the click below throws.
		View tv = find((ViewGroup) service.findViewById(R.id.baidu), label);
		assertTrue(tv.performClick());
		return follow(service);
	}

	/**
	 * Depth-first search in child order. It returns the first TextView whose text equals the given
	 * text, descends into every nested group, and returns null when nothing matches.
	 */
	private static View find(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			View hit = v instanceof ViewGroup ? find((ViewGroup) v, text)
					: v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
			if (hit != null)
				return hit;
		}
		return null;
	}

	private static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.menulist);
		// Builds a fresh row through the adapter with no recycled view, so the row exists even
		// when the list has not laid it out on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private JSONObject place(String name) {
		return server.store().find("places", "name", name);
	}

	private static long metres(JSONObject p) {
		// Straight-line metres from 39.915, 116.404 to the place, rounded. For example, 1234.4
		// becomes 1234, shown as 1.2公里 in the list and as 全程1234米 on the route screen.
		return Math.round(Actions.distance(39.915, 116.404, p.getDoubleValue("lat"), p.getDoubleValue("lng")));
	}

	@Test
	public void categoryListsMatchingPlacesNearestFirst() {
		Activity a = places("加油站");
		// The count label becomes visible once the list has loaded, so the label and the adapter
		// are read only after that.
		waitFor(() -> a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		// The category's size in the store is the expected count; with three stations the label
		// reads 共3条.
		int n = server.store().select("places", "category", "加油站").size();
		assertEquals("共" + n + "条", text(a, R.id.count));
		assertEquals(n, ((ListView) a.findViewById(R.id.menulist)).getAdapter().getCount());
		View first = row(a, 0);
		assertEquals("东单加油站", cell(first, R.id.title));
		assertEquals(place("东单加油站").getString("address"), cell(first, R.id.address));
		assertEquals("010-65120001", cell(first, R.id.telephone));
		// The list shows kilometres with one decimal of the same rounded metres, so both sides
		// round the same way.
		assertEquals(String.format("%.1f公里", metres(place("东单加油站")) / 1000.0),
				cell(first, R.id.distance));
		// Sorted by distance from the point, the nearest station 东单加油站 is row 0 and 西单加油站 is row
		// 2.
		assertEquals("西单加油站", cell(row(a, 2), R.id.title));
		assertEquals("地图", text(a, R.id.btn_title_right_list));
	}

	@Test
	public void placesOnTheMapWithBubblesAndBackToList() {
		loginSeedUser();
		Activity a = places("加油站");
		waitFor(() -> a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		// The right title button toggles between list and map, and its text names the mode it
		// switches to.
		click(a, R.id.btn_title_right_list);
		// Layer 0 is the my-location overlay and layer 1 holds the category markers. Both must
		// exist before they are cast below.
		waitFor(() -> a.findViewById(R.id.bmapView) != null && ((MyLocationMapView) a.findViewById(R.id.bmapView)).getOverlays().size() == 2);
		assertEquals("列表", text(a, R.id.btn_title_right_list));
		java.util.List<Overlay> layers = ((MyLocationMapView) a.findViewById(R.id.bmapView)).getOverlays();
		assertTrue(((MyLocationOverlay) layers.get(0)).tap());
		assertTrue(MyLocationMapView.pop.isShowing() && MyLocationMapView.pop.getBitmap() != null);
		// The popup sits at longitude 116.404 in millionths of a degree, the same point the
		// distances use.
		assertEquals((int) (116.404 * 1e6), MyLocationMapView.pop.getPoint().getLongitudeE6());
		CloudOverlay_icon markers = (CloudOverlay_icon) layers.get(1);
		// One marker for each station of the category.
		assertEquals(3, markers.size());
		// The category picks the marker icon (a fault when looked up in another package: no icon).
		int icon = ((BitmapDrawable) markers.getItem(0).getMarker()).getBitmap().getPixel(0, 0);
		assertEquals(BitmapFactory.decodeResource(a.getResources(), R.drawable.jiayou).getPixel(0, 0), icon);
		markers.tap(0);
		assertEquals("东单加油站7.8起95折", ((TextView) markers.pop.getView()).getText().toString());
		// The bubble opens the map of places by its class name.
		markers.pop.click(0);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.Fragment_LocationOverlay_Json", map.getStringExtra("FragmentID"));
		click(a, R.id.btn_title_right_list);
		// Switching back rebuilds the list view, so the count view may be absent at first; the
		// null check keeps the wait from throwing.
		waitFor(() -> a.findViewById(R.id.count) != null && a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		assertEquals("共3条", text(a, R.id.count));
		assertEquals("地图", text(a, R.id.btn_title_right_list));
	}

	@Test
	public void aLaterFixRedrawsThePlacesNearestIt() {
		Activity a = places("加油站");
		waitFor(() -> a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		click(a, R.id.btn_title_right_list);
		// The first marker is the station nearest the starting fix.
		waitFor(() -> "东单加油站".equals(firstMarker(a)));
		// The button's second click asks for a fix, now near 西单: its places are drawn anew, nearest first.
		System.setProperty(LocationClient.PROPERTY, "39.9076,116.372");
		// The property is cleared in finally, so a failed wait does not leave the moved fix for
		// later tests.
		try {
			click(a, R.id.button1);
			click(a, R.id.button1);
			waitFor(() -> "西单加油站".equals(firstMarker(a)));
		} finally {
			System.clearProperty(LocationClient.PROPERTY);
		}
	}

	private static String firstMarker(Activity a) {
		MyLocationMapView m = (MyLocationMapView) a.findViewById(R.id.bmapView);
		// Returns null until the map view exists and holds the marker layer at index 1, so the
		// waits can poll before the map is drawn.
		return m == null || m.getOverlays().size() < 2 ? null : ((CloudOverlay_icon) m.getOverlays().get(1)).getItem(0).getTitle();
	}

	@Test
	public void markerLayersGivenNewDataShowOnlyIt() {
		Activity a = open("Fragment_LocationOverlay_Json", "加油站", null).get();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		CloudOverlay cloud = new CloudOverlay(a, map);
		cloud.setData(Arrays.asList(poi("东单"), poi("西单")));
		// A null list leaves the earlier items in place, so the layer still holds both places.
		cloud.setData(null);
		assertEquals(2, cloud.size());
		CloudOverlay_Scenic scenic = new CloudOverlay_Scenic(a, map);
		scenic.setData(Arrays.asList(poi("东单"), poi("西单")));
		// New data replaces the old instead of being added: the layer has two items, then one.
		scenic.setData(Arrays.asList(poi("前门")));
		assertEquals(1, scenic.size());
		// Price labels: drawn again in place, and none without an Activity.
		JSONArray r = JSON.parseArray("[{name:'前门',ypoint:'39.9',xpoint:'116.4',origin_price:5}]");
		DcyOverlay_Scenic dcy = new DcyOverlay_Scenic(a, map), none = new DcyOverlay_Scenic(null, map);
		dcy.setData(null, r, "name", R.layout.pop_text_view);
		// The second call with the same data must redraw the label in place, so the size stays at
		// one.
		dcy.setData(null, r, "name", R.layout.pop_text_view);
		// Built with a null Activity, this layer draws no labels and stays empty.
		none.setData(null, r, "name", R.layout.pop_text_view);
		assertEquals(1, dcy.size());
		assertEquals(0, none.size());
	}

	private static CloudPoiInfo poi(String title) {
		// Only the title is set; these layers are checked by item count alone.
		CloudPoiInfo p = new CloudPoiInfo();
		p.title = title;
		return p;
	}

	@Test
	public void goButtonPlansTheRouteToThePlace() {
		// With the GPS provider enabled, the go button opens the route screen directly, without
		// the settings step.
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity a = places("加油站");
		waitFor(() -> a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		assertTrue(row(a, 0).findViewById(R.id.go).performClick());
		Activity r = follow(a);
		assertEquals("到东单加油站去", text(r, R.id.common_title));
		waitFor(() -> !text(r, R.id.route_distance).isEmpty());
		// The route length is the rounded straight-line distance from 39.915, 116.404, shown in
		// whole metres.
		assertEquals("全程" + metres(place("东单加油站")) + "米", text(r, R.id.route_distance));
		assertEquals("终点:东单加油站\n" + place("东单加油站").getString("address"), text(r, R.id.route_end));
	}

	@Test
	public void withLocationOffTheRouteOpensAfterTheSettings() {
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		// With both providers off, the go button first asks for the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Activity a = places("医院");
		waitFor(() -> a.findViewById(R.id.count).getVisibility() == View.VISIBLE);
		assertTrue(row(a, 1).findViewById(R.id.go).performClick());
		assertEquals("请开启GPS！", ShadowToast.getTextOfLatestToast());
		// The settings screen is started for a result. The route opens only after that result
		// arrives, and even a cancel is enough.
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Activity r = follow(a);
		// The name is read from the row instead of fixed, because row 1 depends on the hospitals'
		// distance order.
		String name = cell(row(a, 1), R.id.title);
		assertEquals("到" + name + "去", text(r, R.id.common_title));
		waitFor(() -> !text(r, R.id.route_distance).isEmpty());
		assertEquals("全程" + metres(place(name)) + "米", text(r, R.id.route_distance));
	}

	@Test
	public void distanceBetweenTwoTypedPlaces() {
		Activity service = open("Fragment_service", "服务", null).get();
		// This link opens the mileage query screen.
		click(service, R.id.more_link_we);
		Activity a = follow(service);
		assertEquals("里程查询", text(a, R.id.common_title));
		type(a, R.id.s, "东单加油站");
		type(a, R.id.e, "景山公园");
		click(a, R.id.img_register_sure);
		waitFor(() -> !text(a, R.id.textView1).isEmpty());
		JSONObject s = place("东单加油站"), e = place("景山公园");
		// The expected distance is between the two stored places, not from the fixed point,
		// rounded to whole metres.
		long d = Math.round(Actions.distance(s.getDoubleValue("lat"), s.getDoubleValue("lng"), e.getDoubleValue("lat"), e.getDoubleValue("lng")));
		assertEquals("查询结果:两地相距" + d + "米", text(a, R.id.textView1));
		// A place the store does not have makes the query fail. A toast appears and the failure
		// text is shown in the result label.
		type(a, R.id.e, "月球");
		click(a, R.id.img_register_sure);
		waitForToast("查询失败");
		assertEquals("查询结果:查询失败", text(a, R.id.textView1));
	}
}
