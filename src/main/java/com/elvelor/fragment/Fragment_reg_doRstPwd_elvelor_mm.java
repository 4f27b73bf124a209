/*
 * Lets a user set a new password, and also carries a registration handler. button1 reads the two
 * password fields and checks that the length is 6 to 18 and that both entries match. It then adds
 * the MD5 of the new password as newpwd to the JSON passed in the hosting activity's "json" intent
 * extra, and posts it to the doRstPwd endpoint. On status 0 it stores the returned user in app and
 * in the "user" preferences, then ends the activity with result 2. dialog delegates to register,
 * which gathers the form into jsonObject, adds fixed fields, validates them and submits a "reg"
 * request.
 */
package com.elvelor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Main_Activity;
import com.elvelor.R;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.bean.User;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Iterator;

/**
 * 重置密码
 */
public class Fragment_reg_doRstPwd_elvelor_mm extends Fragment_general_Edit {
    /**
     * Accumulates form values for register: tableutil.getJsonValue receives it, and its return
     * value replaces it.
     */
    JSONObject jsonObject = new JSONObject();
    View rootView;
    /**
     * Request body for the reset call, reparsed from the intent extra on every button1 click, so a
     * newpwd from an earlier click never carries over.
     */
    JSONObject jo;

    Bundle bundle;
    org.json.JSONObject o;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reg_elvelor_dorestpsw_mm, parentView, false);
        ViewUtils.inject(this, rootView);
        // Read once here. Both click handlers dereference bundle, so the launching intent must
        // carry extras.
        bundle=getActivity().getIntent().getExtras();

        return rootView;
    }
    @ViewInject(R.id.edittext_mm)
    EditText edittext_mm;
     @ViewInject(R.id.edittext_mm1)
    EditText edittext_mm1;

    @OnClick(R.id. button1) //设置点击事件
    public void button1(View rv){
        final String mm = edittext_mm.getText().toString();
        String mm1 = edittext_mm1.getText().toString();
        // Precondition: the extras must hold a "json" string that parses to an object.
        jo=JSONObject.parseObject(bundle.getString("json"));

        // Counts UTF-16 chars: 5 is rejected, 6 and 18 pass, 19 is rejected. mm1 is only compared
        // with mm, never length-checked itself.
        if(mm.length()<6||mm.length()>18){
            Toast.makeText(getActivity(), "密码长度应为 (6-18位)", Toast.LENGTH_LONG).show();
            return;
        }
        // A mismatch only shows a toast and sends no request.
        if(!mm.equals(mm1)){
            Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
        }else{
            // Only the digest goes into the request. The plain mm stays captured by the callback
            // below.
            jo.put("newpwd", StringUtils.MD5(mm));
            new BaiduCloudHttpUtils(getActivity()){
                @Override
                public void onSuccess(JSONObject j) {
                    // The server's info text is shown for every reply, whatever its status.
                    Toast.makeText(getActivity(), j.getString("info"), Toast.LENGTH_LONG).show();
                    int userId=-1;
                    // Only status 0 is acted on; any other status leaves app and preferences
                    // unchanged. A missing status would fail when the null Integer is unboxed.
                    if(j.getInteger("status")==0){
                        JSONObject	user=j.getJSONObject("data");
                        userId=user.getInteger("id");
                        // userId was just set from data.id, so this skips the login only when the
                        // server returns id -1.
                        if(userId!=-1){
                            SharedPreferences State=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
                            // Name, id and the raw data JSON come from the reply and the password
                            // from the field. The qrurl and token slots get those literal words,
                            // and the last argument is 0.
                            app.setUser(new User(user.getString("user_name"),mm,user.getInteger("id"),user.toJSONString(), "qrurl","token",0));
                            SharedPreferences.Editor editor=State.edit();
                            editor.putInt("id", 1);
                            editor.putString("psw", mm);
                            editor.putString("name", user.getString("user_name"));
                            // commit writes synchronously, so the values are stored before the
                            // activity finishes.
                            editor.commit();
                            // Result code 2 is set before finish so the caller receives it in
                            // onActivityResult.
                            getActivity().setResult(2);
                            getActivity().finish();

                        }
                    }
                }
            }.getWebData(jo, AmltApplication.URl + "?g=CustomerApp&m=User&a=doRstPwd");
        }
    }
    @OnClick(R.id. dialog_btn) //设置点击事件
    public void dialog(View rv){

        register(rv);


    }
    public void register(View rv){
        // Values read from rootView are merged first, so the fixed keys put below overwrite any
        // same-named form values.
        jsonObject=tableutil.getJsonValue(getActivity(), (ViewGroup)rootView, jsonObject);
        jsonObject.put("groupid",13);
        jsonObject.put("grouptype", 1);
        jsonObject.put("yz", 1);


        jsonObject.put("grouptype", 1);
        jsonObject.put("money", 5);
        // uid and password are added only for a logged-in user when the extras contain the key
        // edit.
        if(app.checkLogin()&&bundle.containsKey("edit")){
            jsonObject.put("uid", app.getCurrentUser().getId());
            jsonObject.put("password", app.getCurrentUser().getPsw());
        }



        // Checks run in order and the first failure returns. qy_contact must pass CarNoCheck; the
        // toast asks for a plate number with uppercase letters.
        if(!StringUtils.CarNoCheck(jsonObject.getString("qy_contact"))){
            Toast.makeText(getActivity(), "车牌号格式不对！请认真填写！(字母必须大写)", Toast.LENGTH_LONG).show();
            return;
        }
        // reg_tel passes if either the mobile or the landline check accepts it.
        if(!(StringUtils.isMobile(jsonObject.getString("reg_tel"))||StringUtils.isPhone(jsonObject.getString("reg_tel")))){
            Toast.makeText(getActivity(), "请输入正确的联系电话!", Toast.LENGTH_LONG).show();
            return;
        }
        // Every key is checked and each blank one raises its own toast, so one tap can show
        // several. The listed keys may stay blank.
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
                    // A msg key in the reply is treated as failure: it is shown and nothing else
                    // happens.
                    if(json.containsKey("msg")){
                        Toast.makeText(getActivity(),json.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                    else{
                        if(json.getInteger("uid")!=-1){
                            getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
                            // Username and password come from the submitted form, while uid,
                            // qrurl, token and groupid come from the reply.
                            app.setUser(new User(jsonObject.getString("username").toString(),
                                            jsonObject.getString("password").toString(),
                                            json.getInteger("uid"),json.toJSONString(), json.getString("qrurl"),json.getString("token"),json.getInteger("groupid"))
                            );
                            getActivity().setResult(2);
                            getActivity().finish();
                            // Runs after finish through the static Main_Activity.tabAdapter and
                            // switches to tab index 1.
                            Main_Activity. tabAdapter.changeTab(1);
                        }
                    }
                }
            }.getCardWebData(jsonObject, "reg");
        }
    }

}
