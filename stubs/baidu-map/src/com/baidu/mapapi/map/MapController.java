/* Stand-in for the Baidu map SDK 2.x: moves and zooms a MapView (at once, no animation) and reports the change to its status listener. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level (kept within 3..19) and answers the level applied. */
	public float setZoom(float zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
		return mapView.getZoomLevel();
	}

	/** Whether the map answers taps (overlay taps included). */
	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	boolean isClickEnabled() {
		return clickEnabled;
	}

	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.setMapCenter(point);
		}
	}
}
