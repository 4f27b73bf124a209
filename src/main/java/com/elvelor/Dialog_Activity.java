/*
 * Shows one item's details from the "json" extra: tableutil fills the layout, a list shows the
 * item's ka_detail entries, and a pager of ka_imgall images is tracked by dots. The add image
 * reads the item's count from the shared TabBFm_Sub.ja and raises both that count and its group's
 * count. It then refreshes that fragment's two adapters and total, and closes with result code 2.
 * onCreate must run initViews before initDots, because the number of dots comes from the pages
 * built there.
 */
package com.elvelor;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.DialogViewPagerAdapter;
import com.elvelor.fragment.TabBFm_Sub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Dialog_Activity extends CommonActivity implements
		ViewPager.OnPageChangeListener {
	private List<View> views;
	private ViewPager vp;
	private DialogViewPagerAdapter vpAdapter;
	/**
	 * Item JSON from the "json" extra; its ka_imgall array feeds the image pager.
	 */
	JSONObject o;
	/**
	 * Index of the group in TabBFm_Sub.ja; childPosition below indexes that group's foods.rows,
	 * and the pair must point at the item shown here.
	 */
	int groupPosition;
	int childPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity);
		o = JSONObject.parseObject(getIntent().getExtras().getString("json"));
		groupPosition = getIntent().getExtras().getInt("groupPosition");
		childPosition = getIntent().getExtras().getInt("childPosition");

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		org.json.JSONObject o1 = null;
		try {
			// tableutil.setvalue takes an org.json object, so the fastjson object is copied
			// through its JSON text.
			o1 = new org.json.JSONObject(o.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("ssize", o1.toString());
		tableutil.setvalue(this, rl, o1);
		TextView ka_yamt=(TextView) findViewById(R.id.ka_yamt);
		ka_yamt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		ka_yamt.setText(""+ka_yamt.getText().toString());
		ImageView close = (ImageView) findViewById(R.id.i2);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView iv = (ImageView) findViewById(R.id.imageView2);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the count from the shared TabBFm_Sub.ja on each click rather than from o,
				// then raises the item's num and its group's num by one, e.g. item 2 to 3 and
				// group 5 to 6.
				int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
						.getJSONObject("foods").getJSONArray("rows")
						.getJSONObject(childPosition)
						.getIntValue("num");
				
				num=num+1;
				int num1=TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num");
				num1=num1+1;
				TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
				TabBFm_Sub.ja.getJSONObject(groupPosition)
				.getJSONObject("foods").getJSONArray("rows")
				.getJSONObject(childPosition).put("num", num);
				Dialog_Activity.this.setResult(2, null);
				// finish only schedules the close, so the adapter refresh and TabBFm_Sub.sum below
				// still run in this click.
				Dialog_Activity.this.finish();
				TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
				TabBFm_Sub.commonlistadapter2.notifyDataSetChanged();
				TabBFm_Sub.sum();
			}
		});
		// Sale state comes from the shared list, not from o; 0 shows the add image, and any other
		// value shows the button that only closes the dialog.
		int ka_stat=TabBFm_Sub.ja.getJSONObject(groupPosition)
		.getJSONObject("foods").getJSONArray("rows")
		.getJSONObject(childPosition)
		.getIntValue("ka_stat");
		Button biv=(Button) findViewById(R.id.button1);
		biv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog_Activity.this.finish();
			}
		});
		if (ka_stat==0) {
			biv.setVisibility(View.GONE);
			//加入购物车
			iv.setVisibility(View.VISIBLE);
		}else{
			//已下架
			iv.setVisibility(View.GONE);
			biv.setVisibility(View.VISIBLE);
		}
		ListView slv = (ListView) findViewById(R.id.listView1);
		slv.setDividerHeight(0);
		
		JSONArray ja=new JSONArray();
		try {
			// org.json throws JSONException when ka_detail is absent; ja then stays the empty
			// array and the list shows no rows.
			ja = JSONArray.parseArray(o1.getJSONArray("ka_detail")
					.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonListAdapter commonlistadapter=new CommonListAdapter(Dialog_Activity.this, R.layout.tab_b_list_dialog_item,
				
				ja){
			

			@Override
			public View returnview(int position, View view, ViewGroup parent,
					JSONArray ja) {
				// Prefixes the currency sign to amt's current text before the base adapter
				// finishes the row.
				TextView amt=(TextView) view.findViewById(R.id.amt);
				amt.setText("￥"+amt.getText().toString());
				return super.returnview(position, view, parent, ja);
			}
			
		};
		slv.setAdapter(commonlistadapter);
		ViewUtil.setListViewHeightBasedOnChildren(slv);
		initViews();
		initDots();
		// Runs after layout so rl.getWidth() is no longer 0; the pager becomes a square as wide as
		// rl, e.g. 720 by 720 pixels.
		rl.post(new Runnable()
		{
			@Override
			public void run()
			{

				int w=rl.getWidth();				
				android.view.ViewGroup.LayoutParams params = vp
						.getLayoutParams();
				params.height = w;
				params.width=w;
				vp.setLayoutParams(params);
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		views = new ArrayList<View>();
		// Builds one white, centre-cropped page per ka_imgall entry in array order, loading IMGURl
		// plus the entry through app.bitmaputils; page indexes later drive the dots.
		JSONArray ja = o.getJSONArray("ka_imgall");
		Log.i("ssize", " ja:" + ja.toString());
		for (int i = 0; i < ja.size(); i++) {
			ImageView iv1 = new ImageView(this);
			iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv1.setBackgroundColor(Color.WHITE);
			String img = ja.getString(i);
			Log.i("ssize", " img:" + ja.toString());
			
			  app.bitmaputils.display(iv1, AmltApplication.IMGURl
					  + img);
			views.add(iv1);
		}
		vpAdapter = new DialogViewPagerAdapter(views, this);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	/**
	 * 初始化底部小点
	 */

	private ImageView[] dots;
	private int currentIndex;

	/**
	 * Adds one guidepoint dot per page to R.id.ll, all enabled except index 0; the disabled dot
	 * marks the current page, so views must be filled first.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {
			ImageView view = (ImageView) LayoutInflater.from(Dialog_Activity.this)
					.inflate(
							R.layout.guidepoint,
							
							null, false);
			ll.addView(view);
			dots[i] = view;
			dots[i].setEnabled(true);

		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);

	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Ignores out-of-range positions and the page that is already current; with 3 pages,
		// moving from 0 to 2 disables dot 2 and enables dot 0, while position 3 is ignored.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {

			return;
		} else {
			dots[position].setEnabled(false);
			dots[currentIndex].setEnabled(true);

			currentIndex = position;
		}

	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 当当前页面被滑动时调用
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}
}
