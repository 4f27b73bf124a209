/*
 * Hosts a fragment chosen at run time: onCreate reads a class name from the "FragmentID" extra,
 * creates that fragment by reflection, hands it the whole extras bundle as arguments and places it
 * in R.id.content. The "title" extra fills the title bar, which is hidden when that text is empty,
 * and the back button finishes the activity. The two dialog activities below extend it and call
 * its onCreate first, so they share the app field and this setup.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CommonActivity extends FragmentActivity implements Fragment_Login.OnLoginSuccessListener {
	private static final int CWJ_HEAP_SIZE = 32* 1024* 1024 ;
	
	private static final float TARGET_HEAP_UTILIZATION = 0.99f;
	AmltApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commom_activity);
		
		app=(AmltApplication) getApplication();

		initView();
		Bundle bundle = this.getIntent().getExtras();
		@SuppressWarnings("rawtypes")
		Class fragmentClass;
		try {
			// Needs a fully qualified class name with a public no-argument constructor; a missing
			// extra, unknown class or failed cast is caught below and leaves R.id.content empty.
			fragmentClass = Class.forName(bundle.getString("FragmentID"));
			Fragment mFragment = (Fragment) fragmentClass.newInstance();
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();// 开启一个事务
			mFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.content, mFragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView textView = (TextView) findViewById(R.id.common_title);
		textView.setText(bundle.getString("title"));
		RelativeLayout title_bar=(RelativeLayout) findViewById(R.id.title_bar);
		// TextView treats a null title as empty, so a missing "title" extra also hides the bar.
		if (textView.getText().toString().equals("")) {
			title_bar.setVisibility(View.GONE);
		}
		initSlidingMenu();
		Button backButton=(Button) findViewById(R.id.btn_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonActivity.this.finish();
			}
		});
	}

	@OnClick(R.id.btn_title_right)
	public void btn_title_right_ocl(View view) {
	}

	private void initView() {
	}

	private void initSlidingMenu() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ViewUtils.inject(this);// 注入view和事件
		System.out.println("resultCode:"+resultCode+"requestCode"+requestCode);
		// Request code 3 opens the route plan screen titled "到<item title>去", so app.getItem()
		// must be set by then; other codes get only the injection and the log line above.
		if (requestCode == 3) {
			CommonUtil.goCommongActivity(CommonActivity.this, "到"+app.getItem().title+"去",
					"Fragment_RoutePlan", null);
		}
	}


	@Override
	public void OnLoginSuccess(JSONObject jsonObject) {
	}

}
