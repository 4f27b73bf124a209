/* Stand-in for the Baidu map SDK 2.x: a layer of marker items; tap(index) stands in for a finger on a marker. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	protected MapView mMapView;
	private final Drawable defaultMarker;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mMapView = mapView;
	}

	public void addItem(T item) {
		items.add(item);
	}

	/** Removes every item. */
	public boolean removeAll() {
		items.clear();
		return true;
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** The marker drawn for items that have none of their own. */
	public Drawable getDefaultMarker() {
		return defaultMarker;
	}

	/** Called when the item at index is tapped; answers whether the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Taps the item at index as a user would; ignored (false) when there is no such item or the map does not answer taps. */
	public boolean tap(int index) {
		if (index < 0 || index >= items.size()) {
			return false;
		}
		if (mMapView != null && !mMapView.getController().isClickEnabled()) {
			return false;
		}
		return onTap(index);
	}
}
