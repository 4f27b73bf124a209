/*
 * Drives the app's logistics screens under Robolectric against a stub server, then checks both
 * what the screens show and what the server's store holds. Each test opens a CommonActivity
 * hosting a named fragment, types into views and clicks. It then waits for a toast, for the screen
 * to finish, or for an intent the screen starts. `follow` replaces the field `a` with the screen
 * built from that intent. Every helper acts on `a`, so a test must reassign it whenever a new
 * screen opens. Address pickers only work once the address tree has loaded, and `pickable` detects
 * that.
 */
package com.elvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Logistics part one: sign-up by role, password, vehicles, vehicle posts and bids (J13, J14, J38-J44). */
public class LogisticsTest extends AppTestBase {
	/**
	 * The screen under test; `open` and `follow` replace it, and every helper reads the current
	 * screen from here.
	 */
	private CommonActivity a;

	/**
	 * Each pass uses a fresh name, 13900000000 plus the index, so the five sign-ups never collide
	 * with each other or with the seed user.
	 */
	@Test
	public void signUpStoresEachRoleAndLogsIn() {
		// Each pair is a sign-up form and the groupid the server must store for it; two forms
		// expect the same value.
		String[][] roles = { { "Fragment_reg_chezhu", "13" }, { "Fragment_reg_huozhu", "9" },
				{ "Fragment_reg_wuliugongshi", "10" }, { "Fragment_reg_zhongjiebu", "11" }, { "Fragment_reg_ecailan", "13" } };
		for (int i = 0; i < roles.length; i++) {
			String name = "1390000000" + i;
			// Only the first four forms carry address pickers; the last one submits without them
			// and must store no cityid.
			boolean address = i < 4;
			// Forms 0 and 4 take a plate number in the contact field, the others take a person's
			// name.
			fillSignUp(roles[i][0], name, i == 0 || i == 4 ? "鲁B12345" : "王经理");
			if (address) {
				pick(R.id.b11, "山东省");
				pick(R.id.b12, "青岛市");
			}
			// Only the first form has the vehicle-type spinner; its position 6 must be stored as
			// the type asserted below.
			if (i == 0)
				((Spinner) a.findViewById(R.id.cheyuan_t5)).setSelection(6);
			submitSignUp(address);
			// The form finishes only after the server accepted it, so the toast and store checks
			// below run after the reply.
			waitFor(a::isFinishing);
			assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
			JSONObject u = server.store().find("users", "user_name", name);
			assertEquals(roles[i][1], u.getString("groupid"));
			assertEquals(u.getIntValue("id"), app().getCurrentUser().getId());
			// Picking 山东省 then 青岛市 must store city id 3702; forms without pickers store none.
			assertEquals(address ? "3702" : null, u.getString("cityid"));
			assertEquals(i == 0 ? "冷藏车" : null, u.getString("cheyuan_t5"));
			JSONObject login = new JSONObject();
			login.put("mobile", name);
			// Login sends the md5 of the typed password, so this proves sign-up stored the same
			// hash.
			login.put("pwd", md5("pass1234"));
			assertEquals(0, ((JSONObject) server.call("User", "doLogin", login)).getIntValue("status"));
		}
	}

