/*
 * Runs the second step of registration, taking the JSON that the previous step stored in the
 * activity extras under "json". button_reg checks that the password is 6 to 18 characters, that
 * the agreement box is ticked and that both entries match. It then adds the MD5 of the password as
 * "pwd" and posts to doRegister; on status 0 it saves the login to the "user" preferences and
 * opens Main_Activity. dialog_btn instead gathers every form field into jsonObject, adds fixed
 * group values, checks the plate number, the phone and any blank fields, and posts the result
 * through getCardWebData with "reg".
 */
package com.elvelor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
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

public class Fragment_reg_elvelor_mm extends Fragment_general_Edit {
	
	@ViewInject(R.id.edittext_mm)
	EditText edittext_mm;
	@ViewInject(R.id.edittext_mm1)
	EditText edittext_mm1;
	
	@ViewInject(R.id.checkBox1)
	CheckBox checkBox1;
	
	org.json.JSONObject legacyJson;
	/**
	 * The activity's intent extras. button1 needs its "json" entry, and textView1 forwards it to
	 * the agreement screen.
	 */
	Bundle bundle;	
	View rootView;
	JSONObject  jsonObject=new JSONObject();
	/**
	 * A field rather than a local so the response callback can still read "mobile" after button1
	 * has returned.
	 */
	JSONObject  jo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
		
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_reg_elvelor_mm, parentView, false);
		ViewUtils.inject(this, rootView);
	
		bundle = getActivity().getIntent().getExtras();
		return rootView;
		
	}

	@OnClick (R.id.textView1)
	public void textView1(View rv){
		CommonUtil.goCommongActivity(getActivity(), "用户协议", "Fragment_about", bundle);
	}
	@OnClick (R.id.button_reg)
	public void button1(View rv){
		// Final because the callback saves this password to preferences.
		final String mm=edittext_mm.getText().toString();
		String mm1=edittext_mm1.getText().toString();
		// Parsed anew on every press, so a "pwd" from an earlier attempt is overwritten.
		jo = JSONObject.parseObject(bundle.getString("json"));
		// Length is counted untrimmed: 5 characters are rejected, 6 and 18 accepted, 19 rejected.
		if(mm.length()<6||mm.length()>18){
			Toast.makeText(getActivity(), "密码长度应为 (6-18位)", Toast.LENGTH_LONG).show();
		}else{
			if(!checkBox1.isChecked()){
				Toast.makeText(getActivity(), "请已阅读并接受用户协议", Toast.LENGTH_LONG).show();
			}else{
				if(!mm.equals(mm1)){
					Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				}else{
					// Only the hash is sent; the typed text in mm is what the callback stores
					// locally.
					jo.put("pwd", StringUtils.MD5(mm));
					new BaiduCloudHttpUtils(getActivity()) {
					@Override
					public void onSuccess(JSONObject j) {
						Toast.makeText(getActivity(), j.getString("info") , Toast.LENGTH_LONG).show();
						if(j.getInteger("status")==0){
							SharedPreferences State = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = State.edit();
							editor.putInt("id", 1); 		
							editor.putString("psw", mm); 
							editor.putString("name", jo.getString("mobile")); 
							// commit writes synchronously, so the preferences are saved before
							// Main_Activity starts.
							editor.commit(); 
							JSONObject o=j.getJSONObject("data");
							Intent i = new Intent();
							// With CLEAR_TOP, a Main_Activity already in the task is brought
							// forward and the activities above it are closed.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setClass(getActivity(),Main_Activity.class);
							getActivity().startActivity(i);
						}
					}
				}.getWebData(jo,AmltApplication.URl+ "?g=CustomerApp&m=User&a=doRegister");
				}
			}
		}
	}
		
	@OnClick(R.id.dialog_btn)
	public void dialog(View rv) {
		register(rv);
	}
	public void register(View rv){
		jsonObject = tableutil.getJsonValue(getActivity(), (ViewGroup)rootView, jsonObject);
		// The fixed values go in after the form is read, so they replace any form fields with
		// these names.
		jsonObject.put("groupid", 13);
		jsonObject.put("grouptype", 1);
		jsonObject.put("yz", 1);
		jsonObject.put("grouptype", 1);
		jsonObject.put("money", 5);
		// Because && short-circuits, the bundle is only read when a user is logged in.
		if(app.checkLogin()&&bundle.containsKey("edit")){
			jsonObject.put("uid", app.getCurrentUser().getId());
			jsonObject.put("password", app.getCurrentUser().getPsw());
		}
		
		// Checks run in order: plate number, then phone, then blanks. Each of the first two stops
		// with a single toast.
		if(!StringUtils.CarNoCheck(jsonObject.getString("qy_contact"))){
			Toast.makeText(getActivity(), "车牌号格式不对！请认真填写！(字母必须大写)", Toast.LENGTH_LONG).show();
		}
		else{
					
		// Either a mobile or a landline format is accepted.
		if((!StringUtils.isMobile(jsonObject.getString("reg_tel")))&&(!StringUtils.isPhone(jsonObject.getString("reg_tel")))){
			Toast.makeText(getActivity(), "请输入正确的联系电话!", Toast.LENGTH_LONG).show();
			
		}else{
			boolean incomplete=false;
			
		
		// The loop does not stop at the first blank, so each blank key outside the exempt list
		// shows its own toast, and any one of them blocks the request.
		Iterator it = jsonObject.keySet().iterator();
		while (it.hasNext()) {
			String key=it.next().toString();
		if (jsonObject.getString(key).trim().equals("")) {
			
			if(!key.equals("email")&&!key.equals("y_passwd")&&!key.equals("cheyuan_t17")&&!key.equals("y_passwd")
					&&!key.equals("et_loginpasswd")&&!key.equals("password")){ 	
			Toast.makeText(getActivity(), "请填写完整！"+key, Toast.LENGTH_LONG).show();
			incomplete=true;
			}
		}}

		
		
		if(!incomplete){
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {
				// Here "msg" is shown as a server message, and the user is set only when it is
				// absent and uid is not -1.
				if(j.containsKey("msg")){
					Toast.makeText(getActivity(), j.getString("msg"), Toast.LENGTH_LONG).show();
				}else{	
					if (j.getInteger("uid") != -1) {
						SharedPreferences State = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

						app.setUser(new User(jsonObject.getString("username").toString(), jsonObject.getString("password").toString(), j.getInteger("uid"), j.toJSONString(), j.getString("qrurl"), j
								.getString("token"), j.getInteger("groupid")));
						getActivity().setResult(2);

						getActivity().finish();

						// Runs on the static tabAdapter after finish has been requested, switching
						// the main screen to tab 1.
						Main_Activity.tabAdapter.changeTab(1);
					}
				}
			}
		}.getCardWebData(jsonObject, "reg");
	}}
		
	}
	}
}
