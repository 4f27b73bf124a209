/*
 * Paged product list: each request sends the page number plus the launch intent's json filter and
 * the user id, appends the returned mlist rows to ja, and increments page after a successful load.
 * The adapter reads ja directly, so appending and notifying is how new rows appear; the list's
 * load-more callback requests the next page, and a tap opens the detail screen with that row's
 * JSON.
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

public class Fragment_view_Product extends Fragment_general {
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	View v;
	CommonListAdapter commonlistadapter;
	/**
	 * Next page to request; starts at 1 and rises by one after each page is appended.
	 */
	int page = 1;
	JSONArray ja = new JSONArray();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater
				.inflate(R.layout.fragment_view_product, parentView, false);
		ViewUtils.inject(this, v);
		commonlistadapter = new CommonListAdapter(getActivity(),
				R.layout.fragment_view_product_list_item, ja);
		list_huoyuan.setAutoLoadMore(true);
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The argument is not read; page decides which page comes next.
				loadData(1);
			}
		});
		list_huoyuan.setAdapter(commonlistadapter);
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// List positions run one ahead of ja indices, so position 1 maps to ja[0].
				bundle.putString("json", ja.getJSONObject(position - 1).toString());
				CommonUtil.goCommongActivity(getActivity(), ja
						.getJSONObject(position - 1).getString("name"),
						"Fragment_view_Product_detail", bundle);
			}
		});
		loadData(1);
		return v;
	}

	public void loadData(int type) {
		JSONObject jsonObject = new JSONObject();
		// Reuses the caller's filter JSON when present and adds uid and page to it.
		if (getActivity().getIntent().getExtras().containsKey("json")) {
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

			@Override
			public void onSuccess(JSONObject j) {
				try {
					JSONArray temp = j.getJSONArray("mlist");
					for (int i = 0; i < temp.size(); i++) {
						JSONObject jo = temp.getJSONObject(i);
						// Adds a full image URL under imageView1, built from the server's picpath.
						jo.put("imageView1", AmltApplication.IMGURl
								+ jo.getString("picpath"));
						ja.add(temp.get(i));
					}
					page++;
					commonlistadapter.notifyDataSetChanged();
					// Any parse error skips the page increment; the footer is freed all the same.
					list_huoyuan.onLoadMoreComplete();
				} catch (Exception e) {
					list_huoyuan.onLoadMoreComplete();
				}
			}
		}.getCardWebData(jsonObject, "view_Product_List");
	}
}
