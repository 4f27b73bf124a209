/*
 * Base list adapter over a JSONArray. It inflates resource when no recycled view is given and
 * hands each row to returnview, which subclasses override to bind data; here returnview returns
 * the view unchanged.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;

public class tab_B_sub_ListAdapter1 extends BaseAdapter {

	public Activity act;

	JSONArray ja = new JSONArray();
	private Context context = null;
	AmltApplication app;
	int resource;
	/**
	 * Extra rows counted on top of ja's size.
	 */
	int addcount = 0;

	public void setAddcount(int addcount) {
		this.addcount = addcount;
	}

	public tab_B_sub_ListAdapter1(Activity act, int resource, JSONArray ja) {
		this.ja = ja;

		this.context = act;
		this.act=act;
		this.resource = resource;
		app = (AmltApplication) act.getApplication();
	}

	/**
	 * act and app stay null with this constructor, so any code that uses either needs the Activity
	 * constructor.
	 */
	public tab_B_sub_ListAdapter1(Context context, int resource, JSONArray ja) {
		this.ja = ja;

		this.context = context;

		this.resource = resource;
	}

	@Override
	public int getCount() {

		// A null ja counts as zero: with 5 elements and addcount 2 the list has 7 rows, and with a
		// null ja it has only the 2 extra ones.
		return (ja == null ? 0 + addcount : ja.size() + addcount);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The entry name is looked up only for the debug print below, on every call.
		String  res = context.getResources().getResourceEntryName(resource);
		System.out.println("position"+position+"resource"+res);

		if (view == null)
			view = LayoutInflater.from(context).inflate(resource, null, false);

		// When ja is null or empty, returnview is skipped and the inflated or recycled view is
		// returned as it is.
		if (ja != null && ja.size() >= 1)
			view = returnview(position, view, parent, ja);

		return view;
	}

	public View returnview(int position, View view, ViewGroup parent,
			JSONArray ja) {

		return view;
	}
	
	

}
