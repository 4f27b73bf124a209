/*
 * Lists places near the user's position, without drawing a map. onCreateView starts a location
 * client. Each fix, via MyLocationListenner, moves referencePoint to that fix and queries places
 * near it for the "title" argument. onGetSearchResult shows the count, adds each place's distance
 * from referencePoint in kilometres, and binds the results and the parallel list to
 * Fragment_Baidu_ListAdapter. It also turns the title-bar button into a "地图" switch to the
 * fragment class named by "FragmentID2".
 */
package com.elvelor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.adapter.Fragment_Baidu_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.elvelor.widget.MyLocationMapView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_LocationOverlay_Json_List extends Fragment_general{
	
    private enum E_BUTTON_TYPE {LOC, COMPASS,FOLLOW}

    ListView lv;
    LocationClient mLocClient;
    ArrayList<CloudPoiInfo> list = new ArrayList<CloudPoiInfo>();
    /**
     * Origin for the distance column, in microdegrees. The listener replaces it with each fix
     * before the query is sent.
     */
    GeoPoint referencePoint  = new  GeoPoint (39971802, 116347927);
    LocationData locData = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    locationOverlay myLocationOverlay = null;
    private PopupOverlay pop  = null;
    private TextView  popupText =null;
    private View viewCache = null;
    MyLocationMapView mMapView = null;
    private MapController mMapController = null;
    //UI相关
    RadioGroup.OnCheckedChangeListener radioButtonListener = null;
    Button requestLocButton = null;
    boolean isRequest = false;//是否手动触发请求定位
    boolean isFirstLoc = true;//是否首次定位
    private E_BUTTON_TYPE mCurBtnType;

	/**
	 * The title-bar button is reconfigured on every response, including ones with a non-zero
	 * status.
	 */
	public void onGetSearchResult(JSONObject json) {
		Button mapButton = (Button) getActivity().findViewById(R.id.btn_title_right_list);
		mapButton.setVisibility(View.VISIBLE);
		mapButton.setTextColor(Color.WHITE);
		mapButton.setText("地图");
		mapButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mapButton.setVisibility(View.GONE);
				Class<?> fragmentClass;
				try{
					// Passes the same arguments on, so the map fragment gets the same "title" and
					// "FragmentID" keys to switch back.
					fragmentClass = Class.forName(getArguments().getString("FragmentID2"));
					// 初始化Fragment
					Fragment fragment = (Fragment) fragmentClass.newInstance();
					FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
					fragment.setArguments(getArguments());
					fragmentTransaction.replace(R.id.content, fragment);
					fragmentTransaction.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		
		int status = json.getInteger("status");
		if (status == 0) {
			JSONArray results = json.getJSONArray("results");
			list = new ArrayList<CloudPoiInfo>();
			TextView count = (TextView) getActivity().findViewById(R.id.count);
			count.setVisibility(View.VISIBLE);
			// For example, 5 results show "共5条".
			count.setText("共"+results.size()+"条");
			for (int i = 0; i < results.size(); i++) {			
				CloudPoiInfo info = new CloudPoiInfo();
				info.title = results.getJSONObject(i).getString("name");
				// The JSON item also gets "title" and a formatted "distance", so the adapter can
				// read them from the JSON side.
				results.getJSONObject(i).put("title", info.title);
				info.latitude = Double.parseDouble(results.getJSONObject(i).getJSONObject("location").getString("lat"));
				info.longitude = Double.parseDouble(results.getJSONObject(i).getJSONObject("location").getString("lng"));
				info.address = results.getJSONObject(i).getString("address");
				// DistanceUtil returns metres. For example, 12345 m becomes 12.345 km, which
				// formats as "12.3公里" with at most one fraction digit, using the default locale's
				// number format.
				double distance = DistanceUtil.getDistance(referencePoint,new GeoPoint((int)(info.latitude * 1e6),(int)(info.longitude * 1e6)));
				DecimalFormat df   =(DecimalFormat) NumberFormat.getInstance();
				df.setMaximumFractionDigits(1);
				String distanceText = df.format(distance/1000)+"公里";
				results.getJSONObject(i).put("distance", distanceText);
				
				HashMap<String,Object> extras = new HashMap<String,Object>();
	            extras.put("introduce", "");
	            extras.put("phone", results.getJSONObject(i).getString("telephone"));
	            info.extras = extras;			
				// list, started afresh above, stays aligned with this response's results.
				list.add(info);
			}
			lv.setDivider(null);
			// The adapter gets a copy built by re-parsing the text, alongside list. A failure is
			// printed and the previous adapter stays.
			try{JSONArray ja = JSONArray.parseArray(results.toString());
            lv.setAdapter(new Fragment_Baidu_ListAdapter(this.getActivity(),R.layout.fragment_locationoverlay_list_baiduitem,ja,list));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(app.mBMapManager == null){
			app.mBMapManager =  new BMapManager(getActivity());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new AmltApplication.MyGeneralListener());
		}
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_locationoverlay_list,container,false);
		// The ListView is kept in a field because onGetSearchResult fills it later, from the
		// network callback.
		lv = (ListView) v.findViewById(R.id.menulist);
        //定位初始化
        mLocClient = new LocationClient(getActivity());
        locData = new LocationData();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");     // 设置坐标类型
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.setScanSpan(11130000);
        mLocClient.setLocOption(option);
        // The client is started in onCreateView and stopped in onDestroyView, so it runs only
        // while the view exists.
        mLocClient.start();
		return v;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The client is made with the view, so it stops with it.
		mLocClient.stop();
	}
	
	 
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			//将locData存放到application中
			
			app.setLocData(locData);
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// Updated before the query, so the distances in the reply are measured from this fix.
			referencePoint = new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6));
			// Each fix sends a new query centred on "lat,lng", for example "39.915,116.404".
			// Errors are swallowed.
			try{
				new BaiduCloudHttpUtils( getActivity()){
					@Override
					public void onSuccess(JSONObject json) {
						onGetSearchResult(json);
					}

				}.getMapData((locData.latitude)+","+(locData.longitude),getArguments().getString("title"));
			}catch(Exception e){

			}

			// 首次定位完成
			isFirstLoc = false;}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}}

	public class locationOverlay extends MyLocationOverlay{
        public locationOverlay(MapView mapView) {
			super(mapView);
		}
		@Override
    	protected boolean dispatchTap(){
			// Consumes the tap without any popup.
			return true;}

		}}
