/* Stand-in for the Baidu map SDK 2.x: the map state handed to MKMapStatusChangeListener. */
package com.baidu.mapapi.map;

public class MKMapStatus {

	public float zoom;

	public MKMapStatus() {
	}
}
