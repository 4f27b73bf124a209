/*
 * Shows the cart passed in the intent's "json" extra as a list whose rows can be counted up and
 * down, with totals taken from TabBFm_Sub's static state. onCreateView builds the rows and, for
 * delivery orders, appends a fee row. Each count change goes through setJaNum, which writes the
 * count into TabBFm_Sub.ja at the row's num1/num2/num3 indices, then recomputes and redisplays the
 * totals. button2 packs the cart into a bundle for login or the order form, and onDestroy makes
 * TabBFm_Sub recount and redraw its two lists so they show the edits.
 */
package com.elvelor.fragment;

import android.app.Activity;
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
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.adapter.CommonListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TabBFm_Sub_ordee_list extends Fragment_general {

	@ViewInject(R.id.list_huoyuan)
	ListView list_huoyuan;
	/**
	 * Static, so each onCreateView rebinds them to the newest instance's views; setJaNum writes
	 * the refreshed totals into these same fields.
	 */
	@ViewInject(R.id.textView5)
	public static TextView textView5;

	JSONArray ja = new JSONArray();
	View parentView;
	/**
	 * Holds the activity from the most recent onCreateView.
	 */
	public static Activity act;
	@ViewInject(R.id.textView3)
	public static TextView textView3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.button2)
	public void button2(View v) {
		Bundle bundle = new Bundle();
		// The order is the intent json with the cart as edited here: its items, count and sum (which
		// includes any fee). The same bundle goes to login or to the order form.
		JSONObject order = JSONObject.parseObject(getActivity().getIntent().getExtras().getString("json"));
		order.put("sum", sum);
		// data comes from TabBFm_Sub.jaSum rather than from this screen's ja with its appended fee
		// row.
		order.put("data", TabBFm_Sub.jaSum);
		order.put("num", TabBFm_Sub.num);
		bundle.putString("json", order.toString());
		if (!app.checkLogin()) {
			CommonUtil.goCommongActivity(getActivity(), "登录", "Fragment_Login", bundle);
		} else {
			CommonUtil.goCommongActivity(getActivity(), "填写订单", "TabBFm_Sub_order1_list", bundle);
		}

	}

	/**
	 * Totals including any fare; set in onCreateView, refreshed by setJaNum and read by button2.
	 */
	Double sum;
	CommonListAdapter commonlistadapter;

	@OnClick(R.id.button1)
	public void button1(View v) {
		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		parentView = inflater.inflate(R.layout.fragment_b_sub_orderlist, container, false);
		ViewUtils.inject(this, parentView);
		Log.e("checkbox", "checkbox:" + TabBFm_Sub.ja.toJSONString());
		// Kept in a field because setJaNum re-reads ka_waimai and ka_fare from it. ka_waimai must
		// be present, since getInteger's Integer is unboxed for the == 1 test.
		jo = JSONObject.parseObject(getActivity().getIntent().getExtras().getString("json"));
		ja = jo.getJSONArray("data");
		// The starting totals come from TabBFm_Sub's static values, not from the intent json.
		Double ysum = TabBFm_Sub.ysum;
		sum = TabBFm_Sub.sum;
		int num = TabBFm_Sub.num;
		// delivery: append the fee as an extra row marked with num -1
		if (jo.getInteger("ka_waimai") == 1) {
			JSONObject fee = new JSONObject();
			fee.put("ka_name", "配送费");
			fee.put("ka_yamta", jo.getDouble("ka_fare"));
			fee.put("falgsname", "");
			// The fee row has no num1/num2/num3, but num -1 hides all its controls, so setJaNum is
			// never reached for it.
			fee.put("num", "-1");
			// The fare goes into both totals, so the discount ysum - sum is unchanged. For
			// example, ysum 50, sum 40 and fare 5 become 55 and 45, still 10 off.
			ysum = ysum + jo.getDouble("ka_fare");
			sum = sum + jo.getDouble("ka_fare");
			ja.add(fee);
		}

		textView3.setText("原价" + StringUtils.FormatMoney(ysum) + ",立减" + StringUtils.FormatMoney(ysum - sum));
		textView5.setText(num + "份￥" + StringUtils.FormatMoney(sum));

		commonlistadapter = new CommonListAdapter(getActivity(), R.layout.tab_b_sub_list_order_item, ja) {

			@Override
			public View returnview(final int position, View convertView, ViewGroup parent, final JSONArray array) {
				final ImageView llAddBtn = (ImageView) convertView.findViewById(R.id.add_btn);
				final ImageView llReductionBtn = (ImageView) convertView.findViewById(R.id.reduction_btn);
				final ImageView iv = (ImageView) convertView.findViewById(R.id.imageView2);

				final TextView etnum = (TextView) convertView.findViewById(R.id.editText1);

				// The count is read from this fragment's ja. A count of 0 shows only the add image
				// iv, -1 (the fee row) hides all four controls, and any other value shows plus,
				// minus and the count.
				int num = TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).getIntValue("num");
				if (num != 0) {
					llAddBtn.setVisibility(View.VISIBLE);
					llReductionBtn.setVisibility(View.VISIBLE);
					etnum.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
				} else {
					llAddBtn.setVisibility(View.GONE);
					llReductionBtn.setVisibility(View.GONE);
					etnum.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
				}

				// Checked after the first branch because -1 is not 0, so that branch has already
				// made the controls visible.
				if (num == -1) {
					llAddBtn.setVisibility(View.GONE);
					llReductionBtn.setVisibility(View.GONE);
					etnum.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);

				}

				TextView falgsname = (TextView) convertView.findViewById(R.id.falgsname);
				if (falgsname.getText().toString().trim().equals("")) {
					falgsname.setVisibility(View.GONE);
				} else {
					falgsname.setVisibility(View.VISIBLE);
				}

				TextView ka_yamta = (TextView) convertView.findViewById(R.id.ka_yamta);
				ka_yamta.setText("￥" + ka_yamta.getText());
				etnum.setText("" + num);

				// iv is the add from zero: it sets the count to 1 and swaps in the plus, minus and
				// count controls.
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int num = TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).getIntValue("num");
						num = num + 1;
						TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).put("num", num);
						setJaNum(position, TabBFm_Sub_ordee_list.this.ja, num);

						llAddBtn.setVisibility(View.VISIBLE);
						llReductionBtn.setVisibility(View.VISIBLE);
						etnum.setVisibility(View.VISIBLE);
						iv.setVisibility(View.GONE);

						etnum.setText("" + num);
						commonlistadapter.notifyDataSetChanged();
					}
				});

				ImageView add_btn = (ImageView) convertView.findViewById(R.id.add_btn);
				add_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// TabBFm_Sub is recounted before the increment; setJaNum afterwards calls
						// sum1 for the totals shown here.
						TabBFm_Sub.sum();
						int num = TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).getIntValue("num");
						num = num + 1;
						TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).put("num", num);
						etnum.setText("" + num);
						setJaNum(position, TabBFm_Sub_ordee_list.this.ja, num);
						commonlistadapter.notifyDataSetChanged();
					}
				});

				ImageView reduction_btn = (ImageView) convertView.findViewById(R.id.reduction_btn);
				reduction_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int num = TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).getIntValue("num");
						num = num - 1;
						TabBFm_Sub_ordee_list.this.ja.getJSONObject(position).put("num", num);
						etnum.setText("" + num);
						// At zero the row falls back to the single add image, which hides the
						// minus control until the item is added again.
						if (num == 0) {
							llAddBtn.setVisibility(View.GONE);
							llReductionBtn.setVisibility(View.GONE);
							etnum.setVisibility(View.GONE);
							iv.setVisibility(View.VISIBLE);
						}
						setJaNum(position, TabBFm_Sub_ordee_list.this.ja, num);
						commonlistadapter.notifyDataSetChanged();
					}
				});

				// The outer ja is passed instead of array, so the base binding uses the same array
				// that the click handlers edit.
				return super.returnview(position, convertView, parent, TabBFm_Sub_ordee_list.this.ja);

			}

		};
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		list_huoyuan.setAdapter(commonlistadapter);

		return parentView;
	}

	JSONObject jo = new JSONObject();
	int page = 1;

	// writes the new count back into TabBFm_Sub's data and refreshes the totals
	private void setJaNum(int position, JSONArray ja, int num) {

		// A num1 of 0 picks group 0 and the row num2. Any other num1 walks group, row and ka_amto
		// entry. For example, num1 2, num2 1 and num3 0 set ja[2].foods.rows[1].ka_amto[0].num.
		if (ja.getJSONObject(position).getIntValue("num1") == 0) {

			TabBFm_Sub.ja.getJSONObject(0).getJSONObject("foods").getJSONArray("rows")
					.getJSONObject(ja.getJSONObject(position).getIntValue("num2")).put("num", num);
		} else {

			TabBFm_Sub.ja.getJSONObject(ja.getJSONObject(position).getIntValue("num1")).getJSONObject("foods")
					.getJSONArray("rows").getJSONObject(ja.getJSONObject(position).getIntValue("num2"))
					.getJSONArray("ka_amto").getJSONObject(ja.getJSONObject(position).getIntValue("num3"))
					.put("num", num);
		}
		// After sum1 the totals are read back from TabBFm_Sub's statics, and the fare is added
		// again when ka_waimai is 1, as in onCreateView.
		TabBFm_Sub.sum1();
		Double ysum = TabBFm_Sub.ysum;
		sum = TabBFm_Sub.sum;
		if (jo.getInteger("ka_waimai") == 1) {
			ysum = ysum + jo.getDouble("ka_fare");
			sum = sum + jo.getDouble("ka_fare");
		}
		textView3.setText("原价" + StringUtils.FormatNum(ysum) + ",立减" + StringUtils.FormatNum(ysum - sum));
		textView5.setText(TabBFm_Sub.num + "份￥" + StringUtils.FormatNum(sum));
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Recounts and redraws both of TabBFm_Sub's lists so the parent screen shows the counts
		// edited here; both adapters must already exist.
		TabBFm_Sub.sum();
		TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
		TabBFm_Sub.commonlistadapter2.notifyDataSetChanged();
	}
}
