/*
 * Runs a registration form that can also edit an existing profile. onCreateView inflates the
 * layout, injects widgets with xUtils, sets up a 男/女 spinner and asks the server for address lists
 * using the current user's id. The response is saved for the four address buttons. For a logged-in
 * user with an "edit" extra, it also fills the form from the response and the stored profile,
 * disables the username and shows a title-bar password button. Tapping the confirm image raises a
 * dialog, and confirming calls register, which builds the request from the fields, fixed values
 * and address tags, validates it and posts to "reg".
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

public class Fragment_reg_wuliugongshi extends Fragment_general_Edit {

	@ViewInject(R.id.email)
	EditText email;
	@ViewInject(R.id.username)
	EditText username;
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	@ViewInject(R.id.sex)
	Spinner sex;

	@ViewInject(R.id.psw2)
	LinearLayout psw2;

	@ViewInject(R.id.pswview)
	LinearLayout pswview;

	@ViewInject(R.id.b11)
	Button b11;
	@ViewInject(R.id.b12)
	Button b12;
	@ViewInject(R.id.b13)
	Button b13;
	@ViewInject(R.id.b14)
	Button b14;

	View rootView;
	Bundle bundle;
	/**
	 * Profile from the current user, parsed with org.json only when editing; supplies the stored
	 * address ids and sex code.
	 */
	org.json.JSONObject userData;

	/**
	 * Single request object reused by every register call; the success callback later reads
	 * username and password from it.
	 */
	JSONObject jsonObject = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@OnClick({ R.id.b11 })
	public void b11(View b11) {

		View[] addressButtons = { b11, b12, b13, b14 };

		// The first address level has no parent, so an empty string is passed; b12 to b14 each
		// pass the tag of the button before them.
		selectItem(addressButtons, data, 0, "");

	}

	@OnClick({ R.id.b12 })
	public void b12(View b12) {
		View[] addressButtons = { b11, b12, b13, b14 };
		// b11's tag is the parent id here, so b11 should be chosen before b12.
		selectItem(addressButtons, data, 1, b11.getTag().toString());

	}

	@OnClick({ R.id.b13 })
	public void b13(View b13) {
		View[] addressButtons = { b11, b12, b13, b14 };

		selectItem(addressButtons, data, 2, b12.getTag().toString());
	}

	@OnClick({ R.id.b14 })
	public void b14(View b14) {

		View[] addressButtons = { b11, b12, b13, b14 };

		selectItem(addressButtons, data, 3, b13.getTag().toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frament_reg_wuliugongshi,
				parentView, false);
		ViewUtils.inject(this, rootView);

		// Position 0 is 男 and position 1 is 女; both the edit-mode sexCodes lookup and register
		// depend on this order.
		ArrayAdapter adapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, new String[] { "男", "女" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex.setAdapter(adapter);

		// The same bundle decides edit mode both when the address response arrives and when
		// register runs.
		bundle = getActivity().getIntent().getExtras();

		JSONObject ujo = new JSONObject();
		ujo.put("uid", app.getCurrentUser().getId());
		System.out.println(ujo.toString());
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {
				// Saved before the edit check, so the address buttons work in plain registration
				// as well.
				data = j;

				if (app.checkLogin() && bundle.containsKey("edit")) {

					Button ib = (Button) getActivity().findViewById(
							R.id.btn_title_right_list);
					ib.setVisibility(View.VISIBLE);
					ib.setText("密码");
					ib.setTextColor(Color.WHITE);
					ib.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CommonUtil.goCommongActivity(getActivity(), "修改密码",
									"Fragment_psw", null);

						}
					});

					// Editing keeps the username fixed and hides the psw2 row.
					username.setEnabled(false);

					psw2.setVisibility(View.GONE);

					try {

						// Converted to org.json through its string form because tableutil.setvalue
						// expects that type.
						tableutil.setvalue(getActivity(), (ViewGroup) rootView,
								new org.json.JSONObject(j.toString()));

						userData = new org.json.JSONObject(app.getCurrentUser()
								.getData());
						tableutil.setvalue(getActivity(), (ViewGroup) rootView,
								userData);

						// Each button is set from the list under addresskey[i] and the matching
						// stored id; if an id key is absent, org.json throws JSONException and the
						// remaining buttons and the sex selection are skipped.
						setValue(data.getJSONArray(addresskey[0]), b11,
								userData.getString("areaid"));
						setValue(data.getJSONArray(addresskey[1]), b12,
								userData.getString("cityid"));
						setValue(data.getJSONArray(addresskey[2]), b13,
								userData.getString("zoneid"));
						setValue(data.getJSONArray(addresskey[3]), b14,
								userData.getString("streetid"));
						// Index i of the code becomes the spinner position: stored "0" selects
						// position 1 (女); an unknown code changes nothing.
						String[] sexCodes = { "1", "0" };
						for (int i = 0; i < sexCodes.length; i++) {
							if (userData.getString("sex").equals(sexCodes[i])) {
								sex.setSelection(i);
							}

						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		}.getCardWebData(ujo, "adress_List");

		return rootView;
	}

	@OnClick({ R.id.img_register_sure })
	public void dialog(final View rv) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Only the positive button goes on to register, with the clicked view.
		builder.setMessage("一旦信息提交，所填写的一些信息就不再提供用户自己更改，若是要是修改信息请联系客服!");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						register(rv);

					}
				});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	/**
	 * 注册
	 * 
	 * @param rv
	 */
	public void register(final View rv) {

		// Field values are gathered into the request before the fixed keys below, which replace
		// any same-named entries.
		jsonObject = tableutil.getJsonValue(getActivity(), (ViewGroup) rootView,
				jsonObject);
		// Selected text maps back to a code: 男 gives 1 and 女 gives 0.
		if (sex.getSelectedItem().toString().equals("男")) {
			jsonObject.put("sex", 1);
		} else {
			jsonObject.put("sex", 0);
		}
		// Fixed account values are sent on every submission; here groupid is 10.
		jsonObject.put("groupid", 10);
		jsonObject.put("grouptype", 1);
		jsonObject.put("yz", 1);
		jsonObject.put("grouptype", 1);
		jsonObject.put("money", 5);
		// Each address id is the button's tag, so all four levels need a tag before submitting.
		jsonObject.put("areaid", b11.getTag().toString());
		jsonObject.put("cityid", b12.getTag().toString());
		jsonObject.put("zoneid", b13.getTag().toString());
		jsonObject.put("streetid", b14.getTag().toString());
		// In edit mode uid and the stored password are added, which is why password is among the
		// keys allowed to stay blank.
		if (app.checkLogin() && bundle.containsKey("edit")) {
			jsonObject.put("uid", app.getCurrentUser().getId());
			jsonObject.put("password", app.getCurrentUser().getPsw());

		}

		// A blank email is accepted; otherwise it must pass StringUtils.emailCheck, or the format
		// toast appears and no request is made.
		if (StringUtils.emailCheck(email.getText().toString())
				|| email.getText().toString().trim().equals("")) {

			// The loop goes over every key, so each blank key shows its own toast.
			Iterator it = jsonObject.keySet().iterator();
			boolean incomplete = false;
			while (it.hasNext()) {
				String key = it.next().toString();

				// The listed keys may stay blank. Other blank keys produce a toast with the key
				// name, and the request is not sent.
				if (jsonObject.getString(key).trim().equals("")
						&& !key.equals("email") && !key.equals("y_passwd")
						&& !key.equals("cheyuan_t17")
						&& !key.equals("y_passwd")
						&& !key.equals("et_loginpasswd")
						&& !key.equals("password")) {
					Toast.makeText(getActivity(), "请填写完整！" + key,
							Toast.LENGTH_LONG).show();
					incomplete = true;
				}

			}

			if (!incomplete) {
				new BaiduCloudHttpUtils(getActivity()) {

					@Override
					public void onSuccess(JSONObject j) {
						// If msg is present only it is shown; otherwise info is shown, and any uid
						// but -1 stores the user and ends the activity.
						if (j.containsKey("msg")) {
							Toast.makeText(getActivity(), j.getString("msg"),
									Toast.LENGTH_LONG).show();
						} else {

							Toast.makeText(getActivity(), j.getString("info"),
									Toast.LENGTH_LONG).show();

							if (j.getInteger("uid") != -1) {
								SharedPreferences preferences = getActivity()
										.getSharedPreferences("user",
												Context.MODE_PRIVATE);

								// The user is built from the submitted username and password plus
								// uid, qrurl, token and groupid from the response, with the full
								// response kept as JSON text.
								app.setUser(new User(jsonObject.getString(
										"username").toString(), jsonObject
										.getString("password").toString(), j
										.getInteger("uid"), j.toJSONString(), j
										.getString("qrurl"), j
										.getString("token"), j
										.getInteger("groupid")));

								// Result code 2 reaches the calling activity before finish closes
								// it.
								getActivity().setResult(2);
								getActivity().finish();

							}
						}
					}

				}.getCardWebData(jsonObject, "reg");
			}

		} else {
			Toast.makeText(getActivity(), "电子邮件格式不正确！", Toast.LENGTH_LONG).show();
		}

	}

}
