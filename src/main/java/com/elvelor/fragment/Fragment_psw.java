/*
 * Changes the current user's password using the form fields of the inflated layout. On submit,
 * register gathers those fields into a JSON object and adds the user's id and name. It then
 * requires the fields y_passwd, password and et_loginpasswd to be filled, y_passwd to match the
 * stored password and the other two to match each other. Only when every check passes is the
 * object posted through getCardWebData with "reg".
 */
package com.elvelor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.tableutil;
import com.elvelor.bean.User;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_psw extends Fragment_general {
	View rootView;
	/**
	 * Passed into tableutil.getJsonValue on every submit and replaced by what it returns, so the
	 * same field is reused across clicks.
	 */
	JSONObject jsonObject = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_psw, parentView, false);
		// Injection must follow inflation so that the @OnClick binding for dialog_btn attaches to
		// a view inside rootView.
		ViewUtils.inject(this, rootView);

		return rootView;
	}

	@OnClick(R.id.dialog_btn)
	public void dialog(View rv) {
		register(rv);
	}

	public void register(View rv) {
		jsonObject = tableutil.getJsonValue(getActivity(), (ViewGroup) rootView, jsonObject);
		// Put after the form is read, so these values replace any form field of the same name.
		jsonObject.put("uid", app.getCurrentUser().getId());
		jsonObject.put("username", app.getCurrentUser().getName());

		// The blank test trims, so whitespace-only input counts as empty; the comparisons below do
		// not trim.
		if (jsonObject.getString("y_passwd").trim().equals("") || jsonObject.getString("password").trim().equals("") || jsonObject.getString("et_loginpasswd").trim().equals("")) {
			Toast.makeText(getActivity(), "请填写完整！", Toast.LENGTH_LONG).show();
			return;
		}
		// An untrimmed comparison with the stored password: a trailing space typed into y_passwd
		// makes it fail.
		if (!jsonObject.getString("y_passwd").equals(app.getCurrentUser().getPsw())) {
			Toast.makeText(getActivity(), "原密码错误！", Toast.LENGTH_LONG).show();
		} else {
			if (!jsonObject.getString("et_loginpasswd").equals(jsonObject.getString("password"))) {
				Toast.makeText(getActivity(), "两次输入的密码不一致！", Toast.LENGTH_LONG).show();

			} else {
				new BaiduCloudHttpUtils(getActivity()) {
					@Override
					public void onSuccess(JSONObject j) {
						// A response carrying "msg" is shown as success; any other response shows
						// its "info" text instead.
						if (j.containsKey("msg")) {
							Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), j.getString("info"), Toast.LENGTH_LONG).show();

							if (j.getInteger("uid") != -1) {

								SharedPreferences State = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

								// The new User takes its password from the typed "password" field
								// and its uid, qrurl, token and groupid from the response.
								app.setUser(new User(jsonObject.getString("username").toString(), jsonObject.getString("password").toString(), j.getInteger("uid"), j.toJSONString(),
										j.getString("qrurl"), j.getString("token"), j.getInteger("groupid")));
								// Result code 2 is returned to whichever activity started this
								// one, which then closes.
								getActivity().setResult(2);
								getActivity().finish();
							}
						}

					}
				}.getCardWebData(jsonObject, "reg");
			}
		}

	}
}
