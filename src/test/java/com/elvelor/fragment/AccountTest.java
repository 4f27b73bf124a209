package com.elvelor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvelor.AppTestBase;
import com.elvelor.R;

import org.junit.Test;

/** The account screens: agreement, log in, register, reset password. */
public class AccountTest extends AppTestBase {

	@Test
	public void aboutShowsTheStoredAgreement() {
		Activity a = open("Fragment_about", "关于", null).get();
		String stored = server.store().object("license").getString("lictext");
		waitFor(() -> stored.equals(text(a, R.id.lictext)));
		assertEquals("关于", text(a, R.id.common_title));
		assertTrue(stored.length() > 10);
	}
}
