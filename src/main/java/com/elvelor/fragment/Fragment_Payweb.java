/*
 * Loads a payment page in a WebView with JavaScript enabled. The address comes from the hosting
 * activity's Url extra, or falls back to the Alipay callback page under AmltApplication.IMGURl.
 * When the fragment is destroyed, it opens the order-detail screen with the intent's json extra
 * and finishes both its own activity and TabBFm_Sub_ordee_list.act. Page script reaches Java
 * through the stub object, and mHandler moves those calls onto the main thread.
 */
package com.elvelor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Fragment_Payweb extends Fragment {
	@ViewInject(R.id.webview)
	WebView webview;
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_web, parentView, false);
		ViewUtils.inject(this, v);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		System.out.println(getActivity().getIntent().getExtras()
				.getString("Url"));
		// getExtras must be non-null; a missing Url key gives null, which selects the fallback
		// address.
		String url = getActivity().getIntent().getExtras().getString("Url");
		webview.loadUrl(url != null ? url : AmltApplication.IMGURl + "/Alipay/call_back_url.php");

		// Exposes a JsToJava instance to page script as the global object stub.
		webview.addJavascriptInterface(new JsToJava(), "stub");

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The order-detail screen receives the same json extra that this activity was started
		// with.
		Bundle bundle = new Bundle();

		bundle.putString("json",
				getActivity().getIntent().getExtras().getString("json"));
		CommonUtil.goCommongActivity(getActivity(), "订单信息",
				"TabDFm_order_list_detailed", bundle);
		// Any exception from either finish call, such as a null act, is ignored so onDestroy still
		// completes.
		try {
			getActivity().finish();
			TabBFm_Sub_ordee_list.act.finish();

		} catch (Exception e) {

		}

	}

	private class JsToJava {
		public void jsMethod(final String paramFromJS) {
			// Script calls arrive on a WebView background thread, so the toast is posted through
			// mHandler instead of being shown directly.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), "测试调用java", Toast.LENGTH_LONG)
							.show();

				}
			});
		}
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
