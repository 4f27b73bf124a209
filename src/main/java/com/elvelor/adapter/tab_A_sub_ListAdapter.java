/*
 * Binds a list whose first row is a fixed header and whose remaining rows each show one business
 * from ja with a nested list of its coupons. The header offers a QR scan and four shortcuts that
 * set Main_Activity's static tabindex and type before switching tabs through
 * Main_Activity.tabAdapter. Data rows are offset by one, so row n reads ja element n - 1. Tapping
 * a coupon gathers business fields and the coupon id into JSON and opens the TabBFm_Sub_main
 * screen, titled with ka_name.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.example.qr_codescan.MipcaActivityCapture;

import org.json.JSONException;
import org.json.JSONObject;

public class tab_A_sub_ListAdapter extends CommonListAdapter {

	/**
	 * Parsed copy of the row being bound; each data-row call overwrites it, and the coupon click
	 * handler reparses ja instead of reading it.
	 */
	JSONObject o = null;

	public tab_A_sub_ListAdapter(Activity act, int resource, JSONArray ja) {

		super(act, resource, ja);

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// the first row is the header with the banner and shortcuts, so data rows start at position - 1
		if (position == 0) {

			// The header ignores the recycled view and always inflates tab_a_item0, so it never
			// reuses a data-row layout.
			view = LayoutInflater.from(act).inflate(R.layout.tab_a_item0, null,
					false);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView2);

			app.getBitmaputils().display(iv,
					"http://www.shop-banner.example/Upload/banner.png");

			view.findViewById(R.id.Zxing).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(act, MipcaActivityCapture.class);
							// The scanner's result returns to act's onActivityResult under request
							// code 998.
							act.startActivityForResult(intent, 998);

						}
					});

			view.findViewById(R.id.ll1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each shortcut writes tabindex and type before changeTab, so both are
							// already set when the tab switches; this one opens tab 1 with type 2.
							Main_Activity.tabindex = 1;
							Main_Activity.type = 2;
							Main_Activity.tabAdapter.changeTab(1);
						}
					});
			view.findViewById(R.id.ll2).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();

							Main_Activity.tabindex = 1;
							b.putInt("type", 1);
							Main_Activity.type = 1;
							Main_Activity.tabAdapter.changeTab(1);

						}
					});
			view.findViewById(R.id.ll3).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tab 2 with type 0, while ll2 and ll4 both open tab 1, with type 1
							// and type 3.
							Main_Activity.tabindex = 2;
							Main_Activity.type = 0;

							Main_Activity.tabAdapter.changeTab(2);

						}
					});
			view.findViewById(R.id.ll4).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Main_Activity.tabindex = 1;
							Main_Activity.type = 3;
							Bundle b = new Bundle();
							
							b.putInt("type", 1);
							Main_Activity.tabAdapter.changeTab(1);
						}
					});

		}

		else {
			// Data rows also inflate fresh, since a recycled view could be the header layout,
			// which has none of these row views.
			view = LayoutInflater.from(act).inflate(resource, null, false);

			// With ja null or empty, the bare layout is returned without data and without a
			// returnview call.
			if (ja == null || ja.size() < 1)
				;
			else {
				try {
					// The org.json object is parsed from the element's text, so the changes made
					// to it below do not reach ja.
					o = new JSONObject(ja.get(position - 1).toString());
					Double distance = o.getJSONObject("business").getDouble(
							"distance");

					// Distances over 1000 are shown in kilometres: 2500 becomes FormatNum(2.5)
					// plus km, while 800 stays FormatNum(800) plus m.
					if (distance > 1000) {
						o.getJSONObject("business").put(
								"distance",
								StringUtils.FormatNum((distance / 1000)) + "km");
					} else {

						o.getJSONObject("business").put(
								"distance",
								StringUtils.FormatNum(distance) + "m");
					}
					tableutil.setvalue(act, (ViewGroup) view,
							o.getJSONObject("business"));

					ListView lv = (ListView) view.findViewById(R.id.listView1);

					// Each coupon gains an imageView1 value made of AmltApplication.IMGURl
					// followed by its ka_img.
					JSONArray coupons = JSONArray.parseArray(o.getString("coupons"));

					for (int i = 0; i < coupons.size(); i++) {

						coupons.getJSONObject(i)
								.put("imageView1",
										AmltApplication.IMGURl
												+ coupons.getJSONObject(i)
														.getString("ka_img"));
					}
					lv.setAdapter(new CommonListAdapter(act,
							R.layout.tab_a_list_list_item, coupons) {
						@Override
						public View returnview(int position, View view,
								ViewGroup parent, JSONArray ja) {

							TextView ka_yamt = (TextView) view
									.findViewById(R.id.ka_yamt);

							// Inner rows strike through ka_yamt and put ￥ before the text it
							// already holds, then defer to the base returnview.
							ka_yamt.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
							ka_yamt.setText("￥" + ka_yamt.getText().toString());
							return super.returnview(position, view, parent, ja);
						}

					});
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int mposition, long id) {
							Bundle b = new Bundle();

							com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
							try {
								// position is the outer row's index, so position - 1 picks the
								// same business; because the formatting went only to the parsed
								// copy, distance here is the raw number, not the km or m text.
								JSONObject business = new JSONObject(ja
										.get(position - 1).toString())
										.getJSONObject("business");
								Log.e("alipay-sdk", "json"
										+ ja.get(position - 1).toString());

								jo.put("waimai", business.getString("ka_waimai"));
								jo.put("ka_name", business.getString("ka_name"));
								jo.put("ka_uid", business.getString("ka_uid"));
								jo.put("ka_zk", business.getString("ka_zk"));
								jo.put("distance", business.getString("distance"));
								// mposition indexes the inner coupon list and selects which coupon
								// id is sent as cid.
								jo.put("cid", coupons.getJSONObject(mposition)
										.getString("id"));
								jo.put("ka_cooperation",
										business.getString("ka_cooperation"));
								jo.put("ka_fare",
										business.getString("ka_fare"));
								// ka_send_mess and ka_send_amt are optional: a missing key throws
								// and is swallowed, leaving it out of jo, whereas any other
								// missing key ends in the outer catch and no screen opens.
								try {
									
									jo.put("ka_send_mess",business.getString("ka_send_mess"));
								} catch (Exception e) {
								}
								
								try {
									
									jo.put("ka_send_amt",business.getString("ka_send_amt"));
								} catch (Exception e) {
								}
								
								
								jo.put("ka_tel", business.getString("ka_tel"));
								b.putString("json", jo.toString());
								Log.e("ssize", "jo:" + business.toString());
								CommonUtil.goCommongActivity(act,
										business.getString("ka_name"),
										"TabBFm_Sub_main", b);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

					});

					// Runs after setAdapter, so the nested list's rows are known when its height
					// is set.
					ViewUtil.setListViewHeightBasedOnChildren(lv);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// returnview still runs after a JSONException, on whatever was bound before the
				// failure.
				view = returnview(position, view, parent, ja);
			}
		}

		return view;
	}
}
