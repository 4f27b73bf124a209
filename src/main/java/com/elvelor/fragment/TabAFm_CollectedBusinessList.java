/*
 * Lists the current user's collected businesses from the getCollectedBusinessList endpoint in a
 * pull-to-refresh, paged list whose rows open a business detail screen. Every request carries
 * location, the user's id, and an MD5 of the stored password as token, so a current user must be
 * set in the application. loadData replaces the shared ja array with page 1, and loadDataMore
 * appends later pages; both derive an imageView1 URL from each row's ka_simg. The adapter's
 * returnview then formats distance and rating per row while binding it.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

public class TabAFm_CollectedBusinessList extends Fragment_general {

	private TextView contentText;

	private FocusAdapter adapter;

	private Gallery gallery;

	private ImageView focusPointImage;

	private TextView titleText;
	static int cityid = -1;
	static String cityname = "正在定位...";
	static int Districtid = -1;
	static String Districtname = "";
	static String price = "不限";

	int s_latitude = 0;
	int s_longitude = 0;
	int page = 1;
	JSONArray ja = new JSONArray();

	int old = -1;
	int step = -1;

	double longitude;
	double latitude;

	int i = 0;

	Handler mHandler;

	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;

	CommonListAdapter commonlistadapter;

	BitmapUtils bu;
	@ViewInject(R.id.textView1)
	TextView textView1;
	@ViewInject(R.id.textView2)
	TextView textView2;

	View v;
	JSONArray jr;

	View parentView;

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

		parentView = inflater.inflate(R.layout.tab_dfm_order_list, container,
				false);
		ViewUtils.inject(this, parentView);
		list_huoyuan.setDividerHeight(0);

		// Rows are bound by hand here: rating and distance are prepared first, then the generic
		// setfastjsonvalue fills the rest.
		commonlistadapter = new CommonListAdapter(getActivity(),
				R.layout.tab_b_list_item, ja) {

			@Override
			public View returnview(int position, View view, ViewGroup parent,
					JSONArray ja) {

				RatingBar ratingBar1 = (RatingBar) view
						.findViewById(R.id.ratingBar2);
				JSONObject o = ja.getJSONObject(position);

				// The bar is fixed to 5 stars with a step of 1. The later setRating with
				// comment_score overrides the preset 4, so a score of 3 shows three stars.
				ratingBar1.setMax(5);
				ratingBar1.setRating(4);

				// 设置点击ReatingBar中星星时的步长
				ratingBar1.setStepSize(1);
				ratingBar1.setRating(o.getIntValue("comment_score"));

				TextView ka_address = (TextView) view
						.findViewById(R.id.ka_address1);
				// distance is rewritten inside the row object itself: 1534 becomes 1.534 with a km
				// suffix, while 800 keeps m. Any exception, such as a missing distance failing to
				// unbox, skips setfastjsonvalue for that row.
				try {
					Double distance = o.getDouble("distance");
					if (distance > 1000) {
						o.put("distance",
								StringUtils.FormatNum(distance / 1000.0) + "km");
					} else {
						o.put("distance",
								StringUtils.FormatNum(distance) + "m");

					}
					tableutil.setfastjsonvalue(act, (ViewGroup) view, o);
				} catch (Exception e) {

				}

				// This is set outside the try, so the address still appears when distance
				// formatting fails.
				ka_address.setText(o.getString("ka_address"));

				return view;
			}
		};
		commonlistadapter.setAddcount(0);
		list_huoyuan.setAdapter(commonlistadapter);
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Rows are read at position - 1, so the list's first position is not treated as a
				// data row. The row's JSON goes to TabBFm_Sub_main, and its ka_name becomes the
				// screen title.
				Bundle b = new Bundle();

				b.putString("json",
						ja.getJSONObject(position - 1).toString());

				CommonUtil.goCommongActivity(getActivity(), ja
						.getJSONObject(position - 1).getString("ka_name"),
						"TabBFm_Sub_main", b);

			}
		});

		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadDataMore();
			}
		});
		// 设置下拉刷新监听
		list_huoyuan.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(1);
			}
		});

		// This is the initial fetch; pull-to-refresh calls the same method.
		loadData(0);

		return parentView;
	}

	/**
	 * Appends the next page of collected businesses with the same credentials, rewriting image
	 * paths like loadData does.
	 */
	public void loadDataMore() {
		JSONObject jo = new JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("id", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));
		page++;
		jo.put("page", page);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject j) {
				if (j.getInteger("status") != -1) {
					JSONArray temp = j.getJSONObject("data").getJSONArray(
							"rows");
					for (int i = 0; i < temp.size(); i++) {

						// The first character of ka_simg is dropped before appending to IMGURl, so
						// "/a.jpg" becomes IMGURl followed by "a.jpg". An empty path stays empty,
						// giving IMGURl alone.
						String img = temp.getJSONObject(i).getString(
								"ka_simg");
						if (img.length() > 0) {
							img = img.substring(1);
						}
						temp.getJSONObject(i).put("imageView1",
								AmltApplication.IMGURl + img);
						ja.add(temp.get(i));

					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onLoadMoreComplete();
				} else {
					// The page is rolled back so the next scroll requests the same page again.
					page--;
					list_huoyuan.onLoadMoreComplete();
					Toast.makeText(getActivity(), "已加载完毕", Toast.LENGTH_LONG)
							.show();

				}
			}

		}.getWebData(
				jo,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=getCollectedBusinessList");

	}

	/**
	 * Fetches page 1 and replaces the list; page is reset so a later load-more requests page 2.
	 */
	public void loadData(final int type) {
		JSONObject jo = new JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("id", app.getCurrentUser().getId());
		jo.put("token", StringUtils.MD5(app.getCurrentUser().getPsw()));

		jo.put("page", 1);

		page = 1;

		new BaiduCloudHttpUtils(getActivity()) {

			@Override
			public void onSuccess(JSONObject j) {
				// The server's info message is shown on every response, whatever its status.
				Toast.makeText(getActivity(), j.getString("info"),
						Toast.LENGTH_LONG).show();

				if (j.getInteger("status") != -1) {
					JSONArray temp = j.getJSONObject("data").getJSONArray(
							"rows");

					// Clear then copy keeps the adapter's array object, so the refreshed rows
					// replace the old ones in place.
					ja.clear();
					for (int i = 0; i < temp.size(); i++) {
						String img = temp.getJSONObject(i).getString(
								"ka_simg");
						if (img.length() > 0) {
							img = img.substring(1);
						}
						temp.getJSONObject(i).put("imageView1",
								AmltApplication.IMGURl + img);
						ja.add(temp.get(i));

					}

					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onRefreshComplete();

				} else {
					// On status -1 the previous rows are kept; only the refresh indicator is
					// stopped.
					list_huoyuan.onRefreshComplete();
				}
			}

		}.getWebData(
				jo,
				AmltApplication.URl
						+ "?g=CustomerApp&m=User&a=getCollectedBusinessList");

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
