/*
 * Shows the current user's messages in a list that can be pulled down to refresh and scrolled to
 * the end to load more; the list is backed by messageArray, and each row shows the creation time
 * and a 已读 or 未读 label. On view creation and on every resume, the fragment either logs in again
 * from saved preferences (autologin) or loads page one (init then loadData). Tapping a message
 * posts a read-status update to the server. When that succeeds, a message with ka_order_id 0
 * reloads the list, and any other message opens the order detail screen with its JSON. loadData
 * replaces messageArray and resets page to 1, while loadDataMore increments page and appends, so
 * page always holds the last page requested.
 */
package com.elvelor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.bean.User;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.UmengRegistrar;

public class TabDFm_msg_list extends Fragment_general {
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;

	private Gallery gallery;
	BitmapUtils bitmapUtils;
	CommonListAdapter commonlistadapter;
	private ImageView focusPointImage;
	private FocusAdapter adapter;
	JSONArray unusedJsonArray;
	Handler mHandler;
	private TextView contentText;
	private TextView titleText;

	View unusedView;
	View parentView;
	int s_latitude = 0;
	int s_longitude = 0;
	/**
	 * Last page requested. loadData sets it to 1, and loadDataMore increments it before each
	 * request and steps it back when the reply has status -1.
	 */
	int page = 1;

	/**
	 * The adapter holds this same instance, so the array is cleared and refilled in place rather
	 * than reassigned. A new array would not reach the adapter.
	 */
	JSONArray messageArray = new JSONArray();

