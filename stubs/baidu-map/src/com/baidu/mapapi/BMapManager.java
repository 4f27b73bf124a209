/* Stand-in for the Baidu map SDK 2.x: the map engine manager (no engine, no key check over the network). */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/** Starts the (absent) engine; answers false only when no key is given. The listener has no errors to report. */
	public boolean init(String strKey, MKGeneralListener listener) {
		return strKey != null && strKey.length() > 0;
	}
}
