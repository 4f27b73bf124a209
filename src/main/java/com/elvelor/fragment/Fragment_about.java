/*
 * Shows the user licence text: it inflates the about layout and requests getUserLicenseTxt with an
 * empty parameter object. The reply's data.lictext goes into lictext. The injected WebView is not
 * loaded here.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Fragment_about extends Fragment_general {

	@ViewInject(R.id.webview)
	WebView webview;
	@ViewInject(R.id.lictext)
	TextView lictext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about, parentView, false);
		ViewUtils.inject(this, v);


		JSONObject jsonObject = new JSONObject();
		// AlertDialogStart and AlertDialogcancel are overridden with empty bodies, which replaces
		// whatever BaiduCloudHttpUtils does around the request.
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}

			@Override
			public void onSuccess(JSONObject body) {
				// Runs after onCreateView has returned, and the reply must contain a data object.
				lictext.setText(body.getJSONObject("data").getString("lictext"));
			}
		}.getWebData(
				jsonObject,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=getUserLicenseTxt");

		return v;
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
