/*
 * Shows one row in detail: it reads the json string extra from the activity's intent, parses it
 * with org.json and has tableutil.setvalue fill the inflated layout. If parsing fails, the stack
 * trace is printed and the unfilled layout is returned.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelor.R;
import com.elvelor.Util.tableutil;
import com.lidroid.xutils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_zcy_list_detail extends Fragment_general {
	
	View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_zcy_list_detail,parentView,false);
		ViewUtils.inject(this,v);

		try {
			JSONObject json = new JSONObject(getActivity().getIntent()
					.getExtras().getString("json"));
			System.out.println(json);
			tableutil.setvalue(getActivity(), (ViewGroup) v, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return v;
	}

}
