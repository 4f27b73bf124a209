/* Stand-in for the Baidu map SDK 2.x: base of the layers kept in MapView.getOverlays() (nothing is drawn). */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
