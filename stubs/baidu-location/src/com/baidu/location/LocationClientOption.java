/* Stand-in for the Baidu location SDK: the request options a LocationClient is given (kept as set). */
package com.baidu.location;

public class LocationClientOption {

	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps;
	String coorType = "gcj02";
	int priority = NetWorkFirst;
	int scanSpan;
	String addrType = "";

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Never read here, so no repeating fixes come, unlike the SDK, which locates again and again
	 * when a scan span is set.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
