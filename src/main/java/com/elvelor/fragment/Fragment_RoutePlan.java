package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.elvelor.R;
import com.elvelor.Util.BMapUtil;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 路线Fragment: the way from the current location to the picked place (app.getItem()). The caller
 * gives the title "到<title>去"; the distance is the one the route answer gives.
 */
public class Fragment_RoutePlan extends Fragment_general {

	View rootView;
	@ViewInject(R.id.route_start)
	TextView route_start;
	@ViewInject(R.id.route_end)
	TextView route_end;
	@ViewInject(R.id.route_distance)
	TextView route_distance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_routeplan, parentView, false);
		ViewUtils.inject(this, rootView);

		final CloudPoiInfo item = app.getItem();
		route_end.setText("终点:" + item.title + "\n" + item.address);
		// A fresh fix is stored in the application and is where the route starts.
		new BMapUtil(getActivity()) {
			@Override
			public void onReceive(BDLocation location) {
				super.onReceive(location);
				route_start.setText("起点:我的位置\n" + app.getAddrStr());
				loadData(app.getLatitude() + "," + app.getLongitude(), item.latitude + "," + item.longitude);
			}
		}.getMapData();
		return rootView;
	}

	/** Asks for the route between two "lat,lng" points and shows its distance. */
	public void loadData(String origin, String destination) {
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject json) {
				// Only the first route is used; any other answer shows 查询失败.
				try {
					JSONObject route = json.getJSONObject("result").getJSONArray("routes").getJSONObject(0);
					long distance = route.getLong("distance");
					route_distance.setText("全程" + distance + "米");
				} catch (Exception ex) {
					route_distance.setText("查询失败");
					Toast.makeText(getActivity(), "查询失败", Toast.LENGTH_LONG).show();
				}
			}
		}.getMapDirectionData(origin, destination);
	}
}
