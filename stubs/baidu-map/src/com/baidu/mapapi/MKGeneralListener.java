/* Stand-in for the Baidu map SDK 2.x: engine state callback given to BMapManager.init. */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
