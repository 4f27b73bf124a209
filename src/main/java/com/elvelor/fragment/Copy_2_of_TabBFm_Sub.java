/*
 * Shows one shop's menu as two linked lists: group names on the left, and on the right an
 * expandable list of each group's items, with group 0 holding coupons. onCreateView reads the shop
 * ID, discount and pickup/delivery mode from the intent's "json" extra and wires both lists.
 * loadData then fetches the groups, and loadData2 fetches the coupons into group 0. The static
 * array ja feeds both adapters and the static sum(), which rebuilds the chosen-items list jaSum
 * and the totals shown in the bottom bar. The two buttons pass jaSum and the totals to the
 * order-check screen and differ only in ka_waimai.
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
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.adapter.tab_B_sub_ListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Copy_2_of_TabBFm_Sub extends Fragment_general {

	View currentView;
	private TextView titleText;
	/**
	 * These views are static so the static sum() can update them; they point at the views injected
	 * by the latest onCreateView, so sum() needs that to have run first.
	 */
	@ViewInject(R.id.Bottom) public static RelativeLayout Bottom;
	@ViewInject(R.id.button2) public static Button button2;
	@ViewInject(R.id.button1) public static Button button1;

	/**
	 * Parsed launch extras; loadData2 later reads "cid" from it.
	 */
	JSONObject json;
	JSONArray jr;
	/**
	 * Static, so if the launch JSON has no ka_waimai it keeps the value from an earlier instance;
	 * values other than 2 and 3 leave both buttons as laid out.
	 */
	public static int waimai = 0;
	@ViewInject(R.id.textView1) TextView textView1;
	@ViewInject(R.id.textView3) public static TextView textView3;
	@ViewInject(R.id.textView5) public static TextView textView5;
	BitmapUtils bu;
	Handler mHandler;
	private FocusAdapter adapter;
	private ImageView focusPointImage;
	private Gallery gallery;
	private TextView contentText;
	Handler handler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@ViewInject(R.id.list_caidan)
	ListView list_caidan;
	@ViewInject(R.id.list_caidan_mx)
	ExpandableListView list_caidan_mx;
	View parentView;

	/**
	 * num holds the count from the last sum() call; with nothing chosen only a toast appears,
	 * otherwise the order goes on with ka_waimai 0.
	 */
	@OnClick(R.id.button1)
	public void button1(View view) {
		if (num == 0) {
			Toast.makeText(getActivity(), "请选菜！", Toast.LENGTH_LONG).show();
		}else{
			Bundle bundle = new Bundle();
			JSONObject json=new JSONObject();
			json.put("data", jaSum);
			json.put("businessID", businessID);
			json.put("ka_zk", ka_zk);
			json.put("sum", sum);
			json.put("num", num);
			json.put("ka_waimai", 0);
			json.put("ysum", ysum);
			bundle.putString("json", json.toString());
			CommonUtil.goCommongActivity(getActivity(), "核对订单", "TabBFm_Sub_ordee_list", bundle);
		}

	}

	/**
	 * Same as button1 except that it sends ka_waimai 1.
	 */
	@OnClick(R.id.button2)
	public void button2(View view) {
		Bundle bundle = new Bundle();
		if (num == 0) {
			Toast.makeText(getActivity(), "请选菜！", Toast.LENGTH_LONG).show();
		}else{
			JSONObject json=new JSONObject();
			json.put("data", jaSum);
			json.put("businessID", businessID);
			json.put("ka_zk", ka_zk);
			json.put("sum", sum);
			json.put("ysum", ysum);
			json.put("num", num);
			json.put("ka_waimai", 1);
			bundle.putString("json", json.toString());
			CommonUtil.goCommongActivity(getActivity(), "核对订单", "TabBFm_Sub_ordee_list", bundle);
		}

	}

	int coupons = 0;
	int page = 1;
	int old = -1;
	int step = -1;
	@ViewInject(R.id.coupons_count)
	TextView coupons_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getInteger yields an Integer, so a launch JSON without ka_uid makes the unboxing into
		// the int field throw.
		businessID = JSON.parseObject(
				getActivity().getIntent().getExtras().getString("json"))
				.getInteger("ka_uid");
		parentView = inflater.inflate(R.layout.tab_b_sub, container, false);
		// Injection must come before any use of the annotated view fields below.
		ViewUtils.inject(this, parentView);
		// Clears groups left from an earlier visit, so the lists start empty until loadData
		// refills ja.
		ja.clear();
		json = JSONObject.parseObject(getActivity().getIntent().getExtras()
				.getString("json"));
		ka_zk = json.getIntValue("ka_zk");
		if (json.containsKey("ka_waimai")) {
			waimai = json.getJSONObject("ka_waimai").getIntValue("key");
		}
		if (waimai == 2) {// 只卖自取
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.INVISIBLE);
		}
		if (waimai == 3) {// 只卖外卖
			button1.setVisibility(View.INVISIBLE);
			button2.setVisibility(View.VISIBLE);
		}
		// For example, ka_zk 85 shows "菜单85折"; 0 shows the plain title.
		if (ka_zk == 0) {
			coupons_count.setText("菜单");
		} else {
			coupons_count.setText("菜单" + ka_zk + "折");
		}

		list_caidan.setDividerHeight(1);

		commonlistadapter = new CommonListAdapter(getActivity(),
				R.layout.tab_b_sub_list_item, ja) {
			@Override
			public View returnview(final int position, final View view,
					final ViewGroup container, JSONArray ja) {

				// isselect 0 paints the row grey and shows the isselect view; any other value
				// paints it near-white and hides that view.
				if (Copy_2_of_TabBFm_Sub.ja.getJSONObject(position).getInteger("isselect") == 0) {
					view.setBackgroundColor(0xffeeeeee);
					view.findViewById(R.id.isselect).setVisibility(
							View.VISIBLE);
				} else {
					view.setBackgroundColor(0xfffeffff);
					view.findViewById(R.id.isselect)
							.setVisibility(View.GONE);
				}
				// The count badge is hidden whenever its text reads "0".
				TextView tv = (TextView) view.findViewById(R.id.num);
				if (tv.getText().toString().trim().equals("0")) {
					tv.setVisibility(View.GONE);
				} else {
					tv.setVisibility(View.VISIBLE);
				}
				return super.returnview(position, view, container, Copy_2_of_TabBFm_Sub.ja);
			}
		};
		commonlistadapter.setAddcount(0);
		list_caidan.setAdapter(commonlistadapter);

		list_caidan.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击左侧
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("ssize", "list_caidanposition:"+ja.getJSONObject(position));
				// Right-list groups are ja's entries in the same order, so the left position
				// doubles as the group index. Every flag is cleared before one is set, so at most
				// one row is highlighted.
				list_caidan_mx.setSelectedGroup(position);
				for (int i = 0; i < ja.size(); i++) {
					ja.getJSONObject(i).put("isselect", 0);
				}
				ja.getJSONObject(position).put("isselect", 1);
				commonlistadapter.notifyDataSetChanged();
			}
		});

		list_caidan_mx.setDividerHeight(1);
		commonlistadapter2 = new tab_B_sub_ListAdapter(getActivity(), ja);

		// onScroll works out which group holds the top visible row and stores it in newindex.
		// onScrollStateChanged, once scrolling stops, moves the left list to that group.
		list_caidan_mx.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/**
				 * 当停止滑动时找到第一个非组
				 */
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Acts only when the group has changed since the last idle. The Handler is
					// created on the thread running this callback, so the posted selection and
					// refresh run on that thread.
					if (oldindex != newindex) {
						handler = new Handler();
						new Thread(new Runnable() {
							public void run() {
								handler.post(new Runnable() {
									public void run() {
										list_caidan
												.setSelection(newindex);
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
				/**
				 * 当滑动第一个非组头
				 */
				if (ja.size() <1) {
					return;
				}
				// Each group with "size" takes one header row plus size child rows. With sizes 2
				// and 4, row reaches 3 then 8, so flat position 5 fails 5<3 and passes 5<8, giving
				// group 1. Groups without "size" are skipped but still advance i.
				int row = 0;int i;
				for (i = 0; i < ja.size(); i++) {
					if (ja.getJSONObject(i).containsKey("size")) {
						row = row + 1 + ja.getJSONObject(i).getInteger("size");
						Log.i("ssize", "firstVisibleItem:"+firstVisibleItem+"row:"+row);
						if(firstVisibleItem<row){//滑动第一个非组头
							firstVisibleItem = i;
							break;
						}
					}
				}
				for (i = 0; i < ja.size(); i++) {
					ja.getJSONObject(i).put("isselect", 0);
				}
				// If no group matched, firstVisibleItem is still a flat position and is clamped to
				// the last group.
				if (firstVisibleItem >= ja.size()) {
					firstVisibleItem=ja
							.size() - 1;
				}
				ja.getJSONObject(firstVisibleItem).put("isselect", 1);
				if (newindex != firstVisibleItem) {
					newindex = firstVisibleItem;
				}
			}
		});
		list_caidan_mx.setAdapter(commonlistadapter2);
		list_caidan_mx.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击右侧
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			
				Bundle bundle = new Bundle();
					bundle.putString("json", ja.getJSONObject(position-1).toString());
			}
		});
		// loadData ignores its argument.
		loadData(1);
		return parentView;
	}

	int currentIndex = 0;
	public static int businessID = 0;// 商家ID
	/**
	 * Index 0 is the coupon group and the server's groups follow. Entries gain isselect, num,
	 * foods.rows and size as data loads. The field starts as the same array object as
	 * TabBFm_Sub.ja.
	 */
	public static JSONArray ja = TabBFm_Sub.ja;// 左侧分组
	
	/**
	 * 查询菜单
	 * @param type
	 */
	public void loadData(int type) {
		// Posts the location and shop ID to getGroupFoodList. On success it rebuilds ja as the
		// coupon group followed by the returned groups, then asks loadData2 to fill group 0.
		Log.e("ssize", "businessID:"+businessID);
		final JSONObject jo = new JSONObject();
		jo.put("longitude", longitude);
		jo.put("latitude", latitude);
		jo.put("business", businessID);

		BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(getActivity()) {
			public void onSuccess(JSONObject response) {
				// A status of -1 leaves ja and the lists unchanged.
				if (response.getInteger("status") != -1) {
					
					JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
					 ja.clear();
					final JSONObject couponGroup = new JSONObject();
					couponGroup.put("id", businessID);
					couponGroup.put("typename", "优惠活动");
					ja.add(couponGroup);// 多加条优惠活动
					
					// loadData2 ignores its first argument; index 0 makes it load coupons into
					// group 0.
					loadData2(rows.size() > currentIndex ? rows.getJSONObject(currentIndex).getInteger("id") : 0, 0);
					for (int i = 0; i < rows.size(); i++) {
						rows.getJSONObject(i).put("isselect", 0);
						rows.getJSONObject(i).put("num", 0);
						ja.add(rows.get(i));
					}
					// The coupon group starts highlighted on the left.
					ja.getJSONObject(0).put("isselect", 1);

					commonlistadapter.notifyDataSetChanged();
					return;
				}
			}
		};
		request.getWebData(
				jo,
				AmltApplication.URl + "?g=CustomerApp&m=Food&a=getGroupFoodList");
	}
	
	/**
	 * Rebuilt by each sum() call with one entry per chosen coupon or item spec.
	 */
	public static JSONArray jaSum = new JSONArray();// 已点菜品
	  /**
	   * ka_zk is a percentage of the original price; sum() turns 0 into 100, so both mean no
	   * discount.
	   */
	  static int   ka_zk = 0;
	  static double  sum=0;
	  static double  ysum=0;
	   static int num = 0;
	  /***
	   * 总价和份数
	   */
	public static void sum() {
		// Recomputes everything from ja's num fields. It needs ja to hold at least the coupon
		// group at index 0, or getJSONObject(0) fails.
		jaSum.clear();
		sum = 0;
		num = 0;
		ysum=0;
		// 优惠券部分
		if (ja.getJSONObject(0).containsKey("foods")) {//foods 不仅仅是存在，而应该是有数值的时候
			for (int j = 0; j < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); j++) {
				JSONObject jo = ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(j);
				if (jo.getIntValue("num") != 0) {//说明点了右边
					JSONObject item = new JSONObject();
					item.put("num", jo.getIntValue("num"));// 订购数量
					String ka_yamta = jo.getString("ka_amt");
					item.put("ka_amt", ka_yamta);
					item.put("ka_yamt", jo.getString("ka_yamt"));
					item.put("id", jo.getString("id"));// 优惠券ID
					item.put("yhq", jo.getString("yhq"));// 1=优惠券
					item.put("ka_name", jo.getString("ka_name"));// 名称

					item.put("ka_yamta", jo.getString("ka_amt"));

					// If ka_amt doesn't parse, the item is still added to jaSum but adds nothing
					// to num, sum or ysum. For example, ka_amt "9.9", ka_yamt 15 and num 2 add 2,
					// 19.8 and 30.
					try {
						Double price = Double.parseDouble(ka_yamta);
						Double y = jo.getDouble("ka_yamt");

						num = num + jo.getIntValue("num");// 总份数
						
						sum = sum + price * jo.getIntValue("num");// 总售价
						ysum = ysum + y* jo.getIntValue("num");// 总原价
					} catch (Exception e) {

					}

					jaSum.add(item);
				}
			}
		}
		// Group 0 was handled above as coupons.
		for (int i = 1; i < ja.size(); i++) {//从1开始
			if (ja.getJSONObject(i).containsKey("foods") && ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")) {
				Log.i("ssize", "foods1:"+ja.getJSONObject(i));
				if (ja.getJSONObject(i).containsKey("foods")) {
					if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows") != null) {
						for (int j = 0; j < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size(); j++) {
							String ka_name = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getString("ka_name");// 名称
							int id = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getInteger("id");
							int yhq = 0;
							// Only rows with a ka_amto array count. Each entry is one spec with
							// its own num, price text and flags.
							if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).containsKey("ka_amto")) {
								for (int j2 = 0; j2 < ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getJSONArray("ka_amto").size(); j2++) {
									
									JSONObject jo = ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").getJSONObject(j).getJSONArray("ka_amto").getJSONObject(j2);
									if (jo.getIntValue("num") != 0) {
										Log.i("checkbox","jo:"+jo);
										Log.i("checkbox", "falgsname:"+jo.getString("falgsname"));
										JSONObject item = new JSONObject();
										item.put("num", jo.getIntValue("num"));// 订购数量
										item.put("flags", jo.getString("falgs"));
										// "ka_yamta" 形如 "单价/单位"，取斜杠前的单价
										Double price = Double.parseDouble(jo.getString("ka_yamta").substring(0, jo.getString("ka_yamta").indexOf("/")));

										item.put("ka_yamt", price);// 单价
										item.put("id", id);// ID
										// Uses ka_zk as it stands here, before the normalization
										// below.
										item.put("youhui", price * (1d * ka_zk / 100d));
										item.put("ka_name", ka_name);// 名称

										item.put("ka_yamta", jo.getString("ka_yamta"));

										item.put("yhq", yhq);
										item.put("flag", jo.getString("falgs"));
										item.put("falgsname", jo.getString("falgsname"));
										
										num = num + jo.getIntValue("num");
										 // Writes 100 back into the static field, so later calls
										 // and the title logic see 100.
										 if(ka_zk==0||ka_zk==100){//无折扣
											  ka_zk=100;
										   }
										// For example, "12.5/份" with num 2 and ka_zk 85 adds 2 to
										// num, 21.25 to sum and 25 to ysum.
										sum = sum + price
												* jo.getIntValue("num")
												* (1d * ka_zk / 100d);
										ysum = ysum + price
												* jo.getIntValue("num")
												* (1d * 1 / 1d);
										
										jaSum.add(item);
									}
								}

							}
						}
					}
				}
			}

		}
		// The bottom bar with both buttons shows only while something is chosen.
		if (num == 0) {
			Bottom.setVisibility(View.GONE);
		} else {
			Bottom.setVisibility(View.VISIBLE);
		}
		Log.i("ssize", "num:"+num);
		Log.i("ssize", "jaSum:"+jaSum.toString());
		Log.i("ssize", "Sum:"+sum);
		// For example, ysum 30 and sum 25.5 shows "原价30.0,立减4.5".
		textView3.setText("原价" + ysum + ",立减" + (ysum - sum));
		textView5.setText(num + "份￥" + sum);
	}
	/**
	 * Static so sum() and the adapters can refresh through them; commonlistadapter2 drives the
	 * right list.
	 */
	public static tab_B_sub_ListAdapter commonlistadapter2;
	public static CommonListAdapter commonlistadapter;
	/**
	 * Only index 0 does anything: it posts the shop ID to getCouponList and stores the result as
	 * group 0's foods.rows.
	 */
	public void loadData2(int type, final int index) {
		if (index == 0) {
			final JSONObject jo = new JSONObject();
			jo.put("business", businessID);
			BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(getActivity()) {
				public void onSuccess(JSONObject response) {
					// With status -1 there are no coupons, but the right list is still refreshed,
					// expanded and sized as below.
					if (response.getInteger("status") == -1) {
						commonlistadapter2.notifyDataSetChanged();
						list_caidan_mx.setGroupIndicator(null);
						for (int i = 0; i < ja.size(); i++) {
							list_caidan_mx.expandGroup(i);
						}
						for (int i = 0; i < ja.size(); i++) {
							if (ja.getJSONObject(i).containsKey("foods")) {
								if (ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")) {
									if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows") != null) {
										ja.getJSONObject(i).put("size", ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size());
									}
								}
							}
						}
						return;
					}
					JSONArray rows = response.getJSONObject("data").getJSONArray("rows");
					// Coupons are tagged yhq 1 and start at num 0, so sum() counts them only once
					// the user picks them.
					for (int i = 0; i < rows.size(); i++) {
						rows.getJSONObject(i).put("yhq", 1);
						rows.getJSONObject(i).put("num", 0);
						
					}
					final JSONObject foods = new JSONObject();
					foods.put("rows", rows);
					ja.getJSONObject(index).put("foods", foods);
					commonlistadapter2.notifyDataSetChanged();
					list_caidan_mx.setGroupIndicator(null);
					for (int i = 0; i < ja.size(); i++) {
						list_caidan_mx.expandGroup(i);
					}
					// Stores each group's child count as "size", which onScroll needs to map flat
					// positions to groups; groups without foods get none.
					for (int i = 0; i < ja.size(); i++) {
						
						if (ja.getJSONObject(i).containsKey("foods")) {
							if (ja.getJSONObject(i).getJSONObject("foods").containsKey("rows")) {
								if (ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows") != null) {
									ja.getJSONObject(i).put("size", ja.getJSONObject(i).getJSONObject("foods").getJSONArray("rows").size());
								}
							}
						}
					}
					// If the launch JSON names a coupon by cid, the matching coupon's JSON opens
					// in Dialog_Activity.
					if (json.containsKey("cid")) {// 首页传菜单ID
						Bundle bundle = new Bundle();
						for (int i = 0; i < ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").size(); i++) {
							if (ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(i).getIntValue("id") == json
									.getIntValue("cid")) {
								bundle.putString("json", ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows").getJSONObject(i)
										.toString());
								Intent intent = new Intent(getActivity(), Dialog_Activity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				}
			};
			request.getWebData(
					jo,
					AmltApplication.URl + "?g=CustomerApp&m=Food&a=getCouponList");
		} 
	}

	/**
	 * Sent as the location fields of loadData's request.
	 */
	double longitude = 0;
	double latitude = 0;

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
	 * newindex is the group last computed by onScroll; oldindex is the one the left list was last
	 * moved to.
	 */
	int oldindex = 0;
	int newindex = 0;

}
