/*
 * A fragment screen that shows businesses on two ViewPager pages and filters them with three
 * dropdown menus: category, region and sort order. Each menu button opens the f_view overlay with
 * up to three ListViews. Picking an item writes a static filter field (type, district with
 * trading_area, or sort), updates the button label and calls loadData, which empties and refreshes
 * the two lists that Tab_B_ViewPagerAdapter holds statically. onResume reads
 * Main_Activity.tabindex and Main_Activity.type to switch pages and reset the category when this
 * tab is shown. Static fields keep the filters and menu labels when the fragment's view is
 * rebuilt.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.R;
import com.elvelor.Util.BMapUtil;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.Tab_B_ViewPagerAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabBFm extends Fragment_general {

	int s_latitude = 0;
	int s_longitude = 0;
	int page = 1;
	JSONArray ja = new JSONArray();
	int old = -1;
	int step = -1;
	double longitude = 0;
	double latitude = 0;
	/**
	 * Set from app.getCityAid() in onCreateView. loadlist2 also sets it, and uses 2 when the
	 * application reports -1.
	 */
	public static int cityid = -1;
	static String cityname = "正在定位...";
	static int Districtid = -1;
	static String Districtname = "";
	static String price = "不限";
	/**
	 * Category id chosen in the category list, taken from the row's "id". onResume resets it to 0
	 * together with the all-categories label, and in the type 3 case sets it to the server's
	 * selected id.
	 */
	public static int type = 0;
	/**
	 * Compared with app.getCityAid() in onResume. When they differ, the category is reset and the
	 * lists reload.
	 */
	public static int mycity = -1;
	public static int isnew = 0;
	/**
	 * Position 0 of the top region list sets both district and trading_area to 0. A sub-area
	 * choice sets district from the parent region's "code" and trading_area from the row's "code",
	 * or 0 for the sub-list's first row.
	 */
	public static int district = 0;
	public static int trading_area = 0;
	/**
	 * Holds the sort-list position plus one, so 1 to 3 once a sort is chosen, and 0 before that.
	 */
	public static int sort = 0;
	/** What the three menus said when the last instance's view went, shown again with the filters they name. */
	public static CharSequence[] menuLabels;
	private FocusAdapter adapter;
	private TextView contentText;
	private ImageView focusPointImage;
	private Gallery gallery;
	private TextView titleText;
	View v;
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	CommonListAdapter commonlistadapter;
	BitmapUtils bu;
	JSONArray jr;
	@ViewInject(R.id.lv1)
	ListView lv1;
	@ViewInject(R.id.lv2)
	ListView lv2;
	@ViewInject(R.id.lv3)
	ListView lv3;
	@ViewInject(R.id.fl_btn)
	Button fl_btn;
	@ViewInject(R.id.zj_btn)
	Button zj_btn;
	@ViewInject(R.id.qy_btn)
	Button qy_btn;
	@ViewInject(R.id.refresh_ico2)
	ImageView refresh_ico2;
	
	@ViewInject(R.id.textView1)
	TextView textView1;
	@ViewInject(R.id.textView2)
	TextView textView2;
	@ViewInject(R.id.textView3)
	TextView textView3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Opens the collected-business list through CommonUtil's generic activity, passing an empty
	 * bundle.
	 */
	@OnClick(R.id.rl1)
	public void rl1(View v){
		Bundle bundle=new Bundle();
		CommonUtil.goCommongActivity(getActivity(), "收藏", "TabAFm_CollectedBusinessList", bundle);
	}
	/**
	 * Opens the search screen for a result, with request code 2.
	 */
	@OnClick(R.id.textView3)
	public void textView3(View v){
		Bundle bundle=new Bundle();
		CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach", bundle, 2);
	}
	View parentView;
	int mtype;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation must come first because initViews looks up the ViewPager in parentView.
		// Injection runs after initViews, so textView1 and textView2 are still unset there. This
		// works only because the page listener reads them later, when a page is selected.
		parentView = inflater.inflate(R.layout.tab_b, container, false);
		initViews();
		ViewUtils.inject(this, parentView);
		textView3.setText(app.getAddrStr());
		cityid=app.getCityAid();
		// Restores the labels saved in onDestroyView, so the buttons name the static filters that
		// outlived the old view.
		if (menuLabels != null) {
			fl_btn.setText(menuLabels[0]);
			qy_btn.setText(menuLabels[1]);
			zj_btn.setText(menuLabels[2]);
		}
		return parentView;
	}

	Handler mHandler;
	@SuppressWarnings("deprecation")
	@OnClick(R.id.refresh_ico2)
	public void refresh_ico2(View v) {
		 // Starts a location request. After super.onReceive has handled the fix, the address text
		 // is read again from the application.
		 new BMapUtil(getActivity()) {
			
			@Override
			public void onReceive(BDLocation location) {
				super.onReceive(location);
				textView3.setText(app.getAddrStr());
			}

		 }.getMapData();
	}
	

		
	@OnClick(R.id.rl)
	public void rl(View v){
	}

	/**
	 * Adapters are cleared first so a list left by another menu doesn't show while the category
	 * request runs. lv2 and lv3 are INVISIBLE rather than GONE, so lv1 keeps its place in the row.
	 */
	@OnClick(R.id.fl_btn)
	public void fl_btn(View v) {		
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		Log.i("msg", "fl_btn");
		f_view.setVisibility(View.VISIBLE);
		lv1.setVisibility(View.VISIBLE);
		lv2.setVisibility(View.INVISIBLE);
		lv3.setVisibility(View.INVISIBLE);
		loadlist1();
	}
	/**
	 * Tapping the overlay closes every list and the overlay itself. Adapters are dropped so the
	 * next menu starts empty.
	 */
	@OnClick(R.id.f_view)
	public void f_view(View v){
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		Log.i("msg", "f_view");
		lv1.setVisibility(View.GONE);
		lv2.setVisibility(View.GONE);
		lv3.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
	}
	/**
	 * All three lists are shown: lv1 gets regions when the request returns, and lv2 gets sub-areas
	 * after a region is tapped. lv3 stays visible with no adapter.
	 */
	@OnClick(R.id.qy_btn)
	public void qy_btn(View v) {
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		f_view.setVisibility(View.VISIBLE);

		lv1.setVisibility(View.VISIBLE);
		lv2.setVisibility(View.VISIBLE);
		lv3.setVisibility(View.VISIBLE);
		loadlist2();
	}

	/**
	 * Only lv3, the rightmost list, is shown, and it is filled at once by loadlist3.
	 */
	@OnClick(R.id.zj_btn)
	public void zj_btn(View v) {
		lv1.setAdapter(null);
		lv2.setAdapter(null);
		lv3.setAdapter(null);
		f_view.setVisibility(View.VISIBLE);
		lv1.setVisibility(View.INVISIBLE);
		lv2.setVisibility(View.INVISIBLE);
		lv3.setVisibility(View.VISIBLE);
		
		loadlist3();

	}

	/**
	 * Builds the three sort options locally with no request. A click stores position + 1, so the
	 * first option gives sort 1 and the third gives 3.
	 */
	private void loadlist3() {
		JSONArray temp = new JSONArray();
		JSONObject j = new JSONObject();
		j.put("typename", "离我最近");
		temp.add(j);
		j = new JSONObject();
		j.put("typename", "评价最高");
		temp.add(j);
		j = new JSONObject();
		j.put("typename", "折扣最低");
		temp.add(j);
		lv3.setAdapter(new CommonListAdapter(getActivity(),
				R.layout.tab_c_simple_list_item, temp));
		lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				f_view.setVisibility(View.GONE);
				TextView tv = (TextView) view.findViewById(R.id.typename);
				zj_btn.setText(tv.getText());
				sort = position + 1;
				loadData();

			}
		});
	}

	/**
	 * Requests the region tree for the current city, or city code 2 when the application reports
	 * -1. Rows that have a "name" get it copied to "typename", and rows without one are left as
	 * they are. In lv1, position 0 selects the whole city. Any other position fills lv2 with that
	 * region's "rows" through loadlist21.
	 */
	private void loadlist2() {		
		JSONObject jo = new JSONObject();
		jo.put("name", app.getCityAid());
		if(app.getCityAid()!=-1){
			jo.put("citycode", app.getCityAid());
			cityid=app.getCityAid();
		}else{
			jo.put("citycode", 2);
			cityid=2;
		}
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject j) {
				// A status other than -1 counts as success. Otherwise the lists stay empty.
				if (j.getInteger("status") != -1) {
					RegionsTree = j.getJSONObject("data").getJSONArray("rows");
					for (int i = 0; i < RegionsTree.size(); i++) {
						if (RegionsTree.getJSONObject(i).containsKey("name")) {
							RegionsTree
									.getJSONObject(i)
									.put("typename",
											RegionsTree.getJSONObject(i)
													.getString("name"));
						} else {
							continue;
						}
					}
					lv1.setAdapter(new CommonListAdapter(getActivity(),
							R.layout.tab_c_simple_list_name_item, RegionsTree));
					lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							if (position == 0) {
								district = 0;
								trading_area = 0;
								TextView tv = (TextView) view
										.findViewById(R.id.name);
								qy_btn.setText(tv.getText());
								lv1.setVisibility(View.GONE);
								lv2.setVisibility(View.GONE);
								lv3.setVisibility(View.GONE);
								loadData();
								f_view.setVisibility(View.GONE);
								return;
							}
							loadlist21(RegionsTree.getJSONObject(position), lv2);

						}
					});
				}
			}
		}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=Food&a=getRegionsTree");
	}
	/**
	 * Kept as a field because lv1's click listener reads it after onSuccess has returned, to find
	 * the tapped region's sub-rows.
	 */
	JSONArray RegionsTree = new JSONArray();
	/**
	 * Fills listView with j's "rows", copying "name" to "typename" like loadlist2. If j has no
	 * "rows", nothing is set, and lv2 keeps the null adapter that qy_btn gave it. Example: in a
	 * region with code 5, tapping a row with code 17 sets district 5 and trading_area 17. Row 0
	 * sets district 5 and trading_area 0.
	 */
	private void loadlist21(JSONObject j, ListView listView) {
		final JSONArray temp = j.getJSONArray("rows");
		if (temp != null) {			
			for (int i = 0; i < temp.size(); i++) {				
				if(temp.getJSONObject(i).containsKey("name")){
					temp.getJSONObject(i).put("typename", temp.getJSONObject(i).getString("name"));					
				}else{
					continue;
				}
			}
			listView.setAdapter(new CommonListAdapter(getActivity(),
					R.layout.tab_c_simple_list_name_item, temp));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						district = j.getIntValue("code");
						trading_area = 0;
						lv1.setVisibility(View.GONE);
						lv2.setVisibility(View.GONE);
						lv3.setVisibility(View.GONE);
						f_view.setVisibility(View.GONE);
						TextView tv = (TextView) view.findViewById(R.id.name);
						qy_btn.setText(tv.getText());
					} else {
						district = j.getIntValue("code");
						trading_area = temp.getJSONObject(position).getIntValue("code");
						lv1.setVisibility(View.GONE);
						lv2.setVisibility(View.GONE);
						lv3.setVisibility(View.GONE);
						f_view.setVisibility(View.GONE);
						TextView tv = (TextView) view.findViewById(R.id.name);
						qy_btn.setText(tv.getText());
					}
					loadData();

				}
			});
		}
	}

	/**
	 * waimai is 12 with the first page and 13 with the second. The tab clicks and onResume set it,
	 * but swiping pages does not. selectedType records the server's "selected" value from the
	 * category request.
	 */
	int selectedType = 0,waimai=12,i=0;
	@ViewInject(R.id.f_view)
	LinearLayout f_view;

	/**
	 * Fetches the business type list. A click stores the row's "id" in type, copies the row's text
	 * to fl_btn, closes the overlay and reloads.
	 */
	private void loadlist1() {
		JSONObject jo = new JSONObject();		
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void AlertDialogStart() {
				super.AlertDialogStart();
			}
			@Override
			public void AlertDialogcancel() {
				super.AlertDialogcancel();
			}
			@Override
			public void onSuccess(JSONObject j) {
				if (j.getInteger("status") != -1) {
					final JSONArray temp = j.getJSONObject("data").getJSONArray("rows");
					selectedType=j.getIntValue("selected");
					lv1.setAdapter(new CommonListAdapter(getActivity(),
							R.layout.tab_c_simple_list_item, temp));
					lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							f_view.setVisibility(View.GONE);
							type=temp.getJSONObject(position).getIntValue("id");
							TextView tv = (TextView) view
									.findViewById(R.id.typename);
							fl_btn.setText(tv.getText());
							loadData();
						}
					});
				}
			}
		}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=Food&a=getBusinessTypeList");
	}
	
	/**
	 * Builds the two page views and hands them to the pager adapter along with the application. On
	 * a page change, the selected page's title gets pic_titlebg and the other gets pic_titlebg_h.
	 */
	private void initViews() {		
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		views=new ArrayList<View>();
		views.add(inflater.inflate(R.layout.tab_b_tab1, null));
		views.add(inflater.inflate(R.layout.tab_b_tab2, null));
		vpAdapter=new Tab_B_ViewPagerAdapter(views,getActivity(),app);
		vp = (ViewPager) parentView.findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		 vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			    @Override
				public void onPageSelected(int position) {
					
					switch (position) {
					case 0:
						textView1.setBackgroundResource(R.drawable.pic_titlebg);
						textView2.setBackgroundResource(R.drawable.pic_titlebg_h);
						break;

					case 1:						
						textView1.setBackgroundResource(R.drawable.pic_titlebg_h);
						textView2.setBackgroundResource(R.drawable.pic_titlebg);
						break;
					}	
					
			    }
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
});
	}
	
	/**
	 * Selects the first page and pairs it with waimai 12, matching the backgrounds the page
	 * listener would set.
	 */
	@OnClick(R.id.textView1)
	public void textView1(View view){
		textView1.setBackgroundResource(R.drawable.pic_titlebg);
		textView2.setBackgroundResource(R.drawable.pic_titlebg_h);
		waimai=12;

		vp.setCurrentItem(0);
	}
	/**
	 * Selects the second page with waimai 13.
	 */
	@OnClick(R.id.textView2)
	public void textView2(View view){
		waimai=13;

		textView1.setBackgroundResource(R.drawable.pic_titlebg_h);
		textView2.setBackgroundResource(R.drawable.pic_titlebg);
		vp.setCurrentItem(1);
	}
	private List<View> views;
	private Tab_B_ViewPagerAdapter vpAdapter;	
	private ViewPager vp;
	/**
	 * The last Main_Activity.type handled by onResume. It lets each type apply only once, until a
	 * different type arrives.
	 */
	int TabBFmType=0;
	/**
	 * Ends the analytics page and session for this screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(getActivity());
	}
	/**
	 * Acts only when Main_Activity.tabindex is 1. Type 1 moves to the second page with all
	 * categories. Type 2 moves to the first page with all categories. Type 3 fetches the category
	 * list and adopts the server's selected type on the second page. A branch runs only if its
	 * type differs from TabBFmType, and then flag becomes false. Exceptions thrown inside the
	 * branches are caught and ignored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		if(Main_Activity.tabindex==1){
			boolean flag=true;		
			System.out.println("(Main_Activity.type"+Main_Activity.type);
			try {
				
					if(Main_Activity.type==1&&TabBFmType!=1){
						flag=false;
						TabBFmType=1;
						   waimai=13;
						   type=0;
						   fl_btn.setText("全部分类");
							textView1.setBackgroundResource(R.drawable.pic_titlebg_h);
							textView2.setBackgroundResource(R.drawable.pic_titlebg);
							vp.setCurrentItem(1);
							loadData();
							if(Tab_B_ViewPagerAdapter.commonlistadapter!=null){
							Tab_B_ViewPagerAdapter.commonlistadapter.notifyDataSetChanged();
							
							}

							if(Tab_B_ViewPagerAdapter.commonlistadapter1!=null){
								
								Tab_B_ViewPagerAdapter.commonlistadapter1.notifyDataSetChanged();
							}
						}else if(Main_Activity.type==3&&TabBFmType!=3){
						TabBFmType=3;
						flag=false;
							JSONObject jo = new JSONObject();		
							new BaiduCloudHttpUtils(getActivity()) {
								@Override
								public void AlertDialogStart() {
								}
								@Override
								public void AlertDialogcancel() {
								}
								@Override
								public void onSuccess(JSONObject j) {
									if (j.getInteger("status") != -1) {
										Log.e("alipay-sdk", "j:"
												+ j.toString());
										final JSONArray temp = j
												.getJSONObject("data").getJSONArray(
														"rows");
										// Here "selected" is read inside "data", and the result
										// becomes the active category.
										selectedType = j.getJSONObject("data").getIntValue(
												"selected");

										type = selectedType;
										waimai=13;
										   {
												textView1.setBackgroundResource(R.drawable.pic_titlebg_h);
												textView2.setBackgroundResource(R.drawable.pic_titlebg);								
												fl_btn.setText("购物");
												loadData();
												  vp.setCurrentItem(1);
												  if(Tab_B_ViewPagerAdapter.commonlistadapter!=null){
													Tab_B_ViewPagerAdapter.commonlistadapter.notifyDataSetChanged();
													
													}
													
													if(Tab_B_ViewPagerAdapter.commonlistadapter1!=null){
												Tab_B_ViewPagerAdapter.commonlistadapter1.notifyDataSetChanged();

													}
											}									
									}
								}

							}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=Food&a=getBusinessTypeList");						
					}else if(Main_Activity.type==2&&TabBFmType!=2){
						TabBFmType=2;
						flag=false;
						 waimai=12;

						 type=0;
						   fl_btn.setText("全部分类");
						   textView1.setBackgroundResource(R.drawable.pic_titlebg);
							textView2.setBackgroundResource(R.drawable.pic_titlebg_h);
							loadData();	
							if(Tab_B_ViewPagerAdapter.commonlistadapter!=null){
							Tab_B_ViewPagerAdapter.commonlistadapter.notifyDataSetChanged();
							
							}

							if(Tab_B_ViewPagerAdapter.commonlistadapter1!=null){
								
								Tab_B_ViewPagerAdapter.commonlistadapter1.notifyDataSetChanged();
							}
							vp.setCurrentItem(0);
					}
	} catch (Exception e) {
			
			}
			Log.i("alipay-sdk", " flag:"+flag+" mycity:"+mycity+": City:"+app.getCityAid());
			// The city check runs only when no branch above ran and the second page's adapter
			// exists.
			if(Tab_B_ViewPagerAdapter.commonlistadapter1!=null&&flag)
			if(mycity!=app.getCityAid()){
				type=0;
				fl_btn.setText("全部分类");
				loadData();
			}
		}		
	}

	// 清空两个列表并触发刷新
	private void loadData() {
		Tab_B_ViewPagerAdapter.commonlistadapterClear();
		Tab_B_ViewPagerAdapter.commonlistadapter1Clear();
		
		Tab_B_ViewPagerAdapter.list_huoyuan.triggerRefresh();
		Tab_B_ViewPagerAdapter.list_huoyuan1.triggerRefresh();
	}

	@Override
	public void onDestroyView() {
		// Labels are read before super.onDestroyView while the buttons still exist. onCreateView
		// shows them again in the next view.
		menuLabels = new CharSequence[] { fl_btn.getText(), qy_btn.getText(), zj_btn.getText() };
		super.onDestroyView();		
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();		
	}
}
