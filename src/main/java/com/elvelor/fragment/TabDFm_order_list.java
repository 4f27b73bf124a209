/*
 * Lists orders filtered by the "type" extra of the hosting activity's intent, using the same
 * refresh and load-more pattern as the message list. Each resume and each pull-down reload page
 * one into orderArray, and reaching the end appends the next page; tab_D_sub_Order_ListAdapter
 * renders the array with the tab_d_order_item_btn layout. Tapping a row opens the order detail
 * screen with that order's JSON. The hosting intent must carry extras containing "type", because
 * the adapter and every request read it.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.tab_D_sub_Order_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TabDFm_order_list extends Fragment_general {
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;

	private Gallery gallery;
	BitmapUtils bitmapUtils;
	tab_D_sub_Order_ListAdapter commonlistadapter;
	private ImageView focusPointImage;
	private FocusAdapter adapter;
	JSONArray unusedJsonArray;
	Handler mHandler;
	private TextView contentText;
	private TextView titleText;

	View unusedView;
	View parentView;
	int s_latitude = 0;
	int s_longitude = 0;
	int page = 1;

	JSONArray orderArray = new JSONArray();

	int old = -1;
	int step = -1;
	int i = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.tab_dfm_order_list, container,
				false);
		ViewUtils.inject(this, parentView); // 注入view和事件
		list_huoyuan.setDividerHeight(0);
		// The type extra is read here for the adapter and again for every request, so the rows and
		// the server filter always use the same value.
		commonlistadapter = new tab_D_sub_Order_ListAdapter(getActivity(),
				R.layout.tab_d_order_item_btn, orderArray, getActivity()
						.getIntent().getExtras().getInt("type")) {
			@Override
			public View returnview(final int position, View view,
					ViewGroup parent, JSONArray items) {
				// This override only delegates, so rows look exactly as the base adapter builds
				// them.
				return super.returnview(position, view, parent, items);
			};
		};
		list_huoyuan.setAdapter(commonlistadapter);

		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {// position包含列表头部，所以减一
				{
					Bundle b = new Bundle();
					b.putString("json",
							orderArray.getJSONObject(position-1).toString());
					CommonUtil.goCommongActivity(getActivity(), "订单详情",
							"TabDFm_order_list_detailed", b);
				}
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
				loadData(1);
			}
		});

		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// There is no login check here, unlike the message list, so app.getCurrentUser() must
		// already be set whenever this screen resumes.
		loadData(0);
	}

	@OnClick(R.id.imageView2)
	public void imageView2(View rv) {

		Bundle b = new Bundle();

		CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach",
				b, 2);

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Sends user id, location, type and token without a page field, and resets page to 1 before
	 * the reply arrives.
	 */
	public void loadData(int type) {

		JSONObject jo = new JSONObject();
		jo.put("longitude",
				app.getLongitude());
		jo.put("latitude",
				app.getLatitude());
		jo.put("user",
				app.getCurrentUser().getId());
		
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		jo.put("type", getActivity().getIntent().getExtras().getInt("type"));
		page = 1;
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject response) {

				// Status -1 is treated as an empty result. The list is then cleared instead of
				// keeping older orders, and no toast is shown.
				JSONArray temp = response.getInteger("status") == -1 ? new JSONArray()
						: response.getJSONObject("data").getJSONArray("rows");
				orderArray.clear();
				for (int i = 0; i < temp.size(); i++) {
					orderArray.add(temp.get(i));
				}
				commonlistadapter.notifyDataSetChanged();
				list_huoyuan.onRefreshComplete();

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
						+ "?g=CustomerApp&m=Order&a=getOrderList");

	}

	public void loadDataMore() {

		JSONObject jo = new JSONObject();
		jo.put("longitude",
				app.getLongitude());
		jo.put("latitude",      app.getLatitude());
		jo.put("user",
				app.getCurrentUser().getId());
		jo.put("type", getActivity().getIntent().getExtras().getInt("type"));
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		
		// For example, page goes from 1 to 2 on the first load-more. A status -1 reply rolls it
		// back so a later attempt asks for the same page again.
		page++;
		jo.put("page", page);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject response) {
                if (response.getInteger("status")!=-1) {
                	JSONArray temp =  response.getJSONObject(
        					"data").getJSONArray("rows");
    				// New rows go after the orders already listed, then the adapter is notified
    				// and the load-more indicator is closed.
    				for (int i = 0; i < temp.size(); i++) {
    					orderArray.add(temp.get(i));
    				}
    				commonlistadapter.notifyDataSetChanged();
    				list_huoyuan.onLoadMoreComplete();
				}else {
					page--;
					list_huoyuan.onLoadMoreComplete();
					Toast.makeText(getActivity(), "已加载完毕", Toast.LENGTH_LONG).show();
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
						+ "?g=CustomerApp&m=Order&a=getOrderList");

	}
}
