/* Stand-in for Umeng share (an outside service): share content (text, title, link) meant for one platform. */
package com.umeng.socialize.media;

public class BaseShareContent {

	private final String platform;
	private String shareContent;
	private String title;
	private String targetUrl;

	protected BaseShareContent(String platform) {
		this.platform = platform;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** Name of the platform shown in the share panel. */
	public String getPlatform() {
		return platform;
	}

	/** The text handed to the platform: title, content and link, those that are set. */
	public String getText() {
		// Umeng passes title, text and link to the platform separately; here they become one
		// newline-joined text.
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { title, shareContent, targetUrl })
			if (s != null && s.length() > 0)
				sb.append(sb.length() > 0 ? "\n" : "").append(s);
		return sb.toString();
	}
}
