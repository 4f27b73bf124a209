/*
 * Shows a shop's menu in two linked lists: a left list of groups and an expandable list of each
 * group's items, with a bottom bar that totals chosen items and buttons that start checkout.
 * onCreateView reads the launch intent's json extra, binds both lists to the static ja and calls
 * loadData, whose response fills groups 1..n and calls loadData2 to put coupon rows into group 0.
 * Scrolling the item list selects the matching left group through each group's size field. The
 * public static sum rebuilds jaSum and the totals from the num values in ja; button1 and button2
 * send that snapshot onward.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Dialog_Activity;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.tab_B_sub_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CopyOfTabBFm_Sub extends Fragment_general {
	
	View parentView;
	@ViewInject(R.id.list_caidan)
	ListView list_caidan;
	@ViewInject(R.id.list_caidan_mx)
	ExpandableListView list_caidan_mx;
	/**
	 * Shared by every instance of this fragment and with TabBFm_Sub, whose ja tab_B_sub_ListAdapter
	 * reads: ja holds the menu groups, and group 0 is the promotion group built in loadData.
	 */
	public static   JSONArray ja = TabBFm_Sub.ja;
	/**
	 * Static handle to the left group list's adapter, replaced by every onCreateView; the click
	 * and scroll handlers call notifyDataSetChanged on it after changing isselect.
	 */
	public static CommonListAdapter commonlistadapter;
	/**
	 * Adapter of the expandable item list, built over the same ja as the left list.
	 */
	public static tab_B_sub_ListAdapter commonlistadapter2;
	/**
	 * Shop id from the launch JSON's ka_uid; sent with both requests and in the checkout payload.
	 */
	public static int businessID = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Dine-in checkout: shows a toast when the last sum call counted no items, otherwise
	 * serialises jaSum and the totals under the json key with ka_waimai 0 and opens the order
	 * check screen. The values are whatever the latest sum call left, so sum must run after every
	 * quantity change.
	 */
	@OnClick(R.id.button1)
	public void button1(View v){
		if (num ==0) {
			Toast.makeText(getActivity(), "请选菜！", Toast.LENGTH_LONG).show();
		}else{
			Bundle b = new Bundle();
			JSONObject data = new JSONObject();
			data.put("data", jaSum);
			data.put("businessID", businessID);
			data.put("ka_zk",ka_zk);
			data.put("sum", sum);
			data.put("num", num);
			data.put("ka_waimai", 0);//0代表dianneitongyong 
			data.put("ysum", ysum);
			b.putString("json", data.toString());
			CommonUtil.goCommongActivity(getActivity(), "核对订单", "TabBFm_Sub_ordee_list", b);
		}
	}
	/**
	 * Takeaway checkout: same guard and payload as button1, but with ka_waimai 1 and the delivery
	 * fare ka_fare added.
	 */
	@OnClick(R.id.button2)
	public void button2(View v){
		Bundle b = new Bundle();

		if (num ==0) {
			Toast.makeText(getActivity(), "请选菜！", Toast.LENGTH_LONG).show();
		}else{
			JSONObject data = new JSONObject();
			data.put("data", jaSum);
			data.put("businessID", businessID);
			data.put("ka_zk",ka_zk);
			data.put("sum", sum);
			data.put("ysum", ysum);
			data.put("num", num);
			data.put("ka_waimai",1);//1代表外卖
			data.put("ka_fare", ka_fare);
			b.putString("json", data.toString());
			CommonUtil.goCommongActivity(getActivity(), "核对订单", "TabBFm_Sub_ordee_list", b);
		}
		
	
	}
	/**
	 * Selected lines, rebuilt by every sum call; group 0 lines carry coupon fields, other lines
	 * carry option flags and the price parsed from ka_yamta.
	 */
	public static JSONArray jaSum =new JSONArray();
	@ViewInject(R.id.textView1)
	TextView textView1;
	/**
	 * Discount as a percentage of the price, read from ka_zk in the launch JSON; sum turns 0 into
	 * 100, so 85 means paying 85% and 0 or 100 mean no discount.
	 */
	static int ka_zk =0;
	/**
	 * Totals of the last sum call: sum is the amount paid, ysum the undiscounted amount and num
	 * the item count.
	 */
	static double sum= 0;
	static double ysum= 0;
	static int num = 0;
	@ViewInject(R.id.textView3)
	public static TextView textView3;
	@ViewInject(R.id.textView5)
	public static TextView textView5;

	/**
	 * 计算总价格
	 */
	public static void sum(){
		// Everything is reset first, so each call recounts from the num values stored in ja
		// instead of adding to the last result.
		jaSum.clear();
		sum= 0;
		num = 0;
		ysum= 0;
		// Group 0 holds coupons; their own ka_amt (current) and ka_yamt (original) prices are used
		// as they are, with no ka_zk discount.
		if (ja.getJSONObject(0).containsKey("foods")) {
			for (int j = 0; j < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); j++) {
				JSONObject jo = ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(j);
				if (jo.getIntValue("num")!=0) {
					JSONObject temp = new JSONObject();
					temp.put("num", jo.getIntValue("num"));
					String ka_yamta = jo.getString("ka_amt");//现价
					temp.put("ka_amt",ka_yamta);
					temp.put("ka_yamt",jo.getString("ka_yamt"));
					temp.put("id",jo.getString("id"));
					temp.put("yhq",jo.getString("yhq"));
					temp.put("ka_name",jo.getString("ka_name"));
					temp.put("ka_yamta",jo.getString("ka_amt"));
					// A failure here is swallowed: totals updated before the throw stay, later
					// ones are skipped, and the row is still added to jaSum below.
					try {
						Double v = Double.parseDouble(ka_yamta);
						Double y = jo.getDouble("ka_yamt");//原价
						num += jo.getIntValue("num"); 
						sum += v*jo.getIntValue("num");
						ysum += y*jo.getIntValue("num");
					} catch (Exception e) {
					}
	
					jaSum.add(temp);
				}
			}
		}

		// Groups from index 1 on hold dishes; only entries of a dish's ka_amto array with a
		// nonzero num count, each becoming one jaSum line tagged with the dish's id and name.
		for (int i = 1; i < ja.size(); i++) {
			//点菜
			
			if (ja.getJSONObject(i).containsKey("foods") && ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")) {
				Log.i("ssize", "foods1:"+ja.getJSONObject(i));
				if (ja.getJSONObject(i).containsKey("foods")) {
					if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows")!=null) {
						for (int j = 0; j < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size(); j++) {
							String ka_name = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getString("ka_name");
							int id = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getInteger("id");
							int yhq = 0;
							if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).containsKey("ka_amto")) {
								for (int j2 = 0; j2 < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getJSONArray("ka_amto").size(); j2++) {
									JSONObject jo = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getJSONArray("ka_amto").getJSONObject(j2);
									if (jo.getIntValue("num")!=0) {
										Log.i("checkbox", "jo:"+jo);
										Log.i("checkbox", "falgsname:"+jo.getString("falgsname"));
										JSONObject temp = new JSONObject();
										temp.put("num", jo.getIntValue("num"));
										temp.put("flags", jo.getString("falgs"));
										

										// The price is the text of ka_yamta before the first
										// slash, so "12.5/ea" gives 12.5; without a slash indexOf
										// returns -1 and substring throws, outside any try.
										Double v = Double.parseDouble(jo.getString("ka_yamta").substring(0,jo.getString("ka_yamta").indexOf("/"))); //现价
										temp.put("ka_yamt",v);
										temp.put("id",id);
										// youhui is the unit price after the discount as ka_zk
										// stands at this point, e.g. 20 at ka_zk 85 gives 17.
										temp.put("youhui", v*(1*ka_zk/100.0));
										temp.put("ka_name",ka_name);
										temp.put("ka_yamta",jo.getString("ka_yamta"));
										temp.put("yhq",yhq);
										temp.put("flag",jo.getString("falgs"));
										temp.put("falgsname", jo.getString("falgsname"));
										
										num += jo.getIntValue("num"); 
										// 0 is treated like 100, so a shop without a discount pays
										// full price; the change stays in the static ka_zk and is
										// what the buttons send.
										if (ka_zk ==0||ka_zk ==100) {
											ka_zk = 100;
										}
										// E.g. v 20, num 2 and ka_zk 85 add 34 to sum and 40 to
										// ysum.
										sum += v*jo.getIntValue("num")*(1.0*ka_zk/100);
										ysum += v*jo.getIntValue("num")*(1.0);
										
										jaSum.add(temp);
	
									}
								}
						}
					}

				}
			}

			}
		}
		
		// The bottom bar with the buttons shows only while at least one item is chosen; these
		// static views must already have been injected by onCreateView.
		if (num == 0) {
			Bottom.setVisibility(View.GONE);
		}else{
			Bottom.setVisibility(View.VISIBLE);
		}
		Log.i("ssize", "num:"+num);
		Log.i("ssize", "jaSum:"+jaSum.toString());
		Log.i("ssize", "Sum:"+sum);
		// ysum minus sum is the saving, e.g. 40 and 34 show a reduction of 6.
		textView3.setText("原价"+StringUtils.FormatNum(ysum)+",立减"+StringUtils.FormatNum(ysum-sum));
		textView5.setText(num+"份￥"+StringUtils.FormatNum(sum));
	}
	
	@ViewInject(R.id.Bottom)
	public static RelativeLayout Bottom;
	/**
	 * Order mode from the launch JSON: 2 shows only button1, 3 only button2; being static, it
	 * keeps its previous value when ka_waimai is absent.
	 */
	public static int waimai;
	@ViewInject(R.id.button1) public static Button button1;
	@ViewInject(R.id.button2) public static Button button2;
	JSONObject json ;
	/**
	 * Delivery fare from the launch JSON, sent only by button2.
	 */
	double ka_fare;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The intent must carry a json extra with ka_uid; a null Integer from getInteger would
		// fail the unboxing here.
		businessID  =JSON.parseObject(getActivity().getIntent().getExtras().getString("json")).getInteger("ka_uid");
		parentView = inflater.inflate(R.layout.tab_b_sub, container, false);
		ViewUtils.inject(this,parentView);
		// Empties the array ja refers to before any request so old groups are not shown; ja starts
		// as the same object as TabBFm_Sub.ja, which is emptied with it.
		ja.clear();
		json =  JSONObject.parseObject(getActivity().getIntent().getExtras().getString("json"));
		ka_zk = json.getIntValue("ka_zk");
		list_caidan_mx.setGroupIndicator(null);
		ka_fare = json.getDoubleValue("ka_fare");
		System.out.println(json.toString());
		if (json.containsKey("ka_waimai")) {
			// ka_waimai may come as an object with a key field or as a plain number; when reading
			// it as an object throws, it is read as a number.
			try {
				waimai =json.getJSONObject("ka_waimai").getIntValue("key");
			} catch (Exception e) {
				waimai =json.getIntValue("ka_waimai");
			}
		}

		if (waimai ==2) {
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.INVISIBLE);
		}
		if (waimai ==3) {
			button1.setVisibility(View.INVISIBLE);
			button2.setVisibility(View.VISIBLE);
		}
		list_caidan.setDividerHeight(1);
		commonlistadapter = new CommonListAdapter(getActivity(),R.layout.tab_b_sub_list_item,ja){
			@Override
			public View returnview(int position, View returnview,
					ViewGroup parent, JSONArray ja) {
				// Rows with isselect 0 get the grey background with the isselect marker shown; the
				// selected row is white with the marker hidden.
				if (CopyOfTabBFm_Sub.ja.getJSONObject(position).getInteger("isselect")==0) {
					returnview.setBackgroundColor(0xffeeeeee);
					returnview.findViewById(R.id.isselect).setVisibility(View.VISIBLE);
				}else{
					returnview.setBackgroundColor(0xfffeffff);
					returnview.findViewById(R.id.isselect).setVisibility(View.GONE);
				}
				
				TextView tv =(TextView) returnview.findViewById(R.id.num);
				if (tv.getText().toString().trim().equals("0")) {
					tv.setVisibility(View.GONE);
				}else{
					tv.setVisibility(View.VISIBLE);
				}
				// The static ja is passed instead of the argument, so each row reflects the shared
				// groups.
				return super.returnview(position, returnview, parent, CopyOfTabBFm_Sub.ja);
			}
			
		};
		commonlistadapter.setAddcount(0);
		list_caidan.setAdapter(commonlistadapter);
		list_caidan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("ssize", "list_caidanposition:"+ja.getJSONObject(position));
				// Jumps the item list to the same group index, since both lists index groups by
				// their position in ja.
				list_caidan_mx.setSelectedGroup(position);
				// Exactly one group ends with isselect 1, the clicked one.
				for (int i = 0; i < ja.size(); i++) {
					ja.getJSONObject(i).put("isselect",0);
				}
				ja.getJSONObject(position).put("isselect", 1);
				commonlistadapter.notifyDataSetChanged();
			}
		});
		list_caidan_mx.setDividerHeight(1);
		commonlistadapter2 = new tab_B_sub_ListAdapter(getActivity(),ja);
		list_caidan_mx.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// Only a group change since the last idle state moves the left list. The
					// Handler is created on the thread running this listener and the worker thread
					// posts back to it, so setSelection runs on that thread; oldindex is updated
					// at once, before the posted work runs.
					if (oldindex !=newindex) {
						handler = new Handler();
						new Thread(new Runnable() {
							public void run() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										list_caidan.setSelection(newindex);
										commonlistadapter.notifyDataSetChanged();
									}
								});
							}
						}).start();
						oldindex = newindex;
					}

				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Turns the flat first visible row into a group index, each group counting its
				// size items plus one header row. E.g. sizes 2 and 3 give bounds 3 and 7, so row 4
				// maps to group 1. Groups without size add nothing; when no bound is passed the
				// flat row is kept and clamped to the last group.
				if (ja.size()>=1) {
					int row = 0;
					for (int i = 0; i < ja.size(); i++) {

						if (ja.getJSONObject(i).containsKey("size")) {
							row += ja.getJSONObject(i).getInteger("size")+1;
							Log.i("ssize", "firstVisibleItem:"+firstVisibleItem+"row:"+row);
							if (firstVisibleItem < row) {
								firstVisibleItem = i;
								break;
							}

						}
					}
					for (int i = 0; i < ja.size(); i++) {
						ja.getJSONObject(i).put("isselect",0);
					}
					if (firstVisibleItem >= ja.size()) {
						firstVisibleItem = ja.size()-1;
					}
					// Only the computed group is marked selected; the left list is refreshed when
					// scrolling stops.
					ja.getJSONObject(firstVisibleItem).put("isselect",1);
					if (newindex!=firstVisibleItem) {
						newindex = firstVisibleItem;
					}
				}
			}
		});
		list_caidan_mx.setAdapter(commonlistadapter2);
		list_caidan_mx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle b = new Bundle();
				b.putString("json", ja.getJSONObject(position-1).toString());
			}
		});
		// The argument is not read by loadData.
		loadData(1);
		return parentView;

	}
	int coupons =0;
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Posts the coordinates and business id to getGroupFoodList. On any status but -1 the rows
	 * replace ja after a new promotion group at index 0, each row starting unselected with num 0,
	 * and group 0 is selected; status -1 leaves ja unchanged.
	 */
	public void loadData(int type) {
		Log.e("ssize", "businessID:"+businessID);
		//初始化参数
		JSONObject jo = new JSONObject();
		jo.put("longitude", longitude);
		jo.put("latitude", latitude);
		jo.put("business", businessID);

		BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(getActivity()){
			@Override
			public void onSuccess(JSONObject j) {
			
				if (j.getInteger("status") == -1) {

				} else {
					JSONArray temp = j.getJSONObject("data").getJSONArray("rows");
					ja.clear();//清空初始数据
					JSONObject o = new JSONObject();
					o.put("id", businessID);
					o.put("typename", "优惠活动");
					ja.add(o);
					// i here is the field i, declared at 0, not the loop variable below, so the id
					// of row i is passed when it exists, else 0; the index 0 targets the promotion
					// group.
					loadData2(temp.size() > i ? temp.getJSONObject(i).getInteger("id") : 0,0);
					for (int i = 0; i < temp.size(); i++) {
						temp.getJSONObject(i).put("isselect", 0);
						temp.getJSONObject(i).put("num", 0);
						ja.add(temp.get(i));
					}
					ja.getJSONObject(0).put("isselect", 1);
					commonlistadapter.notifyDataSetChanged();

				}

			}
		};
		request.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=getGroupFoodList");
	}
	/**
	 * 加载优惠活动列表，放入第0组
	 */
	public void loadData2(final int type, final int index) {
		// Only index 0 issues a request and type is not read; the response is stored in ja at
		// index, so ja must already hold that group.
		if (index ==0) {
			//初始化参数
			JSONObject jo = new JSONObject();
			jo.put("business", businessID);
			BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(getActivity()){
				@Override
				public void onSuccess(JSONObject j) {
					// With no coupons the groups are still expanded and each group's size
					// recorded, which onScroll needs to map rows to groups.
					if (j.getInteger("status") == -1) {
						commonlistadapter2.notifyDataSetChanged();
						list_caidan_mx.setGroupIndicator(null);
						for (int i = 0; i < ja.size(); i++) {
							list_caidan_mx.expandGroup(i);
						}
					for (int i = 0; i < ja.size(); i++) {
						if (ja.getJSONObject(i).containsKey("foods")&&ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")&&ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows")!=null) {
							ja.getJSONObject(i).put("size",ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size());
						}
					}
					} else {
						JSONArray temp = j.getJSONObject("data").getJSONArray("rows");
						// Coupon rows are marked with yhq 1 and start with num 0, the count sum
						// reads from group 0.
						for (int i = 0; i < temp.size(); i++) {
							
							temp.getJSONObject(i).put("yhq", 1);							
							temp.getJSONObject(i).put("num", 0);
						}
						JSONObject foods = new JSONObject();
						foods.put("rows", temp);
						ja.getJSONObject(index).put("foods", foods);
						commonlistadapter2.notifyDataSetChanged();
						for (int i = 0; i < ja.size(); i++) {
							list_caidan_mx.expandGroup(i);
						}
					// size is the item count of each group that has foods.rows, used by onScroll.
					for (int i = 0; i < ja.size(); i++) {
						if (ja.getJSONObject(i).containsKey("foods")&&ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")&&ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows")!=null) {
							ja.getJSONObject(i).put("size",ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size());
						}
					}
						// When the launch JSON carries cid, each coupon whose id passes the ==
						// test against it is handed, as a JSON string under json, to
						// Dialog_Activity.
						if (json.containsKey("cid")) {
							Bundle b = new Bundle();
							for (int i = 0; i < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); i++) {
								if (ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(i).getInteger("id")==json.getInteger("cid")) {
									b.putString("json", ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(i).toString());
									Intent intent = new Intent(getActivity(),Dialog_Activity.class);
									intent.putExtras(b);
									startActivity(intent);
								}
							}
						}
					}
				}
			};
			request.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=getCouponList");
		}


	}

	private FocusAdapter adapter;
	BitmapUtils bu;
	private TextView contentText;
	private ImageView focusPointImage;
	private Gallery gallery;
	Handler handler;
	Handler mHandler;
	private TextView titleText;
	View v;
	int page = 1;
	int old = -1;
	int step = -1;
	/**
	 * Sent by loadData; both start at 0.0.
	 */
	double longitude = 0.0;//经度
	double latitude =0.0;//维度
	JSONArray jr;
	/**
	 * Last group index pushed to the left list and the group index onScroll last computed; they
	 * differ until scrolling stops.
	 */
	int oldindex = 0;
	int newindex = 0;

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Read by loadData's response handler as the index of the row whose id goes to loadData2.
	 */
	int i = 0;

}
