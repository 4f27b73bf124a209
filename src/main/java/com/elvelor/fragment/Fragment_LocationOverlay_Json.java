/*
 * Shows the user's position on a map and overlays places found near it. onCreateView sets up the
 * map, the tap popup and a location client. Each fix reaches MyLocationListenner, which updates
 * the shared locData, recenters on the first or a requested fix, then queries BaiduCloudHttpUtils
 * for places near that point matching the "title" argument. Each successful response goes to
 * onGetSearchResult, which rebuilds list and results and passes them to overlayControl.
 * overlayControl draws the icon layer when the zoom and the State flag allow it. The title-bar
 * button swaps this fragment for the class named by the "FragmentID" argument.
 */
package com.elvelor.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.BMapUtil;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.elvelor.widget.CloudOverlay_Scenic;
import com.elvelor.widget.CloudOverlay_icon;
import com.elvelor.widget.DcyOverlay_Scenic;
import com.elvelor.widget.MyLocationMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fragment_LocationOverlay_Json extends Fragment_general{
	
    private enum E_BUTTON_TYPE {LOC, COMPASS,FOLLOW}
    JSONArray results;
    /**
     * Zoom threshold for the icon layer. overlayControl draws only at zoom <= 13, so zoom 13 draws
     * and zoom 14 does not.
     */
    float mapzoom=13;
    /**
     * 1 lets drawIconOverlay run on the next eligible zoom, and 0 blocks it. drawIconOverlay and
     * drawTextOverlay flip it.
     */
    int State=1;
    /**
     * Kept index-aligned with results: entry i holds the parsed name, position, address and phone
     * of results item i.
     */
    ArrayList<CloudPoiInfo> list = new ArrayList<CloudPoiInfo>();
    LocationClient mLocClient;
    /**
     * One object, changed in place on every fix. The location overlay and the tap popup read it,
     * so they show the latest fix without being handed a new one.
     */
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

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_locationoverlay,container,false);
		// The title-bar button belongs to the host activity's layout, not this fragment's view, so
		// it is looked up through getActivity().
		Button listButton = (Button) getActivity().findViewById(R.id.btn_title_right_list);
		listButton.setVisibility(View.VISIBLE);
		listButton.setText("列表");
		listButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				listButton.setVisibility(View.GONE);
				Class<?> fragmentClass;
				try{
					// The target class comes from the "FragmentID" argument. The same arguments
					// Bundle is passed on, so the list fragment sees the same keys, including
					// "title". Any failure is printed and the transaction is skipped.
					fragmentClass = Class.forName(getArguments().getString(
							"FragmentID"));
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
		
		requestLocButton = (Button)v.findViewById(R.id.button1);
        // The button starts in COMPASS. A click there switches the overlay to NORMAL, shows "定位"
        // and moves to LOC. A click in LOC requests a fix. The location listener puts it back to
        // COMPASS after recentering.
        mCurBtnType = E_BUTTON_TYPE.COMPASS;
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mCurBtnType) {
                    case LOC:
                        requestLocClick();
                        break;
                    case COMPASS:
                        myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
                        requestLocButton.setText("定位");
                        mCurBtnType = E_BUTTON_TYPE.LOC;
                        break;
                    case FOLLOW:
                        requestLocButton.setText("罗盘");
                        mCurBtnType = E_BUTTON_TYPE.COMPASS;
                        break;
                    default:
                        break;
                }
            }
        };
        requestLocButton.setOnClickListener(btnClickListener);

        mMapView = (MyLocationMapView)v.findViewById(R.id.bmapView);
        mMapController = mMapView.getController();
        mMapView.getController().setZoom(13);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        // Called after mMapView is assigned, because the PopupOverlay it builds is bound to
        // mMapView.
        createPaopao();
        //定位初始化
        mLocClient = new LocationClient(getActivity());
        locData = new LocationData();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");     // 设置坐标类型
        option.setPriority(LocationClientOption.NetWorkFirst);
        // Asks for a fix every 30000 ms while the client is started. onPause stops the client and
        // onResume starts it again.
        option.setScanSpan(30000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Gets the same locData object that the listener mutates, so refresh() alone redraws the
        // new position.
        myLocationOverlay = new locationOverlay(mMapView);
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        mMapView.refresh();
		return v;
	}


	
	/**
	 * Only status 0 is handled. Any other status leaves list, results and the drawn overlays as
	 * they were.
	 */
	public void onGetSearchResult(JSONObject json) {
		// 获取Poi检索结果
		System.out.println(json);
		int status = json.getInteger("status");
		if (status == 0) {
			results = json.getJSONArray("results");
			// list is started afresh for each response, so it holds this response's places only.
			list = new ArrayList<CloudPoiInfo>();
			// Each item's "location" lat/lng strings are parsed to doubles. They are also copied
			// back into the JSON item as ypoint (lat) and xpoint (lng), so results carries the
			// coordinates under those keys too.
			for (int i = 0; i < results.size(); i++) {
				new CloudOverlay_Scenic(getActivity(), mMapView);
				
				CloudPoiInfo info = new CloudPoiInfo();
				info.title = results.getJSONObject(i).getString("name");
				info.latitude = Double.parseDouble(results.getJSONObject(i)
						.getJSONObject("location").getString("lat"));
				info.longitude = Double.parseDouble(results.getJSONObject(i)
						.getJSONObject("location").getString("lng"));
				info.address = results.getJSONObject(i).getString("address");
				
				// 定义用户自定义数据
				HashMap<String,Object> extras = new HashMap<String,Object>();
				extras.put("introduce", "");
				extras.put("phone", results.getJSONObject(i)
						.getString("telephone"));
				info.extras = extras;			
				list.add(info);
				results.getJSONObject(i).put("ypoint",results.getJSONObject(i)
						.getJSONObject("location").getString("lat"));
				results.getJSONObject(i).put("xpoint",results.getJSONObject(i)
						.getJSONObject("location").getString("lng"));
			}
			
			// Inside the callback, list and results are read as fields when it fires, so a later
			// zoom change uses the newest response, not the one current at registration.
			mMapView.regMapStatusChangeListener(new MKMapStatusChangeListener(){

				@Override
				public void onMapStatusChange(MKMapStatus mapStatus) {
					overlayControl(list, results,mapStatus.zoom);
				}
				
			});

			// New results may be drawn again, whatever the last draw left in State.
			State=1;
			overlayControl(list, results, mMapView.getZoomLevel());
		}
		
	}

	/**
	 * Example: with mapzoom 13, a status change to zoom 12 while State is 1 draws icons and sets
	 * State to 0. A second change to 11 then draws nothing.
	 */
	private void overlayControl(List<CloudPoiInfo> list,JSONArray results,float zoom){
		if(zoom<=mapzoom){
			// State 1 means the icon layer may be drawn. drawIconOverlay sets it to 0, so later
			// zoom changes do not redraw it until new results or drawTextOverlay set it back.
			if(State==1){
				drawIconOverlay(list,results);
			}
		
		}
	}
	
	
	
	private void drawIconOverlay(List<CloudPoiInfo> list,JSONArray result){
		// State is cleared before the empty check, so an empty result also blocks icon draws
		// on later zoom changes, until new results arrive.
		State=0;
		if (result == null || list == null || list.size() <= 0){return;}
		// Gets both list (positions and titles) and the raw results, keyed on "name", with
		// pop_text_view as the item layout.
		CloudOverlay_icon poiOverlay = new CloudOverlay_icon(getActivity(),mMapView);
		poiOverlay.setData(list,result,"name",R.layout.pop_text_view);
		if (mMapView != null) {
			try{
				// Clearing drops the previous places layer. The location overlay is added back and
				// its compass re-enabled, so the user's marker survives the redraw. Exceptions are
				// swallowed, leaving whatever the map already held.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(myLocationOverlay);
				myLocationOverlay.enableCompass();
				mMapView.getOverlays().add(poiOverlay);				
				mMapView.refresh();
			}catch (Exception e){
				
			}
		}
	}
	
	/**
	 * Same redraw as drawIconOverlay, but with DcyOverlay_Scenic. It sets State to 1, so the icon
	 * layer may be drawn again on the next eligible zoom.
	 */
	private void drawTextOverlay(List<CloudPoiInfo> list,JSONArray results){
		
		CloudSearchResult result = new CloudSearchResult();
		State=1;
				

		result.poiList = list;
		
		// State is already 1 here, so an empty list still re-enables icon drawing while leaving
		// the map untouched.
		if (result == null || result.poiList == null|| result.poiList.size() <= 0){		return;}
		
		DcyOverlay_Scenic poiOverlay = new DcyOverlay_Scenic(getActivity(),mMapView);
		poiOverlay.setData(result.poiList,results,"name",R.layout.pop_text_view);
		
		if (mMapView != null) {
			try{
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(myLocationOverlay);
				myLocationOverlay.enableCompass();
				mMapView.getOverlays().add(poiOverlay);				
				mMapView.refresh();
			}catch (Exception e){
				
			}
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager lives on the application and is created only when absent, so fragments share
		// one instance. onCreate runs before onCreateView, so it exists before the MapView is
		// inflated.
		if(app.mBMapManager == null){
			app.mBMapManager =  new BMapManager(getActivity());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new AmltApplication.MyGeneralListener());
		}
	}
	
	/**
	 * Sets isRequest so the next fix recenters the map, even after the first fix has passed.
	 */
	public void requestLocClick() {
        isRequest = true;
        mLocClient.requestLocation();
        Toast.makeText(getActivity(), "正在定位……", Toast.LENGTH_SHORT).show();
    }
	
    /**
     * Called on every fix by the location listener, and each call triggers a map refresh.
     */
    public void modifyLocationOverlayIcon(Drawable marker) {
        //当传入marker为null时，使用默认图标绘制
        myLocationOverlay.setMarker(marker);
        //修改图层，需要刷新MapView生效
        mMapView.refresh();
    }
    
    public void createPaopao(){
        // The view is inflated once, and its TextView is reused as the popup bitmap source on
        // every tap.
        viewCache = getActivity().getLayoutInflater().inflate(R.layout.custom_text_view, null);
        popupText = (TextView)viewCache.findViewById(R.id.textcache);
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                Log.v("click", "clickapoapo");
            }
        };
        pop = new PopupOverlay(mMapView,popListener);

        // Also stored in the static MyLocationMapView.pop, so the map view class can reach the
        // same popup.
        MyLocationMapView.pop = pop;
		
	}
    
    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates while paused, so no fix tries to refresh a paused map.
        mMapView.onPause();
        if(mLocClient!=null)
        	mLocClient.stop();
    
    }
    
	@Override
    public void onResume() {
        super.onResume();
		mMapView.onResume();
        if(mLocClient!=null)
        	mLocClient.start();
	}
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the map view when the fragment's view goes away.
        mMapView.destroy();
        super.onDestroy();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
	
	
	public class locationOverlay extends MyLocationOverlay{
        public locationOverlay(MapView mapView) {
			super(mapView);
		}
		@Override
    	protected boolean dispatchTap(){
			popupText.setBackgroundResource(R.drawable.popup);
			popupText.setText("我的位置");
			pop.showPopup(BMapUtil.getBitmapFromView(popupText),
					new GeoPoint((int)(locData.latitude*1e6), (int)(locData.longitude*1e6)),
					8);
			return true;}}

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
			// Copies the new fix into the shared locData, then pushes it to the overlay and
			// refreshes the map.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest || isFirstLoc) {
				// 移动地图到定位点
				Log.d("LocationOverlay", "receive location, animate to it");
				// Runs only for the first fix or one requested by requestLocClick. isRequest is
				// cleared so periodic fixes afterwards do not move the map, and the button returns
				// to the COMPASS state.
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
				requestLocButton.setText("跟随");
				mCurBtnType =  E_BUTTON_TYPE.COMPASS;
			}
			// Every fix, not only the first, starts a new place query centred on "lat,lng", for
			// example "39.915,116.404". Any exception is swallowed, and isFirstLoc is still
			// cleared below.
			try{
				modifyLocationOverlayIcon(getActivity().getResources().getDrawable(R.drawable.icon_geo));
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
		public void onReceivePoi(BDLocation poiLocation) {}}}
