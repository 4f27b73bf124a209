/* Stand-in for Umeng analytics (an outside service): page and session calls are only logged. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) {
		Log.d(TAG, "pageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "pageEnd " + page);
	}

	/**
	 * Umeng times a session between onResume and onPause; this stub keeps no session.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}
}
