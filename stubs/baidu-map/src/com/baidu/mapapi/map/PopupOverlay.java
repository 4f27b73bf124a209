/* Stand-in for the Baidu map SDK 2.x: a popup bubble that keeps the view or bitmap it shows and where; click(index) stands in for a finger on it. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final PopupClickListener listener;
	private View view;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;
	private boolean showing;

	/**
	 * The map view is ignored here, while the SDK's popup is drawn on that map.
	 */
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		show(view, null, point, yOffset);
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		show(null, bitmap, point, yOffset);
	}

	private void show(View view, Bitmap bitmap, GeoPoint point, int yOffset) {
		this.view = view;
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		showing = true;
	}

	public boolean isShowing() {
		return showing;
	}

	/** The view shown, or null when a bitmap is shown. */
	public View getView() {
		return view;
	}

	/** The bitmap shown, or null when a view is shown. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public int getYOffset() {
		return yOffset;
	}

	/** Clicks the shown popup as a user would; ignored while nothing is shown. */
	public void click(int index) {
		if (showing && listener != null) {
			listener.onClickedPopup(index);
		}
	}
}
