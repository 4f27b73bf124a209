/*
 * Adds an edit action to each list row: the row's button1 sends that row's JSON object to the edit
 * screen and then closes the current activity, while the base adapter fills in the row's values.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;

public class CheLiang_ListAdapter extends CommonListAdapter {
	

	public CheLiang_ListAdapter(Activity act, int resource,JSONArray ja) {
		super(act, resource,ja);
		
	}

	@Override
	public View returnview(final int position, View view, ViewGroup parent,
			final JSONArray ja) {
		Button editButton = (Button) view.findViewById(R.id.button1);
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle =new Bundle();
				// position is final and captured, so each listener sends its own row, as a string
				// under the key json.
				bundle.putString("json", ja.getJSONObject(position).toString());
		    	CommonUtil.goCommongActivity(act, "修改车辆信息", "Fragment_add_cheliang",bundle);
		    	act.finish();
				System.out.println(ja.getString(position));
			}
		});
		return super.returnview(position, view, parent, ja);
	}

	

}
