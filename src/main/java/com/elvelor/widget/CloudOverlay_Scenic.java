/*
 * Shows cloud POI results as markers whose image is each point's title drawn in the pop_text_view
 * layout, and records the point in the application object when it is tapped. The constructor
 * builds a PopupOverlay through createPaopao. setData rebuilds all markers from a CloudPoiInfo
 * list kept in mLbsPoints. onTap uses the tapped index to pick the matching entry, so setData must
 * run first.
 */
package com.elvelor.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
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
import com.elvelor.Util.BMapUtil;

import java.util.List;

public class CloudOverlay_Scenic extends ItemizedOverlay {
	
	TextView tv;
	private PopupOverlay pop = null;//弹出泡泡图层，浏览节点时使用
	private TextView popupText =null;//泡泡view
	private View viewCache = null;
	Activity mContext = null; 
	AmltApplication app;
	List<CloudPoiInfo> mLbsPoints;
	CloudPoiInfo item;
	public CloudOverlay_Scenic(Activity context,MapView m) {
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
		popupText.setTextColor(Color.WHITE);
		//泡泡点击响应回调
		PopupClickListener popListener = new PopupClickListener() {
		
		// Bubble clicks do nothing, and onTap in this class shows no bubble.
		public void onClickedPopup(int index) {
		}
	};
	
	pop = new PopupOverlay(mMapView,popListener);

	}
	/**
	 * As in the other overlays, a null list keeps the last one, and each call replaces the
	 * markers of the last one.
	 */
	public void setData(List<CloudPoiInfo> lbsPoints) {
		if(mContext != null){
			if(lbsPoints != null){
				mLbsPoints = lbsPoints;
			}
			removeAll();
			// Walks the list kept in mLbsPoints, so the first call needs a non-null list.
			for(CloudPoiInfo rec:mLbsPoints){
			// Microdegrees, as in CloudOverlay: longitude 116.5 gives 116500000.
			GeoPoint pt = new GeoPoint((int)(rec.latitude * 1E6),(int) (rec.longitude* 1E6));
			OverlayItem item = new OverlayItem(pt, rec.title, rec.address);
			int resID = 0;
			try{
				if(app.getCurrentUser().getId()==-1){
					resID = mContext.getResources().getIdentifier(rec.extras.get("icon_style_id").toString(), "drawable", "com.elvelor");
				}else{
					resID = mContext.getResources().getIdentifier(rec.extras.get("OverlayItemDrawable").toString(), "drawable", "com.elvelor");
				}
			}catch(Exception e){}
			if(resID == 0){
				resID = mContext.getResources().getIdentifier( "icon_marka", "drawable", "com.elvelor");
			}
			 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			 // The layout is inflated anew for each point, so each marker bitmap holds only its
			 // own title. tv ends up pointing at the last point's label.
			 View layout = inflater.inflate(R.layout.pop_text_view, null);
			 tv = (TextView) layout.findViewById(R.id.textcache);
			 tv.setText(rec.title);
			 tv.setTextColor(Color.WHITE);
			// BMapUtil.getBitmapFromView gets the inflated layout with the title set, and the
			// bitmap it returns becomes the marker.
			BitmapDrawable bd = new BitmapDrawable(BMapUtil.getBitmapFromView(layout));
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
		
		// The index matches mLbsPoints because setData added one item per entry in order. The
		// chosen point goes to AmltApplication.setItem.
		item = mLbsPoints.get(index);
		app.setItem(item);
		// Turns the Activity's common_title text white on every tap. An Activity without that view
		// throws here.
		TextView titleView = (TextView)mContext.findViewById(R.id.common_title);
		titleView.setTextColor(Color.WHITE);
		 
		return super.onTap(index);
	}
}
