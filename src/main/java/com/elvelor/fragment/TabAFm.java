/*
 * Shows a pull-to-refresh, auto-paging list of coupon rows from the getCouponsList endpoint,
 * filtered by the application's current city and location. onCreateView wires the list, adapter
 * and listeners, then triggers the first load. loadData replaces the shared ja array with page 1,
 * and loadDataMore advances page and appends to it. Both callbacks mutate ja, which backs
 * commonlistadapter, so the adapter must exist before any response arrives. onResume reloads when
 * the static mycity differs from the application's city, and the hosting activity must implement
 * SelectSuccessListener.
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.tab_A_sub_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class TabAFm extends Fragment_general {

	private TextView contentText;

	private FocusAdapter adapter;

	private Gallery gallery;

	private ImageView focusPointImage;

	private TextView titleText;

	/**
	 * Contract the hosting activity must implement; onAttach casts the activity to it and fails
	 * immediately otherwise.
	 */
	public interface SelectSuccessListener {
		public void SelectSuccess(int index);
	}

	/**
	 * City id of the last completed load, set in loadData's callback and compared in onResume; -1
	 * means no load has finished yet.
	 */
	public static int mycity = -1;
	SelectSuccessListener mListener;

	int s_latitude = 0;
	int s_longitude = 0;
	/**
	 * Last page requested: loadData resets it to 1, and loadDataMore increments it and rolls it
	 * back when the server answers status -1.
	 */
	int page = 1;
	/**
	 * Backing array shared with commonlistadapter; it is only cleared and appended in place, never
	 * reassigned, so the adapter keeps seeing the same object.
	 */
	JSONArray ja = new JSONArray();

	int old = -1;
	int step = -1;

	int i = 0;

	Handler mHandler;

	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	@ViewInject(R.id.textView1)
	public static TextView textView1;

	tab_A_sub_ListAdapter commonlistadapter;

	BitmapUtils bu;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Acts only while this is the selected tab (Main_Activity.tabindex 0), so analytics and
		// reloads are skipped while another tab is showing.
		if (Main_Activity.tabindex == 0) {
			MobclickAgent.onPageStart("SplashScreen");
			MobclickAgent.onResume(getActivity());
			// The null check skips resumes before onCreateView has built the adapter. For example,
			// with mycity 3 and the application now on city 5, stale rows are cleared at once and
			// page 1 is fetched again.
			if (commonlistadapter != null && mycity != app.getCityAid()) {

				ja.clear();
				commonlistadapter.notifyDataSetChanged();
				loadData(1);
				app.setRegionsTree(new JSONObject());// 切换城市后清除之前的缓存,重新获取
			}
		}

	}

	View v;
	JSONArray jr;

	View parentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attaching to an activity that does not implement SelectSuccessListener throws here
			// rather than failing later.
			mListener = (SelectSuccessListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.tab_a, container, false);
		ViewUtils.inject(this, parentView);
		list_huoyuan.setDividerHeight(0);
		list_huoyuan.setCanRefresh(true);
		list_huoyuan.setCanLoadMore(true);
		list_huoyuan.setAutoLoadMore(true);
		// The anonymous subclass only delegates returnview, so rows render exactly as
		// tab_A_sub_ListAdapter renders them.
		commonlistadapter = new tab_A_sub_ListAdapter(getActivity(),
				R.layout.tab_a_list_item, ja) {

			@Override
			public View returnview(int position, View view,
					ViewGroup parent, JSONArray ja) {
				return super.returnview(position, view, parent, ja);
			}
		};
		commonlistadapter.setAddcount(1);
		list_huoyuan.setAdapter(commonlistadapter);
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadDataMore();
			}
		});
		// 设置下拉刷新监听
		list_huoyuan.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(1);
			}
		});

		// The label is changed only for a non-empty city name; otherwise the layout's default text
		// stays.
		if (app.getCityAname() != null && !app.getCityAname().equals("")) {
			textView1.setText(app.getCityAname());
		}

		loadData(1);
		return parentView;
	}

	@OnClick(R.id.lin_city)
	public void city(View rv) {

		Bundle b = new Bundle();

		CommonUtil.goCommongActivity(getActivity(), "城市切换",
				"Fragment_TabAFm_city_seach", b);

	}

	@OnClick(R.id.imageView3)
	public void imageView3(View rv) {

		Bundle b = new Bundle();

		CommonUtil.goCommongActivity(getActivity(), "收藏", "TabAFm_CollectedBusinessList", b);
	}
	@OnClick(R.id.imageView2)
	public void imageView2(View rv) {

		Bundle b = new Bundle();

		CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach",
				b, 2);
	}

	/**
	 * Fetches page 1 with sort 1 for the current city and replaces the whole list. page is reset
	 * before the request, so the next load-more asks for page 2.
	 */
	public void loadData(final int type) {
		JSONObject jo = new JSONObject();

		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());

		jo.put("page", 1);
		jo.put("sort", 1);
		jo.put("city", app.getCityAid());

		Log.i("ssize", "json:" + jo);

		page = 1;

		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {

				// This is recorded before the status check, so even a status -1 response marks the
				// city as loaded and stops onResume from refetching it.
				mycity = app.getCityAid();
				if (j.getInteger("status") != -1) {
					JSONArray temp = j.getJSONObject("data").getJSONArray(
							"rows");

					// Clear then copy keeps the adapter's array object: 10 old rows and 8 new ones
					// leave exactly 8.
					ja.clear();
					for (int i = 0; i < temp.size(); i++) {
						ja.add(temp.get(i));
					}

					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onRefreshComplete();

				} else {
					// On status -1 the list is emptied rather than keeping rows from an earlier
					// city.
					list_huoyuan.onRefreshComplete();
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
		}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=Food&a=getCouponsList");

	}

	/**
	 * Appends the next page for the same city and location; unlike loadData, no sort value is
	 * sent.
	 */
	public void loadDataMore() {
		JSONObject jo = new JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("city", app.getCityAid());
		// After loadData the counter goes from 1 to 2 for this request. On status -1 it drops back
		// to 1, so the next scroll asks for page 2 again.
		page++;
		jo.put("page", page);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject j) {
				if (j.getInteger("status") != -1) {
					JSONArray temp = j.getJSONObject("data").getJSONArray(
							"rows");
					for (int i = 0; i < temp.size(); i++) {
						ja.add(temp.get(i));
					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onLoadMoreComplete();
				} else {
					page--;
					list_huoyuan.onLoadMoreComplete();
					Toast.makeText(getActivity(), "已加载完毕", Toast.LENGTH_LONG)
							.show();

				}
			}

			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}
		}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=Food&a=getCouponsList");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
