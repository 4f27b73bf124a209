package com.elvelor.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.ant.liao.GifView;
import com.elvelor.AmltApplication;
import com.elvelor.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON request to the backend off the main thread and hands the JSON answer to
 * onSuccess on the main thread, with a loading dialog around the request.
 */
public abstract class BaiduCloudHttpUtils {
	/** Text values such as an EditText's Editable are sent as plain strings. */
	private static final ValueFilter TEXT = new ValueFilter() {
		@Override
		public Object process(Object object, String name, Object value) {
			return value instanceof CharSequence ? value.toString() : value;
		}
	};
	protected Activity act;
	AlertDialog al;
	Handler handler = new Handler(Looper.getMainLooper());

	public BaiduCloudHttpUtils(Activity act) {
		this.act = act;
	}

	public abstract void onSuccess(JSONObject body);

	public void AlertDialogStart() {
		al = new AlertDialog.Builder(act).create();
		GifView gf1 = new GifView(act);
		gf1.setGifImage(R.drawable.loading);
		al.setCancelable(false);
		al.setView(gf1, 0, 0, 0, 0);
		al.show();
	}

	public void AlertDialogcancel() {
		if (al != null && al.isShowing())
			al.cancel();
	}

	public void getWebData(JSONObject jsonObject, String url) {
		post(url, jsonObject);
	}

	/** A logistics ("card") action of the backend. */
	public void getCardWebData(JSONObject jsonObject, String action) {
		post(AmltApplication.URl + "?g=Card&a=" + action, jsonObject);
	}

	/** Places matching query near location "lat,lng". */
	public void getMapData(String location, String query) {
		JSONObject jo = new JSONObject();
		jo.put("location", location);
		jo.put("query", query);
		post(AmltApplication.URl + "?g=Map&a=getMapData", jo);
	}

	/** The route between two places. */
	public void getMapDirectionData(String origin, String destination) {
		JSONObject jo = new JSONObject();
		jo.put("origin", origin);
		jo.put("destination", destination);
		post(AmltApplication.URl + "?g=Map&a=getMapDirectionData", jo);
	}

	private void post(final String url, JSONObject jsonObject) {
		final String body = jsonObject == null ? "{}" : JSON.toJSONString(jsonObject, TEXT);
		AlertDialogStart();
		new Thread(new Runnable() {
			public void run() {
				JSONObject answer = null;
				try {
					answer = JSON.parseObject(request(url, body));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = answer;
				handler.post(new Runnable() {
					public void run() {
						AlertDialogcancel();
						if (result == null) {
							Toast.makeText(act, "网络连接失败", Toast.LENGTH_LONG).show();
						} else {
							onSuccess(result);
						}
					}
				});
			}
		}).start();
	}

	static String request(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		conn.disconnect();
		return buf.toString("UTF-8");
	}
}
