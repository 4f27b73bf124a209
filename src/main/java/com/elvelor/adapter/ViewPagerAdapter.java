package com.elvelor.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Pages through the given views (the item pictures of the pay dialog).
 */
public class ViewPagerAdapter extends DialogViewPagerAdapter {
	public ViewPagerAdapter(List<View> views, Activity activity) {
		super(views, activity);
	}
}
