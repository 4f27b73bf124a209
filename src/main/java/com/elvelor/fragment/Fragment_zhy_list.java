/*
 * Shows a paged list from huoyuan_List_Search and appends each page's mlist rows to ja for
 * CommonListAdapter after turning showday into one of two labels. onCreateView relabels the bottom
 * button, wires the activity's search button and load-more, and requests page 1. Later pages come
 * from onLoadMore, and the page counter moves once a reply has been handled. A row tap opens
 * Fragment_zhy_list_detail with the row's JSON, subject to a group check that may show a toast
 * instead.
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
import android.widget.Toast;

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

public class Fragment_zhy_list extends Fragment_general {
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	@ViewInject(R.id.btn_h_zhuye)
	Button btn_h_zhuye;
	View v;
	int page = 1;
	CommonListAdapter commonlistadapter;
	JSONArray ja = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_glhy_list, parentView, false);
		ViewUtils.inject(this, v);
		btn_h_zhuye.setText("发布货源");
		// Belongs to the activity's title bar, so it is found on the activity, not on v.
		final Button searchButton = (Button) getActivity().findViewById(
				R.id.btn_title_right_list);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setText("查询");
		searchButton.setTextColor(Color.WHITE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchButton.setVisibility(View.GONE);
				CommonUtil.goCommongActivity(getActivity(), "查询货源",
						"Fragment_search_huoyuan", null);
				getActivity().finish();
			}
		});
		commonlistadapter = new CommonListAdapter(getActivity(),
				R.layout.fragment_zhy_list_item, ja);
		list_huoyuan.setAutoLoadMore(true);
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
				// List positions run one ahead of ja indexes, so position 1 maps to index 0.
				final int index = position - 1;
				
					final Bundle bundle = new Bundle();
					// users in groups 13, 10 and 11 may not open group-9 entries posted by others
					if(app.getCurrentUser().getGroupid() == 13||app.getCurrentUser().getGroupid() == 10||app.getCurrentUser().getGroupid() == 11){
						// The toast appears only when the row's groupid is 9 and its uid differs
						// from the current user's id. For example, a group-9 row the user posted
						// still opens.
						if(ja.getJSONObject(index).getInteger("groupid")==9&&ja.getJSONObject(index).getInteger("uid")!=app.getCurrentUser().getId()){
							Toast.makeText(getActivity(), "权限不够请升级为vip会员", Toast.LENGTH_LONG).show();
						}else{
							bundle.putString("json", ja.getJSONObject(index).toString());
							CommonUtil.goCommongActivity(getActivity(), "货源详情",
									"Fragment_zhy_list_detail", bundle);
						}
					}else{
						bundle.putString("json", ja.getJSONObject(index).toString());
						CommonUtil.goCommongActivity(getActivity(), "货源详情",
								"Fragment_zhy_list_detail", bundle);
					}
					
					
				
			}
		});

		loadData(1);

		return v;
	}

	public void loadData(int type) {
		// Fresh per call: a json extra is re-parsed each time before uid and page are added.
		JSONObject jsonObject = new JSONObject();
		if(getActivity().getIntent().getExtras().containsKey("json")){
		jsonObject = JSONObject.parseObject(getActivity().getIntent()
				.getExtras().getString("json"));
		}
		System.out.println(jsonObject.toString());
		jsonObject.put("uid", app.getCurrentUser().getId());
		jsonObject.put("page", page);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void AlertDialogStart() {

			
			}
			@Override
			public void AlertDialogcancel() {

			
			}
			public void onSuccess(JSONObject j) {
				// Only the showday handling is inside a try, so a reply without mlist throws here
				// and page stays unchanged.
				JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist")
						.toString());
				for (int i = 0; i < temp.size(); i++) {
					try{
					// getInteger returns null for a missing showday, and unboxing it throws, so
					// the catch gives such rows the first label. A value of 3 yields the first
					// label and 4 the second.
					if(temp.getJSONObject(i).getInteger("showday")<4){
						temp.getJSONObject(i).put("showday", "即时");
					}else{
						temp.getJSONObject(i).put("showday", "长期");
					}
					}catch (Exception e) {
						temp.getJSONObject(i).put("showday", "即时");
					}
					ja.add(temp.get(i));
				}
				// Advances after the page is appended, so the next load-more asks for the
				// following page, e.g. 1 then 2.
				page = page + 1;
				commonlistadapter.notifyDataSetChanged();
				list_huoyuan.onLoadMoreComplete();
			}
		}.getCardWebData(jsonObject, "huoyuan_List_Search");
	}

	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view) {
		CommonUtil.goCommongActivity(getActivity(), "发布货源",
				"Fragment_add_huoyuan", null);
	}

}
