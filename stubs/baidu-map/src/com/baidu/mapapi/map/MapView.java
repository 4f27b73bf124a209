/* Stand-in for the Baidu map SDK 2.x: a map view without a renderer that keeps its zoom, centre, overlays and status listener. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float zoomLevel = 12;
	private GeoPoint mapCenter = new GeoPoint(39915000, 116404000);
	private boolean builtInZoomControls;
	private MKMapStatusChangeListener statusListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public boolean isBuiltInZoomControls() {
		return builtInZoomControls;
	}

	/** The layers shown on the map, bottom first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Applies overlay changes; with nothing drawn this only invalidates the view. */
	public void refresh() {
		invalidate();
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	/** Keeps one listener; a later registration replaces the earlier one. */
	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		statusListener = listener;
	}

	/**
	 * Both lifecycle calls are empty here, whereas the SDK's MapView pauses and resumes its map
	 * drawing in them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	/** Releases the map: its overlays and status listener are dropped. */
	public void destroy() {
		overlays.clear();
		statusListener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mapview.zoom", zoomLevel);
		outState.putInt("mapview.center.lat", mapCenter.getLatitudeE6());
		outState.putInt("mapview.center.lng", mapCenter.getLongitudeE6());
	}

	void setZoomLevel(float zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		statusChanged();
	}

	void setMapCenter(GeoPoint point) {
		mapCenter = point;
		statusChanged();
	}

	private void statusChanged() {
		invalidate();
		if (statusListener != null) {
			MKMapStatus status = new MKMapStatus();
			status.zoom = zoomLevel;
			statusListener.onMapStatusChange(status);
		}
	}
}
