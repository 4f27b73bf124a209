/* Stand-in for Umeng share (an outside service): keeps the share text and media; openShare shows a plain "分享到" panel. */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

	private String shareContent = "";
	private final Map<String, BaseShareContent> media = new HashMap<String, BaseShareContent>();

	UMSocialService() {
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent == null ? "" : shareContent;
	}

	/** Content for the media's own platform; platforms without media share the plain text. */
	public void setShareMedia(BaseShareContent content) {
		media.put(content.getPlatform(), content);
	}

	/** Lists the registered platforms; picking one hands its text to the system's share sheet. */
	public void openShare(final Activity activity, boolean directShare) {
		final List<String> platforms = UMSsoHandler.getRegisteredPlatforms();
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(platforms.toArray(new String[platforms.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(activity, platforms.get(which));
					}
				}).setNegativeButton("取消", null).show();
	}

	private void send(Activity activity, String platform) {
		BaseShareContent c = media.get(platform);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// Only text goes out, to Android's chooser; Umeng hands the content to the chosen
		// platform's own SDK.
		send.putExtra(Intent.EXTRA_TEXT, c != null ? c.getText() : shareContent);
		try {
			activity.startActivity(Intent.createChooser(send, platform));
		} catch (ActivityNotFoundException e) {
			// no app on this device takes shared text
		}
	}
}
