/* Stand-in for the Baidu map SDK 2.x: callback for zoom/centre changes of a MapView. */
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {

	void onMapStatusChange(MKMapStatus mapStatus);
}
