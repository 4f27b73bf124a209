/*
 * Pairs two paged lists behind two tab buttons. The js list pages through
 * "cheyuan_jingjia_List_Search" and opens a detail screen for a tapped row. The cq list pages
 * through "wlgs_List_Search", adds an image URL to each row and ignores taps. Each list keeps its
 * own array, adapter and page counter in instance fields, and onCreateView wires the handlers and
 * fires the first load for each. Each success callback appends the page, advances the counter,
 * notifies the adapter and ends the load-more state, all inside a try whose catch discards any
 * exception.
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
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.JingJia_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_jingjia_list extends Fragment_general
{
	@ViewInject(R.id.list_cq_huoyuan)
	CustomListView				list_cq_huoyuan;
	@ViewInject(R.id.list_js_huoyuan)
	CustomListView				list_js_huoyuan;
	View						rootView;
	/**
	 * Lives as long as the fragment; a rebuilt view binds new adapters to the same rows.
	 */
	JSONArray					js_ja				= new JSONArray();
	JingJia_ListAdapter			js_commonlistadapter;
	/**
	 * Never reset in onCreateView, so a recreated view continues from the last page reached rather
	 * than page 1.
	 */
	int							cq_page				= 1;
	@ViewInject(R.id.btn_cq)
	Button						btn_cq;
	@ViewInject(R.id.btn_js)
	Button						btn_js;
	JSONArray					cq_ja				= new JSONArray();
	JingJia_ListAdapter			cq_commonlistadapter;
	int							js_page				= 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_jingjia_list, parentView, false);
		ViewUtils.inject(this, rootView);
		// The adapter must exist before loadJsData, because the callback notifies it after
		// appending.
		js_commonlistadapter = new JingJia_ListAdapter(getActivity(), R.layout.fragment_glcy_list_item, js_ja);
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
				// position - 1 turns the list position into an array index: position 1 reads js_ja
				// entry 0.
				bundle.putString("json", js_ja.getJSONObject(position - 1).toString());
				CommonUtil.goCommongActivity(getActivity(), " 车源详情", "Fragment_zcy_list_detail", bundle);
			}
		});
		loadJsData();
		// Same adapter class as the js list but a different row layout.
		cq_commonlistadapter = new JingJia_ListAdapter(getActivity(), R.layout.fragment_wlgs_list_jingjia_item, cq_ja);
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
		// Taps on cq rows are accepted but trigger nothing.
		list_cq_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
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
				// An exception anywhere in this block is swallowed before cq_page++. Entries
				// already appended stay in cq_ja, the same page is requested next time, and
				// onLoadMoreComplete is skipped.
				try
				{
					final JSONArray temp = JSONArray.parseArray(response.getJSONArray("mlist").toString());
					for (int i = 0; i < temp.size(); i++)
					{
						JSONObject jo = temp.getJSONObject(i);
						// Each entry gains an imageView1 field made by prefixing
						// AmltApplication.IMGURl to its icon value: icon "a.png" becomes IMGURl
						// followed by "a.png".
						jo.put("imageView1", AmltApplication.IMGURl + jo.getString("icon"));
						// Writes the changed object back into temp before that same object is
						// appended to cq_ja.
						temp.set(i, jo);
						cq_ja.add(temp.get(i));
					}
					cq_page++;
					cq_commonlistadapter.notifyDataSetChanged();
					list_cq_huoyuan.onLoadMoreComplete();
				}
				catch (Exception e)
				{
				}
			}
		}.getCardWebData(jsonObject, "wlgs_List_Search");
	}
	
	public void loadJsData()
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", app.getCurrentUser().getId());
		// Sends only uid and page, with no extra filter, unlike the cq request's service.
		jsonObject.put("page", js_page);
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
				// Same swallowing as loadCqData, without the image field. A failed response leaves
				// js_page unchanged, so the same page is requested again.
				try
				{
					final JSONArray temp = JSONArray.parseArray(response.getJSONArray("mlist").toString());
					for (int i = 0; i < temp.size(); i++)
					{
						js_ja.add(temp.get(i));
					}
					js_page++;
					js_commonlistadapter.notifyDataSetChanged();
					list_js_huoyuan.onLoadMoreComplete();
				}
				catch (Exception e)
				{
				}
			}
		}.getCardWebData(jsonObject, "cheyuan_jingjia_List_Search");
	}
	
	@OnClick(R.id.btn_js)
	public void btn_js(View view)
	{
		// The pressed tab gets the left-hand highlighted drawable, and only its list stays
		// visible. The hidden list keeps its rows and page counter.
		btn_js.setBackgroundResource(R.drawable.v1_top_left);
		btn_cq.setBackgroundResource(R.drawable.v1_top_normol);
		list_js_huoyuan.setVisibility(View.VISIBLE);
		list_cq_huoyuan.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.btn_cq)
	public void btn_cq(View view)
	{
		// Mirror of btn_js: the right-hand drawable marks this tab and the cq list is shown.
		btn_js.setBackgroundResource(R.drawable.v1_top_normol);
		btn_cq.setBackgroundResource(R.drawable.v1_top_right);
		list_cq_huoyuan.setVisibility(View.VISIBLE);
		list_js_huoyuan.setVisibility(View.GONE);
	}
}
