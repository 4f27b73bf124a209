/*
 * Shows one item's details from the "json" extra with a single large image and a list of the
 * item's ka_amto entries, each entry keeping its own count in the shared TabBFm_Sub.ja. When the
 * item's ka_stat is 0, each row offers an add image. A click on it raises that entry's num and the
 * group's num, may call tab_B_sub_ListAdapter.show, refreshes the fragment's two adapters and
 * total, and closes the dialog. The plus and minus views change the same counts without closing,
 * and taking the count back to 0 returns the row to the add image. For any other ka_stat, rows
 * show only a button that closes the dialog.
 */
package com.elvelor;

import android.graphics.Color;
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
import com.elvelor.adapter.tab_B_sub_ListAdapter;
import com.elvelor.fragment.TabBFm_Sub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 商品详细
 */
public class Dialog_Activity2 extends CommonActivity implements
		ViewPager.OnPageChangeListener {
	private List<View> views;
	private ViewPager vp;
	private DialogViewPagerAdapter vpAdapter;
	/**
	 * Item JSON from the "json" extra; once the list is built, it also receives the full image URL
	 * under "imageView1".
	 */
	JSONObject o;
	/**
	 * Group index into TabBFm_Sub.ja; together with childPosition it locates the item whose
	 * ka_amto counts the rows change.
	 */
	int groupPosition;
	int childPosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity2);
		o = JSONObject.parseObject(getIntent().getExtras().getString("json"));
		groupPosition = getIntent().getExtras().getInt("groupPosition");
		childPosition = getIntent().getExtras().getInt("childPosition");
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		org.json.JSONObject o1 = null;
		try {
			// Copied through its JSON text because tableutil.setvalue takes an org.json object.
			o1 = new org.json.JSONObject(o.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("ssize", o1.toString());
		tableutil.setvalue(this, rl, o1);
		ImageView close = (ImageView) findViewById(R.id.i2);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView slv = (ListView) findViewById(R.id.listView1);
		slv.setDividerHeight(0);
		
		JSONArray ja=new JSONArray();
		try {
			// A missing ka_amto makes org.json throw JSONException, which leaves the empty array
			// and so no rows; otherwise each entry becomes one row.
			ja = JSONArray.parseArray(o1.getJSONArray("ka_amto")
					.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonListAdapter commonlistadapter=new CommonListAdapter(Dialog_Activity2.this, R.layout.tab_b_sub_list2_item_sub_sub ,ja){
			

			@Override
			public View returnview(final int slvposition, View view, ViewGroup parent,
					JSONArray ja) {
				// 0x33000000 is black at alpha 0x33 (51 of 255, about 20%), a light tint behind
				// the white price texts set below.
				view.setBackgroundColor(0x33000000);
				final ImageView llAddBtn=(ImageView) view.findViewById(R.id.add_btn);
				final ImageView llReductionBtn=(ImageView) view.findViewById(R.id.reduction_btn);
				final ImageView iv=(ImageView) view.findViewById(R.id.imageView2);
				final TextView etnum=(TextView) view.findViewById(R.id.editText1);
				etnum.setTextColor(Color.BLACK);
				
				TextView amt=(TextView) view.findViewById(R.id.TextView01);
				amt.setTextColor(Color.WHITE);
				TextView ka_yamta=(TextView) view.findViewById(R.id.ka_yamta);
				ka_yamta.setTextColor(Color.WHITE);
				
				// Row controls are wired only when the group's foods holds a rows key; otherwise
				// the base adapter fills the row as it is.
				if (TabBFm_Sub.ja.getJSONObject(groupPosition)
						.getJSONObject("foods").containsKey("rows")) {
					// A rows key holding null returns the row at once, before the base adapter
					// fills it.
					if (TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")==null) {//不加这一步会空指针
						return view;
					}
					// Sale state of the item is read from the shared list, not from o, so it
					// reflects that list's current data.
					int ka_stat=TabBFm_Sub.ja.getJSONObject(groupPosition)
					.getJSONObject("foods").getJSONArray("rows")
					.getJSONObject(childPosition)
					.getIntValue("ka_stat");
					Button biv=(Button) view.findViewById(R.id.button1);
					biv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Dialog_Activity2.this.finish();
						}
					});
					// 0 shows the add image, with the count field set from the entry's num; any
					// other state shows only the button, which just closes the dialog.
					if (ka_stat==0) {
						biv.setVisibility(View.GONE);
						int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
								.getJSONObject("foods").getJSONArray("rows")
								.getJSONObject(childPosition)
								.getJSONArray("ka_amto")
								.getJSONObject(slvposition)
								.getIntValue("num");
						llAddBtn.setVisibility(View.GONE);//加
						llReductionBtn.setVisibility(View.GONE);//减
						etnum.setVisibility(View.GONE);//数量
						//加入购物车
						iv.setVisibility(View.VISIBLE);
						etnum.setText(""+num);
					
					}else{
						//已下架
						biv.setVisibility(View.VISIBLE);
						llAddBtn.setVisibility(View.GONE);//加
						llReductionBtn.setVisibility(View.GONE);//减
						etnum.setVisibility(View.GONE);//数量
						iv.setVisibility(View.GONE);
					}
					// Each listener captures slvposition and rereads num from TabBFm_Sub.ja on
					// click, so counts changed by the fragment or by other rows are picked up.
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
									.getJSONObject("foods").getJSONArray("rows")
									.getJSONObject(childPosition)
									.getJSONArray("ka_amto")
									.getJSONObject(slvposition)
									.getIntValue("num");
							
							// The entry's num and the group's num move by the same step here and
							// in the plus and minus handlers, e.g. entry 0 to 1 and group 4 to 5.
							num=num+1;
							int num1=TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num");
							num1=num1+1;
							TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
							TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition)
							.getJSONArray("ka_amto")
							.getJSONObject(slvposition).put("num", num);
							
							System.out.println("ka_flag"+TabBFm_Sub.ja.getJSONObject(groupPosition)
									.getJSONObject("foods").getJSONArray("rows")
									.getJSONObject(childPosition).getString("ka_flag"));
							// show is called only when the item's ka_flag is non-empty and this
							// click added the entry's first unit: 0 to 1 calls it, 1 to 2 does
							// not.
							if (!(TabBFm_Sub.ja.getJSONObject(groupPosition)
									.getJSONObject("foods").getJSONArray("rows")
									.getJSONObject(childPosition).getString("ka_flag").equals(""))&&num==1) {
								tab_B_sub_ListAdapter.show(groupPosition, childPosition,slvposition);
							}
							etnum.setText(""+num);
							TabBFm_Sub.sum();
							TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
							TabBFm_Sub.commonlistadapter2.notifyDataSetChanged();
							// Closing comes after the shared counts, the fragment's adapters and
							// its total have been updated.
							Dialog_Activity2.this.finish();
						}
					});
					// Same view as llAddBtn, found again by id; unlike the add image, it changes
					// the counts without closing the dialog or calling show.
					ImageView add_btn=(ImageView) view.findViewById(R.id.add_btn);
					add_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
									.getJSONObject("foods").getJSONArray("rows")
									.getJSONObject(childPosition)
									.getJSONArray("ka_amto")
									.getJSONObject(slvposition)
									.getIntValue("num");
							
							num=num+1;
							int num1=TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num");
							num1=num1+1;
							TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
							TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition)
							.getJSONArray("ka_amto")
							.getJSONObject(slvposition).put("num", num);
							TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
							etnum.setText(""+num);
							TabBFm_Sub.sum();
							TabBFm_Sub.commonlistadapter2.notifyDataSetChanged();							
						}
					});
					
					ImageView reduction_btn=(ImageView) view.findViewById(R.id.reduction_btn);
					reduction_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
									.getJSONObject("foods").getJSONArray("rows")
									.getJSONObject(childPosition)
									.getJSONArray("ka_amto")
									.getJSONObject(slvposition)
									.getIntValue("num");
							
							// Lowers both the entry's and the group's count by one, mirroring the
							// plus handler.
							num=num-1;
							int num1=TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num");
							num1=num1-1;
							TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
							TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition)
							.getJSONArray("ka_amto")
							.getJSONObject(slvposition).put("num", num);
							TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
							TabBFm_Sub.commonlistadapter2.notifyDataSetChanged();
							etnum.setText(""+num);
							// When the entry's count reaches 0, the row returns to the add-image
							// state, the same look ka_stat 0 gives when the row is created.
							if (num==0) {
								llAddBtn.setVisibility(View.GONE);//加
								llReductionBtn.setVisibility(View.GONE);//减
								etnum.setVisibility(View.GONE);//数量
								//加入购物车
								iv.setVisibility(View.VISIBLE);
							}
							TabBFm_Sub.sum();
						}
					});
				}
				
				
				
				// The base adapter fills the row after the controls are set up; the early return
				// above skips this step.
				return super.returnview(slvposition, view, parent, ja);
			}
			
		};
		slv.setAdapter(commonlistadapter);
		ViewUtil.setListViewHeightBasedOnChildren(slv);
		ImageView viewpager=(ImageView) findViewById(R.id.viewpager);
		// ka_bimg loses its first character before IMGURl is prepended, e.g. "xabc" becomes IMGURl
		// plus "abc"; an empty value is used unchanged.
		String img=o.getString("ka_bimg");
		if (img.length()>0) {
			img=img.substring(1);
			
		}
		// Stores the full URL back into o under "imageView1", then shows that same URL in the
		// R.id.viewpager ImageView.
		o.put("imageView1",AmltApplication.IMGURl
				+ img);
		  app.bitmaputils.display(viewpager, AmltApplication.IMGURl
				+ img);
		// Posted so it runs after layout, when rl.getWidth() is set; the image becomes a square as
		// wide as rl.
		rl.post(new Runnable()
		{
			@Override
			public void run()
			{
				  
				int w=rl.getWidth();				
				android.view.ViewGroup.LayoutParams params = viewpager
						.getLayoutParams();
				params.height = w;
				params.width=w;
				viewpager.setLayoutParams(params);
			}
		});
		
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		views = new ArrayList<View>();
		Log.i("ssize", " o:" + o.toString());
		JSONArray ja = o.getJSONArray("ka_imgall");
		Log.i("ssize", " ja:" + ja.toString());
		for (int i = 0; i < ja.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundColor(Color.WHITE);
			String img = ja.getString(i);
			Log.i("ssize", " img:" + ja.toString());
			
			  app.bitmaputils.display(iv, AmltApplication.IMGURl
					  + img);
			views.add(iv);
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

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {
			ImageView view = (ImageView) LayoutInflater.from(Dialog_Activity2.this)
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
