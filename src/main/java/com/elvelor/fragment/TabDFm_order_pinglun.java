/*
 * Lets the user rate and comment on an order. The "json" extra holds the detail data with business
 * and order objects; the business fields fill the view. button1 posts the score, text, ids and
 * token to doComment and closes the screen unless the server returns -1. The fragment also has
 * paging loaders for getOrderList that fill the shared ja array and refresh commonlistadapter and
 * list_huoyuan; they track the current page in page.
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.adapter.FocusAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.vellavex.test.view.CustomListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class TabDFm_order_pinglun extends Fragment_general {
	private FocusAdapter adapter;
	private ImageView focusPointImage;
	private Gallery gallery;
	private TextView contentText;
	private TextView titleText;
	CommonListAdapter commonlistadapter;
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	/**
	 * ja is the list backing store. Both loaders add to this same instance and then notify
	 * commonlistadapter.
	 */
	JSONArray jr;
	Handler mHandler;
	@ViewInject(R.id.ratingBar1)
	RatingBar ratingBar1;
	@ViewInject(R.id.editText1)
	EditText editText1;
	View parentView;
	BitmapUtils bu;
	View v;
	int s_latitude = 0, s_longitude = 0, page = 1;
	JSONArray ja = new JSONArray();
	int old = -1, step = -1;
	int i = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.tab_dfm_order_pinglun,
				container, false);
		ViewUtils.inject(this, parentView);// 注入view和事件
		// If the extra lacks a business object, the exception is caught and the views keep their
		// layout defaults.
		try {
			JSONObject jo = new JSONObject(getActivity().getIntent()
					.getExtras().getString("json"));
			Log.i("ssize", "jo:" + jo.toString());
			tableutil.setvalue(getActivity(), (ViewGroup) parentView,
					jo.getJSONObject("business"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Ratings move in whole steps up to 5 and start at 5. That starting value is what button1
		// sends as score if the user never touches the bar.
		ratingBar1.setMax(5);
		ratingBar1.setRating(5);
		ratingBar1.setStepSize(1);
		return parentView;
	}

	@OnClick(R.id.imageView2)
	public void imageView2(View rv) {
		Bundle b = new Bundle();
		CommonUtil.goCommongActivityForResult(getActivity(), "", "TabBFm_seach",
				b, 2);
	}

	public void loadData(int type) {
		com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("user", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		jo.put("type", getActivity().getIntent().getExtras().getInt("type"));
		// A refresh always restarts from the first page and sends no page field.
		page = 1;
		BaiduCloudHttpUtils hu = new BaiduCloudHttpUtils(getActivity()) {

			// Empty overrides replace the base class's dialog hooks, so these list requests run
			// without them.
			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}

			@Override
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				// Status -1 is treated as an empty result, so a refresh with no orders clears the
				// list.
				JSONArray temp = j.getInteger("status") == -1 ? new JSONArray()
						: j.getJSONObject("data").getJSONArray("rows");
				ja.clear();

				for (int i = 0; i < temp.size(); i++) {
					ja.add(temp.get(i));
				}
				commonlistadapter.notifyDataSetChanged();
				list_huoyuan.onRefreshComplete();
			}
		};
		hu.getWebData(jo, AmltApplication.URl
				+ "?g=CustomerApp&m=Order&a=getOrderList");
	}

	public void loadDataMore() {
		com.alibaba.fastjson.JSONObject jo = new com.alibaba.fastjson.JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("user", app.getCurrentUser().getId());
		jo.put("type", getActivity().getIntent().getExtras().getInt("type"));
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		// The page is advanced before the request. On status -1 it is rolled back, so the next
		// attempt asks for the same page; e.g. from page 2 it requests 3, and on -1 returns to 2
		// and shows the end-of-list toast.
		page = page + 1;
		jo.put("page", page);
		BaiduCloudHttpUtils hu = new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void AlertDialogStart() {
			}

			@Override
			public void AlertDialogcancel() {
			}

			@Override
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				if (j.getInteger("status") == -1) {
					page--;
					list_huoyuan.onLoadMoreComplete();
					Toast.makeText(getActivity(), "已加载完毕", Toast.LENGTH_LONG).show();
				} else {
					JSONArray temp = j.getJSONObject("data")
							.getJSONArray("rows");
					for (int i = 0; i < temp.size(); i++) {
						ja.add(temp.get(i));
					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onLoadMoreComplete();
				}
			}
		};
		hu.getWebData(jo, AmltApplication.URl
				+ "?g=CustomerApp&m=Order&a=getOrderList");
	}

	@OnClick(R.id.button1)
	public void button1(View rv) {
		Bundle b = getActivity().getIntent().getExtras();
		final com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject
				.parseObject(b.getString("json"));
		// Each read of business and order happens before that key is overwritten with its id, so
		// this order of puts matters. Any other keys from the intent json are sent along
		// unchanged. id carries the user id here, and score is the rating as a float, e.g. 4.0.
		jo.put("id", app.getCurrentUser().getId());
		jo.put("business", jo.getJSONObject("business").getString("ka_uid"));
		jo.put("score", ratingBar1.getRating());
		jo.put("content", editText1.getText().toString());
		jo.put("order", jo.getJSONObject("order").getString("id"));
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		BaiduCloudHttpUtils hu = new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(com.alibaba.fastjson.JSONObject j) {
				// On -1, the server's message is shown and the screen stays open so the user can
				// resubmit. Any other status closes it.
				int status = j.getInteger("status");
				if (status == -1)
					Toast.makeText(getActivity(), j.getString("info"), Toast.LENGTH_LONG).show();
				else
					getActivity().finish();
			}
		};
		hu.getWebData(jo,
				AmltApplication.URl + "?g=CustomerApp&m=User&a=doComment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
