/*
 * Drives the account fragments through CommonActivity under Robolectric and checks toasts, the
 * "user" preferences and the backend store behind server. Each test opens a fragment, types and
 * clicks, then uses waitFor to let asynchronous replies arrive before asserting. login returns the
 * login screen once the first toast appears, so callers judge success by isFinishing. Registration
 * and password reset share askCode, which reads the issued SMS code straight from the store's
 * codes table, and next, which builds the activity that the finishing screen started.
 */
package com.elvelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import com.elvelor.AppTestBase;
import com.elvelor.CommonActivity;
import com.elvelor.Main_Activity;
import com.elvelor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account screens: agreement, log in, register, reset password. */
public class AccountTest extends AppTestBase {

	@Test
	public void aboutShowsTheStoredAgreement() {
		Activity a = open("Fragment_about", "关于", null).get();
		// The expected text is read from the store's license object, so the test follows whatever
		// agreement the store holds.
		String stored = server.store().object("license").getString("lictext");
		waitFor(() -> stored.equals(text(a, R.id.lictext)));
		assertEquals("关于", text(a, R.id.common_title));
	}

	@Test
	public void loginStoresTheUserAndAWrongPasswordStoresNothing() {
		// A wrong password must leave the screen open and write no password to the preferences.
		Activity wrong = login("13800000000", "badpass");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app().checkLogin());
		assertFalse(wrong.isFinishing());
		assertEquals("", prefs().getString("psw", ""));

		// User 1 with password 123456 must already be in the store; success finishes the screen
		// and saves the name and the plain password.
		Activity ok = login("13800000000", "123456");
		assertTrue(ok.isFinishing());
		assertEquals(1, app().getCurrentUser().getId());
		assertEquals("123456", app().getCurrentUser().getPsw());
		assertEquals("13800000000", prefs().getString("name", ""));
		assertEquals("123456", prefs().getString("psw", ""));
	}

	@Test
	public void registerWithSmsCodeThenPasswordThenLogIn() {
		Activity a = open("Fragment_reg_elvelor", "注册", null).get();
		type(a, R.id.edittext_login, "13900000001");
		type(a, R.id.edittext_nc, "新用户");
		askCode(a);
		type(a, R.id.edittext_code, code("13900000001"));
		click(a, R.id.next);
		Activity mm = next(a);

		type(mm, R.id.edittext_mm, "abc123");
		type(mm, R.id.edittext_mm1, "abc123");
		click(mm, R.id.button_reg);
		// With the agreement box unchecked, the click must only show a toast.
		assertEquals("请已阅读并接受用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) mm.findViewById(R.id.checkBox1)).setChecked(true);
		click(mm, R.id.button_reg);
		// Registration replies asynchronously; the saved password marks it as done, after which
		// the app restarts at Main_Activity.
		waitFor(() -> "abc123".equals(prefs().getString("psw", "")));
		Intent restart = shadowOf(mm).getNextStartedActivity();
		assertEquals(Main_Activity.class.getName(), restart.getComponent().getClassName());
		assertEquals("13900000001", prefs().getString("name", ""));
		assertEquals("新用户", server.store().find("users", "mobile", "13900000001").getString("nickname"));

		assertTrue(login("13900000001", "abc123").isFinishing());
	}

	@Test
	public void registerChecksItsFieldsBeforeSending() {
		Activity a = open("Fragment_reg_elvelor", "注册", null).get();
		// Each click reports the first problem in field order: mobile, then nickname, then code,
		// then whether a code was requested.
		click(a, R.id.next);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edittext_login, "13900000002");
		click(a, R.id.next);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edittext_nc, "昵称");
		click(a, R.id.next);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edittext_code, "123456");
		click(a, R.id.next);
		assertEquals("请先点击[获取验证码]获取验证码，并输入到文本框。", ShadowToast.getTextOfLatestToast());
		// A five-digit number fails the format check on the code button.
		type(a, R.id.edittext_login, "12345");
		click(a, R.id.button1);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		// Running the looper lets any queued request go out, so the next asserts prove that no
		// code was stored and no screen started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.store().find("codes", "mobile", "13900000002"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		Activity a = open("Fragment_reg_doRestPsw_elvelor", "忘记密码", null).get();
		type(a, R.id.edittext_login, "13800000000");
		askCode(a);
		// The wrong code always differs from the issued one: 000001 if the issued code is 000000,
		// otherwise 000000.
		type(a, R.id.edittext_code, "000000".equals(code("13800000000")) ? "000001" : "000000");
		click(a, R.id.next);
		waitForToast("验证码错误");
		type(a, R.id.edittext_code, code("13800000000"));
		click(a, R.id.next);
		Activity mm = next(a);

		type(mm, R.id.edittext_mm, "654321");
		type(mm, R.id.edittext_mm1, "654320");
		click(mm, R.id.button1);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(mm, R.id.edittext_mm1, "654321");
		click(mm, R.id.button1);
		waitFor(mm::isFinishing);
		assertEquals(1, app().getCurrentUser().getId());
		// the typed password is saved, so that auto-login sends its hash
		assertEquals("654321", prefs().getString("psw", ""));

		// After clearing the current user, the old password must fail and only the new one must
		// log in.
		app().clearUser();
		assertFalse(login("13800000000", "123456").isFinishing());
		assertTrue(login("13800000000", "654321").isFinishing());
	}

	private Activity login(String mobile, String password) {
		Activity a = open("Fragment_Login", "登录", null).get();
		type(a, R.id.edittext_login, mobile);
		type(a, R.id.edittext_password, password);
		// Clearing toasts first makes waitFor see this click's toast and not one left over from an
		// earlier screen.
		ShadowToast.reset();
		click(a, R.id.button_login);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/** Gets the SMS code; the button counts down afterwards. */
	private void askCode(Activity a) {
		click(a, R.id.button1);
		waitFor(() -> server.store().find("codes", "mobile", text(a, R.id.edittext_login)) != null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Two seconds of looper time let the countdown tick, and the asserts check the button's
		// text and disabled state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("请等待59秒", text(a, R.id.button1));
		assertFalse(a.findViewById(R.id.button1).isEnabled());
	}

	/**
	 * The lookup gives null before a code is stored, so calling this before askCode throws.
	 */
	private String code(String mobile) {
		return server.store().find("codes", "mobile", mobile).getString("code");
	}

	/** The screen the activity opened next, started as the app starts it. */
	private Activity next(Activity a) {
		waitFor(a::isFinishing);
		// Robolectric records started activities without launching them, so the intent is built
		// into a new CommonActivity here.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
	}

	private SharedPreferences prefs() {
		return app().getSharedPreferences("user", Context.MODE_PRIVATE);
	}
}
