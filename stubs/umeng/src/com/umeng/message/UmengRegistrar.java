/* Stand-in for Umeng push (an outside service): the device token is a stable id made from the package name. */
package com.umeng.message;

import java.util.UUID;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		String pkg = context.getPackageName();
		// One token per package name, not per device as in Umeng.
		return UUID.nameUUIDFromBytes(("umeng-push:" + pkg).getBytes()).toString().replace("-", "");
	}
}
