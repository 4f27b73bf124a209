/*
 * Keeps a growing, paged list of entries from the "huoyuan_List" service for the current user and
 * opens an edit screen for a tapped row. Every onCreateView empties the static rows, restarts at
 * page 1, binds a Glhy_ListAdapter and requests the first page. loadData is also the load-more
 * callback: it sends the current page, appends the returned "mlist" entries and moves the counter
 * on. The static fields mean that whichever instance created its view last owns the array that all
 * loads fill.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.Glhy_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_glhy_list extends Fragment_general
{
	@ViewInject(R.id.list_huoyuan)
	CustomListView					list_huoyuan;
	View							rootView;
	/**
	 * Shared by all instances because it is static. It is reset to 1 with the list and advances
	 * only when a page arrives successfully.
	 */
	public static int				page	= 1;
	/**
	 * Static row store read by the adapter and by the click handler.
	 */
	public static JSONArray			ja;
	public static Glhy_ListAdapter	commonlistadapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_glhy_list, parentView, false);
		ViewUtils.inject(this, rootView);
		// Clearing the rows and setting page back to 1 together keeps the first request and the
		// displayed data in step.
		ja = new JSONArray();
		page = 1;
		commonlistadapter = new Glhy_ListAdapter(getActivity(), R.layout.fragment_glhy_list_item, ja);
		list_huoyuan.setAutoLoadMore(true);
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadData(1);
			}
		});
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Shifts the list position down by one before indexing ja, so position 1 opens
				// entry 0.
				position--;
				Bundle bundle = new Bundle();
				bundle.putString("json", ja.getJSONObject(position).toString());
				System.out.println("getJSONObject" + position + ja.getJSONObject(position).toString());
				CommonUtil.goCommongActivity(getActivity(), "修改货源", "Fragment_add_huoyuan", bundle);
			}
		});
		list_huoyuan.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Consumes the long press so it does nothing and no ordinary click fires.
				return true;
			}
		});
		list_huoyuan.setAdapter(commonlistadapter);
		loadData(1);
		return rootView;
	}
	
	public void loadData(final int type)
	{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", app.getCurrentUser().getId());
		// The counter is read when the request is built. Repeated load-more calls before a
		// response arrives would all send the same page.
		jsonObject.put("page", page);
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
				// Entries are appended in response order, then page is incremented, e.g. from 2 to
				// 3, and the adapter is told to redraw.
				final JSONArray temp = JSONArray.parseArray(response.getJSONArray("mlist").toString());
				for (int i = 0; i < temp.size(); i++)
				{
					ja.add(temp.get(i));
				}
				page++;
				commonlistadapter.notifyDataSetChanged();
				list_huoyuan.onLoadMoreComplete();
			}
		}.getCardWebData(jsonObject, "huoyuan_List");
	}
	
	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view)
	{
		// Passes a null bundle, so the add screen gets no row JSON, unlike the edit path.
		CommonUtil.goCommongActivity(getActivity(), "发布货源", "Fragment_add_huoyuan", null);
	}
}
