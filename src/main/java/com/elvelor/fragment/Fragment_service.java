/*
 * Service page where each TextView under the baidu container opens a two-fragment map screen
 * titled with its text, plus a link that opens the mileage search. setTextClickListeners walks the
 * container tree recursively to attach those listeners.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class Fragment_service extends  Fragment_general{

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_service, container, false);
        ViewUtils.inject(this, rootView);

        setTextClickListeners(getActivity(),  (ViewGroup)rootView.findViewById(R.id.baidu));
        return rootView;
    }


    @OnClick(R.id.more_link_we)
    public void more_link_we(View rv){
    	CommonUtil.goCommongActivity(getActivity(), "\u91cc\u7a0b\u67e5\u8be2", "Fragment_search_licheng",null);
    }
    
    public void setTextClickListeners(final Activity act,ViewGroup parentView){
		ArrayList<String> cnlist=new ArrayList<String>();
		cnlist.add("android.widget.TextView");
		for (int i = 0; i < parentView.getChildCount(); i++) {
			// Matches only the exact TextView class name, so subclasses such as Button get no
			// listener and are instead tried as containers.
			if(cnlist.contains(parentView.getChildAt(i).getClass().getName())){
				try {
					final TextView v=(TextView)parentView.getChildAt(i);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View vx) {
							TextView v1=(TextView)vx;
							// The tapped TextView's text becomes the new screen's title.
							CommonUtil.goCommongActivityByTwoFragment(getActivity(), v1.getText().toString(), "Fragment_LocationOverlay_Json", "Fragment_LocationOverlay_Json_List",  null);
						}
					});
				} catch (Exception e) {
				}
			}else{
				try {
					// Children that are neither a plain TextView nor a ViewGroup fail this cast
					// and are skipped by the empty catch.
					ViewGroup inner=(ViewGroup)parentView.getChildAt(i);
					setTextClickListeners(act,inner);
				} catch (Exception e) {}
			}
		}
	}

}
