/*
 * Shows a paged list from cheyuan_List_Search and appends each page's mlist rows to ja for
 * CommonListAdapter after turning the numeric showday into one of two labels. onCreateView
 * relabels the bottom button, wires the activity's search button, load-more and row clicks, then
 * requests page 1. A row tap sends uid and the row id in a cheyuan_jingjia_buckle request. Once
 * that succeeds, it opens Fragment_zcy_list_detail with the row's JSON.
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

public class Fragment_zcy_list extends Fragment_general {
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
		// Lives in the activity's title bar, so it is looked up on the activity, not on v.
		final Button searchButton = (Button) getActivity().findViewById(
				R.id.btn_title_right_list);
		// Relabels the button from the shared layout; its click is handled by btn_h_zhuye below.
		btn_h_zhuye.setText("发布车源");
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setText("查询");
		searchButton.setTextColor(Color.WHITE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchButton.setVisibility(View.GONE);
				CommonUtil.goCommongActivity(getActivity(), "查询车源",
						"Fragment_search_cheyuan", null);
				getActivity().finish();
			}
		});
		commonlistadapter = new CommonListAdapter(getActivity(),
				R.layout.fragment_cheyuan_list_item, ja);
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
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("uid", app.getCurrentUser().getId());
				// List positions run one ahead of ja indexes, so position 1 reads ja element 0.
				jsonObject.put("id", ja.getJSONObject(position-1).getString("id"));
				new BaiduCloudHttpUtils(getActivity()){
					
					public void onSuccess(JSONObject j) {
						Bundle bundle = new Bundle();
						// The opened screen gets the stored row, not the reply j.
						bundle.putString("json", ja.getJSONObject(position - 1).toString());
						CommonUtil.goCommongActivity(getActivity(), " 车源详情",
								"Fragment_zcy_list_detail", bundle);
					}
				}.getCardWebData(jsonObject, "cheyuan_jingjia_buckle");
				
				
			}
		});

		loadData(1);

		return v;
	}

	public void loadData(int type) {
		// Fresh per call: a json extra from the intent is re-parsed each time, then uid and the
		// current page are added.
		JSONObject jsonObject = new JSONObject();
		if(getActivity().getIntent().getExtras().containsKey("json")){
		jsonObject = JSONObject.parseObject(getActivity().getIntent()
				.getExtras().getString("json"));
		}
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

				try{
				JSONArray temp = j.getJSONArray("mlist");
				for (int i = 0; i < temp.size(); i++) {
					// getIntValue yields 0 for a missing showday, so such rows get the first
					// label; for example, 3 gives the first label and 4 gives the second.
					if( temp.getJSONObject(i).getIntValue("showday")<4){
						temp.getJSONObject(i).put("showday", "即时");
					}else{
						temp.getJSONObject(i).put("showday", "长期");
					}
					ja.add(temp.get(i));
				}
				// Reached only if every row was handled. An exception anywhere is caught and
				// leaves page unchanged, so the next load asks for the same page while rows added
				// before the failure stay in ja.
				page = page + 1;
				commonlistadapter.notifyDataSetChanged();
				list_huoyuan.onLoadMoreComplete();
				}catch (Exception e) {

				}
			}

		}.getCardWebData(jsonObject, "cheyuan_List_Search");
	}

	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view) {
		CommonUtil.goCommongActivity(getActivity(), "发布车源",
				"Fragment_add_cheyuan", null);
	}

}
