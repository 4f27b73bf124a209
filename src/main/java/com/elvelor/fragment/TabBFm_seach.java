/*
 * A keyword search screen: it first lists saved search terms from shared preferences, then
 * replaces that list with business results fetched from a search endpoint. Choosing a saved term
 * or tapping the search icon installs the result adapter through initlistdata and calls loadData.
 * loadData posts the keyword, the app's location and the waimai mode, then replaces the rows in
 * ja. loadDataMore asks for the next page and appends to ja. The two tab handlers switch waimai
 * between 2 and 3 and reload, and successful non-empty searches are prepended to a comma-separated
 * history string.
 */
package com.elvelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TabBFm_seach extends Fragment_general {
	
	/**
	 * Static, so these values are shared by every instance of this fragment.
	 */
	static int cityid=-1;
	static String cityname="正在定位...";
	static int Districtid=-1;
	static String Districtname="";
	static String price="不限";
	private Gallery gallery;
	private FocusAdapter adapter;
	private TextView titleText;
	private ImageView focusPointImage;
	private TextView contentText;
	View parentView;
	CommonListAdapter commonlistadapter;
	JSONArray jr;
	BitmapUtils bu;
	@ViewInject(R.id.list_huoyuan)
	CustomListView list_huoyuan;
	
	@ViewInject(R.id.textView1)
	TextView textView1;
	    @ViewInject(R.id.editText1)
		AutoCompleteTextView editText1;
	@ViewInject(R.id.textView2)
	TextView textView2;
	int s_latitude=0;
	int s_longitude=0;
	/**
	 * Current result page: loadData resets it to 1, loadDataMore increments it before each
	 * request, and it is decremented again when the server reports no more data.
	 */
	int page=1;
	/**
	 * Backing rows for commonlistadapter and the item click handler; it is only cleared and
	 * appended in place, never reassigned.
	 */
	JSONArray ja=new JSONArray();
	int old=-1;
	int step = -1;
	double longitude=0;
	double latitude=0;
	/**
	 * Sent as "waimai" with every request; the tab handlers set it to 2 or 3.
	 */
	int waimai=2;
	int i=0;
	Handler mHandler;
	View v;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	@OnClick(R.id.btn_title_back)
	public void  btn_title_back(View rv){
    	
    	getActivity().finish();

    }
	@OnClick(R.id.imageView2)
	public void  imageView2(View rv){
		initlistdata();
		loadData(1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The saved history list is installed here, so the result adapter only appears once
		// initlistdata runs.
		parentView = inflater.inflate(R.layout.tab_b_seach,
				container, false);
	
		ViewUtils.inject(this, parentView);
		initAutoComplete("history",editText1);
		list_huoyuan.setDividerHeight(0);
		return parentView;
	}


	private void initlistdata(){
		list_huoyuan.setDividerHeight(0);
		list_huoyuan.setDivider(null);
		textView1.setVisibility(View.GONE);
		// Each row's rating comes from comment_score, and distance is turned into a unit string
		// before the row's views are filled from the JSON object.
		commonlistadapter=new CommonListAdapter(getActivity(), R.layout.tab_b_list_item, ja) {
			@Override
			public View returnview(int position, View view, ViewGroup parent,
					JSONArray ja) {
				RatingBar ratingBar=(RatingBar) view.findViewById(R.id.ratingBar2);
				JSONObject o=ja.getJSONObject(position);
				ratingBar.setMax(5);
				ratingBar.setRating(4);
				ratingBar.setStepSize(1);
				ratingBar.setRating(o.getIntValue("comment_score"));
				
				TextView ka_address= (TextView) view.findViewById(R.id.ka_address1);
				try {
					Double distance=o.getDouble("distance");
					// For example, a distance of 2500 passes 2.5 to FormatNum with "km" appended,
					// while 800 stays in metres with "m" appended; the formatted string overwrites
					// the numeric value in the row object.
					if(distance>1000){
					o.put("distance", StringUtils.FormatNum(distance/1000)+"km");
					}else{
						o.put("distance", StringUtils.FormatNum(distance)+"m");
					}
					tableutil.setfastjsonvalue(act, (ViewGroup) view, o);
				} catch (Exception e) {
				}
				
				// This sits outside the try, so the address is still shown when reading distance
				// or filling the other views throws.
				ka_address.setText(o.getString("ka_address"));
				return view;
			}
		};
		commonlistadapter.setAddcount(0);
		list_huoyuan.setAdapter(commonlistadapter);
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// positions are shifted by one by the list's header row
				Bundle b=new Bundle();
				b.putString("json", ja.getJSONObject(position-1).toString());
				
				CommonUtil.goCommongActivity(getActivity(),ja.getJSONObject(position-1).getString("ka_name"), "TabBFm_Sub_main", b);
			}
			
		});
		list_huoyuan.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			
			@Override
			public void onRefresh() {
				loadData(1);
			}
		});
		list_huoyuan.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				loadDataMore();
			}
		});
		// commonlistadapter is assigned above, so this nested loadData finds it non-null and does
		// not re-enter initlistdata.
		loadData(0);
	}
	private void initextdata(){
		
		
	}
	/**
	 * History is read from the "history" key and split on commas; when nothing is stored,
	 * splitting "" yields one empty string, so a single blank row appears.
	 */
	private void  initAutoComplete(String field,AutoCompleteTextView auto){
		
		textView1.setVisibility(View.VISIBLE);
		SharedPreferences sp = getActivity().getSharedPreferences(
				"network_url", Context.MODE_PRIVATE);
		String[] hisArrays = sp.getString("history", "").split(",");
		JSONArray ja=new JSONArray();
		for(int i=0;i<hisArrays.length;i++){
			JSONObject jo=new JSONObject();
			jo.put("text1", hisArrays[i]);
			ja.add(jo);
		}
		CommonListAdapter adapter =new CommonListAdapter(getActivity(),R.layout.tab_b_seach_testitem, ja);
		
		// saveHistory prepends new terms, so the first 50 entries are the most recent; only the
		// displayed list is cut, not the stored string.
		if(hisArrays.length>50){
			String[] newArrays = new String[50];
			System.arraycopy(hisArrays, 0, newArrays, 0, 50);
			JSONArray recentJa=new JSONArray();
			for(int i=0;i<newArrays.length;i++){
				JSONObject jo=new JSONObject();
				jo.put("text1", newArrays[i]);
				recentJa.add(jo);
			}
	
			adapter =new CommonListAdapter(getActivity(),R.layout.tab_b_seach_testitem, recentJa);
		}
		list_huoyuan.setAdapter(adapter);
		// A tapped history row copies its text into the search box and starts a result search with
		// it.
		list_huoyuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView historyText=(TextView) view.findViewById(R.id.text1);
				editText1.setText(historyText.getText().toString());
				initlistdata();
				loadData(1);
			}
			
		});
	
		
	}
	
	/**
	 * Prepends the current text to the history string, so newest terms come first. For example,
	 * with "pizza,noodles," stored, saving "pizza" finds "pizza," already present and writes
	 * nothing.
	 */
	private void saveHistory(String field, AutoCompleteTextView auto) {
		String text = auto.getText().toString();
		SharedPreferences sp = getActivity().getSharedPreferences(
				"network_url", Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			// commit() writes synchronously before returning.
			sp.edit().putString("history", sb.toString()).commit();
		}
		System.out.println(longhistory);
	}

	@OnClick(R.id.textView1)
	public void textView1(View rv){
		
		textView1.setBackgroundResource(R.drawable.pic_titlebg_h);
		textView2.setBackgroundResource(R.drawable.pic_titlebg);
		waimai=2;
		loadData(1);
	}



	
	
	
	@OnClick(R.id.textView2)
	public void textView2(View rv){
		waimai=3;
		
		textView1.setBackgroundResource(R.drawable.pic_titlebg);
		textView2.setBackgroundResource(R.drawable.pic_titlebg_h);
		loadData(1);
	}
	/**
	 * page is incremented before the request, so the server is asked for the page after the last
	 * one loaded.
	 */
	public void loadDataMore(){
		JSONObject jo=new JSONObject();
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("key", editText1.getText());
		jo.put("waimai", waimai);
		page++;
		jo.put("page", page);
		new BaiduCloudHttpUtils(getActivity()){

			@Override
			public void onSuccess(JSONObject j) {
				// A status of -1 is treated as the end of the results.
				if(j.getInteger("status")!=-1){
					JSONArray temp=j.getJSONObject("data").getJSONArray("rows");
					for(int i=0;i<temp.size();i++){
						String img=temp.getJSONObject(i).getString("ka_simg");
						// The first character of ka_simg is dropped before it is joined to IMGURl,
						// and an empty value is joined as is.
						if(img.length()>0){
						img=img.substring(1);
						}
						try {
							// ka_type is read as an object {typename}, as in loadData; typename
							// falls back to "".
							temp.getJSONObject(i).put("typename", temp.getJSONObject(i).getJSONObject("ka_type").getString("typename"));
						} catch (Exception e) {
							temp.getJSONObject(i).put("typename", "");
						}
						temp.getJSONObject(i).put("imageView1",AmltApplication.IMGURl+img);
						ja.add(temp.get(i));
					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onLoadMoreComplete();
				}
				else{
					// This undoes the increment, so the next load-more asks for the same page
					// again.
					page--;
					list_huoyuan.onLoadMoreComplete();
					Toast.makeText(TabBFm_seach.this.getActivity(), "已加载完毕", Toast.LENGTH_LONG).show();
					return;
				}
				
			}
			
		}.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=doSearchBusiness");
	}
	/**
	 * Each call restarts at page 1 and replaces the current rows when the request succeeds.
	 */
	public void loadData(int type){
		if(commonlistadapter==null){
			initlistdata();
		}
		JSONObject jo=new JSONObject();
		jo.put("key", editText1.getText());
		jo.put("longitude", app.getLongitude());
		jo.put("latitude", app.getLatitude());
		jo.put("waimai", waimai);
		page=1;
		new BaiduCloudHttpUtils(getActivity()){

			@Override
			public void onSuccess(JSONObject j) {
				if(j.getInteger("status")!=-1){
					// History is saved only after a successful response and only for a non-empty
					// keyword.
					if(!editText1.getText().toString().equals("")){
						saveHistory("history",editText1);
					}
					JSONArray temp=j.getJSONObject("data").getJSONArray("rows");
					// Clearing ja before adding makes a refresh or a new search replace the rows
					// instead of appending to them.
					ja.clear();
					for(int i=0;i<temp.size();i++){
						String img=temp.getJSONObject(i).getString("ka_simg");	
						if(img.length()>0){
						img=img.substring(1);	
						}
						System.out.println("temp:"+temp.getJSONObject(i));
						temp.getJSONObject(i).put("imageView1",AmltApplication.IMGURl+img);
						// Unlike loadDataMore, a row without a readable ka_type gets no typename
						// value here.
						try {
							temp.getJSONObject(i).put("typename", temp.getJSONObject(i).getJSONObject("ka_type").getString("typename"));
						} catch (Exception e) {
							
						}
						ja.add(temp.get(i));
					}
					commonlistadapter.notifyDataSetChanged();
					list_huoyuan.onRefreshComplete();
				}
				else{
					// The refresh indicator is finished on both branches, so it stops even when no
					// records come back.
					list_huoyuan.onRefreshComplete();
					Toast.makeText(TabBFm_seach.this.getActivity(), "无记录", Toast.LENGTH_LONG).show();
				}
				
			}
			
		}.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=doSearchBusiness");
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
