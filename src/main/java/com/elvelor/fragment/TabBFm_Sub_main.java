/*
 * Hosts a two-page ViewPager for one business: page 0 is TabBFm_Sub and page 1 is TabBFm_Sub2.
 * onCreateView labels the first tab from the discount fields in the activity's "json" extra, then
 * builds the pager over the fragments list. The indicator views v1 and v2 are switched both by
 * page changes and by clicks on the two tab labels. As a gesture listener, it switches tabs
 * through the static tabAdapter when the finger moves more than 120 pixels horizontally.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.adapter.FragmentTabAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class TabBFm_Sub_main extends Fragment_general implements GestureDetector.OnGestureListener {

	@ViewInject(R.id.v1)
	View v1;
	@ViewInject(R.id.v2)
	View v2;
	@ViewInject(R.id.textView2)
	TextView textView2;
	@ViewInject(R.id.coupons_count)
	TextView coupons_count;
	View parentView;
	Handler handler;


	public static FragmentTabAdapter tabAdapter;
	JSONObject json;
	static int ka_zk = 0;
	static double sum = 0;
	static double ysum = 0;
	static int num = 0;

	 @Override
	 public void onAttach(Activity activity) {
	 super.onAttach(activity);
	 }
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 }
     public List<Fragment> fragments = new ArrayList<Fragment>();
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
	 parentView = inflater.inflate(R.layout.tab_b_sub_main, container,
	 false);
		 // flag is static, so every instance shares it. Creating the view sets it true, and
		 // clicking the menu tab sets it false.
		 flag = true;
	 ViewUtils.inject(this, parentView);
	 json = JSONObject.parseObject(getActivity().getIntent().getExtras().getString("json"));
	 ka_zk = json.getIntValue("ka_zk");
	 // A ka_zk of 0 or 100 shows the plain "菜单" label. Any other value is shown as a discount; for
	 // example, 85 gives "菜单85折".
	 if (ka_zk != 0 && ka_zk != 100) {
	 coupons_count.setText("菜单" + ka_zk + "折");
	 } else {
	 coupons_count.setText("菜单");
	 }
		 // When zk_chs is present it overrides the label from ka_zk. For example, ka_zk 85
		 // together with zk_chs gives "菜单" followed by zk_chs.
		 if (json.getString("zk_chs") != null) {
			 coupons_count.setText("菜单" + json.getString("zk_chs"));
		 }

		 // The add order fixes the page indices: 0 for TabBFm_Sub and 1 for TabBFm_Sub2. The
		 // page-change switch and both click handlers depend on that order.
		 fragments.add(new TabBFm_Sub());
		 fragments.add(new TabBFm_Sub2());
		 rgs = (RadioGroup) parentView.findViewById(R.id.tabs_rg);

		 m_vp = (ViewPager) parentView.findViewById(R.id.viewpager);

		 m_vp.setAdapter(new MyViewPagerAdapter(getActivity()
				 .getSupportFragmentManager()));

		 // Only onPageSelected does any work: v1 marks page 0 and v2 marks page 1.
		 m_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			 @Override
			 public void onPageSelected(int position) {
				 switch (position) {
				 case 0:
					 v1.setVisibility(View.VISIBLE);
					 v2.setVisibility(View.INVISIBLE);



					 break;
				 case 1:
					 v1.setVisibility(View.INVISIBLE);
					 v2.setVisibility(View.VISIBLE);
					 break;

				 default:
					 break;
				 }

			 }

			 @Override
			 public void onPageScrolled(int position, float positionOffset,
										int positionOffsetPixels) {

			 }

			 @Override
			 public void onPageScrollStateChanged(int state) {

			 }


		 });

		return parentView;
	}
	 /**
	  * Serves the fragments prebuilt in the fragments list rather than creating them. getCount
	  * follows the list size.
	  */
	 public class MyViewPagerAdapter extends FragmentPagerAdapter {

		 public MyViewPagerAdapter(FragmentManager fm) {
			 super(fm);
		 }

		 @Override
		 public Fragment getItem(int position) {
			 return fragments.get(position);
		 }

		 @Override
		 public CharSequence getPageTitle(int position) {
			 // Pages carry no titles.
			 return "";
		 }

		 @Override
		 public int getCount() {

			 return fragments.size();

		 }



	 }

	 private RadioGroup rgs;

	 private ViewPager m_vp;
	@OnClick(R.id.textView2)
	public void textView2(View v){

		// Sets the indicators directly as well as through onPageSelected, so they are correct even
		// when page 1 is already showing and the listener does not fire.
		m_vp.setCurrentItem(1);
		v1.setVisibility(View.INVISIBLE);
		v2.setVisibility(View.VISIBLE);


	}
	static boolean flag = true;
	@OnClick(R.id.coupons_count)
	public void coupons_count(View v){
		flag = false;
		// Goes back to page 0 and marks v1, mirroring textView2.
		m_vp.setCurrentItem(0);
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.INVISIBLE);


	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		boolean handled = false;
		System.out.println("velocityX==" + velocityX);
		System.out.println("velocityY==" + velocityY);
		System.out.println("e1X==" + e1.getX());
		System.out.println("e2X==" + e2.getX());
		// Compares the start and end x of the fling. For example, 400 to 250 is a difference of
		// 150, which is over 120, so it calls changeTab(0). 250 to 400 gives -150, so it calls
		// changeTab(1). Anything within ±120 returns false and is left unhandled.
		if (e1.getX() - e2.getX() > 120) {
			handled = true;
			tabAdapter.changeTab(0);
		} else if (e1.getX() - e2.getX() < -120) {
			handled = true;
			tabAdapter.changeTab(1);

		}

		return handled;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
