/*
 * Shows a pop-up for one food item, passed as a JSON string plus group and child positions. The
 * item fields fill the layout through tableutil, ka_detail feeds a list, and ka_imgall feeds an
 * image pager with one indicator dot per image. Tapping imageView2 adds one to the item's and its
 * group's counts in the static TabBFm_Sub.ja, returns result code 2, and refreshes TabBFm_Sub's
 * adapters and total.
 */
package com.elvelor;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.ViewPagerAdapter;
import com.elvelor.fragment.TabBFm_Sub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PayDialog_Activity extends CommonActivity implements ViewPager.OnPageChangeListener {
	JSONObject o;
	int groupPosition, childPosition;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private ImageView[] dots;
	private int currentIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		// The extras must hold "json"; groupPosition and childPosition index into TabBFm_Sub.ja
		// and default to 0 if absent.
		o = JSONObject.parseObject(this.getIntent().getExtras().getString("json"));
		groupPosition = this.getIntent().getExtras().getInt("groupPosition");
		childPosition = this.getIntent().getExtras().getInt("childPosition");

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		org.json.JSONObject o1 = null;
		try {
			// If conversion fails, o1 stays null.
			o1 = new org.json.JSONObject(o.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("ssize", o1.toString());
		tableutil.setvalue(PayDialog_Activity.this,rl, o1);

		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);

		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, an item num of 2 becomes 3 and a group num of 4 becomes 5; both are
				// written back into the shared array before the screen finishes.
				int num = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("num") +1;
				int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num") +1;
				TabBFm_Sub.ja.getJSONObject(groupPosition).put("num",  num1);
				TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("num", num);
				PayDialog_Activity.this.setResult(2, null);
				PayDialog_Activity.this.finish();
				// The shared adapters and sum are refreshed after finish() is called; finish only
				// schedules closing, so these calls still run.
				TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
				TabBFm_Sub.commonlistadapter2.notifyDataSetChanged();
				TabBFm_Sub.sum();
			}
		});

		ListView slv = (ListView) findViewById(R.id.listView1);
		slv.setDividerHeight(0);
		JSONArray ja = new JSONArray();
		try {
			// If ka_detail can't be read, the list uses the empty array created above.
			ja = JSONArray.parseArray(o1.getJSONArray("ka_detail").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		slv.setAdapter(new CommonListAdapter(PayDialog_Activity.this, R.layout.tab_b_list_dialog_item, ja));
		// Sizes the list to the total height of its rows.
		ViewUtil.setListViewHeightBasedOnChildren(slv);
		// initViews must come first, because initDots sizes the dot array from views.
		initViews();
		initDots();
	}
	private void initViews() {
		views = new ArrayList<View>();
		Log.i("ssize", " o:"+o.toString());
		JSONArray ja = o.getJSONArray("ka_imgall");
		Log.i("ssize", " ja:"+ja.toString());
		for (int i = 0; i < ja.size(); i++) {
			ImageView iv1 = new ImageView(this);
			iv1.setBackgroundColor(Color.WHITE);
			String img = ja.getString(i);
			Log.i("ssize", " img:"+ja.toString());
			// Each image name is appended to IMGURl and loaded through the application's
			// bitmaputils.
			app.bitmaputils.display(iv1,AmltApplication.IMGURl+img);
			views.add(iv1);
		}
		vpAdapter = new ViewPagerAdapter(views,this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	private void initDots(){

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		// A disabled dot marks the current page; all others are enabled.
		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {  
			ImageView view = (ImageView) LayoutInflater.from(PayDialog_Activity.this).inflate(R.layout.guidepoint, null, false);  
			ll.addView(view);
			dots[i] = view;  
			dots[i].setEnabled(true);
		}  
		currentIndex = 0;  
		// Guards the case where ka_imgall is empty and no dots exist.
		if (dots.length > 0) {
			dots[currentIndex].setEnabled(false);
		}
	}
	/**
	 * Ignores out-of-range or unchanged positions; moving from 0 to 2 disables dot 2 and
	 * re-enables dot 0.
	 */
	private void setCurrentDot(int position) {  
		if (position < 0 || position > views.size() - 1   
				|| currentIndex == position) {  
			return;  
		}  

		dots[position].setEnabled(false);  
		dots[currentIndex].setEnabled(true);  

		currentIndex = position;  
	}  
	@Override
	public void onPageScrollStateChanged(int position) {

	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int position) {

		setCurrentDot(position);

	}

}
