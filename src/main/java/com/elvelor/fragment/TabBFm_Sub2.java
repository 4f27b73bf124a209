/*
 * Shows one business's profile and its customer comments. onCreateView takes the business id from
 * the activity's "json" extra and binds the comment list to the shared ja array. It then calls
 * init, which asks the server for the profile. The reply refills ja, fills the header views, sets
 * tel and stores a CloudPoiInfo through app.setItem. The dial and address click handlers read that
 * state, so they depend on init's reply having arrived. The collect button posts the change and on
 * success runs init again, so the button shows the state the server reports.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.SettingUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;

public class TabBFm_Sub2 extends Fragment_general {
	/**
	 * Stays 0 until onCreateView reads ka_uid. Every request this fragment sends carries it as
	 * "business".
	 */
	int businessID = 0;
	@ViewInject(R.id.LinearLayout01)
	LinearLayout LinearLayout01;
	@ViewInject(R.id.TextView01)
	TextView TextView01;
	@ViewInject(R.id.ka_address)
	TextView ka_address;
	@ViewInject(R.id.imageView3)
	ImageView imageView3;
	@ViewInject(R.id.ratingBar1)
	RatingBar ratingBar1;
	@ViewInject(R.id.button1)
	Button button1;

	View parentView;
	Handler handler;
	/**
	 * Backing array for the comment adapter. init only clears and refills it in place, so the
	 * adapter keeps seeing the same object; assigning a new array would leave the list showing
	 * stale rows.
	 */
	JSONArray ja = new JSONArray();
	CommonListAdapter commonlistadapter;
	@ViewInject(R.id.linearLayout1)
	LinearLayout linearLayout1;
	JSONObject json;
	/**
	 * Holds "tel:" plus ka_tel. It is set only inside init's reply, so it is null until the
	 * profile has loaded.
	 */
	String tel;
	ListView listView1;
	static int ka_zk = 0;
	static double sum = 0;
	static double ysum = 0;
	static int num = 0;

	 @Override
	 public void onAttach(Activity activity) {
	 super.onAttach(activity);
	 }
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 }
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
	 parentView = inflater.inflate(R.layout.tab_b_sub2, container,
	 false);
	 ViewUtils.inject(this, parentView);
		// Requires the hosting intent to carry a "json" string extra with an integer ka_uid.
		// Without it the chain returns null and unboxing into the int field throws.
		businessID = JSON.parseObject(getActivity().getIntent().getExtras().getString("json"))
				.getInteger("ka_uid");
		JSONObject jo = new JSONObject();
		jo.put("business", businessID);
		listView1 = (ListView) parentView.findViewById(R.id.listView1);
		// returnview binds one comment row from ja: its star rating, and whether the reply block
		// is visible.
		commonlistadapter = new CommonListAdapter(getActivity(), R.layout.tab_b_sub2_item, ja) {
			@Override
			public View returnview(int position, View view, ViewGroup parent, JSONArray ja) {
				System.out.println("ja.getJSONObject(position):" + ja.getJSONObject(position).toString());
				Log.w("alipay-sdk", ja.get(position).toString());
				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
				ratingBar.setMax(5);
				ratingBar.setRating(4);
				ratingBar.setStepSize(1f);
				// fastjson's getIntValue yields 0 when ka_happy is missing, so such a row shows no
				// stars.
				ratingBar.setRating(ja.getJSONObject(position).getIntValue("ka_happy"));
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
				// the reply block is shown only when the business has replied
				if (ja.getJSONObject(position).getString("ka_reply").equals("")) {
					ll.setVisibility(View.GONE);
				} else {
					ll.setVisibility(View.VISIBLE);
				}
				return view;
			}
		};
		listView1.setAdapter(commonlistadapter);
		// Must run after the adapter is created, because init's reply calls
		// commonlistadapter.notifyDataSetChanged.
		init();

		return parentView;
	}

	@OnClick(R.id.button1)
	public void button1(View rv) {
		// The request below needs the current user's id and password, so a guest is sent to the
		// login screen instead.
		if (!app.checkLogin()) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
			CommonUtil.goCommongActivity(getActivity(), "登录",
					"Fragment_Login", null);
			return;
		}
		JSONObject jo = new JSONObject();
		jo.put("id", app.getCurrentUser().getId());
		// The token is the MD5 of the stored password, the same scheme the order list requests
		// use.
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		jo.put("business", businessID);
		jo.put("collected", 2);
		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {
				// A status of -1 means failure, and info carries the message to show. Any other
				// status reloads the profile so the button label and colour follow the new
				// collected value.
				if (j.getInteger("status") == -1) {
					Toast.makeText(getActivity(), j.getString("info"),
							Toast.LENGTH_LONG).show();
					return;
				} else {
					init();
				}
			}
		}.getWebData(jo, AmltApplication.URl
				+ "?g=CustomerApp&m=User&a=doCollectBusiness");
	}

	@OnClick(R.id.imageView2)
	public void imageView2(View rv) {
		// Dials whatever tel init stored. Before the profile reply it has no number to use.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@OnClick(R.id.ka_address)
	public void ka_address(View rv) {
		// With location off, this prompts and opens the system location settings with request code
		// 3. Otherwise it opens route planning, titled with the item init stored via app.setItem.
		if (!SettingUtil.isOPen(getActivity())) {
			SettingUtil.openGPS(getActivity());
			Toast.makeText(getActivity(), "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			getActivity().startActivityForResult(intent, 3);
		} else {
			CommonUtil.goCommongActivity(getActivity(), "到"
					+ app.getItem().title + "去", "Fragment_RoutePlan", null);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void init() {
		/*
         * 获取json后进行处理
		 */
		JSONObject jo = new JSONObject();
		jo.put("business", businessID);
		// An id of -1 is sent as user 0, so a logged-out visitor still gets the profile.
		int id = app.getCurrentUser().getId();
		if (id == -1) {
			id = 0;
		}
		jo.put("user", id);
		new BaiduCloudHttpUtils(getActivity()) {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(JSONObject j) {
				int status = j.getInteger("status");
				JSONArray temp = j.getJSONObject("data").getJSONArray(
						"comments");
				// Clearing before copying means a reply with no comments array leaves the list
				// empty rather than stale.
				ja.clear();
				if (temp != null) {
					for (int i = 0; i < temp.size(); i++) {
						ja.add(temp.get(i));
					}
				}
				commonlistadapter.notifyDataSetChanged();
				// Runs after notifyDataSetChanged so the height is measured from the new rows.
				ViewUtil.setListViewHeightBasedOnChildren(listView1);

				// 设置图片的路径
				try {
					// The data is converted to org.json for tableutil.setvalue1. org.json getters
					// throw JSONException on a missing key, which skips the rest of this block.
					org.json.JSONObject o = new org.json.JSONObject(j.getJSONObject("data").toString());
					String img = o.getString("ka_simg");
					// Adds an imageView1 entry holding the full image URL, AmltApplication.IMGURl
					// followed by ka_simg, before the object is handed to setvalue1.
					o.put("imageView1",AmltApplication.IMGURl + img);
					tableutil.setvalue1(getActivity(),(ViewGroup)parentView,o);
					tel = "tel:" + o.getString("ka_tel");
					CloudPoiInfo info = new CloudPoiInfo();
					info.title = o.getString("ka_name");
					// ka_location is read as "longitude,latitude". For example, "116.40,39.91"
					// gives latitude 39.91 from index 1 and longitude 116.40 from index 0.
					info.latitude = Double
							.parseDouble(o.getString("ka_location").split(",")[1]);
					info.longitude = Double
							.parseDouble(o.getString("ka_location").split(",")[0]);
					info.address = o.getString("ka_address");
					// Saved globally so the address click can plan a route to this business.
					app.setItem(info);
					ratingBar1.setMax(5);
					ratingBar1.setRating(4);
					ratingBar1.setStepSize(1f);
					// org.json getInt truncates a decimal score. For example, 4.6 becomes 4 stars.
					ratingBar1.setRating(o.getInt("comment_score"));
					TextView01.setText(o.getJSONObject("ka_waimai").getString("value"));
                    TextView01.setText("支持外卖");
					// A ka_waimai key of 2 hides both layouts.
					if (o.getJSONObject("ka_waimai").getInt("key") == 2) {
						linearLayout1.setVisibility(View.GONE);
						LinearLayout01.setVisibility(View.GONE);
					}
					// Only collected == 1 gives the grey "已收藏" state. Every other value gives the
					// orange "收藏" button.
					if (o.getInt("collected") == 1) {
						button1.setText("已收藏");
						button1.setBackgroundResource(R.drawable.bnt_grey_bg);
					} else {
						button1.setText("收藏");
						button1.setBackgroundResource(R.drawable.bg_orange_btn);
					}


				} catch (JSONException e) {
					// A parse error is only printed, so views set before the failing key keep
					// their new values and later ones stay unchanged.
					e.printStackTrace();
				}



			}
		}.getWebData(jo,
				AmltApplication.URl + "?g=CustomerApp&m=Food&a=getBusinessProfile");

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
