/*
 * Collects a registration form, validates it and submits it as a "reg" request, then adopts the
 * returned account as the current user. onCreateView inflates the layout, injects the email field
 * and the click handler, and reads the hosting activity's extras. dialog calls register, which
 * merges the form into jsonObject, adds fixed values, and checks the plate, the phone, the
 * optional email and any blank fields. It posts only when every check passes. A reply with no msg
 * and a uid other than -1 becomes the app user, and the activity ends with result 2.
 */
package com.elvelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.bean.User;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Iterator;

public class Fragment_reg_ecailan extends Fragment_general_Edit {
    JSONObject jsonObject = new JSONObject();
    View rootView;
    @ViewInject(R.id.email)
	EditText email;
    Bundle bundle;
    org.json.JSONObject o;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frament_reg_ecailan, parentView, false);
        ViewUtils.inject(this, rootView);
        
        bundle=getActivity().getIntent().getExtras();
       // Builds a uid object only to print it to standard out. app.getCurrentUser() must return a
       // user here, or building the view throws.
       JSONObject ujo=new JSONObject();
       ujo.put("uid", app.getCurrentUser().getId());
       System.out.println(ujo.toString());
        return rootView;
    }

    @OnClick(R.id. dialog_btn) //设置点击事件
    public void dialog(View rv){

        register(rv);


    }
    public void register(View rv){
    	jsonObject=tableutil.getJsonValue(getActivity(), (ViewGroup)rootView, jsonObject);
    	jsonObject.put("groupid",13);
    	jsonObject.put("grouptype", 1);
    	jsonObject.put("yz", 1);
    	
    
    	jsonObject.put("grouptype", 1);
        jsonObject.put("money", 5);
    	// The extras must exist, because bundle is dereferenced here whenever app.checkLogin() is
    	// true.
    	if(app.checkLogin()&&bundle.containsKey("edit")){
    		jsonObject.put("uid", app.getCurrentUser().getId());
    		jsonObject.put("password", app.getCurrentUser().getPsw());
    	}
    

       
        if(!StringUtils.CarNoCheck(jsonObject.getString("qy_contact"))){
			Toast.makeText(getActivity(), "车牌号格式不对！请认真填写！(字母必须大写)", Toast.LENGTH_LONG).show();
			return;
		}
    	if(!(StringUtils.isMobile(jsonObject.getString("reg_tel"))||StringUtils.isPhone(jsonObject.getString("reg_tel")))){
    		Toast.makeText(getActivity(), "请输入正确的联系电话!", Toast.LENGTH_LONG).show();
    		return;
    	}
    	// Email is optional: a blank or whitespace-only entry passes, and anything else must
    	// satisfy emailCheck. The value is read straight from the field, and email is also exempt
    	// from the blank check below.
    	if(!(StringUtils.emailCheck(email.getText().toString())||email.getText().toString().trim().equals(""))){
    		Toast.makeText(getActivity(), "电子邮件格式不正确！", Toast.LENGTH_LONG).show();
    		return;
    	}
        // Reports every blank key instead of stopping at the first one, so one tap can raise
        // several toasts.
        Iterator<String> it=jsonObject.keySet().iterator();
        boolean incomplete=false;
        while(it.hasNext()){
        	String key=it.next().toString();
        	if(jsonObject.getString(key).trim().equals("")&&!key.equals("email")&&!key.equals("y_passwd")&&!key.equals("cheyuan_t17")
        			&&!key.equals("y_passwd")&&!key.equals("et_loginpasswd")&&!key.equals("password")){
                    Toast.makeText(getActivity(), "请填写完整！"+key, Toast.LENGTH_LONG).show();
                    incomplete=true;
               }
           }
        if(!incomplete){
        	new BaiduCloudHttpUtils(getActivity()){
				
				@Override
				public void onSuccess(JSONObject json) {
					if(json.containsKey("msg")){
						Toast.makeText(getActivity(),json.getString("msg"), Toast.LENGTH_LONG).show();
					}
					else
					{
                    // Shown before the uid check, so the info text appears whether or not
                    // registration succeeded.
                    Toast.makeText(getActivity(),json.getString("info"), Toast.LENGTH_LONG).show();
                    if(json.getInteger("uid")!=-1){
                    	getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
                    	app.setUser(new User(jsonObject.getString("username").toString(),
                    			jsonObject.getString("password").toString(), 
                    			json.getInteger("uid"),json.toJSONString(), json.getString("qrurl"),json.getString("token"),json.getInteger("groupid"))
                    			);
                    	// Result 2 is set before finish so the caller receives it. Unlike the
                    	// reset fragment's register, no tab is changed afterwards.
                    	getActivity().setResult(2);
                    	getActivity().finish();
                    }
                }
				}
            }.getCardWebData(jsonObject, "reg");
        }
    }

}
