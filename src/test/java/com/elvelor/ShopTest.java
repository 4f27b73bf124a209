package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shop: menu and profile pages, cart, favourites (J15-J20). A tall screen shows a whole menu. */
@Config(qualifiers = "w360dp-h1200dp")
public class ShopTest extends AppTestBase {

	@Test
	public void shopScreenShowsMenuAndProfilePagesTitledWithTheDiscount() {
		JSONObject shop = shop(1);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		assertEquals("菜单" + shop.getIntValue("ka_zk") + "折", text(a, R.id.coupons_count));
		waitFor(() -> texts(a.findViewById(R.id.list_caidan), R.id.typename).contains("主食"));
		assertEquals(List.of("优惠活动", "热菜", "主食"), texts(a.findViewById(R.id.list_caidan), R.id.typename));
		click(a, R.id.textView2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.v2).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.v1).getVisibility());
	}

	@Test
	public void menuCartPropertiesAndTotals() {
		JSONObject shop = shop(1);
		Activity a = open("TabBFm_Sub_main", shop.getString("ka_name"), json(shop)).get();
		waitFor(() -> row(a, "京酱肉丝") != null);
		View bar = a.findViewById(R.id.Bottom);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.button2).getVisibility());
		bar.findViewById(R.id.button1).performClick();
		assertEquals("请选菜！", ShadowToast.getTextOfLatestToast());

		row(a, "宫保鸡丁").findViewById(R.id.imageView2).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = picker.getListView();
		assertEquals("微辣", choices.getAdapter().getItem(0).toString());
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		View big = variant(row(a, "京酱肉丝"), "48/大份");
		big.findViewById(R.id.imageView2).performClick();
		variant(row(a, "京酱肉丝"), "48/大份").findViewById(R.id.add_btn).performClick();
		settle();
		assertEquals("2", text(variant(row(a, "京酱肉丝"), "48/大份"), R.id.editText1));
		// 32 + 2 x 48 = 128 at 90%
		assertEquals("3份￥115.20", text(bar, R.id.textView5));
		assertEquals("原价128.00,立减12.80", text(bar, R.id.textView3));
		variant(row(a, "京酱肉丝"), "48/大份").findViewById(R.id.reduction_btn).performClick();
		assertEquals("2份￥72.00", text(bar, R.id.textView5));

		bar.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("核对订单", next.getStringExtra("title"));
		JSONObject cart = JSONObject.parseObject(next.getStringExtra("json"));
		assertEquals(0, cart.getIntValue("ka_waimai"));
		assertEquals(2, cart.getIntValue("num"));
		JSONObject first = cart.getJSONArray("data").getJSONObject(0), second = cart.getJSONArray("data").getJSONObject(1);
		assertEquals("宫保鸡丁 中辣 1", first.getString("ka_name") + " " + first.getString("falgsname") + " " + first.getIntValue("num"));
		assertEquals("京酱肉丝 48/大份 1", second.getString("ka_name") + " " + second.getString("ka_yamta") + " " + second.getIntValue("num"));
	}

	// ---- helpers

	private JSONObject shop(int uid) {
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

	/** Runs the main looper long enough for layout passes. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The menu row (food or coupon) whose ka_name is the name, or null. */
	private View row(Activity a, String name) {
		settle();
		ViewGroup list = a.findViewById(R.id.list_caidan_mx);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.ka_name);
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The price row of a food with several prices. */
	private static View variant(View row, String price) {
		ViewGroup slv = row.findViewById(R.id.slv);
		for (int i = 0; i < slv.getChildCount(); i++)
			if (price.equals(text(slv.getChildAt(i), R.id.ka_yamta)))
				return slv.getChildAt(i);
		throw new AssertionError("no price " + price);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of the id in the visible rows of a list. */
	private static List<String> texts(ViewGroup list, int id) {
		settle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}
}
