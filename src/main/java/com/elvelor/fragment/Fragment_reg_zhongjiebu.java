/*
 * Builds a user registration form that doubles as a profile editor when the activity was started
 * with an "edit" extra and a user is logged in. onCreateView fetches the address list for the
 * current user id and stores it in data. In edit mode it also fills the form from that response
 * and the user's stored data, locks the username and adds a title-bar button that opens password
 * change. Four cascaded buttons (area, city, zone, street) each keep the chosen id in their tag.
 * The submit image asks for confirmation, then register validates the form and posts it to "reg".
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.bean.User;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Iterator;

import org.json.JSONException;

//用户注册

public class Fragment_reg_zhongjiebu extends Fragment_general_Edit {

	/**
	 * Current user's stored data parsed with org.json, filled only in edit mode; it supplies the
	 * four address ids and the sex code.
	 */
	org.json.JSONObject userInfo;
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	@ViewInject(R.id.b11)
	Button areaButton;
	@ViewInject(R.id.b12)
	Button cityButton;
	@ViewInject(R.id.b13)
	Button zoneButton;
	@ViewInject(R.id.b14)
	Button streetButton;
	@ViewInject(R.id.email)
	EditText email;
	@ViewInject(R.id.username)
	EditText username;
	@ViewInject(R.id.psw2)
	LinearLayout psw2;
	@ViewInject(R.id.pswview)
	LinearLayout pswview;
	@ViewInject(R.id.sex)
	Spinner sex;

	View rootView;
	/**
	 * Request body for "reg". register passes it to tableutil.getJsonValue and replaces it with
	 * the result before adding the fixed and address fields.
	 */
	JSONObject jsonObject = new JSONObject();
	/**
	 * Intent extras of the host activity; a present "edit" key selects edit mode, both here and in
	 * register.
	 */
	Bundle bundle;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

 	/**
 	 * The address buttons are passed in the order area, city, zone, street, so the index argument
 	 * picks the button being set and its level; the area level gets an empty parent key.
 	 */
 	@OnClick(R.id.b11)
 	public void b11(View view){
 		View[] addressButtons = {view,cityButton,zoneButton,streetButton};
 		selectItem(addressButtons,data,0,"");
 	}
 	
 	/**
 	 * Uses the area button's tag as the parent id, so only cities under the chosen area are
 	 * offered.
 	 */
 	@OnClick(R.id.b12)
 	public void b12(View view){
 		View[] addressButtons = {areaButton,view,zoneButton,streetButton};
 		selectItem(addressButtons,data,1,areaButton.getTag().toString());
 	}
 	
 	@OnClick(R.id.b13)
 	public void b13(View view){
 		View[] addressButtons = {areaButton,cityButton,view,streetButton};
 		selectItem(addressButtons,data,2,cityButton.getTag().toString());
 	}
 	
 	@OnClick(R.id.b14)
 	public void b14(View view){
 		View[] addressButtons = {areaButton,cityButton,zoneButton,view};
 		selectItem(addressButtons,data,3,zoneButton.getTag().toString());
 	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.frament_reg_zhongjiebu, parentView, false);
		ViewUtils.inject(this,this.rootView);

		ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, new String[] { "男", "女" });

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex.setAdapter(adapter);
 		bundle = this.getActivity().getIntent().getExtras();
 		JSONObject ujo = new JSONObject();
		// The address list request carries the current user's id.
		ujo.put("uid", app.getCurrentUser().getId());
		System.out.println(ujo.toString());
 
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(final JSONObject j) {
				// Stored before the edit-mode check so the address pickers have data in both
				// modes.
				data = j;
				if (app.checkLogin()&&bundle.containsKey("edit")) {
					Button ib = (Button) getActivity().findViewById(R.id.btn_title_right_list);
					ib.setVisibility(View.VISIBLE);
					ib.setText("密码");
					ib.setTextColor(Color.WHITE);
					ib.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtil.goCommongActivity(getActivity(), "修改密码", "Fragment_psw",
									null);
						}
					});
					username.setEnabled(false);
					psw2.setVisibility(View.GONE);
					//用户信息填充
					try {
						tableutil.setvalue(getActivity(), (ViewGroup) rootView,
								new org.json.JSONObject(j.toString()));
						userInfo = new org.json.JSONObject(app.getCurrentUser()
								.getData());
						tableutil.setvalue(getActivity(), (ViewGroup) rootView,userInfo);
						// Each level is restored from its own list in data, using the id saved in
						// the user's record.
						setValue(data.getJSONArray(addresskey[0]), areaButton, userInfo.getString("areaid"));
						setValue(data.getJSONArray(addresskey[1]), cityButton, userInfo.getString("cityid"));
						setValue(data.getJSONArray(addresskey[2]), zoneButton, userInfo.getString("zoneid"));
						setValue(data.getJSONArray(addresskey[3]), streetButton, userInfo.getString("streetid"));
						// Index i matches the spinner position: "1" is 男 at position 0 and "0" is
						// 女 at position 1, so a stored "0" selects position 1. register writes the
						// same codes back.
						String[] sexCodes = {"1","0"};
						for(int i=0;i<sexCodes.length;i++){
							if(userInfo.getString("sex").equals(sexCodes[i])){
								sex.setSelection(i);
								}
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.getCardWebData(ujo, "adress_List");
 
		return this.rootView;
	}

	@OnClick(R.id.img_register_sure)
	public void dialog(final View rv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("一旦信息提交，所填写的一些信息就不再提供用户自己更改，若是要是修改信息请联系客服!");
		builder.setTitle("提示");
		// register runs only after the user confirms; cancel just closes the dialog.
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,int which) {
						dialog.dismiss();
						register(rv);
					}
				});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(android.content.DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void register(View rv) {
		 
		jsonObject = tableutil.getJsonValue(getActivity(), (ViewGroup) rootView, jsonObject);
		if (sex.getSelectedItem().toString().equals("男"))
			jsonObject.put("sex", 1);
		else
			jsonObject.put("sex", 0);
		// Fixed account fields added to every submission regardless of form input.
		jsonObject.put("groupid", 11);
		jsonObject.put("grouptype", 1);
		jsonObject.put("yz", 1);
		jsonObject.put("grouptype", 1);
		jsonObject.put("money", 5);
		// Address ids come from the button tags, not the button text.
		jsonObject.put("areaid", areaButton.getTag().toString());
		jsonObject.put("cityid", cityButton.getTag().toString());
		jsonObject.put("zoneid", zoneButton.getTag().toString());
		jsonObject.put("streetid", streetButton.getTag().toString());

		// In edit mode the request also carries the user's id and saved password.
		if (app.checkLogin()&&bundle.containsKey("edit")) {
			jsonObject.put("uid", app.getCurrentUser().getId());
			jsonObject.put("password", app.getCurrentUser().getPsw());
		}

		// Email passes if it matches the format check or is blank; any other value shows the
		// format toast and nothing is sent.
		if (StringUtils.emailCheck(email.getText().toString())||  email.getText().toString().trim().equals("")) {
	
			boolean incomplete = false;
			for (Iterator<String> it = jsonObject.keySet().iterator(); it.hasNext();) {
				String key = it.next().toString();

				// Every key with a blank string value shows a toast naming that key, except the
				// email and password-type keys listed here. The loop keeps going, so several
				// toasts can queue, and a single blank blocks the request.
				if (jsonObject.getString(key).trim().equals("")
						&&(!(( key.equals("email")||key.equals("y_passwd")||key.equals("cheyuan_t17")
								||key.equals("y_passwd")) ||(key.equals("et_loginpasswd")||key.equals("password"))))) {
					Toast.makeText(getActivity(), "请填写完整！"+key, Toast.LENGTH_LONG).show();
					incomplete = true;
				}
			}
			if (!incomplete) {
				new BaiduCloudHttpUtils(getActivity()) {

					@Override
					public void onSuccess(JSONObject j) {
						// A "msg" key in the response is treated as an error message; otherwise
						// "info" is shown, and a uid other than -1 means the account was saved.
						if (j.containsKey("msg")) {
							Toast.makeText(getActivity(), j.getString("msg"),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), j.getString("info"),
									Toast.LENGTH_LONG).show();

							if (j.getInteger("uid") != -1) {
								getActivity()
										.getSharedPreferences(
												"user",
												FragmentActivity.MODE_PRIVATE);

								// The new User takes username and password from the submitted body
								// and uid, qrurl, token and groupid from the response, with the
								// whole response kept as its data.
								app.setUser(new User(jsonObject.getString(
										"username").toString(), jsonObject
										.getString("password").toString(), j
										.getInteger("uid"), j.toJSONString(), j
										.getString("qrurl"), j
										.getString("token"), j
										.getInteger("groupid")));

								// Result code 2 tells the calling activity the registration or
								// edit succeeded.
								getActivity().setResult(2);
								getActivity().finish();
							}
						}
					}
				}.getCardWebData(jsonObject, "reg");
			}
		} else {
			Toast.makeText(getActivity(), "电子邮件格式不正确！", Toast.LENGTH_LONG)
					.show();
		}
	}

}
