/* Stand-in for Umeng share (an outside service): share content for QQ. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {

	public QQShareContent() {
		super("QQ");
	}
}
