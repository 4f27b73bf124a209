/* Stand-in for Umeng share (an outside service): the QQ空间 platform handler. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(activity, appId, appKey);
	}

	@Override
	protected String getPlatform() {
		return "QQ空间";
	}
}
