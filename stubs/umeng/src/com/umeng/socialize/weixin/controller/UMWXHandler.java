/* Stand-in for Umeng share (an outside service): the WeChat platform handler, 微信 or (setToCircle) 微信朋友圈. */
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMWXHandler(Activity activity, String appId, String appSecret) {
		super(activity, appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	protected String getPlatform() {
		return toCircle ? "微信朋友圈" : "微信";
	}
}
