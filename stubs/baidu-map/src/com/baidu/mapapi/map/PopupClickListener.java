/* Stand-in for the Baidu map SDK 2.x: callback for a click on a shown PopupOverlay. */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
