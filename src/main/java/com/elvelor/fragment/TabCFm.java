/*
 * Shows a paged, pull-to-refresh list of coupon businesses for the current city and lets the user
 * filter it by category, by district or trading area, by sort order, and by a new-only tab. Each
 * filter choice writes one of the fields type, district, trading_area, sort or isnew and then
 * calls loadData, which resets page to 1 and replaces the contents of ja. loadDataMore sends the
 * same fields with the next page number and appends the results. The three filter buttons share
 * one overlay, f_view, which holds lv1 to lv3; each button fills its lists from a server request
 * or a fixed list, and picking a row hides the overlay again. The static mycity records the city
 * of the last successful load, so onResume can reload after the city changes.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.R;
import com.elvelor.Util.BMapUtil;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.tab_C_sub_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class TabCFm extends Fragment_general {
	/**
	 * Static, so its value is shared by every instance. It starts at -1 and is set only inside
	 * loadData's success callback. onResume compares it with the app's current city id to decide
	 * whether to reload.
	 */
	public static int mycity =-1;
	static int cityid =-1;
	static String  cityname = "正在定位...";
	static int  Districtid = -1;
	static String  Districtname = "";
	static String price = "不限";
	
	@ViewInject(R.id.list_huoyuan)CustomListView list_huoyuan;
	tab_C_sub_ListAdapter commonlistadapter ;
	private FocusAdapter adapter;
	@ViewInject(R.id.fl_btn)Button fl_btn;//分类
	@ViewInject(R.id.qy_btn)Button qy_btn;//区域
	@ViewInject(R.id.zj_btn)Button zj_btn;//增节
	@ViewInject(R.id.f_view)LinearLayout f_view;
	@ViewInject(R.id.lv1)ListView lv1;//分类list或区域行政区
	@ViewInject(R.id.lv2)ListView lv2;//区域商圈
	@ViewInject(R.id.lv3)ListView lv3;//增节list
	LocationClient mLocClient;
    LocationData locData = null;
    int s_latitude=0;
    int s_longitude=0;
    int type = 0; //分类id
    /**
     * The page number last requested. loadData sets it back to 1, and loadDataMore increments it
     * before sending, so a second load-more asks for page 3.
     */
    int page =1; 
    /**
     * The rows shown by list_huoyuan. The code only clears and refills it in place and never
     * reassigns it, and notifyDataSetChanged follows each change.
     */
    JSONArray ja = new JSONArray();
    JSONArray jr;
    int old = -1 ;
    int step = -1 ;
    double longitude = 0;
    double latitude = 0;
    BitmapUtils bu ;
    public MyLocationListenner myListener = new MyLocationListenner();
    int waimai = 2;
    /**
     * Stays 0 until a row of lv3 is picked; loadlist3 then sets it to 1, 2 or 3.
     */
    int sort = 0;
    /**
     * The district rows from the last getRegionsTree response. Each row's own rows array supplies
     * the trading areas that loadlist21 shows in lv2.
     */
    JSONArray RegionsTree = new JSONArray();
    /**
     * Set to 0 by textView1 and to 1 by textView2, then sent as is_new.
     */
    int isnew=0;
    /**
     * 0 means no district filter. Otherwise it holds the code of the district picked in lv1.
     */
    int district = 0;
    /**
     * 0 means the whole district. Otherwise it holds the code of the trading area picked in lv2.
     */
    int trading_area = 0;
    private Gallery gallery;
	private TextView contentText;
	private TextView titleText;
	
	private ImageView focusPointImage;
	Handler mHandler;
	View v;
	View parentView;
	@ViewInject(R.id.textView1)TextView textView1;
	@ViewInject(R.id.textView2)TextView textView2;
	@ViewInject(R.id.textView3)TextView textView3;

	int mtype;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	int i= 0; 
	  @OnClick ({R.id.imageView3})
	    public void imageView3(View view){
		  Bundle b = new Bundle();
		  CommonUtil.goCommongActivity(getActivity(), "收藏","TabAFm_CollectedBusinessList", b);
			
	    }
	  @OnClick ({R.id.imageView2})
	    public void imageView2(View view){
		  Bundle b = new Bundle();
		  // Opens the search screen for a result, with request code 2.
		  CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach", b,2);
			
	    }

	//activity创建时，view对象被创建
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.tab_c, container,
				false);
		// Must run before any injected view is used; until it does, list_huoyuan and the buttons
		// are still null.
		ViewUtils.inject(this, parentView); // 注入view和事件
		list_huoyuan.setDividerHeight(0);
		commonlistadapter = new tab_C_sub_ListAdapter(getActivity(), R.layout.tab_a_list_item, ja){
			@Override
			public View returnview(final int position, final View view,
					ViewGroup parent, JSONArray ja) {
				return super.returnview(position, view, parent, ja);
			}
		} ;
		// Sets the adapter's extra row count to 0 before the list is attached.
		commonlistadapter.setAddcount(0);
		list_huoyuan.setAdapter(commonlistadapter);
		list_huoyuan.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle b = new Bundle();
				// Positions are shifted by one, so ja index 0 is reached at list position 1. Each
				// ja row must hold a business object, whose ka_name becomes the title of the
				// detail screen.
				b.putString("json", ja.getJSONObject(position-1).getJSONObject("business").toString());
				CommonUtil.goCommongActivity(getActivity(), ja.getJSONObject(position-1).getJSONObject("business").getString("ka_name"), "TabBFm_Sub", b);
			}
		});
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDataMore();
			}
		});
		
		list_huoyuan.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		// Copies the city and location that the app already holds. The requests in loadData and
		// loadDataMore read longitude and latitude from app directly rather than from these
		// fields.
		cityname = app.getCityname();
		longitude = app.getLongitude();
		latitude = app.getLatitude();
		textView3.setText(app.getAddrStr());
		cityid = app.getCityAid();
		// Asks the list to refresh; the refresh listener set above calls loadData, which performs
		// the first load.
		list_huoyuan.triggerRefresh();
		return parentView;

	}

	public void loadDataMore(){
		JSONObject jo = new JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		// The literal 12 is sent as waimai on every request, whatever the field of that name
		// holds.
		jo.put("waimai",12);
		jo.put("sort",sort);
		jo.put("type",type);
		jo.put("is_new",isnew);
		jo.put("district",district);
		jo.put("trading_area",trading_area);
		jo.put("city",cityid);
		// The page is advanced before the request is sent and is not stepped back on failure, so a
		// failed page is skipped by the next load-more.
		page ++;
		jo.put("page", page);
		new BaiduCloudHttpUtils(getActivity()){

			@Override
			public void onSuccess(JSONObject j) {
				// Any status other than -1 counts as success. On -1 nothing is appended, but the
				// load-more state is still closed, so the list does not stay in its loading state.
				if(j.getInteger("status")!=-1){
					JSONArray temp = j.getJSONObject("data").getJSONArray("rows");
					for(int i = 0;i < temp.size(); i++){
						ja.add(temp.get(i));
					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onLoadMoreComplete();
				}else{
					list_huoyuan.onLoadMoreComplete();
					commonlistadapter.notifyDataSetChanged();
				}
			}
			@Override
			public void AlertDialogStart() {
			}
			@Override
			public void AlertDialogcancel() {
			}
		}.getWebData(jo,
				AmltApplication.URl+"?g=CustomerApp&m=Food&a=getCouponsList");
	}
	
	
  @OnClick ({R.id.refresh_ico2})
    public void refresh_ico2(View v){
		
		new BMapUtil(getActivity()){
			@Override
			public void onReceive(BDLocation location) {
				// The base handling of the new location runs first, and the address label is then
				// read back from app.
				super.onReceive(location);
				textView3.setText(app.getAddrStr());
			}
		}.getMapData();
	    }
  @OnClick ({R.id.rl})
  public void rl(View view){
  }
	
	
	//activity启动后，对用户可见
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(Main_Activity.tabindex == 2){
			MobclickAgent.onPageStart("SplashScreen"); // 统计页面
			MobclickAgent.onResume(getActivity());
			// Reloads only when this tab is the visible one (tabindex 2), the adapter already
			// exists from onCreateView, and the app's city differs from the city of the last
			// successful load. Because mycity starts at -1, the first resume reloads whenever the
			// app has a city id.
			if(commonlistadapter != null && mycity != app.getCityAid()){
				list_huoyuan.triggerRefresh();
			}
		}
    }
	
	
	@OnClick ({R.id.textView1})
    public void textView1(View view){
		// The two header tabs swap backgrounds so that the selected one uses pic_titlebg. isnew
		// then switches between 0 and 1 and the list reloads from page 1.
		textView1.setBackgroundResource(R.drawable.pic_titlebg);
		textView2.setBackgroundResource(R.drawable.pic_titlebg_h);
		isnew = 0;
		loadData();
    }
	@OnClick ({R.id.textView2})
    public void textView2(View view){
		isnew = 1;
		textView1.setBackgroundResource(R.drawable.pic_titlebg_h);
		textView2.setBackgroundResource(R.drawable.pic_titlebg);
		loadData();
    }
	private void loadlist1(){
		// Sends an empty request object, so the category list does not depend on the city or the
		// location.
		JSONObject jo = new JSONObject();
		new BaiduCloudHttpUtils(getActivity()){
			@Override
			public void onSuccess(final JSONObject j) {
				if(j.getInteger("status")!=-1){
					final JSONArray temp = j.getJSONObject("data").getJSONArray("rows");
					lv1.setAdapter(new CommonListAdapter(getActivity(), R.layout.tab_c_simple_list_item, temp));
					lv1.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							f_view.setVisibility(View.GONE);
							// The category id taken from the clicked row becomes the type filter.
							// The button shows the row's text so the user can see the active
							// category.
							type = temp.getJSONObject(position).getIntValue("id");
							TextView tv = (TextView) view.findViewById(R.id.typename);
							fl_btn.setText(tv.getText());
							loadData();
						}
					});
				}
			}
		}.getWebData(jo,
				AmltApplication.URl+"?g=CustomerApp&m=Food&a=getBusinessTypeList");
	}
	
	private void loadlist3(){
		// The three sort options are built locally with no request. Their order matters because a
		// row's position plus one becomes sort: nearest is 1, top rated is 2 and lowest discount
		// is 3.
		JSONArray rows = new JSONArray();
		JSONObject nearest = new JSONObject();
		nearest.put("typename", "离我最近");
		rows.add(nearest);
		JSONObject topRated = new JSONObject();
		topRated.put("typename", "评价最高");
		rows.add(topRated);
		JSONObject lowestDiscount = new JSONObject();
		lowestDiscount.put("typename", "折扣最低");
		rows.add(lowestDiscount);
		lv3.setAdapter(new CommonListAdapter(getActivity(), R.layout.tab_c_simple_list_item, rows));
		lv3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				f_view.setVisibility(View.GONE);
				sort  = position+1;
				TextView tv = (TextView) view.findViewById(R.id.typename);
				zj_btn.setText(tv.getText());
				loadData();
			}
		});
	}
	private void loadlist2(){
		
		JSONObject jo = new JSONObject();
		jo.put("name", app.getCityAid());
		// If the app has no city id (-1), the request and cityid fall back to code 2. cityid is
		// then sent as city by every later list load.
		if(app.getCityAid() != -1){
			jo.put("citycode", app.getCityAid());
			cityid = app.getCityAid();
		}else{
			jo.put("citycode", 2);
			cityid = 2;
		}
		new BaiduCloudHttpUtils(getActivity()){
			@Override
			public void onSuccess(final JSONObject j) {
				if(j.getInteger("status")!=-1){
					RegionsTree = j.getJSONObject("data").getJSONArray("rows");
					// Copies each row's name into typename on the shared RegionsTree objects, so a
					// row that has a name carries the same text under both keys.
					for(int i = 0; i < RegionsTree.size() ; i++){
						if(RegionsTree.getJSONObject(i).containsKey("name")){
							RegionsTree.getJSONObject(i).put("typename", RegionsTree.getJSONObject(i).getString("name"));
						}
					}
					lv1.setAdapter(new CommonListAdapter(getActivity(), R.layout.tab_c_simple_list_name_item, RegionsTree));
					lv1.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Row 0 clears both the district and trading-area filters, closes the
							// overlay and reloads. Any other row keeps the overlay open and fills
							// lv2 with that district's trading areas.
							if(position == 0){
								district =0;
								TextView tv = (TextView) view.findViewById(R.id.name);
								qy_btn.setText(tv.getText());
								trading_area = 0;
								lv1.setVisibility(View.GONE);
								lv2.setVisibility(View.GONE);
								lv3.setVisibility(View.GONE);
								loadData();
								f_view.setVisibility(View.GONE);
							}else{
								TextView tv = (TextView) view.findViewById(R.id.name);
								qy_btn.setText(tv.getText());
								loadlist21(RegionsTree.getJSONObject(position),lv2);
							}
						}
					});
				}
			}
		}.getWebData(jo,
				AmltApplication.URl+"?g=CustomerApp&m=Food&a=getRegionsTree");
	}
	private void loadlist21(final JSONObject j,ListView listView){
		
		// Reads the picked district's rows array and adds a typename to its rows in place, so the
		// changes also show up inside RegionsTree.
		JSONArray temp = j.getJSONArray("rows");
		for(int i =  0; i< temp.size(); i++){
			if(temp.getJSONObject(i).containsKey("name")){
				temp.getJSONObject(i).put("typename", temp.getJSONObject(i).getString("name"));
			}
		}
		listView.setAdapter(new CommonListAdapter(getActivity(), R.layout.tab_c_simple_list_name_item, temp));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv = (TextView) view.findViewById(R.id.name);
				qy_btn.setText(tv.getText());
				// Row 0 filters by the whole district: district takes the parent district's code
				// and trading_area is 0. Any other row also sets trading_area to that row's code.
				// For example, picking row 2 sends the district code together with the code of the
				// third trading area.
				if(position == 0){
					district = j.getIntValue("code");
					trading_area  = 0;
					lv1.setVisibility(View.GONE);
					lv2.setVisibility(View.GONE);
					lv3.setVisibility(View.GONE);
					f_view.setVisibility(View.GONE);
				}else{
					district = j.getIntValue("code");
					trading_area  = temp.getJSONObject(position).getIntValue("code");
					lv1.setVisibility(View.GONE);
					lv2.setVisibility(View.GONE);
					lv3.setVisibility(View.GONE);
					f_view.setVisibility(View.GONE);
				}
				loadData();
			}
		});
	}

	public void loadData(){
		JSONObject jo = new JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("waimai",12);
		// Resets paging so that loadDataMore continues from page 2 after this load.
		page = 1;
		jo.put("page",1);
		jo.put("sort",sort);
		jo.put("type",type);
		jo.put("is_new",isnew);
		jo.put("district",district);
		jo.put("trading_area",trading_area);
		jo.put("city",cityid);
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {
				// Records the city before the status is checked, so a response with status -1 also
				// counts as loaded for the onResume city check.
				mycity =  app.getCityAid();
				if (j.getInteger("status") != -1) {
					JSONArray temp = j.getJSONObject("data").getJSONArray(
							"rows");
					ja.clear();
					for (int i = 0; i < temp.size(); i++) {
						ja.add(temp.get(i));
					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onRefreshComplete();
				} else {
					list_huoyuan.onRefreshComplete();
					// On failure, ja is emptied, so the list shows no rows rather than the results
					// of the previous filters.
					ja.clear();
					commonlistadapter.notifyDataSetChanged();
				} 
			}

			@Override
			public void AlertDialogStart() {

			}

			@Override
			public void AlertDialogcancel() {

			}
		}.getWebData(
				jo,
				AmltApplication.URl
						+ "?g=CustomerApp&m=Food&a=getCouponsList");
	}
	
	@OnClick ({R.id.f_view})
    public void f_view(View v){
		Log.i("msg","f_view");
		lv1.setVisibility(View.GONE);
		lv2.setVisibility(View.GONE);
		lv3.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		// Clears the adapters as well as hiding the lists, so reopening any filter never shows
		// rows left over from another one.
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
	}
	
	@OnClick ({R.id.fl_btn})
    public void fl_btn(View v){
		// Clears all three lists first, because lv1 is reused for both categories and districts
		// and its new rows arrive only after a request completes.
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		Log.i("msg","fl_btn");
		f_view.setVisibility(View.VISIBLE);
		lv1.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so lv2 and lv3 keep their space in the overlay while only
		// lv1 shows categories.
		lv2.setVisibility(View.INVISIBLE);
		lv3.setVisibility(View.INVISIBLE);
		loadlist1();
	}
	@OnClick ({R.id.qy_btn})
    public void qy_btn(View v){
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		f_view.setVisibility(View.VISIBLE);
		lv1.setVisibility(View.VISIBLE);
		// All three lists are made visible because the district list fills lv1 and the
		// trading-area list fills lv2 after a district is picked.
		lv2.setVisibility(View.VISIBLE);
		lv3.setVisibility(View.VISIBLE);
		loadlist2();
	}
	
	@OnClick ({R.id.zj_btn})
    public void zj_btn(View v){
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		f_view.setVisibility(View.VISIBLE);
		// Only lv3 is visible, and it holds the locally built sort options.
		lv1.setVisibility(View.INVISIBLE);
		lv2.setVisibility(View.INVISIBLE);
		lv3.setVisibility(View.VISIBLE);
		loadlist3();
	}

	
	

	//activity停用后，不可见，回调
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page statistics only when tabindex is 2, the same condition onResume checks
		// before starting them.
		if(Main_Activity.tabindex == 2){
			MobclickAgent.onPageEnd("SplashScreen");  
		    MobclickAgent.onPause(getActivity());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Both callbacks are empty, so location updates delivered to myListener change no state in
	 * this fragment.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