	/**
	 * Each row holds a form, contact, phone, email and the toast that refuses it; the user count
	 * taken first proves none of them created a user.
	 */
	@Test
	public void signUpFormChecksStopABadForm() {
		String[][] bad = { { "Fragment_reg_chezhu", "京a123", "13900000001", "", "车牌号格式不对！请认真填写！(字母必须大写)" },
				{ "Fragment_reg_chezhu", "京A12345", "12", "", "请输入正确的联系电话!" },
				{ "Fragment_reg_chezhu", "京A12345", "13900000001", "a@b", "电子邮件格式不正确！" },
				{ "Fragment_reg_huozhu", "", "13900000001", "", "请填写完整！qy_contact" },
				{ "Fragment_reg_wuliugongshi", "王经理", "", "", "请填写完整！reg_tel" },
				{ "Fragment_reg_zhongjiebu", "", "13900000001", "", "请填写完整！qy_contact" },
				{ "Fragment_reg_ecailan", "京A12345", "13900000001", "a@b.cn", "请填写完整！username" } };
		int users = server.store().table("users").size();
		for (String[] b : bad) {
			// The row whose toast ends in "username" leaves the name empty; all others use one
			// valid name.
			fillSignUp(b[0], b[4].endsWith("username") ? "" : "13911112222", b[1]);
			type(a, R.id.reg_tel, b[2]);
			type(a, R.id.email, b[3]);
			// The ecailan form has no address pickers, so it is submitted through the dialog
			// button with no confirmation.
			submitSignUp(!b[0].endsWith("ecailan"));
			waitForToast(b[4]);
		}
		// the server refuses a name that is taken (by then any form sent above would be stored)
		fillSignUp("Fragment_reg_huozhu", "13800000000", "王经理");
		submitSignUp(true);
		// 13800000000 is the seed user's name, so the server refuses it and the screen stays open.
		waitForToast("用户名已存在");
		assertFalse(a.isFinishing());
		assertEquals(users, server.store().table("users").size());
	}

	@Test
	public void aHiddenAddressLevelIsSentAsNone() {
		// sign-up: 市南区 has no streets, so choosing 青岛市 after 济南市 hides the street level
		server.store().object("addressTree").getJSONArray("qb_street").removeIf(s -> "370202".equals(((JSONObject) s).getString("fup")));
		// The form opens after the tree was trimmed, so it loads the tree without those streets.
		fillSignUp("Fragment_reg_huozhu", "13900000009", "王经理");
		pick(R.id.b11, "山东省");
		pick(R.id.b12, "青岛市");
		submitSignUp(true);
		waitFor(a::isFinishing);
		// A hidden level is sent as "0" rather than left empty.
		assertEquals("0", server.store().find("users", "user_name", "13900000009").getString("streetid"));
		// a vehicle in 朝阳区 moved to 山东省: the hidden zone keeps no old id
		loginSeedUser();
		Bundle b = new Bundle();
		// The edit form receives the stored row as JSON under "json", the way the vehicle list
		// hands it over.
		b.putString("json", server.store().find("vehicles", "id", 1).toJSONString());
		a = open("Fragment_add_cheliang", "修改信息", b).get();
		// b13's tag holds the zone id once the saved address has been restored; picking earlier
		// would race that restore.
		waitFor(() -> "110105".equals(a.findViewById(R.id.b13).getTag()));
		pick(R.id.b11, "山东省");
		click(a, R.id.img_register_sure);
		waitForToast("修改成功");
		// Choosing only a new province hides the lower levels, so zone_id is sent as "0".
		assertEquals("0", server.store().find("vehicles", "id", 1).getString("zone_id"));
	}

	@Test
	public void changePasswordFromTheProfileLogsInWithTheNewOne() {
		loginSeedUser();
		Bundle edit = new Bundle();
		edit.putString("edit", "1");
		// The "edit" extra turns the sign-up form into the profile editor, which shows a password
		// button in the title bar.
		a = open("Fragment_reg_huozhu", "修改资料", edit).get();
		waitFor(() -> a.findViewById(R.id.btn_title_right_list).getVisibility() == View.VISIBLE);
		assertEquals("密码", text(a, R.id.btn_title_right_list));
		click(a, R.id.btn_title_right_list);
		follow("Fragment_psw");
		type(a, R.id.y_passwd, "123456");
		type(a, R.id.password, "654321");
		// The confirmation field is still empty, so this submit must be refused.
		click(a, R.id.dialog_btn);
		waitForToast("请填写完整！");
		// Running pending work first ensures a wrongly sent request would already have changed the
		// stored hash.
		idle();
		assertEquals(md5("123456"), server.store().find("users", "id", 1).getString("pwd"));
		type(a, R.id.et_loginpasswd, "654321");
		click(a, R.id.dialog_btn);
		waitForToast("密码修改成功");
		assertTrue(a.isFinishing());
		// The session keeps the new password in plain text, while the server holds its md5.
		assertEquals("654321", app().getCurrentUser().getPsw());
		JSONObject login = new JSONObject();
		login.put("mobile", "13800000000");
		login.put("pwd", md5("654321"));
		assertEquals(0, ((JSONObject) server.call("User", "doLogin", login)).getIntValue("status"));
	}

