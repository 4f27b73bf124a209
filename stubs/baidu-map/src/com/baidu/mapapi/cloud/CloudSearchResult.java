/* Stand-in for the Baidu map SDK 2.x: a cloud (LBS) search result, a plain holder of its places. */
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {

	public List<CloudPoiInfo> poiList;

	public CloudSearchResult() {
	}
}
