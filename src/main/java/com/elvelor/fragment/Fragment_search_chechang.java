/*
 * Builds a search form for 车场 with two independent chains of cascaded address buttons, b21–b24 and
 * b31–b34, each running area, city, zone, street. Each button keeps the chosen id in its tag. The
 * full address list is fetched once into data, and the pickers do nothing until it arrives.
 * selectItem shows a grid dialog of the options under the parent id. A choice updates the button
 * and resets every lower level through setNamebyfup. The search button sends only the first
 * chain's four ids, with the user's id and name, to the result list and closes this screen.
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Fragment_search_chechang extends Fragment_general {

	View rootView;
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	@ViewInject(R.id.b21)
	Button areaButton;
	@ViewInject(R.id.b22)
	Button cityButton;
	@ViewInject(R.id.b23)
	Button zoneButton;
	@ViewInject(R.id.b24)
	Button streetButton;
 	@ViewInject(R.id.b31)
 	Button secondAreaButton;
 	@ViewInject(R.id.b32)
 	Button secondCityButton;
 	@ViewInject(R.id.b33)
 	Button secondZoneButton;
 	@ViewInject(R.id.b34)
 	Button secondStreetButton;

	/**
	 * Address response keyed by the names in addresskey. It stays null until the request succeeds.
	 */
	JSONObject data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_search_chechang, parentView, false);
		ViewUtils.inject(this,this.rootView);
 
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(final JSONObject j) {
				data = j;
			}
		}.getCardWebData(null, "adress_List");
		return rootView;
	}
	
 	@OnClick(R.id.b21)
 	public void b21(View view){
 		// The array order area, city, zone, street matches the index passed to selectItem.
 		View[] vs2 = {view,cityButton,zoneButton,streetButton};
 		selectItem(vs2,data,0,"");
 	}
 	
 	@OnClick(R.id.b22)
 	public void b22(View view){
 		View[] vs2 = {areaButton,view,zoneButton,streetButton};
 		selectItem(vs2,data,1,areaButton.getTag().toString());
 	}
 	
 	@OnClick(R.id.b23)
 	public void b23(View view){
 		View[] vs2 = {areaButton,cityButton,view,streetButton};
 		selectItem(vs2,data,2,cityButton.getTag().toString());
 	}
 	
 	@OnClick(R.id.b24)
 	public void b24(View view){
 		View[] vs2 = {areaButton,cityButton,zoneButton,view};
 		selectItem(vs2,data,3,zoneButton.getTag().toString());
 	}

 	@OnClick(R.id.b31)
 	public void b31(View view){
 		// Second chain, same scheme, with its own buttons so it never resets the first chain.
 		View[] vs3 = {view,secondCityButton,secondZoneButton,secondStreetButton};
 		selectItem(vs3,data,0,"");
 	}
 	
 	@OnClick(R.id.b32)
 	public void b32(View view){
 		View[] vs3 = {secondAreaButton,view,secondZoneButton,secondStreetButton};
 		selectItem(vs3,data,1,secondAreaButton.getTag().toString());
 	}
 	
 	@OnClick(R.id.b33)
 	public void b33(View view){
 		View[] vs3 = {secondAreaButton,secondCityButton,view,secondStreetButton};
 		selectItem(vs3,data,2,secondCityButton.getTag().toString());
 	}
 	
 	@OnClick(R.id.b34)
 	public void b34(View view){

 		View[] vs3 = {secondAreaButton,secondCityButton,secondZoneButton,view};
 		selectItem(vs3,data,3,secondZoneButton.getTag().toString());
 	}
 	
 	
 	/**
 	 * List key per level; index 0 is area and index 3 is street.
 	 */
 	String[] addresskey = { "qb_area", "qb_city", "qb_zone", "qb_street" };
	/**
	 * Latest picker dialog, closed by both the item click and the cancel button.
	 */
	private AlertDialog dialog;
	
	/**
	 * Collects the rows of ja whose fup equals subv's tag, using "" when subv has no tag. If any
	 * match, child is reset to "请选择" with tag "0" and shown; otherwise child gets tag "0" and is
	 * hidden.
	 */
	public void setNamebyfup(JSONArray ja,View subv,View child){
		JSONArray temp = new JSONArray();
		String key = "";
		if(subv.getTag()!=null){
			key= subv.getTag().toString();
		}
		
		for(int i=0;i<ja.size();i++){
			if(ja.getJSONObject(i).getString("fup").equals(key)){
				temp.add(ja.getJSONObject(i));
			}
		}
		Button button = (Button)child;
		if(temp.size()>0){
			button.setText(temp.getJSONObject(0).getString("name"));
			button.setTag(temp.getJSONObject(0).getString("fid"));
			button.setText("请选择");
			button.setTag("0");
			button.setVisibility(View.VISIBLE);
		}else{
			button.setTag("0");
			button.setVisibility(View.GONE);	
		}
	}
	
	public void selectItem(final View[] vs,JSONObject data, final int index, String key) {
		// Tapping before the address list arrives opens no dialog.
		if(data==null){
			return;
		}
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
		// An empty or "0" parent key shows the whole level. Any other key keeps only rows whose
		// fup equals it; for example, key "12" lists the cities under area "12".
		if(key.equals("")||key.equals("0")){
			arr = new JSONArray(data.getJSONArray(addresskey[index]));
		}else{
 			for(int i=0;i<ja.size();i++){
				if(ja.getJSONObject(i).getString("fup").equals(key)){
					arr.add(ja.getJSONObject(i));
				}
			}
		}
		
		
		final Button button = (Button)vs[index];
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.select_dialog, null);
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
		
		GridView gv = (GridView) dialogView.findViewById(R.id.gridview_area);
		final Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);

		gv.setAdapter(new CommonListAdapter(getActivity(),R.layout.select_griditem, arr));

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView fid = (TextView) view.findViewById(R.id.fid);
				TextView fup = (TextView) view.findViewById(R.id.fup);
				button.setText(name.getText());
				button.setTag(fid.getText().toString());
				
			
				// Cascades the reset downward. Choosing a city (index 1) resets zone from the city
				// and then street from the zone. Because zone's tag is now "0", street's
				// visibility depends on rows with fup "0". For the street level (index 3) the loop
				// does not run.
				for(int i = index ; i< vs.length-1; i++){
					setNamebyfup(Fragment_search_chechang.this.data.getJSONArray(addresskey[i+1]),vs[i],vs[i+1]);
				}
				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	@OnClick(R.id.btn_second_register)
	public void register(View view){
		JSONObject jo = new JSONObject();
 		// The query carries the current user's id and name.
 		jo.put("uid",app.getCurrentUser().getId());
		jo.put("username", app.getCurrentUser().getName());
		JSONObject.parseObject(app.getCurrentUser().getData());
	 
		// Only the first chain's tags are sent as a1–a4; an unchosen level sends "0".
		jo.put("a1", areaButton.getTag().toString());
		jo.put("a2", cityButton.getTag().toString());
		jo.put("a3", zoneButton.getTag().toString());
		jo.put("a4", streetButton.getTag().toString());
	 
		Bundle bundle = new Bundle();
		bundle.putString("json", jo.toString());
		// The query goes to the next screen as a JSON string under the "json" key, and this
		// activity then finishes.
		CommonUtil.goCommongActivity(getActivity(), "车场查询","Fragment_cccx_list", bundle);
		getActivity().finish();
	}
	 
}
