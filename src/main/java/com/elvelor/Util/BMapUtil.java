package com.elvelor.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvelor.AmltApplication;

/**
 * One location fix on request: getMapData() asks for it, onReceive stores it in the application
 * (subclasses call super, then read app.getAddrStr()).
 */
public class BMapUtil implements BDLocationListener {
	protected Activity act;
	protected AmltApplication app;
	private LocationClient mLocClient;

	public BMapUtil(Activity act) {
		this.act = act;
		app = (AmltApplication) act.getApplication();
	}

	public void getMapData() {
		mLocClient = new LocationClient(act);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocClient.stop();
		if (location != null)
			onReceive(location);
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	public void onReceive(BDLocation location) {
		app.setLatitude(location.getLatitude());
		app.setLongitude(location.getLongitude());
		app.setAddrStr(location.getAddrStr());
	}

	/** Draws a view (laid out at its measured size) into a bitmap, e.g. for a map popup. */
	public static Bitmap getBitmapFromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