	@Test
	public void myVehiclesListEditAndLongPressDelete() {
		loginSeedUser();
		a = open("Fragment_glcl_list", "管理车辆", null).get();
		waitFor(() -> rows(R.id.list_huoyuan) == 2);
		assertEquals("京A12345", text(row(R.id.list_huoyuan, 0), R.id.cheyuan_t4));
		assertEquals("北京市朝阳区建外街道", text(row(R.id.list_huoyuan, 0), R.id.address_name));
		ListView list = (ListView) a.findViewById(R.id.list_huoyuan);
		// Position 1 is the first data row, because the header sits at position 0; confirming the
		// dialog deletes that vehicle.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		waitFor(() -> rows(R.id.list_huoyuan) == 1);
		assertEquals("京B67890", text(row(R.id.list_huoyuan, 0), R.id.cheyuan_t4));
		assertEquals(1, server.store().table("vehicles").size());
		// The remaining row's button must start the edit form with that vehicle's JSON, whose id
		// is 2.
		row(R.id.list_huoyuan, 0).findViewById(R.id.button1).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.Fragment_add_cheliang", edit.getStringExtra("FragmentID"));
		assertEquals(2, JSONObject.parseObject(edit.getStringExtra("json")).getIntValue("id"));
	}

	@Test
	public void addAndEditAVehicle() {
		loginSeedUser();
		a = open("Fragment_add_cheliang", "添加车辆", null).get();
		waitFor(() -> ((Spinner) a.findViewById(R.id.cheyuan_t5)).getAdapter() != null);
		// A lower-case plate is refused before any request, so the toast is read without waiting.
		type(a, R.id.cheyuan_t4, "鲁a54321");
		click(a, R.id.img_register_sure);
		assertEquals("车牌号格式不对！请认真填写！(字母必须大写)", ShadowToast.getTextOfLatestToast());
		type(a, R.id.cheyuan_t4, "鲁A54321");
		((Spinner) a.findViewById(R.id.cheyuan_t5)).setSelection(6);
		pick(R.id.b11, "山东省");
		pick(R.id.b12, "济南市");
		click(a, R.id.img_register_sure);
		waitForToast("添加成功");
		// After adding, the form starts the vehicle list, which now holds the two seed vehicles
		// with the new one last.
		follow("Fragment_glcl_list");
		waitFor(() -> rows(R.id.list_huoyuan) == 3);
		assertEquals("鲁A54321", text(row(R.id.list_huoyuan, 2), R.id.cheyuan_t4));
		// Only province and city were picked, so the row shows two address levels.
		assertEquals("山东省济南市", text(row(R.id.list_huoyuan, 2), R.id.address_name));
		// edit the first vehicle as its row hands it over: the saved address and type are shown and kept
		ListView list = (ListView) a.findViewById(R.id.list_huoyuan);
		// Position 1 again means the first data row, which is seed vehicle 1.
		list.performItemClick(null, 1, 1);
		follow("Fragment_add_cheliang");
		waitFor(() -> "110105".equals(a.findViewById(R.id.b13).getTag()));
		assertEquals("朝阳区", text(a, R.id.b13));
		assertEquals("厢车", ((Spinner) a.findViewById(R.id.cheyuan_t5)).getSelectedItem());
		type(a, R.id.cheyuan_t4, "京A99999");
		click(a, R.id.img_register_sure);
		waitForToast("修改成功");
		JSONObject v = server.store().find("vehicles", "id", 1);
		assertEquals("京A99999", v.getString("cheyuan_t4"));
		// Only the plate changed, so the restored street id is sent back unchanged.
		assertEquals("110105001", v.getString("street_id"));
		assertEquals(3, server.store().table("vehicles").size());
	}

