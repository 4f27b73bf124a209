/*
 * Runs the first step of a password reset: verifies a mobile number with an SMS code. The "get
 * code" button checks the number, requests a code, and on success starts a 60-second countdown
 * that disables the button. The code returned by the server is kept only as proof that a request
 * succeeded. The next button requires a mobile number, an entered code, and a prior successful
 * request. It then validates the pair on the server; if the server accepts it, it opens the
 * new-password screen with both values and finishes this activity.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_reg_doRestPsw_elvelor extends Fragment_general_Edit {
	Bundle extras;
	@ViewInject(R.id.edittext_code)
	EditText edittext_code;
	@ViewInject(R.id.edittext_login)
	EditText edittext_login;
	org.json.JSONObject userData;
	Runnable runnable;
	View rootView;
	JSONObject jsonObject = new JSONObject();
	String edittext_codeText = "";
	/**
	 * Holds the countdown's remaining seconds. It is shared by every run of the countdown runnable
	 * and reset to 60 when the countdown ends.
	 */
	int num = 60;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_reg_dorestpsw_elvelor,
				parentView, false);
		ViewUtils.inject(this, rootView);
		extras = getActivity().getIntent().getExtras();
		
		JSONObject ujo = new JSONObject();
		ujo.put("uid", app.getCurrentUser().getId());
		System.out.println(ujo.toString());
		return rootView;
	}

	/* 获取验证码按钮 */
	@OnClick(R.id.button1)
	public void button1(final View view) {
		final Button btn = (Button) view;
		final String mobile = edittext_login.getText().toString();
		JSONObject jo = new JSONObject();

		// The code is requested only for a number that passes StringUtils.isMobile; otherwise a
		// toast is shown and no request is made.
		if (StringUtils.isMobile(mobile)) {
			jo.put("mobile", edittext_login.getText().toString());
		} else {
			Toast.makeText(getActivity(), "手机号码有误", Toast.LENGTH_LONG).show();
			return;
		}

		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject j) {
				// The returned code is stored only so that register can tell a code was requested.
				// register sends what the user typed, not this value.
				edittext_codeText = j.getJSONObject("data").getString("code");
				// 返回消息
				Toast.makeText(getActivity(), j.getString("info"),
						Toast.LENGTH_LONG).show();
				// 如果成功 开始倒计时
				if (j.getInteger("status") != -1) {
					runnable = new Runnable() {
						@Override
						public void run() {
							// Each tick reposts itself one second later and shows num, then
							// decrements it. Worked example: the first tick shows 60, and the 61st
							// tick finds num at 0, restores the label, re-enables the button and
							// resets num to 60.
							if (num == 0) {
								btn.setText("获取验证码");
								handler.removeCallbacks(runnable);
								btn.setEnabled(true);
								num = 60;
							} else {
								handler.postDelayed(this, 1000);
								btn.setText("请等待" + num + "秒");
								btn.setEnabled(false);
								num--;
							}
						}
					};
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 1000);
				}

			}
		}.getWebData(jo, AmltApplication.URl
				+ "?g=CustomerApp&m=User&a=getCodeByMobile");

	}

	/* 注册按钮 */
	@OnClick(R.id.next)
	public void dialog(final View rv) {
		register(rv);
	}

	/* 确定进入 */
	public void register(View rv) {
		// These checks form an if/else chain, so at most one toast appears and the request is sent
		// only when every check passes.
		if(edittext_login.getText().toString().equals("")){
			Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_LONG).show();
		}else if(edittext_code.getText().toString().equals("")){
			Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_LONG).show();
		}
		
		else if (!edittext_codeText.equals("")) {
			// 提交验证码
			JSONObject jo = new JSONObject();
			// Sends mode 1 with the mobile number and the typed code. Only a status of exactly 0
			// counts as a match.
			jo.put("mode",1);
			jo.put("mobile",edittext_login.getText().toString());
			jo.put("code", edittext_code.getText().toString());

			new BaiduCloudHttpUtils(getActivity()) {

				@Override
				public void onSuccess(JSONObject j) {
					// 返回消息
					Toast.makeText(getActivity(), j.getString("info"),
							Toast.LENGTH_LONG).show();
					if(j.getIntValue("status")==0){
						Bundle b = new Bundle();
						JSONObject json = new JSONObject();
						json.put("mobile",edittext_login.getText().toString());
						json.put("code",edittext_code.getText().toString());

						// The next screen receives the mobile number and code as a JSON string
						// under "json". Finishing this activity keeps it out of the back stack.
						b.putString("json",json.toString());
						CommonUtil.goCommongActivity(getActivity(),"忘记密码","Fragment_reg_doRstPwd_elvelor_mm",b);
						getActivity().finish();
					}else{
						Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_LONG).show();
					}

				}
			}.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=User&a=doValidateMobileNCode");
		}else {
			Toast.makeText(getActivity(), "请先点击[获取验证码]获取验证码，并输入到文本框。", Toast.LENGTH_LONG).show();
		}

	}

}
