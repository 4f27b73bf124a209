/*
 * Shows the message list fragment inside the common container screen, with a fixed title and a
 * back button that closes the screen. The application object is fetched in onCreate because
 * onActivityResult reads the current item from it. Request code 3 opens a route plan page toward
 * that item's title.
 */
package com.elvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.Util.CommonUtil;
import com.elvelor.fragment.Fragment_Login;
import com.elvelor.fragment.TabDFm_msg_list;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MsgActivity extends FragmentActivity implements Fragment_Login.OnLoginSuccessListener{


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commom_activity);
		// Must run before onActivityResult uses app; the field is declared further down.
		app = (AmltApplication) this.getApplication();

		initView();

		try {

			Fragment newContent = new TabDFm_msg_list(); 
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content, newContent);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();

		}
		final TextView textView = (TextView) findViewById(R.id.common_title);

		textView.setText("消息列表");
		RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		// The title was just set to a non-empty literal, so this check never hides the bar here.
		if(textView.getText().toString().equals("")){
			title_bar.setVisibility(View.GONE);
		}

		initSlidingMenu();
		Button backButton = (Button) findViewById(R.id.btn_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {

	}

	@OnClick({R.id.btn_title_right})
	public void btn_title_right_ocl(View v)
	{

	}

	AmltApplication app;
	private void initSlidingMenu() {

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
		// Binds xUtils-annotated handlers, such as btn_title_right_ocl, only once a result has
		// arrived.
		ViewUtils.inject(MsgActivity.this);
		System.out.println("resultCode:"+resultCode+"requestCode"+requestCode);
		switch(requestCode)
		{ 
		case 3: 

			// Passes a null bundle; the page title is built from app.getItem().title.
			CommonUtil.goCommongActivity(MsgActivity.this, "到" + app.getItem().title +"去","Fragment_RoutePlan",null);
			break; 
		default: 
			break; 
		} 
	}

	@Override
	public void OnLoginSuccess(JSONObject j) {

	}

}
