/*
 * Shows the current user's vehicle list and lets the user edit or delete entries. onCreateView
 * sets up load-more, a tap that opens the edit screen with the row's JSON, and a long press that
 * asks for confirmation and sends "del_cheliang". It then requests the first page. loadData posts
 * uid and page to "cheliang_list", appends the "mlist" rows to ja (the adapter's data) and
 * advances page. After a delete, ja is cleared and page is reset to 1 before reloading, so the
 * list is rebuilt from the first page.
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CheLiang_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 车辆列表
 */
public class Fragment_glcl_list extends Fragment_general {
	CheLiang_ListAdapter commonlistadapter;
	@ViewInject(R.id.list_huoyuan) CustomListView list_huoyuan;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Rows of all loaded pages, shared by the adapter, both item handlers (indexed by list
	 * position minus one) and the delete callback, which clears it.
	 */
	JSONArray ja = new JSONArray();
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_glhy_list, parentView, false);
		ViewUtils.inject(this,v);
		commonlistadapter = new CheLiang_ListAdapter(getActivity(),R.layout.fragment_cheliang_list_item,ja);
		list_huoyuan.setAutoLoadMore(true);
		
		
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadData(1);
			}
		});
		/**
		 * 点击 ListView 事件
		 */
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Example: tapping the first data row gives position 1, so index 0 is read.
				position--;// 列表位置比数据下标大一
				Bundle bundle = new Bundle();
				// The whole row is passed to the edit screen under "json", and this activity is
				// then finished.
				bundle.putString("json", ja.getJSONObject(position).toString());
				System.out.println("getJSONObject"+position+ja.getJSONObject(position).toString());
				CommonUtil.goCommongActivity(getActivity(), "修改信息", "Fragment_add_cheliang",bundle);
				getActivity().finish();
			}
			
		}); 
		/**
		 * 长按 ListView 事件
		 */
		list_huoyuan.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
				builder.setTitle("删除确认")
				.setMessage("确定要删除?") 
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								JSONObject dj = new JSONObject();
								dj.put("uid", app.getCurrentUser().getId());
								// position is final here, so the same one-row offset is applied
								// inline as position-1 for both rid and id.
								dj.put("rid", ja.getJSONObject(position-1).getInteger("rid"));
								dj.put("id", ja.getJSONObject(position-1).getInteger("id"));
								new BaiduCloudHttpUtils(getActivity()){
									@Override
									public void onSuccess(JSONObject j) {

										// Clearing first keeps the reloaded first page from being
										// appended after the old rows; page goes back to 1 (for
										// example from 4), so later pages return only through
										// load-more.
										ja.clear();
										page = 1;
										loadData(1);
										
									}
								}.getCardWebData(dj, "del_cheliang");
								
								
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.create().show();
				return true;
			}
		});
	
		// Set after the listeners; the first page is requested just below.
		list_huoyuan.setAdapter(commonlistadapter);
		
		loadData(1);
		return v;
	}
		/**
		 * Declared after onCreateView but initialised at construction, so it is already 1 when the
		 * first loadData runs.
		 */
		int page = 1;
	public void loadData(final int type){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", app.getCurrentUser().getId()); 
			jsonObject.put("page", page);	
			new BaiduCloudHttpUtils(getActivity()){
				
				@Override
				public void onSuccess(JSONObject j) {
					// Rows are appended as returned, with no image address added, unlike the other
					// lists.
					JSONArray temp = JSONArray.parseArray(j.getJSONArray("mlist").toString());
					for (int i = 0; i < temp.size(); i++) {
					
						ja.add(temp.get(i));
					}
					// page advances only after a successful response.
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
				
			}.getCardWebData(jsonObject, "cheliang_list");
		

		
	}

  
	/**
	 * Wired by ViewUtils.inject; opens Fragment_add_cheliang with no bundle and leaves this
	 * activity open.
	 */
	@OnClick(R.id.btn_h_zhuye)
	public void btn_h_zhuye(View view){
		CommonUtil.goCommongActivity(getActivity(), "添加车辆", "Fragment_add_cheliang",null);
	}
}
