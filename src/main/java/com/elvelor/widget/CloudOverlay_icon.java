/*
 * Extends CloudOverlay to place markers from a JSON result array instead of CloudPoiInfo records.
 * The marker icon is chosen by the page title, and a tap shows a bubble with name, price and
 * discount. setData reads coordinates, name and address from each JSON object and writes a
 * formatted price back into it under prince, and onTap later reads those same objects by item
 * index. The popup layer, Activity and application object come from the CloudOverlay constructor.
 * setData must run before onTap, and mLbsPoints must hold at least as many entries as results for
 * the lookup in onTap.
 */
package com.elvelor.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.elvelor.R;
import com.elvelor.Util.StringUtils;

import java.util.List;

public class CloudOverlay_icon extends CloudOverlay {

	/**
	 * The JSON objects behind the markers, in marker order. setData adds the prince key to each of
	 * them.
	 */
	JSONArray results;
	public CloudOverlay_icon(Activity context, MapView m) {
		super(context, m);
	}

	/**
	 * Unlike CloudOverlay.setData, this calls no removeAll, so each call adds markers to those
	 * already on the overlay.
	 */
	public void setData(List<CloudPoiInfo> lbsPoints, JSONArray results, String value, int resource) {
		this.results = results;
		
		if (lbsPoints != null) {
			mLbsPoints = lbsPoints;
		}
		for (int i = 0; i < results.size(); i++) {
			// ypoint is read as latitude and xpoint as longitude, both parsed from strings and
			// truncated to microdegrees: ypoint "31.25" gives 31250000.
			GeoPoint pt = new GeoPoint(
                   (int) (Double.parseDouble(results.getJSONObject(i).getString("ypoint"))* 1E6), (int) (Double.parseDouble(results.getJSONObject(i).getString("xpoint"))*1E6));
			OverlayItem item = new OverlayItem(pt, results.getJSONObject(i).getString("name"), results.getJSONObject(i).getString("address"));
		// Logged-in users get current_price and others get origin_price. The formatted value is
		// written back into the JSON object so that onTap can show it.
		if(app.checkLogin()){
			results.getJSONObject(i).put("prince", StringUtils.FormatNum(results.getJSONObject(i).getDouble("current_price")));
		}else{
			results.getJSONObject(i).put("prince", StringUtils.FormatNum(results.getJSONObject(i).getDouble("origin_price")));
		}
			// Without an Activity this returns on the first object, after its prince key is
			// written but before any marker is added.
			if (mContext == null)
				return;
			// The default icon is looked up in the app package. getIdentifier gives 0 if it
			// is absent.
			int resID = mContext.getResources().getIdentifier("icon_gcoding",
					"drawable", "com.elvelor");
			// The common_title text is read again for every object. Each title matches at most one
			// check below, and no match keeps icon_gcoding.
			TextView titleView = (TextView) mContext.findViewById(R.id.common_title);
    	    String title = titleView.getText().toString();
    	    System.out.println("s:"+title);
    	    if(title.equals("酒吧")){
				resID = mContext.getResources().getIdentifier("yinh", "drawable", "com.elvelor");	
			}
			if(title.equals("咖啡厅")){
				resID = mContext.getResources().getIdentifier("kfb", "drawable", "com.elvelor");	
			}
			if(title.equals("网吧")){
				resID = mContext.getResources().getIdentifier("wangba", "drawable", "com.elvelor");	
			}
			if(title.equals("商场")){
				resID = mContext.getResources().getIdentifier("shch", "drawable", "com.elvelor");	
			}
			if(title.equals("丽人")){
				resID = mContext.getResources().getIdentifier("liren", "drawable", "com.elvelor");	
			}
			if(title.equals("洗浴")){
				resID = mContext.getResources().getIdentifier("xiyu", "drawable", "com.elvelor");	
			}
			if(title.equals("超市")){
				resID = mContext.getResources().getIdentifier("chaos", "drawable", "com.elvelor");	
			}
			if(title.equals("药店")){
				resID = mContext.getResources().getIdentifier("yaodian", "drawable", "com.elvelor");	
			}
			if(title.equals("ATM")){
				resID = mContext.getResources().getIdentifier("atm", "drawable", "com.elvelor");	
			}
			if(title.equals("银行")){
				resID = mContext.getResources().getIdentifier("yinh", "drawable", "com.elvelor");	
			}
			if(title.equals("医院")){
				resID = mContext.getResources().getIdentifier("yiyuan", "drawable", "com.elvelor");	
			}
			if(title.equals("厕所")){
				resID = mContext.getResources().getIdentifier("wc", "drawable", "com.elvelor");	
			}
			if(title.equals("公车站")){
				resID = mContext.getResources().getIdentifier("gch", "drawable", "com.elvelor");	
			}
			if(title.equals("加油站")){
				resID = mContext.getResources().getIdentifier("jiayou", "drawable", "com.elvelor");	
			}
			if(title.equals("火车票代售点")){
				resID = mContext.getResources().getIdentifier("atm", "drawable", "com.elvelor");	
			}
			if(title.equals("长途汽车站")){
				resID = mContext.getResources().getIdentifier("qichez", "drawable", "com.elvelor");	
			}
			if(title.equals("停车场")){
				resID = mContext.getResources().getIdentifier("yiyuan", "drawable", "com.elvelor");	
			}
			if(title.equals("火车站")){
				resID = mContext.getResources().getIdentifier("huoche", "drawable", "com.elvelor");	
			}
			if(title.equals("酒店住宿")){
				resID = mContext.getResources().getIdentifier("jiud", "drawable", "com.elvelor");	
			}
			if(title.equals("旅游景点")){
				resID = mContext.getResources().getIdentifier("jingd", "drawable", "com.elvelor");	
			}
			if(title.equals("汽车服务")){
				resID = mContext.getResources().getIdentifier("qiche", "drawable", "com.elvelor");	
			}
			if(title.equals("餐饮美食")){
				resID = mContext.getResources().getIdentifier("cant", "drawable", "com.elvelor");	
			}
			if(title.equals("休闲娱乐")){
				resID = mContext.getResources().getIdentifier("yule", "drawable", "com.elvelor");	
			}
			Bitmap bitmap= BitmapFactory.decodeResource(mContext.getResources(), resID);
			
			System.out.println(resID);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			item.setMarker(bd);
			bd.setCallback(null);
			addItem(item);
		}
	}

