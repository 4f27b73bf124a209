/* Stand-in for the Baidu map SDK 2.x: one place of a cloud (LBS) search, a plain data holder. */
package com.baidu.mapapi.cloud;

import java.util.Map;

public class CloudPoiInfo {

	public String title;
	public String address;
	public double latitude;
	public double longitude;
	public Map<String, Object> extras;

	public CloudPoiInfo() {
	}
}
