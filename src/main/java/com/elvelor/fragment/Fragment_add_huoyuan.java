/*
 * Builds a listing form (cargo name, contact name and phone, dates, options and three address
 * pickers), fills it from a saved record when editing, and posts it to the "add_huoyuan" action.
 * onCreateView requests "adress_List" with the user's id; that request's onSuccess stores the
 * address levels in data, fills three spinners and, when the intent extras carry "json", restores
 * every widget from that record. Each of the three rows of four buttons is a cascaded picker over
 * the addresskey levels: a button's tag holds its chosen fid, selectItem filters a level by the
 * parent's tag, and setNamebyfup resets the levels below. register reads the views, tags,
 * checkboxes and days back into one JSON object and sends it.
 */
package com.elvelor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.elvelor.widget.SetDatePickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class Fragment_add_huoyuan  extends Fragment_general{
	
	@ViewInject(R.id.sortid)
	Spinner sortid;
	@ViewInject(R.id.huoyuan_t4)
	Spinner huoyuan_t4;
	
	@ViewInject(R.id.datelist)
	Button datelist;
	@ViewInject(R.id.daylist)
	Spinner daylist;
	@ViewInject(R.id.dateview)
	LinearLayout dateview;
	@ViewInject(R.id.dayview)
	LinearLayout dayview;
	@ViewInject(R.id.huoyuan_t16)
	Spinner huoyuan_t16;
	
	@ViewInject(R.id.js)
	RadioButton js;
	@ViewInject(R.id.showday)
	RadioGroup showday;
	@ViewInject(R.id.cb1)
	CheckBox  cb1;
	@ViewInject(R.id.cb2)
	CheckBox  cb2;
	@ViewInject(R.id.cb3)
	CheckBox  cb3;
	@ViewInject(R.id.cb4)
	CheckBox  cb4;
	
	@ViewInject(R.id.b11)
	Button b11;
	@ViewInject(R.id.b12)
	Button b12;
	@ViewInject(R.id.b13)
	Button b13;
	@ViewInject(R.id.b14)
	Button b14;
	@ViewInject(R.id.b21)
	Button b21;
	@ViewInject(R.id.b22)
	Button b22;
	@ViewInject(R.id.b23)
	Button b23;
	@ViewInject(R.id.b24)
	Button b24;
	@ViewInject(R.id.b31)
	Button b31;
	@ViewInject(R.id.b32)
	Button b32;
	@ViewInject(R.id.b33)
	Button b33;
	@ViewInject(R.id.b34)
	Button b34;
	
	@ViewInject(R.id.sex)
	Spinner sex;
	
	@ViewInject(R.id.huoyuan_t17)
	Spinner huoyuan_t17;
	@ViewInject(R.id.huoyuan_t10)
	Button  huoyuan_t10;
	

	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	@ViewInject(R.id.reg_email)
	EditText email;
	
	/**
	 * Record being edited, parsed from the intent's "json" extra. It stays null for a new listing,
	 * and register copies its id and rid only when that extra exists.
	 */
	org.json.JSONObject savedJson;
	
	
	
	View rootView;
	/**
	 * Value submitted as showday: 1 to 3 in the 即时 mode, 4 or more in the 长期 mode. The radio
	 * listener, the day spinner, the date picker and the restore code all write it.
	 */
	int days=1;
	Bundle extras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

		
	@Override
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflater, final ViewGroup parentView, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_add_huoyuan, parentView,false);
		// Binds every @ViewInject field and @OnClick method to views under rootView, so every
		// later use of those fields depends on this call coming first.
		ViewUtils.inject(this, rootView);
		
		extras = getActivity().getIntent().getExtras();
		
		JSONObject ujo=new JSONObject();
		ujo.put("uid", app.getCurrentUser().getId());
		System.out.println(ujo.toString());
		new BaiduCloudHttpUtils(getActivity()) {
			
			@Override
			public void onSuccess(JSONObject j) {	
				// Stored first: selectItem returns early while data is null, so the address
				// buttons do nothing until this point.
				data=j;
				try {
					// tableutil works on org.json objects, so the fastjson response is converted
					// through its string form.
					tableutil.setvalue(getActivity(), (ViewGroup)rootView, new org.json.JSONObject(j.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				
				// These three adapters are set only after the response, so the restore loops below
				// can select positions in them.
				ArrayAdapter<String> cargoTypeAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, cargoTypes);
				cargoTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sortid.setAdapter(cargoTypeAdapter);
				
				ArrayAdapter<String> transportModeAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, transportModes);
				transportModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				huoyuan_t4.setAdapter(transportModeAdapter);
				
				ArrayAdapter<String> paymentModeAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, paymentModes);
				paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				huoyuan_t16.setAdapter(paymentModeAdapter);
				
				
				if(extras.containsKey("json")){
					try {
						savedJson=new org.json.JSONObject(extras.getString("json"));
						System.out.println("jjjjjjjjjjjjjjj"+savedJson);
						tableutil.setvalue(getActivity(), (ViewGroup)rootView, savedJson);
					
						
						// Each row restores its four levels in addresskey order. setValue matches
						// the saved fid against the whole level, without checking the parent.
						setValue(data.getJSONArray(addresskey[0]), b11, savedJson.getString("area_id"));
						setValue(data.getJSONArray(addresskey[1]), b12, savedJson.getString("city_id"));
						setValue(data.getJSONArray(addresskey[2]), b13, savedJson.getString("zone_id"));
						setValue(data.getJSONArray(addresskey[3]), b14, savedJson.getString("street_id"));
						
						setValue(data.getJSONArray(addresskey[0]), b21, savedJson.getString("a1"));
						setValue(data.getJSONArray(addresskey[1]), b22, savedJson.getString("a2"));
						setValue(data.getJSONArray(addresskey[2]), b23, savedJson.getString("a3"));
						setValue(data.getJSONArray(addresskey[3]), b24, savedJson.getString("a4"));
						
						setValue(data.getJSONArray(addresskey[0]), b31, savedJson.getString("b1"));
						setValue(data.getJSONArray(addresskey[1]), b32, savedJson.getString("b2"));
						setValue(data.getJSONArray(addresskey[2]), b33, savedJson.getString("b3"));
						setValue(data.getJSONArray(addresskey[3]), b34, savedJson.getString("b4"));
						
						// Selection is by exact string match against carTypes; with no match the
						// spinner keeps its current position.
						for(int i=0;i<carTypes.length;i++){
							if(savedJson.getString("huoyuan_t17").equals(carTypes[i])){
								huoyuan_t17.setSelection(i);
							}
						}
						
						// Reverses the '/' join done in register: a saved "A/C" splits into "A"
						// and "C", and each checkbox whose label equals one of them is checked.
						String[] savedLabels=savedJson.getString("huoyuan_t9").split("\\/");				
						for(int i=0;i<savedLabels.length;i++){
							if(cb1.getText().equals(savedLabels[i])){
								cb1.setChecked(true);
							}
							if(cb2.getText().equals(savedLabels[i])){
								cb2.setChecked(true);
							}
							if(cb3.getText().equals(savedLabels[i])){
								cb3.setChecked(true);
							}
							if(cb4.getText().equals(savedLabels[i])){
								cb4.setChecked(true);
							}
						}
						
						// 4 days or more are long-term (长期) until that day; fewer are 即时 with that day.
						int saved=savedJson.getInt("showday");
						if(saved>=4){
							// If the group's listener is already registered, checking cq sets days
							// to 4, so days is assigned after this call to keep the saved count.
							showday.check(R.id.cq);
							days=saved;
							// Example: saved 6 shows the date 6 × 86,400,000 = 518,400,000 ms from
							// now. The long literal keeps the product from overflowing int for
							// large counts.
							datelist.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Date().getTime()+saved*86400000L)));
						}else{
							js.setChecked(true);
							// saved 1 to 3 maps to positions 0 to 2; for example, 2 selects "2天".
							daylist.setSelection(saved-1);
						}
						
						for(int i=0;i<cargoTypes.length;i++){
							if(savedJson.getString("sortid").equals(cargoTypes[i])){
								sortid.setSelection(i);
							}
						}
						
						for(int i=0;i<transportModes.length;i++){
							if(savedJson.getString("huoyuan_t4").equals(transportModes[i])){
								huoyuan_t4.setSelection(i);
							}
						}
						
						for(int i=0;i<paymentModes.length;i++){
							if(savedJson.getString("huoyuan_t16").equals(paymentModes[i])){
								huoyuan_t16.setSelection(i);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}.getCardWebData(ujo,"adress_List");
		
		// default date shown is three days from now
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The value parsed from today's date is replaced by setTime, so the button shows now plus
		// three days at day precision. In edit mode with saved ≥ 4, the restore code overwrites
		// this text.
		try{
			String today = df.format(new Date());
			Date shownDate = df.parse(today);
			// 3*24*60*60*1000 is 259,200,000 ms, which still fits in an int.
			long millis = new Date().getTime()+3*24*60*60*1000;
			shownDate.setTime(millis);
			datelist.setText(df.format(shownDate));
		}catch(Exception e){
			
		}
		
		
		datelist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// setDateByButton returns the dialog, which is kept in date and shown at once. The
				// accepted difference becomes days directly, so it is what register sends as
				// showday.
				date=new SetDatePickerDialog(){
					@Override
					public void onsetDate(String dateText,Button button, long dif) {
						// A difference under 4 is refused and the button text and days are left
						// unchanged. The message asks for a date more than three days ahead.
						if(dif<4){
							Toast.makeText(getActivity(), "请选择3天以后日期", Toast.LENGTH_LONG).show();
						}else{
							button.setText(dateText);
							days=(int) dif;
						}
					}
	        	}.setDateByButton(datelist, getActivity());
				date.show();					
			}		
		});
		
		huoyuan_t10.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				date=new SetDatePickerDialog(){
					@Override
					public void onsetDate(String dateText,Button button, long dif) {
						// This picker has no minimum; any chosen date is written to the button's
						// text.
						button.setText(dateText);
					}
	        	}.setDateByButton(huoyuan_t10, getActivity());
				date.show();		
			}	
		});
		
		
		// Set here rather than in onSuccess, so the adapter is already in place when the restore
		// loop selects a car type.
		ArrayAdapter<String> carTypeAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, carTypes);
		carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		huoyuan_t17.setAdapter(carTypeAdapter);
		
		
		ArrayAdapter<String> dayAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, dayOptions);
		dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daylist.setAdapter(dayAdapter);
		
		daylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner position 0..2 maps to dayOptions "1天".."3天", so days ends up as 1..3;
				// a late first selection leaves a restored 长期 count alone.
				if(js.isChecked()){
					days=position+1;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}		
		});
		
		// Same group as the showday field, looked up again by id.
		RadioGroup rb = (RadioGroup) rootView.findViewById(R.id.showday);		
		rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Changing mode resets days to that mode's minimum (1 for js, 4 for cq) and shows
				// either the day spinner or the date button.
				switch(checkedId){
				case R.id.js:
					dayview.setVisibility(View.VISIBLE);
					dateview.setVisibility(View.GONE);
					days=1;
					break;
				case R.id.cq:
					dayview.setVisibility(View.GONE);
					dateview.setVisibility(View.VISIBLE);
					days=4;
					break;
				}
				
			}
		});
		
		
		return rootView;
	}
	
	
	/**
	 * Address levels keyed by addresskey; null until the "adress_List" response arrives.
	 */
	JSONObject data;
	/**
	 * The selection dialog opened last; an item click or the cancel button closes it.
	 */
	private AlertDialog dialog;
	DatePickerDialog date;
	
	/**
	 * Spinner position p stands for p+1 days.
	 */
	String[] dayOptions = { "1天", "2天", "3天" };
	/**
	 * In these three arrays the restore code matches saved strings to find spinner positions, so
	 * their order decides which position is selected.
	 */
	String[] cargoTypes = { "货", "轻货", "重货" };
	String[] transportModes = { "整车", "配货", "零担" };
	String[] paymentModes = { "到付", "回付" };

	/**
	 * Top level: key "" lists every area. vs holds the row's four buttons in level order, with the
	 * tapped button at its own index.
	 */
	@OnClick(R.id.b11)
	public void b11(View b1) {
		View[] vs1={b1,b12,b13,b14};
		selectItem(vs1,data,0,"");
	}
	
	/**
	 * The parent's tag is used as the key. It is "0" (list all) while no parent choice is made.
	 */
	@OnClick(R.id.b12)
	public void b12(View b2) {
		View[] vs1={b11,b2,b13,b14};
		selectItem(vs1,data,1,b11.getTag().toString());
	}
	
	@OnClick(R.id.b13)
	public void b13(View b3) {
		View[] vs1={b11,b12,b3,b14};
		selectItem(vs1,data,2,b12.getTag().toString());
	}
	@OnClick(R.id.b14)
	public void b14(View b4) {
		View[] vs1={b11,b12,b13,b4};
		selectItem(vs1,data,3,b13.getTag().toString());
	}
	
	/**
	 * The second row works like the first and reads the same four data levels.
	 */
	@OnClick(R.id.b21)
	public void b21(View b1) {
		View[] vs1={b1,b22,b23,b24};
		selectItem(vs1,data,0,"");
	}
	
	@OnClick(R.id.b22)
	public void b22(View b2) {
		View[] vs1={b21,b2,b23,b24};
		selectItem(vs1,data,1,b21.getTag().toString());
	}
	
	@OnClick(R.id.b23)
	public void b23(View b3) {
		View[] vs1={b21,b22,b3,b24};
		selectItem(vs1,data,2,b22.getTag().toString());
	}
	@OnClick(R.id.b24)
	public void b24(View b4) {
		View[] vs1={b21,b22,b23,b4};
		selectItem(vs1,data,3,b23.getTag().toString());
	}
	
	/**
	 * The third row works the same way, with b31 to b34 submitted as b1 to b4.
	 */
	@OnClick(R.id.b31)
	public void b31(View b1) {
		View[] vs1={b1,b32,b33,b34};
		selectItem(vs1,data,0,"");
	}
	
	@OnClick(R.id.b32)
	public void b32(View b2) {
		View[] vs1={b31,b2,b33,b34};
		selectItem(vs1,data,1,b31.getTag().toString());
	}
	
	@OnClick(R.id.b33)
	public void b33(View b3) {
		View[] vs1={b31,b32,b3,b34};
		selectItem(vs1,data,2,b32.getTag().toString());
	}
	@OnClick(R.id.b34)
	public void b34(View b4) {
		View[] vs1={b31,b32,b33,b4};
		selectItem(vs1,data,3,b33.getTag().toString());
	}
	
	
	/**
	 * Index 0 to 3 is both the address level and the button's position within each row.
	 */
	String[] addresskey={"qb_area","qb_city","qb_zone","qb_street"};
	
	/**
	 * Puts the name of the entry whose fid equals key on the button, stores that fid as its tag
	 * and makes the button visible. With no match the button is unchanged; if several entries
	 * match, the last one wins.
	 */
	public void setValue(JSONArray ja,Button button,String key){
		for(int i=0;i<ja.size();i++){
			if(ja.getJSONObject(i).getString("fid").equals(key)){
				button.setText(ja.getJSONObject(i).getString("name"));
				button.setTag(ja.getJSONObject(i).getString("fid"));
				button.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows child only if some entry's fup equals subv's tag. A null tag counts as "". When shown,
	 * child is reset to "请选择" with tag "0", which means no choice has been made; a hidden child
	 * gets tag "0" too.
	 */
	public void setNamebyfup(JSONArray ja,View subv,View child){
		JSONArray temp=new JSONArray();
		String key="";
		if(subv.getTag()!=null)key=subv.getTag().toString();
		for(int i=0;i<ja.size();i++){
			if(ja.getJSONObject(i).getString("fup").equals(key))temp.add(ja.getJSONObject(i));
		}
		Button button=(Button)child;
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
	
	/**
	 * key is the parent's selected fid. "" or "0" means the parent has no choice yet, so the whole
	 * level is listed. Any other key keeps only entries whose fup equals it. Without the address
	 * list (not arrived, or its request failed) a tap does nothing.
	 */
	public void selectItem(final View []vs,JSONObject data,final int index, String key){
		if(data==null)return;
		JSONArray arr=new JSONArray();
		// The field data and this parameter are the same object for the callers shown; the item
		// click below reads the field.
		JSONArray ja=data.getJSONArray(addresskey[index]);	
		
		// Example: key "12" keeps only entries whose fup is "12"; "" or "0" copies the whole
		// level.
		if(key.equals("")||key.equals("0")){
			arr=new JSONArray(data.getJSONArray(addresskey[index]));
		}else{
			for(int i=0;i<ja.size();i++){
				if(ja.getJSONObject(i).getString("fup").equals(key))arr.add(ja.getJSONObject(i));			
			}
		}
		
		// vs[index] is the button that receives the choice.
		final Button button=(Button)vs[index];
		
		// A new dialog is inflated on each tap and replaces the one held in the field.
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.select_dialog, null);
       	dialog = new AlertDialog.Builder(getActivity()).create();  
       	dialog.setView(dialogView, 0, 0, 0, 0);  
       	dialog.show();  
         
       	GridView gv = (GridView)dialogView.findViewById(R.id.gridview_area);       	
       	gv.setAdapter(new CommonListAdapter(getActivity(),R.layout.select_griditem,arr));

       	Button cancelButton = (Button)dialogView.findViewById(R.id.cancel);       	
       	   	
    	gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){   		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				 TextView name =(TextView)view.findViewById(R.id.name);
				 TextView fid =(TextView)view.findViewById(R.id.fid);
				 TextView fup =(TextView)view.findViewById(R.id.fup);
				 button.setText(name.getText());
				 // The tag holds the chosen fid; later levels filter on it, and register submits
				 // it.
				 button.setTag(fid.getText().toString());
				 
				 // reset the selectors below the chosen level
				 for(int i=index;i<vs.length-1;i++){
					 // Trace for a city choice (index 1): i=1 resets the zone from the new city
					 // tag, and i=2 resets the street from the zone tag, which is now "0". So the
					 // street shows only if some street entry has fup "0". A street choice (index
					 // 3) resets nothing.
					 setNamebyfup(Fragment_add_huoyuan.this.data.getJSONArray(addresskey[i+1]), vs[i], vs[i+1]);
				 }
				 dialog.cancel();		
			}		
    	});
    	
       	cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {dialog.cancel();}
		});
	}
	
	
	@OnClick(R.id.img_register_sure)
	public void register(View view) {
		
		JSONObject jo=new JSONObject();
		
		// jo is filled from the views under rootView. The checks below stop at the first empty
		// field, show a toast and send nothing.
		jo=tableutil.getJsonValue(getActivity(), (ViewGroup)rootView, jo);
			
		if(jo.getString("huoyuan_t3").trim().equals("")){
			Toast.makeText(getActivity(), "请填写货物名称！", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(jo.getString("huoyuan_t11").trim().equals("")){
			Toast.makeText(getActivity(), "请填写联系姓名！", Toast.LENGTH_LONG).show();
			return;
		}
		if(jo.getString("huoyuan_t12").trim().equals("")){
			Toast.makeText(getActivity(), "请填写联系电话！", Toast.LENGTH_LONG).show();
			return;
		}
		if(jo.getString("huoyuan_t3").trim().equals("")){
			Toast.makeText(getActivity(), "请填写货物名称！", Toast.LENGTH_LONG).show();
			return;
		}
		
		// In edit mode the saved id and rid go along with the new values.
		if(extras.containsKey("json")){
			try {
				jo.put("id", savedJson.getString("id"));
				jo.put("rid", savedJson.getString("rid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	
		// days is sent in both modes, so it must already hold the mode's value when this runs.
		if(showday.getCheckedRadioButtonId()==R.id.cq){
			jo.put("showday", days);
		}else{
			jo.put("showday", days);
		}
		
		jo.put("uid", app.getCurrentUser().getId());		
		jo.put("username", app.getCurrentUser().getName());
		JSONObject.parseObject(app.getCurrentUser().getData());
		
		// A level the user never chose is sent as its tag, usually "0".
		jo.put("area_id",b11.getTag().toString());
		jo.put("city_id",b12.getTag().toString());
		jo.put("zone_id",b13.getTag().toString());
		jo.put("street_id",b14.getTag().toString());		
		jo.put("a1",b21.getTag().toString());
		jo.put("a2",b22.getTag().toString());
		jo.put("a3",b23.getTag().toString());
		jo.put("a4",b24.getTag().toString());
		jo.put("b1",b31.getTag().toString());
		jo.put("b2",b32.getTag().toString());
		jo.put("b3",b33.getTag().toString());
		jo.put("b4",b34.getTag().toString());
		
		
		String cbstr="";
		// checked options joined with '/'
		if(cb1.isChecked()){cbstr+=cb1.getText();}
		if(cb2.isChecked()) {cbstr+="/"+cb2.getText();}
		if(cb3.isChecked()) {cbstr+="/"+cb3.getText();}
		if(cb4.isChecked()) {cbstr+="/"+cb4.getText();}
		// Example: with only cb2 and cb4 checked, cbstr is "/X/Y", and the leading slash is cut to
		// give "X/Y". With none checked it stays "".
		if(cbstr.length()>0){if(cbstr.charAt(0)=='/'){cbstr=cbstr.substring(1,cbstr.length());}}
		jo.put("huoyuan_t9",cbstr);
		System.out.println(jo);
		
		new BaiduCloudHttpUtils(getActivity()) {
			
			@Override
			public void onSuccess(JSONObject j) {
				// The response's info text is shown whatever it says.
				Toast.makeText(getActivity(), j.getString("info"), Toast.LENGTH_LONG).show();
				// Only a successful response moves to the list screen and closes this one. The
				// list opens unfiltered: an edited record is no search filter.
				CommonUtil.goCommongActivity(getActivity(), "货源列表","Fragment_zhy_list", null);
				// Closes this screen after opening the list.
				getActivity().finish();
			}
		}.getCardWebData(jo,"add_huoyuan");
		
		
	}
	
	/**
	 * The first entry is the default selection. The restore loop matches saved strings against
	 * these to find the position.
	 */
	String[] carTypes={"不限","平板","高低板","前四后八高栏","前四后四高栏","前四后十高栏","前四后六高栏","冷藏车","厢车","自卸车","油罐车","高栏"};
	
	
	
	
}
