package com.elvelor.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.net.BaiduCloudHttpUtils;

/**
 * Asks the backend for the latest version of the app and offers it when it is newer than this
 * one; when it is not, says so only when asked from the menu (start = false).
 */
public class UpdateManager {
	private Activity act;
	private boolean start;

	public UpdateManager(Activity act, boolean start) {
		this.act = act;
		this.start = start;
	}

	public void checkUpdate() {
		new BaiduCloudHttpUtils(act) {
			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}

			@Override
			public void onSuccess(JSONObject body) {
				final JSONObject data = body.getJSONObject("data");
				if (body.getIntValue("status") != -1 && data.getIntValue("versionCode") > versionCode()) {
					new AlertDialog.Builder(act).setTitle("发现新版本 " + data.getString("versionName"))
							.setMessage(data.getString("info"))
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("url"))));
								}
							}).setNegativeButton("以后再说", null).show();
				} else if (!start) {
					Toast.makeText(act, "已是最新版本", Toast.LENGTH_LONG).show();
				}
			}
		}.getWebData(new JSONObject(), AmltApplication.URl + "?g=CustomerApp&m=User&a=getAppVersion");
	}

	private int versionCode() {
		try {
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