	@Test
	public void addressButtonsDoNothingWhenTheAddressListFailed() {
		loginSeedUser();
		// Nothing listens on port 1, so every request fails; the URL is a static field shared by
		// all screens.
		AmltApplication.URl = "http://127.0.0.1:1/"; // nothing listens: the address list never comes
		for (String form : new String[] { "Fragment_add_cheliang", "Fragment_add_cheyuan", "Fragment_add_huoyuan", "Fragment_reg_huozhu" }) {
			a = open(form, "添加", null).get();
			answered();
			click(a, R.id.b11);
			// With no address list loaded, clicking the province button must leave no picker
			// showing.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void publishAndEditAVehicleOffer() {
		// Group 13 shows the driver section (llcz) and hides the company section (llwlgs).
		loginSeedUserInGroup(13);
		a = open("Fragment_add_cheyuan", "发布车源", null).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llcz).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llwlgs).getVisibility());
		// The vehicle spinner loads the user's vehicles and copies the first plate into the form.
		waitFor(() -> "京A12345".equals(text(a, R.id.cheyuan_t4)));
		((Spinner) a.findViewById(R.id.carlist)).setSelection(1); // the second vehicle
		waitFor(() -> "京B67890".equals(text(a, R.id.cheyuan_t4)));
		type(a, R.id.cheyuan_t7, "9.6");
		type(a, R.id.cheyuan_t8, "18");
		type(a, R.id.cheyuan_t9, "孙师傅");
		type(a, R.id.cheyuan_t10, "13912345678");
		pick(R.id.b11, "北京市");
		pick(R.id.b21, "河北省");
		pick(R.id.b22, "保定市");
		pick(R.id.b31, "山东省");
		// bendi sets the post's sortid, asserted below.
		a.findViewById(R.id.bendi).performClick();
		((Spinner) a.findViewById(R.id.daylist)).setSelection(1);
		// Running pending work lets the spinner selection callbacks finish before the submit reads
		// them.
		idle();
		click(a, R.id.img_register_sure);
		waitForToast("发布成功");
		follow("Fragment_zcy_list");
		JSONObject p = server.store().find("vehiclePosts", "cheyuan_t9", "孙师傅");
		assertEquals("京B67890 平板", p.getString("cheyuan_t4") + " " + p.getString("cheyuan_t5"));
		// The daylist selection made above must store a showday of 2.
		assertEquals(2, p.getIntValue("showday"));
		assertEquals("本地车", p.getString("sortid"));
		// The b2x pickers fill a1 to a4, the b3x pickers fill b1 to b4 and the b11 province
		// becomes area_id; every level not picked is sent as "0".
		assertEquals("13/1306/0/0 37/0/0/0 11", p.getString("a1") + "/" + p.getString("a2") + "/" + p.getString("a3") + "/"
				+ p.getString("a4") + " " + p.getString("b1") + "/" + p.getString("b2") + "/" + p.getString("b3") + "/"
				+ p.getString("b4") + " " + p.getString("area_id"));
		// edit it as the own-posts list hands it over: long term, valid for ten days
		Bundle b = new Bundle();
		b.putString("json", ownPosts().getJSONObject(0).toJSONString());
		a = open("Fragment_add_cheyuan", "修改车源", b).get();
		// b21's tag holds the saved province once the route has been restored, so the assertions
		// wait for it.
		waitFor(() -> "13".equals(a.findViewById(R.id.b21).getTag()));
		idle();
		assertEquals("京B67890", ((Spinner) a.findViewById(R.id.carlist)).getSelectedItem());
		assertEquals("保定市", text(a, R.id.b22));
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.bendi)).isChecked());
		a.findViewById(R.id.cq).performClick();
		// With 长期 chosen, a date ten days out must be stored as a showday of 10.
		setDate(10);
		click(a, R.id.img_register_sure);
		waitForToast("修改成功");
		JSONObject edited = server.store().find("vehiclePosts", "id", p.get("id"));
		assertEquals("10 京B67890 平板", edited.getIntValue("showday") + " " + edited.getString("cheyuan_t4") + " " + edited.getString("cheyuan_t5"));
		// The twelve seed posts plus the one published here; the edit updated that post in place.
		assertEquals(13, server.store().table("vehiclePosts").size());
	}

	@Test
	public void vehicleOfferFormKeepsSavedTypeAndRefusedDate() {
		// Group 10 shows the company section rather than the driver one.
		signUp("13977776666", 10);
		JSONObject post = new JSONObject();
		// Every address field starts as "0"; the next loop then overwrites a1 and b1.
		for (String k : "area_id city_id zone_id street_id a1 a2 a3 a4 b1 b2 b3 b4".split(" "))
			post.put(k, "0");
		for (String k : new String[] { "cheyuan_t4:冀A11111", "cheyuan_t5:冷藏车", "cheyuan_t7:7", "cheyuan_t8:10",
				"cheyuan_t9:刘师傅", "cheyuan_t10:13900001111", "sortid:回程车", "showday:1", "a1:13", "b1:11" })
			post.put(k.split(":")[0], k.split(":")[1]);
		post.put("uid", app().getCurrentUser().getId());
		server.call("Card", "add_cheyuan", post);
		Bundle b = new Bundle();
		b.putString("json", ownPosts().getJSONObject(0).toJSONString());
		a = open("Fragment_add_cheyuan", "修改车源", b).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llwlgs).getVisibility());
		waitFor(() -> "冀A11111".equals(text(a, R.id.cheyuan_t4)));
		assertEquals("冷藏车", ((Spinner) a.findViewById(R.id.cheyuan_t5)).getSelectedItem());
		a.findViewById(R.id.cq).performClick();
		// A date two days out is refused with a toast and must not become the saved showday.
		setDate(2);
		assertEquals("请选择3天以后日期", ShadowToast.getTextOfLatestToast());
		// An empty contact is refused before any request is sent.
		type(a, R.id.cheyuan_t9, "");
		click(a, R.id.img_register_sure);
		assertEquals("请填写随车联系人！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.cheyuan_t9, "刘师傅");
		click(a, R.id.img_register_sure);
		waitForToast("修改成功");
		JSONObject saved = ownPosts().getJSONObject(0);
		assertEquals(4, saved.getIntValue("showday"));
		assertEquals("冷藏车", saved.getString("cheyuan_t5"));
	}

	@Test
	public void editingAVehicleOfferUntouchedKeepsItsValidity() {
		loginSeedUser();
		// Post 102 gets ten days, so the loop covers both a short validity and a long one.
		server.store().find("vehiclePosts", "id", 102).put("showday", 10);
		for (int id : new int[] { 101, 102 }) { // 2 days (即时), 10 days (长期)
			Bundle b = new Bundle();
			b.putString("json", server.store().find("vehiclePosts", "id", id).toJSONString());
			a = open("Fragment_add_cheyuan", "修改车源", b).get();
			// b11's tag holds the saved origin province once the form has restored it.
			waitFor(() -> "11".equals(a.findViewById(R.id.b11).getTag()));
			idle();
			// Submitting without changes must keep each post's showday.
			click(a, R.id.img_register_sure);
			waitFor(a::isFinishing);
		}
		assertEquals(2, server.store().find("vehiclePosts", "id", 101).getIntValue("showday"));
		assertEquals(10, server.store().find("vehiclePosts", "id", 102).getIntValue("showday"));
	}

	@Test
	public void findVehicleOffersByAreaAndViewOneChargedToThePoster() {
		// Searching needs no login.
		a = open("Fragment_search_cheyuan", "查询车源", null).get();
		pick(R.id.b21, "北京市");
		pick(R.id.b31, "山东省");
		click(a, R.id.img_register_sure);
		follow("Fragment_zcy_list");
		waitFor(() -> rows(R.id.list_huoyuan) == 3);
		View first = row(R.id.list_huoyuan, 0);
		assertEquals("北京市朝阳区", text(first, R.id.from_area));
		assertEquals("山东省济南市历下区", text(first, R.id.to_area));
		assertEquals("即时", text(first, R.id.showday));
		ListView list = (ListView) a.findViewById(R.id.list_huoyuan);
		list.performItemClick(null, 1, 1);
		// Opening a post charges user 1, whose balance falls from 100 to 98, and records one
		// charge row.
		waitFor(() -> server.store().find("users", "id", 1).getDoubleValue("balance") == 98.0);
		follow("Fragment_zcy_list_detail");
		assertEquals("车牌号:京A12345", text(a, R.id.cheyuan_t4));
		assertEquals("联系电话:13910000001", text(a, R.id.cheyuan_t10));
		assertEquals(1, server.store().table("charges").size());
	}

	@Test
	public void vehicleOfferPickersWithoutTheirListAndAfterAnUpperLevelChanges() {
		AmltApplication.URl = "http://127.0.0.1:1/"; // the address list fails: a picker then opens nothing
		a = open("Fragment_search_cheyuan", "查询车源", null).get();
		// Waiting until no loading dialog shows ensures the failed load has ended before clicking.
		waitFor(this::pickable);
		click(a, R.id.b31);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Restores the stub server for the second form, since the URL field is static.
		AmltApplication.URl = server.url();
		a = open("Fragment_search_cheyuan", "查询车源", null).get();
		pick(R.id.b31, "山东省");
		pick(R.id.b32, "济南市");
		pick(R.id.b33, "历下区");
		pick(R.id.b31, "河北省"); // hides the zone again: it is sent as any zone
		click(a, R.id.img_register_sure);
		JSONObject sent = JSONObject.parseObject(shadowOf(a).getNextStartedActivity().getStringExtra("json"));
		// Changing the province hides the city and zone again, so b2 and b3 are sent as "0" while
		// b1 holds the new province.
		assertEquals("13 0 0", sent.getString("b1") + " " + sent.getString("b2") + " " + sent.getString("b3"));
	}

	@Test
	public void vehicleOffersListAPostWithoutItsValidity() {
		// A post with no showday must still get the 即时 label rather than break the row.
		server.store().find("vehiclePosts", "id", 101).remove("showday"); // the first row
		a = open("Fragment_zcy_list", "车源列表", null).get();
		waitFor(() -> rows(R.id.list_huoyuan) > 0);
		View first = row(R.id.list_huoyuan, 0);
		assertEquals("京A12345 即时", text(first, R.id.cheyuan_t4) + " " + text(first, R.id.showday));
	}

	@Test
	public void myVehicleOffersPageDeleteRepostAndBid() {
		loginSeedUser();
		a = open("Fragment_glcy_list", "管理车源", null).get();
		// A page holds ten rows; loading more adds the last two of the twelve posts.
		waitFor(() -> rows(R.id.list_huoyuan) == 10);
		loadMore(R.id.list_huoyuan);
		waitFor(() -> rows(R.id.list_huoyuan) == 12);
		assertEquals("冀F66778", text(row(R.id.list_huoyuan, 11), R.id.cheyuan_t4));
		// Row 0 is post 102; deleting it reloads page one, which again holds ten rows.
		row(R.id.list_huoyuan, 0).findViewById(R.id.del_btn).performClick();
		confirm();
		waitFor(() -> rows(R.id.list_huoyuan) == 10);
		assertNull(server.store().find("vehiclePosts", "id", 102));
		assertEquals("京A12345", text(row(R.id.list_huoyuan, 0), R.id.cheyuan_t4));
		// Reposting the last row moves it to the top of the list.
		row(R.id.list_huoyuan, 9).findViewById(R.id.chongfa_btn).performClick();
		confirm();
		waitFor(() -> "京E44556".equals(text(row(R.id.list_huoyuan, 0), R.id.cheyuan_t4)));
		row(R.id.list_huoyuan, 0).findViewById(R.id.jingjia_btn).performClick();
		Intent bid = shadowOf(a).getNextStartedActivity();
		assertEquals("com.elvelor.fragment.Fragment_jingjia", bid.getStringExtra("FragmentID"));
		// The bid button hands over the row's post, which must be post 111.
		assertEquals(111, JSONObject.parseObject(bid.getStringExtra("json")).getIntValue("id"));
		((ListView) a.findViewById(R.id.list_huoyuan)).performItemClick(null, 1, 1);
		assertEquals("com.elvelor.fragment.Fragment_add_cheyuan", shadowOf(a).getNextStartedActivity().getStringExtra("FragmentID"));
	}

	@Test
	public void setABidRaisesTheRank() {
		loginSeedUser();
		Bundle b = new Bundle();
		b.putString("json", ownPosts().getJSONObject(0).toJSONString());
		a = open("Fragment_jingjia", "竞价", b).get();
		// Before any bid the post ranks third.
		waitFor(() -> "当前排名:3".equals(text(a, R.id.rank)));
		assertEquals("车牌号:京B67890", text(a, R.id.cheyuan_t4));
		assertEquals("账户余额(元):100", text(a, R.id.balance));
		// 101 exceeds the balance of 100, so the bid is refused and the stored bid stays 0.
		type(a, R.id.jingjia, "101");
		click(a, R.id.img_lijijingjia);
		waitForToast("余额不足，请先充值");
		assertEquals(0, server.store().find("vehiclePosts", "id", 102).getDoubleValue("jingjia"), 0);
		// Each attempt uses a freshly opened bid screen.
		a = open("Fragment_jingjia", "竞价", b).get();
		waitFor(() -> "当前排名:3".equals(text(a, R.id.rank)));
		type(a, R.id.jingjia, "3");
		click(a, R.id.img_lijijingjia);
		waitForToast("竞价成功");
		assertTrue(a.isFinishing());
		a = open("Fragment_jingjia", "竞价", b).get();
		// A bid of 3 lifts the post to first place, and the form shows the saved bid.
		waitFor(() -> "当前排名:1".equals(text(a, R.id.rank)));
		assertEquals("3", text(a, R.id.jingjia));
	}

	@Test
	public void bidListsShowMyVehicleBidsAndCompanies() {
		loginSeedUser();
		a = open("Fragment_jingjia_list", "竞价管理", null).get();
		// The 即时 list and the company list load together; btn_cq and btn_js switch which one is
		// visible.
		waitFor(() -> rows(R.id.list_js_huoyuan) == 10 && rows(R.id.list_cq_huoyuan) == 5);
		assertEquals("2", text(row(R.id.list_js_huoyuan, 1), R.id.jingjia));
		click(a, R.id.btn_cq);
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_cq_huoyuan).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.list_js_huoyuan).getVisibility());
		View company = row(R.id.list_cq_huoyuan, 0);
		assertEquals("顺达物流", text(company, R.id.name));
		assertEquals("30", text(company, R.id.jingjia));
		assertEquals("北京市朝阳区", text(company, R.id.from_area));
		click(a, R.id.btn_js);
		((ListView) a.findViewById(R.id.list_js_huoyuan)).performItemClick(null, 2, 2);
		// Position 2 is the second data row, whose detail shows the first seed vehicle.
		follow("Fragment_zcy_list_detail");
		assertEquals("车牌号:京A12345", text(a, R.id.cheyuan_t4));
	}

	@Test
	public void ownPostListsStartAtPageOneAndRefreshTheirOwnRows() {
		loginSeedUser();
		// A second visit must again start at page one: ten rows, then twelve after loading more.
		for (int visit = 0; visit < 2; visit++) {
			a = open("Fragment_glcy_list", "管理车源", null).get();
			waitFor(() -> rows(R.id.list_huoyuan) == 10);
			loadMore(R.id.list_huoyuan);
			waitFor(() -> rows(R.id.list_huoyuan) == 12);
		}
		a = open("Fragment_jingjia_list", "竞价管理", null).get();
		waitFor(() -> rows(R.id.list_js_huoyuan) == 10);
		// Deleting from the bid list must refresh that list's own rows.
		row(R.id.list_js_huoyuan, 0).findViewById(R.id.del_btn).performClick();
		confirm();
		waitFor(() -> "京A12345".equals(text(row(R.id.list_js_huoyuan, 0), R.id.cheyuan_t4)));
		// Twelve seed posts less the one deleted.
		assertEquals(11, server.store().table("vehiclePosts").size());
	}

	// ---- helpers ----

	private void fillSignUp(String form, String name, String contact) {
		// Waits for the address tree before typing, so a loading dialog cannot swallow the input;
		// password and confirmation always match.
		a = open(form, "注册", null).get();
		waitFor(this::pickable);
		type(a, R.id.username, name);
		type(a, R.id.password, "pass1234");
		type(a, R.id.et_loginpasswd, "pass1234");
		type(a, R.id.qy_contact, contact);
		type(a, R.id.reg_tel, "13912345678");
	}

	private void submitSignUp(boolean confirmFirst) {
		// Forms with addresses submit through img_register_sure, which asks for confirmation; the
		// others submit through dialog_btn at once.
		click(a, confirmFirst ? R.id.img_register_sure : R.id.dialog_btn);
		if (confirmFirst)
			confirm();
	}

	/** Opens an address button's picker and chooses the entry with this name. */
	private void pick(int button, String name) {
		// Each entry's view is built off screen so its name can be read; when no entry matches,
		// the AssertionError names the missing address.
		waitFor(this::pickable);
		click(a, button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		GridView gv = (GridView) d.findViewById(R.id.gridview_area);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			View v = gv.getAdapter().getView(i, null, gv);
			if (name.equals(text(v, R.id.name))) {
				gv.performItemClick(v, i, i);
				// A successful pick writes the chosen name onto the button.
				assertEquals(name, text(a, button));
				return;
			}
		}
		throw new AssertionError("no address " + name);
	}

	/** True once the address tree has arrived (no loading dialog showing). */
	private boolean pickable() {
		// Null counts as ready, because no dialog has been shown yet.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing();
	}

	private void confirm() {
		// Clicks the positive button of the newest alert, then runs the work that click queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void setDate(int daysFromToday) {
		click(a, R.id.datelist);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add rolls over month and year ends, so any day count gives a valid date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Follows the screen the current one starts (once its answer has arrived). */
	private void follow(String fragment) {
		// The one-element array lets the lambda keep the intent it polled; a second poll would
		// return the next intent, not this one.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		Intent next = started[0];
		assertEquals("com.elvelor.fragment." + fragment, next.getStringExtra("FragmentID"));
		// Builds the next screen from the started intent, as the system would.
		a = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
		idle();
	}

	private int rows(int list) {
		ListView l = (ListView) a.findViewById(list);
		// Header and footer are not data rows, so both are subtracted from the adapter count.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Data row i as the list draws it (the header is at position 0). */
	private View row(int list, int i) {
		ListView l = (ListView) a.findViewById(list);
		// The header takes position 0, so data row i sits at i + 1.
		return l.getAdapter().getView(i + 1, null, l);
	}

	/** Clicks the list's "load more" footer. */
	private void loadMore(int list) {
		ListView l = (ListView) a.findViewById(list);
		// The footer is the last adapter position.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	private com.alibaba.fastjson.JSONArray ownPosts() {
		JSONObject req = new JSONObject();
		req.put("uid", app().getCurrentUser().getId());
		// Only page one is read, so at most one page of the user's posts comes back, taken from
		// mlist.
		req.put("page", 1);
		return ((JSONObject) server.call("Card", "cheyuan_jingjia_List_Search", req)).getJSONArray("mlist");
	}

	private void loginSeedUserInGroup(int group) {
		JSONObject data = server.store().find("users", "id", 1);
		// Logs in the seed user with a chosen group, which decides which form sections show.
		app().setUser(new User("13800000000", "123456", 1, data.toJSONString(), "qrurl", "token", group));
	}

	/** Signs up through the card reg action and keeps the user as the sign-up forms do. */
	private void signUp(String name, int group) {
		JSONObject req = new JSONObject();
		req.put("username", name);
		req.put("password", "pass1234");
		req.put("groupid", group);
		JSONObject j = (JSONObject) server.call("Card", "reg", req);
		// Keeps the uid, qrurl, token and groupid from the server's reply, not from the request.
		app().setUser(new User(name, "pass1234", j.getIntValue("uid"), j.toJSONString(), j.getString("qrurl"),
				j.getString("token"), j.getIntValue("groupid")));
	}
}
