/*
 * Places priced markers from a JSON result array on a Baidu ItemizedOverlay, and shows a title
 * bubble on tap. Each marker is drawn from a layout the caller supplies, showing a yen sign, the
 * price and a discount. setData rebuilds the markers from results and keeps lbsPoints, which onTap
 * then reads by item index to fill the bubble. A click on the bubble goes through the PopupOverlay
 * listener built in createPaopao, and setData must run before onTap.
 */
package com.elvelor.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.BMapUtil;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;

import java.util.List;

public class DcyOverlay_Scenic extends ItemizedOverlay {
	
	TextView tv;
	/**
	 * The last results array passed to setData, whose objects gain the prince key there.
	 */
	JSONArray mresults;
	private PopupOverlay pop = null;//弹出泡泡图层，浏览节点时使用
	private TextView popupText =null;//泡泡view
	private View viewCache = null;
	Activity mContext = null; 
	AmltApplication app;
	List<CloudPoiInfo> mLbsPoints;
	CloudPoiInfo item;
	public DcyOverlay_Scenic(Activity context,MapView m) {
		super(null, m);
		this.mContext = context;
		if(mContext != null){
			app = (AmltApplication) context.getApplication();
			createPaopao();
		}
	}
	public void createPaopao(){
		viewCache = mContext.getLayoutInflater().inflate(R.layout.pop_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		
		//泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
		
		// Every bubble click makes the same CommonUtil.goCommongActivity call with the Activity,
		// whatever index is.
		public void onClickedPopup(int index) {
			Log.v("click", "clickapoapo");
			Log.e("click", "clickapoapo");
			CommonUtil.goCommongActivity(mContext, "酒店", "Fragment_LocationOverlay_Json",null);
		}
	};
	
	pop = new PopupOverlay(mMapView,popListener);

	}
	/**
	 * resource is the layout inflated for each marker and must contain a TextView with id
	 * textcache. lbsPoints is kept for onTap, so it must list the same places in the same order as
	 * results. Each call replaces the markers of the last one.
	 */
	public void setData(List<CloudPoiInfo> lbsPoints,JSONArray results,String value,int resource) {
		
		if(lbsPoints != null){
			mLbsPoints = lbsPoints;
		}
		mresults = results;
		removeAll();
		for(int i=0;i<results.size();i++){
			// ypoint becomes latitude and xpoint longitude, in truncated microdegrees: xpoint
			// 121.5 gives 121500000.
			GeoPoint pt = new GeoPoint((int)(Double.parseDouble(results.getJSONObject(i).getString("ypoint")) * 1E6),(int) (Double.parseDouble(results.getJSONObject(i).getString("xpoint")) * 1E6));
			OverlayItem item = new OverlayItem(pt, results.getJSONObject(i).getString("name"),results.getJSONObject(i).getString("address"));
			// "prince" holds the current price when logged in, otherwise the origin price. It is
			// written before the Activity check below; without an Activity it is the origin price.
			if(app != null && app.checkLogin()){
				 results.getJSONObject(i).put("prince", StringUtils.FormatNum(results.getJSONObject(i).getDouble("current_price")));
				 }else{
				  results.getJSONObject(i).put("prince", StringUtils.FormatNum(results.getJSONObject(i).getDouble("origin_price")));
				 }
			
			if(mContext == null){
				break;
			}
			 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			 // The layout is inflated anew for each object, so each marker bitmap stays separate.
			 // tv is left on the last object's label.
			 View layout = inflater.inflate(resource, null);
			 tv = (TextView) layout.findViewById(R.id.textcache);
			 // Example: prince 199 with an empty discount gives ￥199起, all in white. An empty
			 // prince leaves only ￥.
			 String label = "<font color='white'>￥</font>";
		 if (results.getJSONObject(i).containsKey("prince")&&!results.getJSONObject(i).getString("prince").equals("")) {
		 label += "<font color='white'>"+results.getJSONObject(i).getString("prince")+"</font><font color='white'>起</font>";
		 }
		 // app is set whenever mContext is, and mContext was checked above, so this checkLogin
		 // call never meets a null app. As in CloudOverlay_icon, a discount that
		 // StringUtils.isNumeric accepts gets 折, and any other appears as it stands.
		 if (results.getJSONObject(i).containsKey("discount")&&!results.getJSONObject(i).getString("discount").equals("")&&app.checkLogin()) {
			if(!StringUtils.isNumeric(results.getJSONObject(i).getString("discount"))){
				label += "<font color='white'>"+results.getJSONObject(i).getString("discount");
			}else{
				label += "<i><font color='white'>"+results.getJSONObject(i).getString("discount")+"</font></i><font color='white'>折</font>";
			}
			}
		 tv.setText(Html.fromHtml(label));
     
	 // BMapUtil.getBitmapFromView gets the filled layout, and the bitmap it returns becomes this
	 // point's marker.
	 BitmapDrawable bd = new BitmapDrawable(BMapUtil.getBitmapFromView(layout));
	 item.setMarker(bd);
	 bd.setCallback(null);
	 addItem(item);
		}
	}
	

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	protected boolean onTap(int index) {
		
		// mLbsPoints is read with the item index, so it must be at least as long as results. The
		// bubble shows the CloudPoiInfo title, not the JSON name.
		item = mLbsPoints.get(index);
		 OverlayItem olitem = getItem(index);
		GeoPoint pt = olitem.getPoint();
		tv= new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		 tv.setText(item.title);
		 tv.setBackgroundResource(R.drawable.popup);
		 tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		pop.showPopup(tv, pt, 32);//弹出泡泡
		 
		return super.onTap(index);
	}

}
