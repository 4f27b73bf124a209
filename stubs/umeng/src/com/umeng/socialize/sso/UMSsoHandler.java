/* Stand-in for Umeng share (an outside service): a platform handler; addToSocialSDK lists its platform in the share panel. */
package com.umeng.socialize.sso;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;

public abstract class UMSsoHandler {

	private static final Set<String> platforms = new LinkedHashSet<String>();

	/**
	 * All arguments are ignored; Umeng hands the app id and key to the platform's own SDK.
	 */
	protected UMSsoHandler(Activity activity, String appId, String appKey) {
	}

	/** Name of the platform shown in the share panel. */
	protected abstract String getPlatform();

	public void addToSocialSDK() {
		synchronized (platforms) {
			platforms.add(getPlatform());
		}
	}

	/** Platforms registered so far, in order of registration (what the share panel lists). */
	public static List<String> getRegisteredPlatforms() {
		synchronized (platforms) {
			return new ArrayList<String>(platforms);
		}
	}
}
