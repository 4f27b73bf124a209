/*
 * Shows a paged list from the xiuchechang_List_Search call and appends each page's mlist rows to
 * ja, which CommonListAdapter renders. onCreateView wires the activity's search button and auto
 * load-more, adds a row-click listener with an empty body, and requests page 1. Each later page is
 * fetched by onLoadMore, and the page counter moves only after a successful reply. Each request
 * merges any json filter from the intent with the user id, the page and a sortid chosen from the
 * title extra.
 */
package com.elvelor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.vellavex.test.view.CustomListView.OnLoadMoreListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_xccx_list extends Fragment_general {
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	View v;
	int page = 1;
	CommonListAdapter commonlistadapter;
	JSONObject j = new JSONObject();
	JSONArray ja = new JSONArray();
	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_list, parentView, false);
		ViewUtils.inject(this, v);
		// Found on the activity, since it sits in the host's title bar rather than in the inflated
		// view v.
		final Button searchButton = (Button) getActivity().findViewById(
				R.id.btn_title_right_list);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setText("查询");
		searchButton.setTextColor(Color.WHITE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchButton.setVisibility(View.GONE);
				
				CommonUtil.goCommongActivity(getActivity(), "修车查询",
						"Fragment_search_xiuchechang", null);
				getActivity().finish();
			}
		});
		commonlistadapter = new CommonListAdapter(getActivity(),
				R.layout.fragment_xiuchechang_list_item, ja);
		list_huoyuan.setAutoLoadMore(true);
		// Read before loadData runs, because loadData compares title to a literal.
		title=getActivity().getIntent().getExtras().getString("title");
		list_huoyuan.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(1);

			}
		});
		list_huoyuan.setAdapter(commonlistadapter);
		list_huoyuan.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
			}
		});

		loadData(1);

		return v;
	}

	public void loadData(int type) {
		// A fresh object per call, so a json extra is re-parsed each time; without one, only uid,
		// page and sortid are sent.
		JSONObject jsonObject = new JSONObject();
		if(getActivity().getIntent().getExtras().containsKey("json")){
			jsonObject = JSONObject.parseObject(getActivity().getIntent()
					.getExtras().getString("json"));
			}
			System.out.println(jsonObject.toString());
		jsonObject.put("uid", app.getCurrentUser().getId());
		jsonObject.put("page", page);
		System.out.println("title------------"+title);
		// Only an exact match with this literal picks the first sortid value; any other title gets
		// the second.
		if(title.equals("信息部信息")){
			jsonObject.put("sortid", "配货专线");
		}else{
			jsonObject.put("sortid", "物流专线");
		}
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void AlertDialogStart() {

			
			}
			@Override
			public void AlertDialogcancel() {

			
			}
			public void onSuccess(JSONObject j) {
				// Rows are appended exactly as returned. page then advances, so the next load-more
				// asks for the following page, e.g. 1 then 2.
				JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist")
						.toString());
				for (int i = 0; i < temp.size(); i++) {
					ja.add(temp.get(i));
				}
				page = page + 1;
				commonlistadapter.notifyDataSetChanged();
				list_huoyuan.onLoadMoreComplete();
			}
		}.getCardWebData(jsonObject, "xiuchechang_List_Search");
	}

	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view) {
		CommonUtil.goCommongActivity(getActivity(), "修车查询",
				"Fragment_add_huoyuan", null);
	}

}
