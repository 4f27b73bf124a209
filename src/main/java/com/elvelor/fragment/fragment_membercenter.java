/*
 * Member-center tab. On creation it fills labelled views from the current user's stored JSON. On
 * every resume it fires three independent requests, for the account balance, the order list and
 * the order counts, and each callback writes into the views when its answer arrives. The order
 * rows are kept in orderRows so the list's click handler opens the detail screen for the tapped
 * row. Click handlers open order lists filtered by type, a feedback web page, messages, about, the
 * dialer and an update check. Exit clears the stored login and restarts the main activity.
 */
package com.elvelor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.MsgActivity;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.UpdateManager;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_membercenter extends Fragment_general {
	View rootView;
	@ViewInject(R.id.user_repayment)
	TextView user_repayment;
	@ViewInject(R.id.unpaid_ordercount)
	TextView unpaid_ordercount;
	@ViewInject(R.id.paid_ordercount)
	TextView paid_ordercount;
	@ViewInject(R.id.finish_ordercount)
	TextView finish_ordercount;
	@ViewInject(R.id.listView1)
	ListView listView1;
	@ViewInject(R.id.more_about)
	LinearLayout more_about;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_membercenter, parentView, false);
		ViewUtils.inject(this, rootView);
		
		try {
			// A parse failure only prints a stack trace, leaving the views as inflated.
			JSONObject j = new JSONObject(app.getCurrentUser().getData());
			tableutil.setvalue(getActivity(), (ViewGroup) rootView, j);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		 
		return rootView;
	}

	@OnClick(R.id.fx)
	public void fx(View v) {

		shareMsg(getActivity(), "我正在使用美食通",
				"【美食通】 手机随时点餐，口袋里的优惠券  http://www.meishitong.example",
				"http://www.meishitong.example");
	}

	@OnClick(R.id.jy)
	public void jy(View v) {

		CommonUtil.goCommongActivityWeb(getActivity(), "意见建议", "http://www.wenjuan.com/s/yie6fe","Fragment_web",null);
		
	}

	@OnClick(R.id.rl)
	public void rl(View v) {

	}

	@OnClick(R.id.exit)
	public void exit(View v) {

		// Clears the session both in memory and in the "user" preferences; commit writes
		// synchronously, so the emptied password is stored before the activity restarts.
		app.clearUser();
		SharedPreferences State = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = State.edit();
		editor.putInt("id", 1);
		editor.putString("psw", "");
		editor.commit();
		
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing Main_Activity in the task to the top and
		// closes the activities above it, instead of stacking a new copy.
		getActivity().finish();
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(getActivity(), Main_Activity.class);
		getActivity().startActivity(i);

	}

	@OnClick(R.id.imageView2)
	public void imageView2(View v) {
		Bundle b =  new Bundle();
		Intent intent = new Intent(getActivity().getApplicationContext(),
				MsgActivity.class);
		intent.putExtras(b);
		getActivity().startActivity(intent);

	}

	@OnClick(R.id.ll1)
	public void ll1(View v) {

		// A count showing exactly "0" blocks navigation; any other text, even an empty one, opens
		// the list. The type values 1, 2 and 3 sent by ll1, ll2 and ll3 select which orders the
		// list shows.
		if(unpaid_ordercount.getText().toString().equals("0")){
			
		}else{
			Bundle b =  new Bundle();
			b.putInt("type",1);
			CommonUtil.goCommongActivity(getActivity(), "待付款", "TabDFm_order_list", b);
		}

	}
	
	@OnClick(R.id.ll2)
	public void ll2(View v) {

		if(paid_ordercount.getText().toString().equals("0")){
			
		}else{
			Bundle b =  new Bundle();
			b.putInt("type",2);
			CommonUtil.goCommongActivity(getActivity(), "待消费", "TabDFm_order_list", b);
		}
	}	
	
	
	@OnClick(R.id.ll3)
	public void ll3(View v) {
		if(finish_ordercount.getText().toString().equals("0")){
			
		}else{
			Bundle b =  new Bundle();
			b.putInt("type",3);
			CommonUtil.goCommongActivity(getActivity(), "已消费", "TabDFm_order_list", b);
		}
	}	
	
	@OnClick(R.id.more_about)
	public void more_about(View view) {
		CommonUtil.goCommongActivity(getActivity(), "关于", "Fragment_about", null);
	}
	
	@OnClick(R.id.more_link_we)
	public void more_link_we(View view) {
		Intent intent = new Intent(
				Intent.ACTION_DIAL,
				Uri.parse("tel:" + "4000000000"));
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed; NEW_TASK starts it as its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	@OnClick(R.id.more_upgrade)
	public void more_upgrade(View view) {
		  UpdateManager manager = new UpdateManager(getActivity(),false);
          // 检查软件更新
          manager.checkUpdate();
	}
	@OnClick(R.id.more_shareMsg)
	public void more_shareMsg(View view) {
	}

	/**
	 * Builds a transaction id from the given type and the current time.
	 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to type: type "x" at time 12345 gives "x12345",
		// and a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	JSONArray orderRows;
	@Override
	public void onResume() {	
		super.onResume();
		
		com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();

		jo.put("id", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				// Each callback returns early on status -1, or when the fragment is detached or
				// its activity is finishing, so the views of a closed screen are never touched.
				int ret = j.getInteger("status");
				if (ret == -1)
					return;
				if (getActivity() == null)
					return;
				if (getActivity().isFinishing()) {
					return;
				}

				user_repayment.setText("账户余额:"+j.getString("data")+"元");
			}

			public void AlertDialogcancel() {

			}

			public void AlertDialogStart() {

			}
		}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=User&a=getAccBalance");
	
	
		com.alibaba.fastjson.JSONObject jo1 = new com.alibaba.fastjson.JSONObject();
		jo1.put("user", app.getCurrentUser().getId());
		jo1.put("type", 2);
		jo1.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				int ret = j.getInteger("status");
				if (ret == -1)
					return;
				if (getActivity() == null)
					return;
				if (getActivity().isFinishing()) {
					return;
				}
				
				final JSONArray ja = j.getJSONObject("data").getJSONArray("rows");
				// Kept in a field so the item click listener below reads the same array the
				// adapter is showing.
				orderRows = ja;
				
				listView1.setAdapter(new CommonListAdapter(getActivity(),R.layout.tab_d_order_item, ja) {
					public  View returnview(int position, View view, ViewGroup parent,JSONArray ja){
						TextView ka_waimai = (TextView) (view.findViewById(R.id.ka_waimai));
						com.alibaba.fastjson.JSONObject jo = ja.getJSONObject(position);
						// A value of 1 picks the first label. Any other value, or a missing key
						// (getIntValue gives 0), picks the second.
						if (jo.getIntValue("ka_waimai")==1){
							ka_waimai.setText("外卖");
						}else{
							ka_waimai.setText("点餐");
						}
						String tag="";
						// Names from ka_detail and then ka_detail1 are each appended with a
						// trailing comma; a missing array fails inside its own try and is skipped
						// without affecting the other.
						try{
							JSONArray mja  =jo.getJSONArray("ka_detail");
							for (int i = 0; i < mja.size(); i++) {
								tag+=mja.getJSONObject(i).getString("name")+",";
							
							}
						}catch(Exception e){
							
						}
						try{
							JSONArray mja  =jo.getJSONArray("ka_detail1");
							for (int i = 0; i < mja.size(); i++) {
								tag+=mja.getJSONObject(i).getString("name")+",";
								
							}
						}catch(Exception e){
							
						}
						TextView TextView01 = (TextView) (view.findViewById(R.id.TextView01));
						// Drops the final comma: names "A" and "B" build "A,B," and end as "A,B",
						// a single name "A," ends as "A", and an empty tag stays empty.
						if(tag.length()>1)
							tag =  tag.substring(0, tag.length()-1);
						TextView01.setText(tag);
						
						TextView ka_youhui = (TextView) (view.findViewById(R.id.ka_youhui));
						// A missing or unparsable discount leaves the text view as it was.
						try{
							ka_youhui.setText(StringUtils.FormatMoney( jo.getDouble("ka_youhui")));
						}catch(Exception e){
							
						}
						return  view;
					}	
				});
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
						Bundle b =  new Bundle();
						b.putString("json", orderRows.getJSONObject(position).toString());
						
						// The tapped row's ka_name becomes the detail screen's title, and the row
						// itself is passed as "json".
						CommonUtil.goCommongActivity(getActivity(), orderRows.getJSONObject(position).getString("ka_name"), "TabDFm_order_list_detailed", b);
						
						
						

				}
				});

				listView1.setDividerHeight(0);
				// Called after the adapter and divider are set, so the height is worked out from
				// the rows just bound.
				ViewUtil.setListViewHeightBasedOnChildren(listView1);
			}

			public void AlertDialogcancel() {

			}

			public void AlertDialogStart() {

			}
		}.getWebData(jo1, AmltApplication.URl + "?g=CustomerApp&m=Order&a=getOrderList");
	
	
		com.alibaba.fastjson.JSONObject jo2 = new com.alibaba.fastjson.JSONObject();
		jo2.put("user", app.getCurrentUser().getId());
		jo2.put("type", 2);
		jo2.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				int ret = j.getInteger("status");
				if (ret == -1)
					return;
				if (getActivity() == null)
					return;
				if (getActivity().isFinishing()) {
					return;
				}

				
				try {
					// The data is read as the org.json type imported here, the same type that
					// onCreateView passes to tableutil.setvalue.
					JSONObject jo = new JSONObject(j.getString("data"));

					tableutil.setvalue(getActivity(), (ViewGroup) rootView, jo);

					// Bottomnum is looked up in the hosting activity, not in rootView. A count
					// above 0 shows the badge with that number, otherwise it is hidden; a missing
					// unread_msg_count throws into the catch and leaves the badge unchanged.
					TextView Bottomnum =  (TextView)getActivity().findViewById(R.id.Bottomnum);
					if(jo.getInt("unread_msg_count")>0){
						Bottomnum.setText(""+jo.getInt("unread_msg_count"));
						Bottomnum.setVisibility(View.VISIBLE);
					}else{
						Bottomnum.setVisibility(View.GONE);
					}

					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			public void AlertDialogcancel() {

			}

			public void AlertDialogStart() {

			}
		}.getWebData(jo2, AmltApplication.URl + "?g=CustomerApp&m=Order&a=getOrderCount");
		
	}
}
