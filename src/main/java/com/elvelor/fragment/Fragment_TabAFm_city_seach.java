/*
 * Lists the regions of the current city, fetched from getRegionsList by city name, and lets the
 * user pick one. The choice is stored in the application object as the A id and name and written
 * into TabAFm.textView1, and then the activity closes. RegionsList keeps the response rows for the
 * city button. addSpinnerAdapter shows the rows and fills names in the same order, so one list
 * position indexes both. The city button selects the whole city instead, but only after the rows
 * have arrived and one of them carries the city's name.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_TabAFm_city_seach extends Fragment_general {
	@ViewInject(R.id.listView1)
	ListView listView1;
	@ViewInject(R.id.city)
	Button city;

	JSONObject json;
	ArrayAdapter<String> adapter;
	String[] names;

	/**
	 * Null until the request succeeds; it is the same array as temp, so it also gains the typename
	 * keys.
	 */
	JSONArray RegionsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_city_seach, parentView,
				false);
		ViewUtils.inject(this, v);

		city.setText(app.getCityname());
		JSONObject params = new JSONObject();
		params.put("name", app.getCityname());
		params.put("parent_code", 1);
		params.put("show_allregion_selector", 0);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject body) {


				// Any status other than -1 counts as success, and data.rows must then be present.
				if (body.getInteger("status") != -1) {

					JSONArray temp = body.getJSONObject("data").getJSONArray(
							"rows");
					RegionsList = body.getJSONObject("data").getJSONArray(
							"rows");
					// Copies name into typename for each row that has a name, because
					// addSpinnerAdapter reads labels from typename.
					for (int i = 0; i < temp.size(); i++) {
						if (temp.getJSONObject(i).containsKey("name")) {
							temp.getJSONObject(i).put("typename",
									temp.getJSONObject(i).getString("name"));
						}
					}
					// Exceptions while building the adapter are ignored, and the list then stays
					// empty.
					try {
						addSpinnerAdapter(listView1, temp);
					} catch (Exception e) {

					}
				}
			}
		}.getWebData(
				params,
				AmltApplication.URl
						+ "?g=CustomerApp&m=Food&a=getRegionsList");
		return v;
	}

	@OnClick(R.id.city)
	public void city(View v) {
		// found becomes true if any row's name equals the current city name; the loop keeps
		// scanning after a match.
		boolean found = false;
		// the region list is only available once the request has returned
		if (RegionsList != null) {
			for (int i = 0; i < RegionsList.size(); i++) {
				if (RegionsList.getJSONObject(i).getString("name")
						.equals(app.getCityname())) {
					found = true;
				}

			}
		}
		// Without a match, or before the rows have arrived, the click does nothing and the screen
		// stays open.
		if (found) {
			// Selecting the whole city copies its own id and name into the A fields.
			app.setCityAid(app.getCityid());
			app.setCityAname(app.getCityname());
			TabAFm.textView1.setText(app.getCityname());
			getActivity().finish();
		}
	}

	private void addSpinnerAdapter(ListView listView,
			final JSONArray regions) {

		// names is rebuilt for each response and kept in a field so that the click listener can
		// read the label at the tapped position.
		names = new String[regions.size()];
		for (int i = 0; i < regions.size(); i++) {
			names[i] = regions.getJSONObject(i).getString("typename");

		}
		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.fragment_city_seach_adapter, names);
		// The drop-down resource only applies to spinners; this ListView draws each row with
		// fragment_city_seach_adapter.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes regions and names alike; for example, tapping the third row
				// stores that row's code and name, and getIntValue gives 0 if code is missing.
				app.setCityAid(regions.getJSONObject(position).getIntValue("code"));
				app.setCityAname(regions.getJSONObject(position).getString("name"));
				TabAFm.textView1.setText(names[position]);
				getActivity().finish();
			}
		});
	}


}
