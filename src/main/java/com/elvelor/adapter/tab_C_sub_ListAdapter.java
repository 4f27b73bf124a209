/*
 * Binds one business per row of ja, with position mapping straight to the element, and places a
 * nested coupon list inside each row. Each call inflates a fresh row, formats the distance, hands
 * the business object to tableutil.setvalue, then builds the coupon list. Tapping a coupon packs
 * business fields and the coupon id into JSON and opens TabBFm_Sub_main, titled with ka_name.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;

import org.json.JSONException;
import org.json.JSONObject;

public class tab_C_sub_ListAdapter  extends CommonListAdapter{

	public tab_C_sub_ListAdapter(Activity act, int resource, JSONArray ja) {
		super(act, resource, ja);
		
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		// The recycled view is ignored, so every call builds a new row and a new nested list.
		view = LayoutInflater.from(act).inflate(resource, null, false);
		
		
		try {
		// Parsed from the element's text, so the distance rewrite below changes this copy and not
		// ja.
		JSONObject	o=new JSONObject(ja.get(position).toString());
		
		
		Double distance=o.getJSONObject("business").getDouble("distance");
		
		// Above 1000 the value is shown in kilometres: 1500 gives FormatNum(1.5) plus km, while
		// 1000 itself stays FormatNum(1000) plus m.
		if (distance>1000)
		{
			o.getJSONObject("business").put("distance", StringUtils.FormatNum((distance/1000))+"km");
		}
		else
		{
			
			o.getJSONObject("business").put("distance", StringUtils.FormatNum(distance)+"m");
		}
		tableutil.setvalue(act, (ViewGroup)view, o.getJSONObject("business"));
		ListView lv=(ListView) view.findViewById(R.id.listView1);
		
		// Final so the click handler can index this same coupon list by mposition.
		final JSONArray coupons=JSONArray.parseArray(o.getString("coupons"));
		
		for (int i=0;i<coupons.size();i++)
		{
			
			coupons.getJSONObject(i).put("imageView1", AmltApplication.IMGURl+coupons.getJSONObject(i).getString("ka_img"));
		}
		lv.setAdapter(new CommonListAdapter(act, R.layout.tab_c_list_list_item, coupons)
		{
		// Strikes through ka_yamt and puts ￥ before the text the view already holds, then the base
		// binding runs.
		public View returnview(int position,View view,ViewGroup parent,JSONArray ja)
		{
			
			
			TextView ka_yamt=(TextView) view.findViewById(R.id.ka_yamt);
			
			ka_yamt.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			ka_yamt.setText("￥" +ka_yamt.getText().toString());
			return super.returnview(position, view, parent, ja);
		}
		
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int mposition, long id) {
				Bundle b=new Bundle();
				
				com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
				try {
					// ja is reparsed here, so distance is the unformatted value; position refers
					// to the outer row, not the tapped coupon.
					JSONObject business=new JSONObject(ja.get(position).toString()).getJSONObject("business");
				
					jo.put("waimai", business.getString("ka_waimai"));
					jo.put("ka_name", business.getString("ka_name"));
					jo.put("ka_uid", business.getString("ka_uid"));
					jo.put("ka_zk", business.getString("ka_zk"));
					jo.put("distance", business.getString("distance"));
					jo.put("cid", coupons.getJSONObject(mposition).getString("id"));
					jo.put("ka_cooperation", business.getString("ka_cooperation"));
					
					// Optional fields: a missing ka_send_mess or ka_send_amt is skipped, while a
					// missing required key ends in the outer catch and no screen opens.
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
					Log.e("ssize", "jo:"+jo.toString());
					CommonUtil.goCommongActivity(act, business.getString("ka_name"), "TabBFm_Sub_main",b);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
			
			});
		
		// Runs once the adapter is set, so the nested list's rows exist when its height is
		// computed.
		ViewUtil.setListViewHeightBasedOnChildren(lv);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even after a JSONException, so a row with bad data still goes through returnview.
		return returnview(position,view,parent,ja);
	}
	

}
