/*
 * Shows a paged list of search results for the current user. onCreateView inflates the list, sets
 * up a title-bar query button and the load-more callback, then calls loadData for the first page.
 * Each loadData call builds a request from the launching intent's optional "json" filters plus
 * uid, page and a sortid chosen from the title, and posts it to "chechang_List_Search". The
 * success callback appends the returned "mlist" rows to ja, which backs the adapter, and then
 * advances page, so ja and page carry state from one load to the next.
 */
package com.elvelor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 车场查询
 */
public class Fragment_cccx_list extends Fragment_general {
	CommonListAdapter commonlistadapter;
	@ViewInject(R.id.list_huoyuan) CustomListView list_huoyuan;
	/**
	 * Next page number to request; starts at 1 and rises by one only after a successful response.
	 */
	int page = 1;
	String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	JSONObject j = new JSONObject();
	/**
	 * Backing rows for commonlistadapter; rows from every loaded page are appended here, and this
	 * class never clears it.
	 */
	JSONArray ja = new JSONArray();
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_list, parentView, false);
		ViewUtils.inject(this,v);
		// The query button is looked up in the host activity, not in v, so the activity layout
		// must contain btn_title_right_list.
		final Button searchButton = (Button) getActivity().findViewById(R.id.btn_title_right_list);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setText("查询");
		searchButton.setTextColor(Color.WHITE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared title button is hidden before leaving so it does not stay shown; the
				// activity is then finished after the search screen is opened.
				searchButton.setVisibility(View.GONE);
				CommonUtil.goCommongActivity(getActivity(), "车场查询", "Fragment_search_chechang",null);
				getActivity().finish();
			}
		});
		commonlistadapter = new CommonListAdapter(getActivity(),R.layout.fragment_chechang_list_item,ja);
		
		list_huoyuan.setAutoLoadMore(true);
		
		 // title is read before the first loadData below because loadData compares it, so the
		 // launching intent must carry extras.
		 title = getActivity().getIntent().getExtras().getString("title");
		 
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Each load-more request fetches the page held in page, which the previous
				// successful load advanced.
				loadData(1);
			}
		});
		
		list_huoyuan.setAdapter(commonlistadapter);
		
		/**
		 * 点击 ListView 事件
		 */
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
			
		});
		loadData(1);
		return v;
	}
	public void loadData(final int type){

		JSONObject jsonObject = new JSONObject();
		// The optional "json" extra supplies base filters; it is parsed again on every call, so
		// each page repeats the same filters.
		if(getActivity().getIntent().getExtras().containsKey("json")){
			jsonObject = JSONObject.parseObject(getActivity().getIntent().getExtras().getString("json"));
		}
		System.out.println(jsonObject.toString());
			// These puts overwrite any uid, page or sortid that the json extra already held.
			jsonObject.put("uid", app.getCurrentUser().getId()); 
			jsonObject.put("page", page);
			System.out.println("title------------"+title);
			// Example: a title of "信息部信息" sends sortid "配货专线"; any other title sends "物流专线".
			if(! title.equals("信息部信息")){
				jsonObject.put("sortid", "物流专线");
			}else{
				
				jsonObject.put("sortid", "配货专线");
			}
			new BaiduCloudHttpUtils(getActivity()){

				@Override
				public void onSuccess(JSONObject j) {
					JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist").toString());
					for (int i = 0; i < temp.size(); i++) {
						JSONObject jo = temp.getJSONObject(i);
						// Each row gets a full image address under imageView1, made by prefixing
						// AmltApplication.IMGURl to its picurl, before it is appended to ja.
						jo.put("imageView1",AmltApplication.IMGURl + jo.getString("picurl"));
						temp.set(i, jo);
						ja.add(temp.get(i));
					}
					// page is advanced only here, so a request that never succeeds leaves it
					// unchanged and the next load asks for the same page.
					page ++;
					commonlistadapter.notifyDataSetChanged();
					// Ends the list's load-more state so that it can trigger the next page.
					list_huoyuan.onLoadMoreComplete();
				}

				@Override
				public void AlertDialogStart() {
					
				}

				@Override
				public void AlertDialogcancel() {
					
				}
				
			}.getCardWebData(jsonObject, "chechang_List_Search");

	}
	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view){
		CommonUtil.goCommongActivity(getActivity(), "车场查询", "Fragment_search_chechang",null);
	}

}
