/*
 * Binds order rows from ja, reusing recycled views. Each order object goes to tableutil.setvalue,
 * and then a few views are filled by hand: the joined item names, an action button whose label and
 * visibility come from opt_btn_chs, and a money-formatted ka_youhui. The button opens
 * TabDFm_order_list_detailed with the full order JSON.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;

import org.json.JSONException;
import org.json.JSONObject;

public class tab_D_sub_Order_ListAdapter extends CommonListAdapter {

	int type;

	public tab_D_sub_Order_ListAdapter(Activity act, int resource,
			JSONArray ja, int type) {

		super(act, resource, ja);
		this.type = type;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {
			view = LayoutInflater.from(act).inflate(resource, null, false);
		}

		if (ja != null && ja.size() > 0) {
			JSONObject o = null;
			try {
				o = new JSONObject(ja.get(position).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			tableutil.setvalue(act, (ViewGroup) view, o);

			// The fastjson form of the same element is read straight from ja and used for the item
			// lists.
			com.alibaba.fastjson.JSONObject jo = ja.getJSONObject(position);

			// item names of both detail lists, comma separated
			String names = "";
			JSONArray mja;
			// A missing or malformed ka_detail or ka_detail1 throws inside its try and is skipped,
			// so names may come from one list, from both, or from neither.
			try {
				mja = jo.getJSONArray("ka_detail");

				for (int i = 0; i < mja.size(); i++) {
					names += mja.getJSONObject(i).getString("name") + ",";
				}
			} catch (Exception e) {
			}
			

			try {
				mja = jo.getJSONArray("ka_detail1");

				for (int i = 0; i < mja.size(); i++) {
					names += mja.getJSONObject(i).getString("name") + ",";
				}
			} catch (Exception e) {
			}
			TextView namesView = (TextView) view.findViewById(R.id.TextView01);
			// Drops the trailing comma, so a,b, becomes a,b; an empty string is left as it is.
			if (names.length() > 1)
				names = names.substring(0, names.length() - 1);
			namesView.setText(names);

			final Button optButton = (Button) view
					.findViewById(R.id.button1);
			try {
				
				optButton.setText(o.getString("opt_btn_chs"));
				// An empty opt_btn_chs hides the button, any other shows it. A missing key throws
				// and leaves the button as it was.
				optButton.setVisibility(o.getString("opt_btn_chs").equals("") ? View.GONE : View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set on every bind and replacing any earlier listener, so a recycled row opens the
			// order at its current position.
			optButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("json", ja.getJSONObject(position)
							.toString());
					CommonUtil.goCommongActivity(act,"订单信息",
							"TabDFm_order_list_detailed", b);
				}
			});

			TextView ka_youhui = (TextView) view
					.findViewById(R.id.ka_youhui);
			// If ka_youhui is missing or not numeric, the exception is swallowed and the view
			// keeps the text it already had.
			try {
				ka_youhui.setText(StringUtils.FormatMoney(o
						.getDouble("ka_youhui")));
			} catch (Exception e) {
			}

		}

		return view;
	}

}
