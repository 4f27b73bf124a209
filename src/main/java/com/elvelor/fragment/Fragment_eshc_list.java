/*
 * Shows a paged list for the current user, filled from the "eshc_List" request. onCreateView
 * inflates the list, registers load-more and requests the first page. Each loadData call sends
 * uid, the current page and a sortid picked from the intent title. The success callback completes
 * each returned row's image address, appends the "mlist" rows to ja, which backs the adapter, and
 * advances page.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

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
 * 二手回车
 */
public class Fragment_eshc_list extends Fragment_general {
	CommonListAdapter commonlistadapter;
	@ViewInject(R.id.list_huoyuan) CustomListView list_huoyuan;
	int page = 1;
	String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	JSONObject j = new JSONObject();
	JSONArray ja = new JSONArray();
	View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_list, parentView, false);
		ViewUtils.inject(this,v);
		commonlistadapter = new CommonListAdapter(getActivity(),R.layout.fragment_eshc_list_item,ja);
		
		list_huoyuan.setAutoLoadMore(true);
		
		 // Read before the first loadData, which compares title, so the launching intent must
		 // carry extras.
		 title = getActivity().getIntent().getExtras().getString("title");
		 
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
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
		// The body starts empty here; no filters are taken from the intent.
		JSONObject jsonObject = new JSONObject();
		System.out.println(jsonObject.toString());
			jsonObject.put("uid", app.getCurrentUser().getId()); 
			jsonObject.put("page", page);
			System.out.println("title------------"+title);
			// Same rule as the search list: the title "信息部信息" gives sortid "配货专线", and anything
			// else gives "物流专线".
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
						// A row's picurl is prefixed with AmltApplication.IMGURl and stored under
						// imageView1 before the row is added to ja.
						jo.put("imageView1",AmltApplication.IMGURl + jo.getString("picurl"));
						temp.set(i, jo);
						ja.add(temp.get(i));
					}
					// Only a successful response advances page, so the next load-more asks for the
					// following page.
					page ++;
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onLoadMoreComplete();
				}

				@Override
				public void AlertDialogStart() {
					
				}

				@Override
				public void AlertDialogcancel() {
					
				}
				
			}.getCardWebData(jsonObject, "eshc_List");
			
			

		
	}
	/**
	 * Wired by ViewUtils.inject; opens Fragment_add_huoyuan with the title "发布货源" and leaves this
	 * activity open.
	 */
	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view){
		CommonUtil.goCommongActivity(getActivity(), "发布货源", "Fragment_add_huoyuan",null);
	}
}
