package com.elvelor;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.LocationData;
import com.elvelor.bean.User;
import com.lidroid.xutils.BitmapUtils;

import java.net.CookieManager;

/**
 * Application state shared by every screen: the user (a guest with id -1 when logged out), the
 * location fix, the chosen city, the picked map item, and the backend addresses.
 */
public class AmltApplication extends Application {
	/** Backend address; a setting (system property elvelor.url), this machine by default. */
	public static String URl = System.getProperty("elvelor.url", "http://127.0.0.1:8080/index.php");
	/** Image and page address, without a trailing "/"; a setting (system property elvelor.imgurl). */
	public static String IMGURl = System.getProperty("elvelor.imgurl", "http://127.0.0.1:8080");

	public BMapManager mBMapManager;
	public BitmapUtils bitmaputils;
	private User user;
	private double latitude, longitude;
	private String addrStr, districtname;
	private LocationData locData;
	private int cityAid = -1, cityid = -1;
	private String cityAname, cityname;
	private JSONObject regionsTree;
	private CloudPoiInfo item;
	private CookieManager cookieManager = new CookieManager();

	@Override
	public void onCreate() {
		super.onCreate();
		bitmaputils = new BitmapUtils(this);
		clearUser();
	}

	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	public BitmapUtils getBitmaputils() {
		return bitmaputils;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean checkLogin() {
		return user.getId() != -1;
	}

	public void clearUser() {
		user = new User("", "", -1, "{}", "", "", 0);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	public void setLocData(LocationData locData) {
		this.locData = locData;
	}

	public int getCityAid() {
		return cityAid;
	}

	public void setCityAid(int cityAid) {
		this.cityAid = cityAid;
	}

	public String getCityAname() {
		return cityAname;
	}

	public void setCityAname(String cityAname) {
		this.cityAname = cityAname;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setRegionsTree(JSONObject regionsTree) {
		this.regionsTree = regionsTree;
	}

	public CloudPoiInfo getItem() {
		return item;
	}

	public void setItem(CloudPoiInfo item) {
		this.item = item;
	}

	public CookieManager getCookieManager() {
		return cookieManager;
	}
}
