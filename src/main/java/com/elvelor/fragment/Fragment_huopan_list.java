/*
 * Holds two paged lists from the same "huopan_List_Search" service and switches between them with
 * two tab buttons. The requests differ only in showday: 3 for the js list, 0 for the cq list. Each
 * list owns an array, an adapter and a page counter in instance fields, so the two page through
 * results independently. onCreateView wires each list's load-more and click handlers and then
 * starts its first load. Each success callback appends that page's "mlist" entries, advances that
 * list's counter and ends its load-more state. A tapped row in either list opens the same detail
 * screen with that row's JSON.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_huopan_list extends Fragment_general
{
	@ViewInject(R.id.list_cq_huoyuan)
	CustomListView	list_cq_huoyuan;
	@ViewInject(R.id.list_js_huoyuan)
	CustomListView	list_js_huoyuan;
	View			rootView;
	/**
	 * Created with the fragment and never cleared in onCreateView, so a rebuilt view keeps earlier
	 * rows and continues from the current page.
	 */
	JSONArray		js_ja		= new JSONArray();
	CommonListAdapter			js_commonlistadapter;
	/**
	 * Each counter starts at 1 and advances only in its own list's success callback.
	 */
	int				cq_page		= 1;
	@ViewInject(R.id.btn_cq)
	Button			btn_cq;
	@ViewInject(R.id.btn_js)
	Button			btn_js;
	JSONArray		cq_ja		= new JSONArray();
	CommonListAdapter			cq_commonlistadapter;
	int				js_page		= 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_huopan_list, parentView, false);
		ViewUtils.inject(this, rootView);
		// Created before loadJsData, so the success callback finds an adapter to notify.
		js_commonlistadapter = new CommonListAdapter(getActivity(), R.layout.fragment_zhy_list_item, js_ja);
		list_js_huoyuan.setAutoLoadMore(true);
		list_js_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadJsData();
			}
		});
		list_js_huoyuan.setAdapter(js_commonlistadapter);
		list_js_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				// position - 1 maps the click to the array: position 1 opens js_ja entry 0.
				bundle.putString("json", js_ja.getJSONObject(position - 1).toString());
				CommonUtil.goCommongActivity(getActivity(), "货源详情", "Fragment_zhy_list_detail", bundle);
			}

		});
		loadJsData();
		// Built before loadCqData for the same reason the js adapter is built before loadJsData.
		cq_commonlistadapter = new CommonListAdapter(getActivity(), R.layout.fragment_zhy_list_item, cq_ja);
		list_cq_huoyuan.setAutoLoadMore(true);
		list_cq_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadCqData();
			}
		});
		list_cq_huoyuan.setAdapter(cq_commonlistadapter);
		list_cq_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				bundle.putString("json", cq_ja.getJSONObject(position - 1).toString());
				CommonUtil.goCommongActivity(getActivity(), "货源详情", "Fragment_zhy_list_detail", bundle);
			}

		});
		loadCqData();
		return rootView;
	}
	
	public void loadCqData()
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", app.getCurrentUser().getId());
		jsonObject.put("page", cq_page);
		// showday 0 is the only difference from loadJsData's request, which sends 3 to the same
		// service.
		jsonObject.put("showday", 0);
		new BaiduCloudHttpUtils(getActivity())
		{
			@Override
			public void AlertDialogStart()
			{
			}

			@Override
			public void AlertDialogcancel()
			{
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				// Appending before cq_page++ means the counter names the next page to fetch: after
				// page 1 arrives it holds 2.
				final JSONArray temp = JSONArray.parseArray(response.getJSONArray("mlist").toString());
				for (int i = 0; i < temp.size(); i++)
				{
					cq_ja.add(temp.get(i));
				}
				cq_page++;
				cq_commonlistadapter.notifyDataSetChanged();
				list_cq_huoyuan.onLoadMoreComplete();
			}
		}.getCardWebData(jsonObject, "huopan_List_Search");
	}
	
	public void loadJsData()
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", app.getCurrentUser().getId());
		jsonObject.put("page", js_page);
		// showday 3 separates this list's results from the cq list's, which sends 0.
		jsonObject.put("showday", 3);
		new BaiduCloudHttpUtils(getActivity())
		{
			@Override
			public void AlertDialogStart()
			{
			}
			
			@Override
			public void AlertDialogcancel()
			{
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				// A response without entries still advances js_page, so the next load asks for the
				// following page.
				final JSONArray temp = JSONArray.parseArray(response.getJSONArray("mlist").toString());
				for (int i = 0; i < temp.size(); i++)
				{
					js_ja.add(temp.get(i));
				}
				js_page++;
				js_commonlistadapter.notifyDataSetChanged();
				list_js_huoyuan.onLoadMoreComplete();
			}
		}.getCardWebData(jsonObject, "huopan_List_Search");
	}
	
	@OnClick(R.id.btn_js)
	public void btn_js(View view)
	{
		// The pressed tab gets the highlighted drawable and the other the normal one. Only the
		// matching list stays VISIBLE; the hidden one is GONE but keeps its rows and page.
		btn_js.setBackgroundResource(R.drawable.v1_top_left);
		btn_cq.setBackgroundResource(R.drawable.v1_top_normol);
		list_js_huoyuan.setVisibility(View.VISIBLE);
		list_cq_huoyuan.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.btn_cq)
	public void btn_cq(View view)
	{
		btn_js.setBackgroundResource(R.drawable.v1_top_normol);
		// Mirror of btn_js: this tab's right-hand drawable and the cq list shown.
		btn_cq.setBackgroundResource(R.drawable.v1_top_right);
		list_cq_huoyuan.setVisibility(View.VISIBLE);
		list_js_huoyuan.setVisibility(View.GONE);
	}
}
