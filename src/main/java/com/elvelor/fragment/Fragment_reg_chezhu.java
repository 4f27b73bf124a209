/*
 * Registers or edits a vehicle-owner profile built from this fragment's form. On creation it loads
 * the address lists from the server into the inherited data field. When a logged-in user opens it
 * with an "edit" extra, it fills the form from that payload and the stored user data, then locks
 * most inputs. The four address buttons form a cascade in which each level is filtered by the tag
 * of the level above. Submitting asks for confirmation, validates the form, and posts it to "reg";
 * on success it stores the new user and closes the activity with result 2.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class Fragment_reg_chezhu extends Fragment_general_Edit {
	Bundle extras;
	@ViewInject(R.id.cheyuan_t5)
	Spinner cheyuan_t5;
	@ViewInject(R.id.sex)
	Spinner sex;
	@ViewInject(R.id.username)
	EditText username;
	@ViewInject(R.id.email)
	EditText email;
	@ViewInject(R.id.b11)
	Button b11;
	@ViewInject(R.id.b12)
	Button b12;
	@ViewInject(R.id.b13)
	Button b13;
	@ViewInject(R.id.b14)
	Button b14;
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;

	@ViewInject(R.id.body)
	LinearLayout body;
	@ViewInject(R.id.szqy)
	LinearLayout szqy;
	@ViewInject(R.id.psw2)
	LinearLayout psw2;
	org.json.JSONObject userData;
	View rootView;
	String[] carTypes = { "平板", "高低板", "前四后八高栏", "前四后四高栏", "前四后十高栏", "前四后六高栏",
			"冷藏车", "厢车", "自卸车", "油罐车", "高栏" };

	@OnClick(R.id.b11)
	public void b11(View b11) {
		// Each address handler passes all four buttons plus its own level index (0 to 3). Every
		// level below the first is filtered by the tag of the level above, so b12 lists only
		// entries under b11's chosen id. This relies on b11's tag being set before b12 is tapped.
		View[] addressButtons = { b11, this.b12, this.b13, this.b14 };
		selectItem(addressButtons, data, 0, "");

	}

	@OnClick(R.id.b12)
	public void b12(View b12) {
		View[] addressButtons = { this.b11, b12, this.b13, this.b14 };
		selectItem(addressButtons, data, 1, this.b11.getTag().toString());

	}

	@OnClick(R.id.b13)
	public void b13(View b13) {
		View[] addressButtons = { this.b11, this.b12, b13, this.b14 };
		selectItem(addressButtons, data, 2, this.b12.getTag().toString());

	}

	@OnClick(R.id.b14)
	public void b14(View b14) {
		View[] addressButtons = { this.b11, this.b12, this.b13, b14 };
		selectItem(addressButtons, data, 3, this.b13.getTag().toString());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		// The injection must run after inflation and before any annotated field is touched,
		// because the spinners and buttons are null until ViewUtils.inject binds them.
		rootView = inflater.inflate(R.layout.frament_reg_chezhu, parentView,
				false);
		ViewUtils.inject(this, rootView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, new String[] { "男", "女" });
		extras = getActivity().getIntent().getExtras();
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sex.setAdapter(adapter);

		JSONObject ujo = new JSONObject();
		ujo.put("uid", app.getCurrentUser().getId());
		System.out.println(ujo.toString());
		ArrayAdapter<String> carTypeAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, carTypes);
		carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cheyuan_t5.setAdapter(carTypeAdapter);
		// The address lists arrive asynchronously, so data stays unset until onSuccess runs. The
		// address buttons and the edit-mode prefill depend on that response.
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {
				data = j;
				// Prefill happens only for a logged-in user opened with an "edit" extra. A plain
				// registration leaves the form empty and editable.
				if (app.checkLogin()) {
					/* 如果登陆了 显示修改密码 按钮 */
					if (extras.containsKey("edit")) {
						// 找编辑按钮
						Button ib = (Button) getActivity()
								.findViewById(R.id.btn_title_right_list);
						ib.setVisibility(View.VISIBLE);
						ib.setText("密码");
						ib.setTextColor(Color.WHITE);

						ib.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonUtil.goCommongActivity(getActivity(),
										"修改密码", "Fragment_psw", null);

							}
						});

						// 自动填入之前填写过的东西
						try {
							// 先把大表填进来
							tableutil.setvalue(getActivity(), (ViewGroup) rootView,
									new org.json.JSONObject(j.toString()));
							// 现在是修改直接填入就可以
							userData = new org.json.JSONObject(app.getCurrentUser().getData());
							tableutil.setvalue(getActivity(), (ViewGroup) rootView,
									userData);
							// 找表外键码
							setValue(data.getJSONArray(addresskey[0]), b11,
									userData.getString("areaid"));
							// 找表外键码
							setValue(data.getJSONArray(addresskey[1]), b12,
									userData.getString("cityid"));
							// 找表外键码
							setValue(data.getJSONArray(addresskey[2]), b13,
									userData.getString("zoneid"));
							// 找表外键码
							setValue(data.getJSONArray(addresskey[3]), b14,
									userData.getString("streetid"));

							// Spinner中的
							try {
								// The saved car type is matched as exact text against carTypes,
								// and its index becomes the spinner selection. If nothing matches,
								// the spinner keeps its default first entry.
								for (int i = 0; i < carTypes.length; i++) {
									try {
										if (userData.getString("cheyuan_t5").equals(
												carTypes[i]))
											cheyuan_t5.setSelection(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
							}

							// The codes line up with the adapter order, so "1" selects index 0
							// ("男") and "0" selects index 1. register writes the same mapping
							// back.
							String[] sexCodes = { "1", "0" };
							for (int i = 0; i < sexCodes.length; i++) {
								if (userData.getString("sex").equals(sexCodes[i])) {
									sex.setSelection(i);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// In edit mode the username and every input inside body and szqy are
						// locked. psw2 is hidden, so only fields outside those two groups stay
						// editable.
						username.setEnabled(false);
						disableInputs(getActivity(), body);
						disableInputs(getActivity(), szqy);
						psw2.setVisibility(View.GONE);
					}
				}

			}
		}.getCardWebData(ujo, "adress_List");
		return rootView;
	}

	/**
	 * Walks the view tree recursively and disables direct children whose runtime class name is
	 * exactly EditText, Button or Spinner. Any other child is cast to ViewGroup and recursed into.
	 * Leaf views that are not groups throw ClassCastException, which the empty catch swallows, so
	 * they are skipped.
	 */
	public void disableInputs(Activity act, ViewGroup vg) {
		ArrayList<String> cnlist = new ArrayList<>();
		cnlist.add("android.widget.EditText");
		cnlist.add("android.widget.Button");
		cnlist.add("android.widget.Spinner");
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (cnlist.contains(vg.getChildAt(i).getClass().getName())) {
				try {
					vg.getChildAt(i).setEnabled(false);
				} catch (Exception e) {
				}

			} else {
				try {
					ViewGroup childGroup = (ViewGroup) vg.getChildAt(i);
					disableInputs(act, childGroup);
				} catch (Exception e) {
				}

			}
		}
	}

	@OnClick(R.id.img_register_sure)
	public void dialog(final View rv) {
		// Nothing is sent until the user presses the positive button; the negative button only
		// dismisses the dialog. The message warns that submitted details cannot be changed by the
		// user afterward.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("一旦信息提交，所填写的一些信息就不再提供用户自己更改，若是要是修改信息请联系客服!");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				register(rv);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * The field is reused across submissions, and getJsonValue refills it from the current form
	 * each time. Values put on an earlier attempt stay in the object, including uid and password
	 * in edit mode.
	 */
	JSONObject jsonObject = new JSONObject();
	public void register(View rv) {
		jsonObject = tableutil.getJsonValue(getActivity(), (ViewGroup) rootView,
				jsonObject);

		// The spinner text is mapped to the numeric code the server expects: "男" becomes 1 and
		// anything else becomes 0.
		if (sex.getSelectedItem().toString().equals("男")) {
			jsonObject.put("sex", 1);
		} else {
			jsonObject.put("sex", 0);
		}
		jsonObject.put("groupid", 13);
		jsonObject.put("grouptype", 1);
		jsonObject.put("yz", 1);
		jsonObject.put("grouptype", 1);
		jsonObject.put("money", 5);
		// The address ids come from the button tags set by the cascade, not from form fields. If a
		// level was never chosen, the tag may be unset.
		jsonObject.put("areaid", b11.getTag().toString());
		jsonObject.put("cityid", b12.getTag().toString());
		jsonObject.put("zoneid", b13.getTag().toString());
		jsonObject.put("streetid", b14.getTag().toString());
		// Only an edit adds the current uid and stored password. In that case the request updates
		// the existing user rather than creating a new one.
		if (app.checkLogin()) {
			if (extras.containsKey("edit")) {
				jsonObject.put("uid", app.getCurrentUser().getId());
				jsonObject.put("password", app.getCurrentUser().getPsw());
			}

		}
		//车牌号
		if(!StringUtils.CarNoCheck(jsonObject.getString("qy_contact"))){
			Toast.makeText(getActivity(), "车牌号格式不对！请认真填写！(字母必须大写)", Toast.LENGTH_LONG)
			.show();
			return;
		}

		// 判断固话手机
		if (StringUtils.isMobile(jsonObject.getString("reg_tel"))
				|| StringUtils.isPhone(jsonObject.getString("reg_tel"))) {

		} else {
			Toast.makeText(getActivity(), "请输入正确的联系电话!", Toast.LENGTH_LONG).show();
			return;
		}
		// 判断空
		if (StringUtils.emailCheck(email.getText().toString())
				|| email.getText().toString().trim().equals("")) {

			// Every key whose value is blank raises its own toast naming that key, unless the key
			// is on the exempt list. Example: if two fields are blank, two toasts appear and
			// nothing is sent.
			boolean incomplete = false;
			for (Iterator it = jsonObject.keySet().iterator(); it.hasNext();) {
				String key = it.next().toString();
				if (jsonObject.getString(key).trim().equals("")
						&& !key.equals("email") && !key.equals("y_passwd")
						&& !key.equals("cheyuan_t17") && !key.equals("y_passwd")
						&& !key.equals("et_loginpasswd")
						&& !key.equals("password")) {
					Toast.makeText(getActivity(), "请填写完整！" + key, Toast.LENGTH_LONG)
							.show();
					incomplete = true;
				}

			}
			// 注册
			if (!incomplete) {
				new BaiduCloudHttpUtils(getActivity()) {

					@Override
					public void onSuccess(JSONObject j) {
						// A "msg" key marks a server-side error to show. Otherwise "info" is
						// shown, and a uid other than -1 means the account was created.
						if (j.containsKey("msg")) {
							Toast.makeText(getActivity(), j.getString("msg"),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), j.getString("info"),
									Toast.LENGTH_LONG).show();
							if(j.getInteger("uid")!=-1){
								getActivity().getSharedPreferences("user",
										Activity.MODE_PRIVATE);
								// Builds the session user from the submitted username and password
								// plus the server's uid, raw response, qrurl, token and groupid.
								// Setting result 2 then tells the calling activity that the
								// operation succeeded.
								app.setUser(new User(jsonObject
										.getString("username").toString(),
										jsonObject.getString("password")
												.toString(), j
												.getInteger("uid"), j
												.toJSONString(), j
												.getString("qrurl"), j
												.getString("token"),j.getInteger("groupid")));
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
