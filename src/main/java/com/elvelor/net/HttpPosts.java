package com.elvelor.net;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form fields to a URL with the application's cookie session and returns the answer text.
 */
public class HttpPosts {
	public static String GetData(String url, HashMap<String, String> hm, CookieManager cookieManager) {
		try {
			CookieHandler.setDefault(cookieManager);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : hm.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			return BaiduCloudHttpUtils.request(url, sb.toString());
		} catch (Exception e) {
			return "";
		}
	}
}
