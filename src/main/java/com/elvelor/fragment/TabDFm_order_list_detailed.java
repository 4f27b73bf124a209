/*
 * Loads one order's details and lets the user act on the order. It takes the "json" extra from the
 * hosting activity's intent, adds the user id and an MD5 token, and posts it to getOrderDetail. On
 * success it fills the layout from the returned business and order objects and builds the dish
 * list. The response is kept in o, businessJson and orderJson, which every click handler reads
 * later. Until the response arrives, o is null and the other two are empty objects. The action
 * button then dispatches on the order's opt_btn_code to the pay, refund, cancel or comment flow.
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class TabDFm_order_list_detailed extends Fragment_general {
	CommonListAdapter commonlistadapter;
	@ViewInject(R.id.listView1)
	ListView listView1;
	@ViewInject(R.id.ll1)
	LinearLayout ll1;
	@ViewInject(R.id.opt_btn_chs)
	Button opt_btn_chs;
	View parentView;
	View	v;
	int s_latitude = 0, s_longitude = 0, page = 1;
	JSONArray ja = new JSONArray();
	int old = -1, step = -1;
	/**
	 * Holds the response's business object. Until it arrives, getString on it throws
	 * JSONException, which each click handler catches.
	 */
	JSONObject businessJson = new JSONObject();
	JSONObject orderJson = new JSONObject();
	@ViewInject(R.id.relativeLayout1)
	RelativeLayout relativeLayout1;
	@ViewInject(R.id.relativeLayout13)
	RelativeLayout relativeLayout13;
	
	/**
	 * A "tel:" URI built from the business's ka_tel when the details load. The dial button in the
	 * cancel flow uses it, and it stays null before that.
	 */
	String tel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The response's data object in org.json form. It is null until the request succeeds, and
	 * opt_btn_chs relies on that to ignore early taps.
	 */
	JSONObject o;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.tabdfm_order_list_detailed,
				container, false);
		ViewUtils.inject(this, parentView);// 注入view和事件

		Bundle b = getActivity().getIntent().getExtras();
		final com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
				.parseObject(b.getString("json"));
		// The request always carries the order id under "id". When the extra has ka_order_id, that
		// value takes precedence over any existing id.
		if (jo.containsKey("ka_order_id")) {
			jo.put("id", jo.getString("ka_order_id"));
		} else {
			jo.put("id", jo.getString("id"));
		}
		jo.put("user", app.getCurrentUser().getId());
		// Every request in these fragments authenticates with the user id plus the MD5 of the
		// stored password.
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		BaiduCloudHttpUtils hu = new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				try {
					// Only status -1 counts as failure: it shows a toast and closes the whole
					// activity. Any other status is handled as success.
					if (j.getInteger("status") == -1) {
						Toast.makeText(getActivity(), "加载错误", Toast.LENGTH_LONG).show();
						getActivity().finish();
					} else {
						// The fastjson data is round-tripped through its string into org.json. The
						// view binding and field lookups below therefore use org.json, which
						// throws checked JSONException on missing keys.
						o = new JSONObject(j.getJSONObject("data").toString());
						tableutil.setvalue(getActivity(),
								(ViewGroup) parentView,
								o.getJSONObject("business"));
						tel = "tel:" + o.getJSONObject("business").getString("ka_tel");
						businessJson = o.getJSONObject("business");
						orderJson = o.getJSONObject("order");
						tableutil.setvalue(getActivity(),
								(ViewGroup) parentView,
								o.getJSONObject("order"));
						// Reformats the bound ka_fare text as money. If the text is not a number,
						// the exception is swallowed and the raw text stays.
						try{
							TextView ka_fare = (TextView) parentView
									.findViewById(R.id.ka_fare);
							ka_fare.setText(StringUtils
									.FormatMoney(Double.parseDouble(ka_fare
											.getText().toString())));
							}catch(Exception e){}
						// For ka_waimai 0, ll1 is hidden. For 1, relativeLayout13 is shown. Any
						// other value hides relativeLayout13 and leaves ll1 as the layout defines
						// it.
						if (o.getJSONObject("order").getInt("ka_waimai") == 0) {
							ll1.setVisibility(View.GONE);
						}
						if (o.getJSONObject("order").getInt("ka_waimai") == 1) {
							relativeLayout13.setVisibility(View.VISIBLE);
						} else {
							relativeLayout13.setVisibility(View.GONE);
						}

						// Starts empty so the list still gets an adapter when ka_detail is absent.
						// Rows from ka_detail1 are appended after any ka_detail rows.
						JSONArray jadata = new JSONArray();
						try {
							jadata = j.getJSONObject("data")
									.getJSONObject("order")
									.getJSONArray("ka_detail");
						} catch (Exception e) {
						}
						try {
							JSONArray ka_detail1 = j.getJSONObject("data")
									.getJSONObject("order")
									.getJSONArray("ka_detail1");

							// Each ka_detail1 entry becomes one row with name, youhui and num
							// copied across. flag joins its sub-items as name*num, e.g. detail
							// [{rice,2},{soup,1}] gives "rice*2,soup*1". An exception on any entry
							// ends the loop, keeping the rows already added.
							for (int i = 0; i < ka_detail1.size(); i++) {
								com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
								item.put("name", ka_detail1.getJSONObject(i)
										.getString("name"));

								JSONArray data = ka_detail1.getJSONObject(i)
										.getJSONArray("detail");

								String flag = "";
								for (int k = 0; k < data.size(); k++) {
									flag += data.getJSONObject(k).getString(
											"name")
											+ "*"
											+ data.getJSONObject(k).getString(
													"num");
									// The comma goes only between items, never after the last one.
									// An empty detail array yields "".
									if (k != data.size() - 1) {
										flag += ",";
									}
								}

								item.put("flag", flag);
								item.put("youhui", ka_detail1.getJSONObject(i)
										.getString("youhui"));
								item.put("num", ka_detail1.getJSONObject(i)
										.getString("num"));
								jadata.add(item);
							}
						} catch (Exception e) {
						}

						try {
							listView1
									.setAdapter(new CommonListAdapter(
											getActivity(),
											R.layout.tabdfm_order_list_detailed_item,
											jadata) {
										@Override
										public View returnview(int position,
												View view, ViewGroup parent,
												JSONArray ja) {

											
											// Shows the row's youhui as money. If that key is
											// missing or not numeric, the view keeps its existing
											// text.
											TextView ka_youhui = (TextView) view
													.findViewById(R.id.youhui);
											try {
												ka_youhui.setText(StringUtils
														.FormatMoney(ja
																.getJSONObject(
																		position)
																.getDouble(
																		"youhui")));
											} catch (Exception e) {
											}
											TextView flag = (TextView) view
													.findViewById(R.id.flag);
											// The flag view is shown only when it holds non-blank
											// text, so rows without sub-items take no space for
											// it.
											if (flag
													.getText().toString()
													.trim().equals("")) {
												flag
														.setVisibility(View.GONE);
											} else {
												flag
														.setVisibility(View.VISIBLE);
											}
											return view;
										}
									});
						} catch (Exception e) {
						}

						TextView ka_youhui = (TextView) parentView
								.findViewById(R.id.ka_youhui);
						try {
							ka_youhui.setText(StringUtils.FormatMoney(o
									.getJSONObject("order")
									.getDouble("ka_youhui")));
						} catch (Exception e) {
						}
						// Runs after the adapter is set, so the height it computes covers every
						// row built above.
						ViewUtil.setListViewHeightBasedOnChildren(listView1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The request is asynchronous, so the view is returned empty and filled when onSuccess
		// runs.
		hu.getWebData(jo, AmltApplication.URl
				+ "?g=CustomerApp&m=Order&a=getOrderDetail");
		return parentView;
	}
	
	@OnClick(R.id.imageView2)
	public void imageView2(View rv ) {
		// Opens TabBFm_seach with request code 2, passing the business's fields. ka_send_mess is
		// optional. A missing required key stops the copying at that point, but the screen still
		// opens with the keys copied so far.
		Bundle b = new Bundle();
		com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
		Log.e("alipay-sdk", "json" + businessJson.toString());
		try {
			jo.put("waimai", businessJson.getString("ka_waimai"));
			jo.put("ka_name", businessJson.getString("ka_name"));
			jo.put("ka_uid", businessJson.getString("ka_uid"));
			jo.put("ka_zk", businessJson.getString("ka_zk"));
			jo.put("distance", businessJson.getString("distance"));
			jo.put("ka_cooperation", businessJson.getString("ka_cooperation"));
			jo.put("ka_fare", businessJson.getString("ka_fare"));
			
			Log.i("alipay-sdk", " oldorderid:"+orderJson);
			try{
			jo.put("ka_send_mess",businessJson.getString("ka_send_mess"));
			
			}catch(Exception e){
				
			}
			jo.put("ka_tel",businessJson.getString("ka_tel"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		b.putString("json", jo.toString());
		CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach", b, 2);
	}
	//加菜
	@OnClick(R.id.button2)
	public void button2(View rv ) {
		// Opens the shop's TabBFm_Sub_main to add dishes, passing the business fields plus
		// oldorderid set to this order's id, then closes this screen. ka_send_mess and ka_send_amt
		// may be absent. A missing required key skips navigation entirely, so the user stays here.
		Bundle b = new Bundle();
		com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
		Log.e("alipay-sdk", "json" + orderJson.toString());
		try {
			jo.put("waimai", businessJson.getString("ka_waimai"));
			jo.put("ka_name", businessJson.getString("ka_name"));
			jo.put("ka_uid", businessJson.getString("ka_uid"));
			jo.put("ka_zk", businessJson.getString("ka_zk"));
			jo.put("ka_cooperation", businessJson.getString("ka_cooperation"));
			jo.put("ka_fare", businessJson.getString("ka_fare"));
			try{
				jo.put("ka_send_mess",businessJson.getString("ka_send_mess"));
				
				}catch(Exception e){
					
				}
			try{
				jo.put("ka_send_amt",businessJson.getString("ka_send_amt"));
			}catch(Exception e){
				
			}
			jo.put("oldorderid", orderJson.getString("id"));
			b.putString("json", jo.toString());
			CommonUtil.goCommongActivity(getActivity(), businessJson.getString("ka_name"),
					"TabBFm_Sub_main", b);
			getActivity().finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@OnClick(R.id.relativeLayout1)
	public void relativeLayout1(View rv ) {
		
		Bundle b = new Bundle();
		// Passes the whole business object, so the shop screen gets every field the detail
		// response returned.
		b.putString("json", businessJson.toString());
		try {
			CommonUtil.goCommongActivity(getActivity(), businessJson.getString("ka_name"),
					"TabBFm_Sub_main", b);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@OnClick(R.id.opt_btn_chs)
	public void opt_btn_chs(View rv) {
		
		System.out.println("-----------------" + o);
		// Taps before the detail response arrives do nothing.
		if (o == null)
			return;
		String opt_btn_code = "";
		// The code is read from the top level first, then from order, so the order's value wins
		// when both exist. If neither has it, the code stays "" and no branch runs.
		try {
			opt_btn_code = o.getString("opt_btn_code");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			opt_btn_code = o.getJSONObject("order").getString("opt_btn_code");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (opt_btn_code.equals("pay")) {
			// Pay and refund send the order with type 1, both inside the json and as a separate
			// "type" extra. If order cannot be read, the bundle is empty but the next screen still
			// opens.
			Bundle b = new Bundle();
			try {
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
						.parseObject(o.getJSONObject("order").toString());
				jo.put("type", 1);
				b.putString("json", jo.toString());
				b.putString("type", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CommonUtil.goCommongActivity(getActivity(), "付款",
					"TabBFm_Sub_order1_list", b);
			getActivity().finish();

		}
		if (opt_btn_code.equals("refund")) {
			Bundle b = new Bundle();
			try {
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
						.parseObject(o.getJSONObject("order").toString());
				jo.put("type", 1);
				b.putString("json", jo.toString());
				b.putString("type", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CommonUtil.goCommongActivity(getActivity(), "退款", "TabDFm_refund", b);
			getActivity().finish();
		}
		if (opt_btn_code.equals("cancel")) {
			// Cancelling needs confirmation. The request is built only after "yes" is tapped.
			new AlertDialog.Builder(getActivity())
					.setTitle("确认")
					.setMessage("您确认取消本订单吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle b = getActivity().getIntent()
											.getExtras();
									final com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
											.parseObject(b.getString("json"));
									// Uses the same id precedence as the detail request, but the
									// cancel endpoint reads it as order_id.
									jo.put("order_id", jo.containsKey("ka_order_id") ? jo.getString("ka_order_id") : jo.getString("id"));
									jo.put("user", app.getCurrentUser().getId());
									jo.put("token",
											StringUtils.MD5(app.getCurrentUser()
													.getPsw()));
									BaiduCloudHttpUtils hu = new BaiduCloudHttpUtils(
											getActivity()) {
										@Override
										public void onSuccess(
												com.alibaba.fastjson.JSONObject j) {
											// The server's info message is shown for every status.
											// Then -1 and any status other than -2 close the
											// activity.
											Toast.makeText(getActivity(),
													j.getString("info"), Toast.LENGTH_LONG)
													.show();
											if (j.getInteger("status") == -1) {
												getActivity().finish();
											}else if (j.getInteger("status") == -2) {
												// For -2, the dialog says the merchant has already
												// accepted the order and offers to call them.
												new AlertDialog.Builder(getActivity())
												.setTitle("确认")
												.setMessage("商家已接受订单，请联系商家取消")
												.setPositiveButton("拨打电话",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																	int which) {
																// ACTION_DIAL opens the dialer with tel prefilled
																// without placing the call.
																Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
																intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																startActivity(intent);
															}
														
														}).setNegativeButton("取消", null).show();
												
											}else{
												getActivity().finish();
											}

										}
									};
									hu.getWebData(
											jo,
											AmltApplication.URl
													+ "?g=CustomerApp&m=Order&a=doCancelOrder");
								}
							}).setNegativeButton("否", null).show();
		}
		if (opt_btn_code.equals("comment")) {
			Bundle b = new Bundle();
			// Passes the whole data object, so TabDFm_order_pinglun can read both business and
			// order from it.
			b.putString("json", o.toString());
			CommonUtil.goCommongActivity(getActivity(), "评论", "TabDFm_order_pinglun", b);
			getActivity().finish();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
