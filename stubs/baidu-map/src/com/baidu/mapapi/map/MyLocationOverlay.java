/* Stand-in for the Baidu map SDK 2.x: the "my location" layer; keeps its data, mode and marker, tap() stands in for a finger on it. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private final MapView mapView;
	private LocationData data;
	private LocationMode locationMode = LocationMode.NORMAL;
	private Drawable marker;
	private boolean compassEnabled;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getData() {
		return data;
	}

	public void enableCompass() {
		compassEnabled = true;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	/** null goes back to the default marker. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public Drawable getMarker() {
		return marker;
	}

	/** Called when the location mark is tapped; answers whether the tap was handled. */
	protected boolean dispatchTap() {
		return false;
	}

	/** Taps the location mark as a user would; ignored (false) when there is no location yet or the map does not answer taps. */
	public boolean tap() {
		if (data == null) {
			return false;
		}
		if (mapView != null && !mapView.getController().isClickEnabled()) {
			return false;
		}
		return dispatchTap();
	}
}