	int old = -1;
	int step = -1;
	int i = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.tab_dfm_order_list, container, false);
		ViewUtils.inject(this, parentView); // 注入view和事件
		list_huoyuan.setDividerHeight(0);
		commonlistadapter = new CommonListAdapter(getActivity(),R.layout.tab_d_msg_item,messageArray)
		{
			@Override
			public View returnview(final int position, View contentView, ViewGroup parent, JSONArray items ){
				TextView timeView =(TextView) contentView.findViewById(R.id.ka_create_time);
				timeView.setText(items.getJSONObject(position).getString("ka_create_time"));
				TextView stateView =(TextView) contentView.findViewById(R.id.state);
				if(items.getJSONObject(position).getInteger("ka_read")==1)
					stateView.setText("已读");
				else
					stateView.setText("未读");

				 
				
				return super.returnview(position, contentView, parent, items);
			};
		};
		list_huoyuan.setAdapter(commonlistadapter);

		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
			
					// Builds the read-status request from the location, user id, the tapped
					// message's id and read = 1. The token is the MD5 of the stored password, the
					// same token form used by the list requests.
					JSONObject jo = new JSONObject();
					jo.put("longitude",
							app.getLongitude());
					jo.put("latitude",
							app.getLatitude());
					jo.put("id",
							app.getCurrentUser().getId() );
					jo.put("msgid",
							messageArray.getJSONObject(position-1).getIntValue("id") );
					jo.put("read",
							1 );
					
					jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
					page = 1;
					new BaiduCloudHttpUtils(getActivity()) {
						@Override
						public void onSuccess(JSONObject response) {

							// The message is looked up again by index when the reply arrives. A
							// ka_order_id of 0 reloads page one so the read label refreshes; any
							// other value passes the whole message JSON under "json" to the order
							// detail screen.
							if (messageArray.getJSONObject(position-1).getIntValue("ka_order_id")==0) {
								loadData(0);
							}else {
								Bundle b = new Bundle();
								b.putString("json",
										messageArray.getJSONObject(position-1).toString());
								CommonUtil.goCommongActivity(getActivity(), "订单详情",
										"TabDFm_order_list_detailed", b);
							}
							
						}

						@Override
						public void AlertDialogStart() {
						}

						@Override
						public void AlertDialogcancel() {
						}
					}.getWebData(
							jo,
							AmltApplication.URl
									+ "?g=CustomerApp&m=User&a=doSetMessageStatus");

			}

		});
		// Reaching the end of the list appends the next page. Pulling down replaces everything
		// with page one.
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadDataMore();
			}

		});
		list_huoyuan.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(1);
			}
		});

		// Every request needs the current user's id and password. When no user is logged in,
		// autologin runs first and calls init only after a successful login.
		if (!app.checkLogin()) {
			autologin();
		} else {
			init();
		}
		return parentView;
	}
	 
	private void init() {

		loadData(0);

	}


	String name;
	String psw;

	/**
	 * Reads name and psw from the private "user" preferences. If either is empty, it starts
	 * Main_Activity, finishes the hosting activity and shows 请先登录. Otherwise it posts a login with
	 * the MD5 of the password and the push registration id.
	 */
	private void autologin() {

		SharedPreferences settings = getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		name = settings.getString("name", "");
		psw = settings.getString("psw", "");

		if (settings.getString("name", "").equals("")
				|| settings.getString("psw", "").equals("")) {

			Intent intent = new Intent(getActivity(),
					Main_Activity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG)
					.show();
			return;
		} else {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", name);
			jsonObject.put("pwd", StringUtils.MD5(psw));
			String device_token = UmengRegistrar
					.getRegistrationId(getActivity());
			jsonObject.put("device_tokens", device_token);
			new BaiduCloudHttpUtils(getActivity()) {

				@Override
				public void onSuccess(JSONObject response) {
					Toast.makeText(getActivity(),
							response.getString("info"), Toast.LENGTH_LONG)
							.show();
					// Status 0 with a data id other than -1 stores the user and loads messages. An
					// id of -1 returns to Main_Activity instead. Any other status only shows the
					// server's info text, which is toasted first in every case.
					if (response.getInteger("status") == 0) {
						JSONObject userData = response.getJSONObject("data");
						if (userData.getInteger("id") != -1) {
							app.setUser(new User(name, psw, userData
									.getInteger("id"), userData
									.toJSONString(), "qrurl", "token", 0));
							init();
						} else {
							Intent intent = new Intent(getActivity(),
									Main_Activity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							getActivity().startActivity(intent);
							getActivity().finish();
						}
					}
				}

				@Override
				public void AlertDialogStart() {
				}

				@Override
				public void AlertDialogcancel() {
				}
			}.getWebData(
					jsonObject,
					AmltApplication.URl
							+ "?g=CustomerApp&m=User&a=doLogin");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// This is the same login-or-load check as in onCreateView, so every return to this screen
		// reloads page one.
		if (!app.checkLogin()) {
			autologin();
		} else {
			init();
		}

	}

	@OnClick(R.id.imageView2)
	public void imageView2(View rv) {

		Bundle b = new Bundle();

		CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach",
				b, 2);

	}






	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Requests messages without a page field, and the server reply is handled asynchronously in
	 * onSuccess. Any status other than -1 replaces the list with data.rows. Status -1 ends the
	 * refresh indicator and shows 没有消息记录.
	 */
	public void loadData(int type) {

		JSONObject jo = new JSONObject();
		jo.put("longitude",
				app.getLongitude());
		jo.put("latitude",
				app.getLatitude());
		jo.put("id",
				app.getCurrentUser().getId() );
		
		
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		page = 1;
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject response) {
				if (response.getInteger("status")!=-1) {
					JSONArray temp =  response.getJSONObject(
						"data").getJSONArray("rows");
					// Clearing before copying means a refresh drops any rows that earlier
					// load-more pages appended.
					messageArray.clear();
					for (int i = 0; i < temp.size(); i++) {
						messageArray.add(temp.get(i));
					}
					// The adapter is notified before the refresh indicator is closed, so the new
					// rows are in place when the list settles.
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onRefreshComplete();
				}else {
					page--;
					list_huoyuan.onRefreshComplete();
					Toast.makeText(getActivity(), "没有消息记录", Toast.LENGTH_LONG).show();
				}
				

			}

			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}
		}.getWebData(
				jo,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=getMessageList");

	}

	/**
	 * Increments page before sending. For example, the first load-more after a refresh asks for
	 * page 2. A status -1 reply undoes the increment so the next attempt asks for the same page,
	 * and shows 已加载完毕.
	 */
	public void loadDataMore() {

		JSONObject jo = new JSONObject();
		jo.put("longitude",
				app.getLongitude());
		jo.put("latitude",
				app.getLatitude());
		jo.put("id",
				app.getCurrentUser().getId() );
		
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		page++;
		jo.put("page", page);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject response) {
                if (response.getInteger("status")!=-1) {
                	JSONArray temp =  response.getJSONObject(
        					"data").getJSONArray("rows");
                	  
    				// Rows are appended after the entries already shown rather than replacing
    				// them.
    				for (int i = 0; i < temp.size(); i++) {
    					messageArray.add(temp.get(i));
    				}
    				commonlistadapter.notifyDataSetChanged();
    				list_huoyuan.onLoadMoreComplete();
				}else {
					page--;
					list_huoyuan.onLoadMoreComplete();
					Toast.makeText(getActivity(), "已加载完毕", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}
		}.getWebData(
				jo,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=getMessageList");

	}
}
