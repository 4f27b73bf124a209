/*
 * Product detail page that parses the row JSON passed in the launch intent with org.json, adds a
 * full image URL under imageView1 from picpath, and hands it to tableutil.setvalue to fill the
 * layout.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.tableutil;
import com.lidroid.xutils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_view_Product_detail extends Fragment_general {
	View v;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_view_product_detail, parentView,
				false);
		ViewUtils.inject(this, v);

		try {

			JSONObject json = new JSONObject(getActivity().getIntent().getExtras()
					.getString("json"));
			System.out.println(json);
			json.put("imageView1",
					AmltApplication.IMGURl + json.getString("picpath"));
			tableutil.setvalue(getActivity(), (ViewGroup) v, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}
}
