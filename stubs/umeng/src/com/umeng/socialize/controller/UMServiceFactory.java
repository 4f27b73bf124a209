/* Stand-in for Umeng share (an outside service): hands out one share service per descriptor. */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor) {
		synchronized (services) {
			UMSocialService s = services.get(descriptor);
			if (s == null) {
				s = new UMSocialService();
				services.put(descriptor, s);
			}
			return s;
		}
	}
}