	protected boolean onTap(int index) {

		// CloudOverlay.onTap runs first: it sets item from mLbsPoints and shows the plain title
		// bubble through the same pop. The showPopup below then follows with the detailed view.
		boolean handled = super.onTap(index);
		item = mLbsPoints.get(index);
		 OverlayItem olitem = getItem(index);
		GeoPoint pt = olitem.getPoint();
		tv = new TextView(mContext);
		tv.setPadding(5, 5, 5, 0);
		// results is indexed by the item index, which lines up because setData added markers in
		// results order. Example: name A with prince 199 shows A in white, then 199 in yellow
		// italics, then 起 in white.
		String html = "<font color='#ffffff'>"+results.getJSONObject(index).getString("name")+"</font>";
		if (results.getJSONObject(index).containsKey("prince")&&!results.getJSONObject(index).getString("prince").equals("")) {
			html += "<i><font color='#ffff00'>"+results.getJSONObject(index).getString("prince")+"</font></i><font color='#ffffff'>起</font>";
		}
		// The discount shows only for logged-in users with a non-empty value. A value that
		// StringUtils.isNumeric accepts gets the 折 suffix, and any other value is shown as it
		// stands.
		if (results.getJSONObject(index).containsKey("discount")&&!results.getJSONObject(index).getString("discount").equals("")&&app.checkLogin()) {
			if(!StringUtils.isNumeric(results.getJSONObject(index).getString("discount"))){
				html += "<font color='#ffff00'>"+results.getJSONObject(index).getString("discount");
			}else{
				html += "<font color='#ffff00'>"+results.getJSONObject(index).getString("discount")+"</font><font color='#ffffff'>折</font>";
			}
		}
		tv.setText(Html.fromHtml(html));
		tv.setBackgroundResource(R.drawable.popup);

		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		pop.showPopup(tv, pt, 32);// 弹出泡泡

		// Returns the result of CloudOverlay.onTap, which was computed before the second popup.
		return handled;
	}

}
