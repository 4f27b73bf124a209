package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The "me" tab of a guest: asks to log in.
 */
public class TabDFm extends Fragment_general {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_d, container, false);
		ViewUtils.inject(this, v);
		return v;
	}

	@OnClick(R.id.button_login)
	public void button_login(View v) {
		CommonUtil.goCommongActivity(getActivity(), "登录", "Fragment_Login", null);
	}
}
