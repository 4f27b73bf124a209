package com.elvelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;
import com.elvelor.Util.tableutil;

/**
 * 通用列表适配器<br>
 * 主要用于利用fastjson+id的方式添加列表
 */
public class CommonListAdapter extends BaseAdapter {

	/**
	 * This constructor sets act and app only when the context is an Activity.
	 */
	public CommonListAdapter(Context context,int resource,JSONArray ja) {
		this.ja = ja;
		this.context = context;
		this.resource = resource;
		if (context instanceof Activity) {
			this.act = (Activity) context;
			app = (AmltApplication) act.getApplication();
		}
	}
	
	int resource;
	AmltApplication app;
	public CommonListAdapter(Activity act,int resource,JSONArray ja) {
		this.ja = ja;
		this.context = act;
		this.act = act;
		this.resource = resource;
		app = (AmltApplication) act.getApplication();
	}
	JSONArray ja = new JSONArray();

	private Context context;
	public Activity act;
	
	int addcount =0;
	/**
	 * 表格内图片修改大小，在原有基础上加一个图片
	 * 例如一共5个列项，其中5是图片,setAddcount 1,将表格大小改成6
	 * @param addcount 
	 */
	public void setAddcount(int addcount) {
		this.addcount = addcount;
	}
	@Override
	public int getCount() {
		// Extra rows from addcount are counted even when ja is null.
		if (ja!=null) {
			return ja.size() +addcount;
		}else {
			return addcount;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		String readid = context.getResources().getResourceEntryName(resource);
		System.out.println("position"+position+"resource"+readid);
		if (view==null) {
			view = LayoutInflater.from(context).inflate(resource, null,false);
		}
		// Row values and the returnview hook are applied only to the rows ja holds; the extra
		// rows of addcount get the bare layout.
		if (ja!=null && position<ja.size()) {
			tableutil.setfastjsonvalue(act,(ViewGroup)view, ja.getJSONObject(position));
			view =	returnview(position, view, parent,ja);
		}
		return view;
	}
	public View returnview(final int position, View view,ViewGroup parent,final JSONArray ja) {
		return view;
	}
	
}
