/*
 * Runs the app's main tab screen. On create it checks for an update, starts Baidu location with
 * fixes every 15 seconds, and tries to log in with saved credentials. The first usable location
 * fix drives setup: it stores the position in the application, looks up the region on the server,
 * then builds the shared tab adapter and fills the tabs with Initui. Initui, OnLoginSuccess and
 * SelectSuccess all go through the static tabAdapter, so they have no effect or fail until that
 * first region response arrives. onActivityResult switches to the first tab on result code 2, and
 * turns a scan result (request 998) into a business profile page.
 */
package com.elvelor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.UpdateManager;
import com.elvelor.adapter.FragmentTabAdapter;
import com.elvelor.bean.User;
import com.elvelor.fragment.Fragment_Login;
import com.elvelor.fragment.TabAFm;
import com.elvelor.fragment.TabBFm;
import com.elvelor.fragment.TabCFm;
import com.elvelor.fragment.TabDFm;
import com.elvelor.fragment.fragment_membercenter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Main_Activity extends FragmentActivity implements Fragment_Login.OnLoginSuccessListener,TabAFm.SelectSuccessListener{
	/**
	 * Static and null until the first region response builds it in the location callback; Initui
	 * checks for null, but OnLoginSuccess and SelectSuccess use it directly.
	 */
	public static FragmentTabAdapter tabAdapter;
	private RadioGroup rgs;
	/**
	 * Appended to in each region response, four fragments at a time, before being handed to the
	 * new adapter.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();	
	/**
	 * Reset to 0 whenever tab_rb_b is clicked.
	 */
	public static int type = 0;
	/**
	 * Holds the last tab index reported by the adapter's extra checked-change listener.
	 */
	public static int tabindex = 0;
	public  String hello = "hello ";
	AmltApplication app;
	String name,psw;
	/**
	 * Registered with mLocClient in onCreate; its callback stops the client after each non-null
	 * fix.
	 */
	public MyLocationListenner myListener=new MyLocationListenner();
	LocationClient mLocClient;
	LocationData locData = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (AmltApplication) this.getApplication();
		UpdateManager manager = new UpdateManager(Main_Activity.this,true);
		manager.checkUpdate();

		mLocClient = new LocationClient( this );
		locData=new LocationData();
		mLocClient.registerLocationListener( myListener );
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst);
        // 1000*15 = 15000 ms between fixes while the client runs.
        option.setScanSpan(1000*15);
		option.setAddrType("all");
        mLocClient.setLocOption(option);
		// Location and the login below both run asynchronously, so either response may arrive
		// first.
		mLocClient.start();
		autologin();

		RadioButton tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		tab_rb_b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = 0;
				Log.i("alipay-sdk", " type:"+type);
			}
		});

	}
	
	/**
	 * Sends a login only when both the saved name and password are non-empty, with the password
	 * MD5-hashed and the Umeng device token attached. Status 0 with a data id other than -1 stores
	 * a User in the application and updates the unread badge.
	 */
	private void autologin() {
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		name = settings.getString("name", "");
		psw = settings.getString("psw", "");
        if(!settings.getString("name", "").equals("")&&!settings.getString("psw", "").equals("")){

            final JSONObject jsonObject = new JSONObject();

            jsonObject.put("mobile", name);
            jsonObject.put("pwd", StringUtils.MD5(psw));
            String device_token = UmengRegistrar.getRegistrationId(Main_Activity.this);
            jsonObject.put("device_tokens", device_token);
            BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(Main_Activity.this){
                @Override
                public void AlertDialogStart() {
                }

                @Override
                public void AlertDialogcancel() {
                }

                @Override
                public void onSuccess(JSONObject j) {
                    // The server's info text is shown for every response, whatever the status.
                    Toast.makeText(Main_Activity.this, j.getString("info"),Toast.LENGTH_LONG).show();
                    if (j.getInteger("status") == 0) {

                        final JSONObject jsonObject = j.getJSONObject("data");

                        if (jsonObject.getInteger("id") != -1) {
                            app.setUser(new User(name, psw, jsonObject.getInteger("id"), jsonObject.toJSONString(), "qrurl", "token", 0));

                            TextView tv = (TextView) Main_Activity.this.findViewById(R.id.Bottomnum);

                            // For example, unreadmsgcount 3 shows the badge with "3", and 0 or a
                            // missing value hides it.
                            if (jsonObject.getIntValue("unreadmsgcount")>0) {
                                tv.setText(""+jsonObject.getIntValue("unreadmsgcount"));
                                tv.setVisibility(View.VISIBLE);
                            }else{
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            };
            request.getWebData(jsonObject, AmltApplication.URl + "?g=CustomerApp&m=User&a=doLogin");
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		// A latitude of 0 means no fix has been stored yet, so the client is restarted and the
		// listener will build the tabs; otherwise the tabs are rebuilt at once.
		if (null != mLocClient) {
			if (app.getLatitude() == 0) {
				mLocClient.start();
			} else {
				Initui();
			}
		} else {
			Initui();
		}     
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
		if (null != mLocClient) {
			// Paired with onResume, which restarts the client only while no latitude is stored.
			mLocClient.stop();
		}

	}
	
	/**
	 * Replaces all four tab slots with new fragment instances; slot 3 is the member center when
	 * logged in and TabDFm otherwise. Does nothing before tabAdapter exists.
	 */
	private void Initui(){
		if (tabAdapter != null) {
			if (app.checkLogin()) {
				tabAdapter.setFragments(new TabAFm(), 0);
				tabAdapter.setFragments(new TabBFm(), 1);
				tabAdapter.setFragments(new TabCFm(), 2);
				tabAdapter.setFragments(new fragment_membercenter(), 3);

			} else {
				tabAdapter.setFragments(new TabAFm(), 0);
				tabAdapter.setFragments(new TabBFm(), 1);
				tabAdapter.setFragments(new TabCFm(), 2);
				tabAdapter.setFragments(new TabDFm(), 3);
			}
		}

	}

	@Override
	public void OnLoginSuccess(JSONObject j) {
		// Rebuilds the tabs first so the fragment placed in tab_content matches the new login
		// state.
		Initui();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.tab_content, tabAdapter.getCurrentFragment());
		fragmentTransaction.commit();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data); 
		Initui(); 
		// Result code 2 (set by PayDialog_Activity on confirm) switches to the first tab.
		if (2 == resultCode) {
			try { 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tabAdapter.changeTab(0);
					}
				});
				
			} catch (Exception e) {
			} 
		}
		try {
			// Any exception in this block, such as null extras, is swallowed, so the screen is
			// simply left unchanged.
			if (requestCode == 998) {
				switch(requestCode){
				case 998:
					if (resultCode == RESULT_OK)  
					{  
						Bundle bundle = data.getExtras();
						// Takes everything after the first "id=" as the business id; for example,
						// a result of "x?id=42" gives "42".
						String id=bundle.getString("result").substring(bundle.getString("result").indexOf("id=")+3,bundle.getString("result").length());
						JSONObject jo = new JSONObject();
						jo.put("business", id);
						BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(Main_Activity.this) {

							@Override
							public void onSuccess(JSONObject j) {
								Bundle b = new Bundle();
								JSONObject jo =new JSONObject();
								try {
									// Re-parsed as org.json so that a missing required key throws
									// JSONException, which skips navigation entirely.
									org.json.JSONObject jo1 = new org.json.JSONObject(j.getJSONObject("data").toString());
									jo.put("waimai", jo1.getJSONObject("ka_waimai").getInt("key"));
									jo.put("ka_name",jo1.getString("ka_name"));
									jo.put("ka_uid",jo1.getString("ka_uid"));
									jo.put("ka_zk", jo1.getString("ka_zk"));
									jo.put("ka_cooperation",jo1.getString("ka_cooperation"));
									jo.put("ka_fare",jo1.getString("ka_fare"));
									// ka_send_mess and ka_send_amt are optional, so their absence
									// doesn't stop the profile page from opening.
									try {
										jo.put("ka_send_mess",jo1.getString("ka_send_mess"));
									} catch (Exception e) {
									}
									try {
										jo.put("ka_send_amt",jo1.getString("ka_send_amt"));
									} catch (Exception e) {
									}
									jo.put("ka_tel",jo1.getString("ka_tel"));
									b.putString("json", jo.toString());
									// Opens the TabBFm_Sub_main page, titled with the business
									// name and given the collected fields as a "json" string.
									CommonUtil.goCommongActivity(Main_Activity.this,jo1.getString("ka_name"), "TabBFm_Sub_main", b);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						request.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=getBusinessProfile");

					} 
					break;

				default:  break;    

				}  
			}
		} catch (Exception e1) {

		}

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
	public void onReceiveLocation(final BDLocation location){
			if(location != null){

				mLocClient.stop();
				app.setAddrStr(location.getAddrStr());
				app.setCityname(location.getCity());
				app.setLatitude(location.getLatitude());
				app.setLongitude(location.getLongitude());
				app.setDistrictname(location.getDistrict());
				JSONObject jo = new JSONObject();
				jo.put("longitude", app.getLongitude());
				jo.put("latitude", app.getLatitude());
				jo.put("name", location.getCity());

				BaiduCloudHttpUtils request = new BaiduCloudHttpUtils(Main_Activity.this) {
					@Override
					public void onSuccess(JSONObject j) {
						Log.e("alipay-sdk", "CityAid():"+app.getCityAid());
						// The region sets the city only once, while cityAid is still -1 and the
						// lookup didn't return status -1.
						if (app.getCityAid() == -1 && j.getIntValue("status") != -1) {
							app.setCityAid(j.getJSONObject("data").getIntValue("code"));
							app.setCityAname(j.getJSONObject("data").getString("name"));
							try{
								TabAFm.textView1.setText(j.getJSONObject("data").getString("name"));
							}catch(Exception e){}
						}
						// When the lookup fails and no city was ever chosen, the user is sent to
						// the city search page; in every other case cityid is read from data.code.
						if(j.getIntValue("status") == -1 && app.getCityAid() == -1){
							Bundle b = new Bundle();
							CommonUtil.goCommongActivity(Main_Activity.this, "城市切换", "Fragment_TabAFm_city_seach", b);
						}else{
							app.setCityid(j.getJSONObject("data").getIntValue("code"));
						}
						
						locData.latitude = location.getLatitude();
						locData.longitude = location.getLongitude();
						
						locData.accuracy = location.getRadius();
						
						locData.direction = location.getDerect();
						app.setLocData(locData);

						fragments.add(new TabAFm());
						fragments.add(new TabBFm());
						fragments.add(new TabCFm());
						fragments.add(new fragment_membercenter());
						rgs = (RadioGroup) findViewById(R.id.tabs_rg);
						try {
							// The adapter is created over the four fragments just added; Initui
							// then replaces each slot with a fresh instance.
							tabAdapter = new FragmentTabAdapter(Main_Activity.this, fragments, R.id.tab_content, rgs);
							tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					                	  @Override
					                	  public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
					                		  System.out.println("Extra---- "+ index + " checked!!! ");
					                		  tabindex = index;
					                	  }
					              }); 
						} catch (Exception e) {
						}
						Initui();
					}
		            };
		            request.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=getRegion");	
			}
		}
			
		@Override
		public void onReceivePoi(BDLocation poiLocation){
		}
	}

	@Override
	public void SelectSuccess( int index) {
		// Shows the tab through the shared adapter, so it needs the first region response to have
		// arrived.
		tabAdapter.showTab(index);
	}

}
