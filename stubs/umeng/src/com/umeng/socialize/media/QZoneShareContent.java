/* Stand-in for Umeng share (an outside service): share content for QQ空间. */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

	public QZoneShareContent() {
		super("QQ空间");
	}
}
