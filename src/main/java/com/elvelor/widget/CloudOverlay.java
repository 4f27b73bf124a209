/*
 * Draws cloud POI results as map markers on a Baidu ItemizedOverlay and shows a title bubble when
 * a marker is tapped. The constructor builds the shared PopupOverlay through createPaopao. setData
 * turns each CloudPoiInfo into an OverlayItem and picks an icon for it. onTap maps the tapped item
 * index back into the same list to fill the bubble, so setData must run before onTap.
 */
package com.elvelor.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;

import java.util.List;

public class CloudOverlay extends ItemizedOverlay {
	
	TextView tv;
	/**
	 * Created once in createPaopao and reused by onTap here and in CloudOverlay_icon. It stays
	 * null when the constructor gets a null Activity.
	 */
	public PopupOverlay pop = null;//弹出泡泡图层，浏览节点时使用
	public TextView popupText =null;//泡泡view
	public View viewCache = null;
	Activity mContext = null; 
	AmltApplication app;
	/**
	 * Points behind the markers, in marker order. onTap reads it with the overlay item index.
	 */
	List<CloudPoiInfo> mLbsPoints;
	/**
	 * The point last tapped, written by onTap.
	 */
	CloudPoiInfo item;
	public CloudOverlay(Activity context,MapView m) {
		// No default marker is passed, because setData gives every OverlayItem its own marker.
		super(null, m);
		this.mContext = context;
		// Without an Activity no popup layer is built, and setData does nothing.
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
		
		// Called by the PopupOverlay when its bubble is clicked. index is ignored, so every click
		// makes the same CommonUtil.goCommongActivity call.
		public void onClickedPopup(int index) {
			Log.v("click", "clickapoapo");
			Log.e("click", "clickapoapo");
			CommonUtil.goCommongActivity(mContext, "酒店", "Fragment_LocationOverlay_Json",null);
		}
	};
	
	// mMapView is the MapView kept by the ItemizedOverlay constructor, so this only works after
	// super(...) has run.
	pop = new PopupOverlay(mMapView,popListener);

	}
	/**
	 * A null list keeps the previous points. Each call replaces the markers of the last one.
	 */
	public void setData(List<CloudPoiInfo> lbsPoints) {
		if(mContext != null){
			if(lbsPoints != null){
				mLbsPoints = lbsPoints;
			}
			// Clearing first stops markers from piling up over calls. The first call needs a
			// non-null list, because the loop reads mLbsPoints.
			removeAll();
			for(CloudPoiInfo rec:mLbsPoints){
			// Degrees become integer microdegrees, truncated by the cast: latitude 39.9151234
			// gives 39915123.
			GeoPoint pt = new GeoPoint((int)(rec.latitude * 1E6),(int) (rec.longitude* 1E6));
			OverlayItem item = new OverlayItem(pt, rec.title, rec.address);
			int resID = 0;
			try{
				// A user id of -1 takes the icon name from extras key icon_style_id, and any other
				// id takes it from OverlayItemDrawable. A missing key or extras map throws inside
				// the try and leaves resID at 0.
				if(app.getCurrentUser().getId()==-1){
					resID = mContext.getResources().getIdentifier(rec.extras.get("icon_style_id").toString(), "drawable", "com.elvelor");
				}else{
				   resID = mContext.getResources().getIdentifier(rec.extras.get("OverlayItemDrawable").toString(), "drawable", "com.elvelor");
				}
			}catch(Exception e){}
			// 0 means no drawable of that name exists, so the generic icon_marka is used instead.
			if(resID == 0){
			   resID = mContext.getResources().getIdentifier( "icon_marka", "drawable", "com.elvelor");
			}
			  // For the eight category titles below, the page title in the Activity's common_title
			  // view overrides the per-point icon, so every marker on such a page gets the same
			  // category icon. Any other title keeps the icon chosen above.
			  TextView titleView = (TextView)mContext.findViewById(R.id.common_title);
			    String title = titleView.getText().toString();
			    System.out.println("s:"+title);
			    if(title.equals("银行")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_bank", "drawable", "com.elvelor");	
				}
			    if(title.equals("超市")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_supermarket", "drawable", "com.elvelor");	
				}
			    if(title.equals("加油站")){
					resID = mContext.getResources().getIdentifier( "icon_fillingstation", "drawable", "com.elvelor");	
				}
			    if(title.equals("酒店住宿")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_hotel", "drawable", "com.elvelor");	
				}
			    if(title.equals("旅游景点")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_scenic", "drawable", "com.elvelor");	
				}
			    if(title.equals("汽车服务")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_car", "drawable", "com.elvelor");	
				}
			    if(title.equals("餐饮美食")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_catering", "drawable", "com.elvelor");	
				}
			    if(title.equals("休闲娱乐")){
					resID = mContext.getResources().getIdentifier( "surrounding_map_icon_outlets", "drawable", "com.elvelor");	
				}
		        Bitmap bitmap= BitmapFactory.decodeResource(mContext.getResources(), resID);
		    
				System.out.println(resID);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				item.setMarker(bd);
				bd.setCallback(null);	
				addItem(item);
			}
		}
	}
	

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	protected boolean onTap(int index) {
		
		// The index matches mLbsPoints because setData added one item per list entry, in list
		// order.
		item = mLbsPoints.get(index);
		 OverlayItem olitem = getItem(index);
		GeoPoint pt = olitem.getPoint();

		// A new TextView is built on each tap and holds only the point's title.
		tv= new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		 tv.setText(item.title);
		 tv.setBackgroundResource(R.drawable.popup);
		 tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		 tv.setTextColor(Color.WHITE);
		pop.showPopup(tv, pt, 32);//弹出泡泡
		 
		// The result of the base onTap is passed on unchanged.
		return super.onTap(index);
	}
	
}
