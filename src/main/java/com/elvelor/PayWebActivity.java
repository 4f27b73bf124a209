/*
 * Shows a web page in a WebView, taking its address from the launching intent's "url" extra, and
 * lets the page close the screen by calling stub.jsMethod from JavaScript. Both the back button
 * and that JavaScript call end in finish(), and the JavaScript call reaches the main thread
 * through mHandler. When the screen is destroyed and the intent also carried a "json" extra, it
 * opens the order detail fragment in CommonActivity with that JSON and finishes the order list
 * screen held in TabBFm_Sub_ordee_list.act.
 */
package com.elvelor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelor.Util.CommonUtil;
import com.elvelor.fragment.TabBFm_Sub_ordee_list;

public class PayWebActivity extends Activity {
	private WebView contentWebView = null;
	private TextView msgView = null;
	Button btn_title_back;
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// js无参方法调用
			contentWebView.loadUrl("javascript:javacalljs()");
			// js传参方法调用
			contentWebView.loadUrl("javascript:javacalljswithargs('hello world')");
		}

	};

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paywebactivity);

		contentWebView = (WebView) this.findViewById(R.id.webview);
		btn_title_back = ((Button) this.findViewById(R.id.btn_title_back));
		
		btn_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置这两个参数
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Every navigation, including redirects, is loaded back into this same WebView; returning
		// true tells WebView that the URL has already been handled here.
		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写该方法，当页面需要重定向的时候，就会执行这里，
				view.loadUrl(url);// 加载重定向后的页面
				return true;
			}
		});
		// The intent must carry extras; without them getExtras() returns null and the screen fails
		// before any page loads.
		contentWebView.loadUrl(this.getIntent().getExtras().getString("url"));
		// 以下代码js调用java关键代码，将JsToJava类中的方法jsMethod赋给js中的stub对象，之后在js中通过stub.jsMethod()调用方法jsMethod
		contentWebView.addJavascriptInterface(new JsToJava(), "stub");
	}

	// JS调用Java
	private class JsToJava {
		// js点击事件后要调用的方法
		@JavascriptInterface
		// sdk17版本以上加上注解
		public void jsMethod(String paramFromJS) {
			// JavaScript interface methods run on a WebView background thread, so finish() is
			// posted to mHandler; the argument sent by the page is ignored.
			mHandler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 */
	Handler mHandler=new Handler();
	
	public void startFunction() {
		// 运行在安卓的UI线程
		Toast.makeText(this, "js\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		runOnUiThread(new Runnable() {
			public void run() {
				msgView.setText(msgView.getText() + "\njs\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffd");
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This runs on every destroy, so a screen opened with "json" always leads on to the order
		// detail screen, whether it was closed by the back button or by the page.
		if(this.getIntent().getExtras().containsKey("json")) {
			Bundle b=new Bundle();
			b.putString("json", this.getIntent().getExtras().getString("json"));
			CommonUtil.goCommongActivity(this, "订单信息",
					"TabDFm_order_list_detailed" , b);
			// Errors here, for example when TabBFm_Sub_ordee_list.act is null, are swallowed so
			// that destroy still completes.
			try {				
				this.finish();
				TabBFm_Sub_ordee_list.act.finish();
			} catch (Exception e) {
			}
		}
	}

	public void startFunction(final String str) {
		// 运行在安卓的UI线程
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		runOnUiThread(new Runnable() {
			public void run() {
				msgView.setText(msgView.getText() + "\njs\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffd\u0772\ufffd\ufffd\ufffd" + str);
			}
		});
	}

}
