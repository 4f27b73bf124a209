/* Stand-in for Umeng share (an outside service): share content for 微信 (WeChat friends). */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {

	public WeiXinShareContent() {
		super("微信");
	}
}
