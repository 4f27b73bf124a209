/*
 * Shows a login form filled from the "user" shared preferences, then posts the mobile number, an
 * MD5 digest of the password and the Umeng device token to the doLogin endpoint. When the server
 * accepts the login, it records the user in the application object, saves the typed credentials
 * and closes the hosting activity with result code 2. The hosting activity must implement
 * OnLoginSuccessListener, which onAttach checks. ViewUtils must inject the fields in onCreateView
 * before any click handler reads them. Other buttons open the registration and password-reset
 * screens through CommonUtil.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.bean.User;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.message.UmengRegistrar;

public class Fragment_Login extends Fragment_general {
	OnLoginSuccessListener mListener;
	@ViewInject(R.id.edittext_login)
	AutoCompleteTextView edittext_login;
	@ViewInject(R.id.edittext_password)
	TextView edittext_password;
	View rootView;

	/**
	 * Callback the hosting activity must implement; onAttach casts the activity to it.
	 */
	public interface OnLoginSuccessListener {
		public void OnLoginSuccess(JSONObject data);

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time rather than at first use, and the rethrown exception
			// puts the activity's toString in its message.
			mListener = (OnLoginSuccessListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		// Fills the @ViewInject fields from rootView; edittext_login and edittext_password are
		// null until this runs.
		ViewUtils.inject(this, rootView);

		SharedPreferences State=getActivity().getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		edittext_login.setText(State.getString("name",
				"13000000000"));
	
		edittext_password.setText( State.getString("psw", "YOUR_PASSWORD"));
		// These calls replace the text set just above, so each field shows the saved name or psw,
		// or stays empty when nothing has been saved.
		edittext_login.setText(State.getString("name",
				""));
		edittext_password.setText( State.getString("psw", ""));
		return rootView;
	}

	@OnClick(R.id.button_login)
	public void login(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the login field's window token, which is the same window as the password field, so
		// the keyboard closes whichever field has focus.
		imm.hideSoftInputFromWindow(edittext_login.getWindowToken(), 0);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mobile", edittext_login.getText().toString());
		// The request carries the digest from StringUtils.MD5 rather than the typed password.
		jsonObject.put("pwd", StringUtils.MD5(edittext_password.getText()
				.toString()));

		String device_token = UmengRegistrar
				.getRegistrationId(getActivity());

		jsonObject.put("device_tokens", device_token);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject body) {

				Toast.makeText(getActivity(), body.getString("info"),
						Toast.LENGTH_LONG).show();
				// The toast above shows info for every reply; only status 0 continues, and any
				// other status leaves the screen open.
				if (body.getInteger("status") == 0) {
					JSONObject userData = body.getJSONObject("data");
					// An id of -1 in data means no user, so nothing is saved and the screen stays
					// open.
					if (userData.getInteger("id") != -1) {
						SharedPreferences State = getActivity()
								.getSharedPreferences("user",
										Activity.MODE_PRIVATE);
						 // The User gets the typed name and password, the numeric id and the whole
						 // data object as JSON text, with fixed strings and 0 for the remaining
						 // arguments.
						 app.setUser(new User(edittext_login
						 .getText().toString(), edittext_password.getText()
						 .toString(), userData.getInteger("id"),
								 userData.toJSONString(), "qrurl", "token",0));
						SharedPreferences.Editor editor = State.edit();
						editor.putInt("id", 1);
						editor.putString("psw", edittext_password
								.getText().toString());
						editor.putString("name", edittext_login
								.getText().toString());
						// commit writes synchronously, so name and psw are stored before the
						// activity finishes and are ready for onCreateView to show next time.
						editor.commit();
						getActivity().setResult(2);
						getActivity().finish();

					}
				}
			}
		}.getWebData(
				jsonObject,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=doLogin");

	}


	@OnClick(R.id.register)
	public void register(View v) {
		// Sends the typed mobile and password, without hashing, to the same doLogin endpoint, and
		// only shows the reply's msg field.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mobile", edittext_login.getText().toString());
		jsonObject.put("pwd", edittext_password.getText().toString());
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject body) {
				Toast.makeText(getActivity(), body.getString("msg"),
						Toast.LENGTH_LONG).show();
			}
		}.getWebData(
				jsonObject,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=doLogin");
	}

	@OnClick(R.id.button_registerUser)
	public void button_registerUser(View v) {

		Bundle bundle = new Bundle();
		// Opens the generic host activity with the Fragment_reg_elvelor fragment and an empty
		// bundle, leaving this screen open beneath it.
		CommonUtil
				.goCommongActivity(getActivity(), "注册",
						"Fragment_reg_elvelor", bundle);
	}

	@OnClick(R.id.other)
	public void doRstPwd(View v) {
		Bundle bundle = new Bundle();
		CommonUtil
				.goCommongActivity(getActivity(), "忘记密码",
						"Fragment_reg_doRestPsw_elvelor", bundle);
		// Unlike registration, opening the reset screen also closes the login screen.
		getActivity().finish();
	}
}
