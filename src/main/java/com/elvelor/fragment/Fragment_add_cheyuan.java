/*
 * Builds and submits a form that posts or edits a vehicle offer. onCreateView injects the views
 * and then requests "adress_List". Its callback stores the response in data and fills the form.
 * When the intent extras carry "json", it also restores a saved record into the fields, three
 * four-level address chains, the sort radio, the car type and the show-days setting. Each chain is
 * four buttons whose tags hold the chosen fid; tapping one opens a grid filtered by the level
 * above, and a pick resets the levels below. The mode radios, day spinner and date picker all
 * write the shared days field, which register sends with the validated form to "add_cheyuan".
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class Fragment_add_cheyuan extends Fragment_general {

	/**
	 * Inflated layout root that tableutil fills and reads; it is assigned first in onCreateView,
	 * before the request and listeners that use it.
	 */
	View rootView;
	@ViewInject(R.id.reg_email)
	EditText email;
	
	@ViewInject(R.id.sex)
	Spinner sex;
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	
	/**
	 * The selection dialog most recently opened; selectItem replaces it on each open, and the grid
	 * and cancel handlers close it through this field.
	 */
	private AlertDialog alertDialog;
	/**
	 * Intent extras; a "json" entry marks edit mode, which both the load callback and register
	 * check.
	 */
	Bundle bundle;
	/**
	 * Record being edited, parsed from the "json" extra; it stays null for a new offer, and the
	 * plate selection picks its branch on that.
	 */
	org.json.JSONObject savedJson;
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
	
	@ViewInject(R.id.dateview)
	LinearLayout dateview;
	@ViewInject(R.id.datelist)
	Button datelist;
	@ViewInject(R.id.daylist)
	Spinner daylist;
	@ViewInject(R.id.carlist)
	Spinner carlist;
	@ViewInject(R.id.dayview)
	LinearLayout dayview;
	@ViewInject(R.id.showday)
	RadioGroup showday;
	@ViewInject(R.id.sortid)
	RadioGroup sortid;

	

	/**
	 * Response keys for the four address levels, indexed by selectItem's index: 0 is the top
	 * level, 3 the lowest.
	 */
	String addresskey[] = { "qb_area", "qb_city", "qb_zone", "qb_street" };
	/**
	 * Response of "adress_List"; it is null until that arrives, so selectItem ignores taps before
	 * then.
	 */
	JSONObject data;
	@ViewInject(R.id.cheyuan_t5)
	Spinner cheyuan_t5;
	/**
	 * Spinner position p stands for p + 1 days; a saved showday s under 4 is shown at position s -
	 * 1.
	 */
	String dayOptions[] = { "1天", "2天", "3天" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Vehicle list from the response; empty until loaded, and kept in the same order as the plate
	 * spinner.
	 */
	JSONArray car = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_add_cheyuan, container, false);

		ViewUtils.inject(this, rootView);
		bundle = getActivity().getIntent().getExtras();

		JSONObject ujo = new JSONObject();
		ujo.put("uid", app.getCurrentUser().getId());
		// Groups 13 and 14 see the llcz section and every other group sees llwlgs, so exactly one
		// of the two is visible.
		if (app.getCurrentUser().getGroupid() == 13 || app.getCurrentUser().getGroupid() == 14) {
			llcz.setVisibility(View.VISIBLE);
			llwlgs.setVisibility(View.GONE);
		} else {
			llwlgs.setVisibility(View.VISIBLE);
			llcz.setVisibility(View.GONE);
		}
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject json) {
				data = json;
				try {
					// Response fields are copied into the form first; the saved record and the
					// selected vehicle, applied later, overwrite any shared fields.
					tableutil.setvalue(getActivity(), (ViewGroup) rootView, new org.json.JSONObject(json.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The car type adapter is attached before the restore below, so setSelection on
				// cheyuan_t5 has entries to pick from.
				ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, carTypes);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				cheyuan_t5.setAdapter(adapter);
				if (bundle.containsKey("json")) {
					try {
						savedJson = new org.json.JSONObject(bundle.getString("json"));
						System.out.println("jjjjjjjjjjjjjjj" + savedJson);
						tableutil.setvalue(getActivity(), (ViewGroup) rootView, savedJson);
						// Each chain is restored by looking up the saved fid in its level's full
						// list; a level whose id is absent keeps its layout text and tag.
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

						// Any other saved value leaves the sort radios in their layout default.
						if (savedJson.getString("sortid").equals("本地车"))
							bendi.setChecked(true);
						// The car types are distinct, so at most one index matches; with no match
						// the spinner keeps its position.
						for (int i = 0; i < carTypes.length; i++) {
							if (savedJson.getString("cheyuan_t5").equals(carTypes[i])) {
								cheyuan_t5.setSelection(i);
							}
						}
						// 4 days or more are long-term (长期), the saved date already on datelist;
						// fewer are 即时 with that day.
						int saved = savedJson.getInt("showday");
						if (saved >= 4) {
							showday.check(R.id.cq);
							// This assignment comes after check because the mode listener, if
							// registered, sets days to 4 while cq becomes checked, and the saved
							// count must replace that.
							days = saved;
						} else
							daylist.setSelection(saved - 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				if(data.containsKey("car")){
					car = data.getJSONArray("car");
					System.out.println(car);
					// Spinner position i maps to car[i], which onItemSelected relies on when it
					// reads car.getJSONObject(position).
					String plates[] = new String[car.size()];
					for(int i=0;i<car.size();i++){
						// Each vehicle's plate field labels its spinner row.
						plates[i]=car.getJSONObject(i).getString("cheyuan_t4");
					}
					ArrayAdapter plateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, plates);
					plateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// The spinner's first selection also reaches the listener and copies that car's
					// fields into the form.
					carlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								tableutil.setvalue(getActivity(), (ViewGroup) rootView,
										new org.json.JSONObject(car.getJSONObject(position).toString()));
							
									for (int i = 0; i < carTypes.length; i++) {
										if (car.getJSONObject(position).getString("cheyuan_t5").equals(carTypes[i])) {
											cheyuan_t5.setSelection(i);
										}
									}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}

					});
					carlist.setAdapter(plateAdapter);
					// When editing, the picker selects the saved vehicle, whose fields keep the
					// saved plate and type; a new offer takes the top-level "cheyuan_t5".
					if (savedJson != null) {
						for (int i = 0; i < plates.length; i++) {
							if (savedJson.optString("cheyuan_t4").equals(plates[i])) {
								carlist.setSelection(i);
							}
						}
					} else {
						for (int i = 0; i < carTypes.length; i++) {
							if (data.getString("cheyuan_t5").equals(carTypes[i])) {
								cheyuan_t5.setSelection(i);
							}
						}
					}
				}
			}
		}.getCardWebData(ujo, "adress_List");

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// A parse failure is swallowed, leaving the layout's own text on datelist.
		try {
			String today = df.format(new java.util.Date());
			java.util.Date shownDate = df.parse(today);
			long millis = new java.util.Date().getTime();
			// 3 × 86,400,000 = 259,200,000 ms, which fits in an int, so the default date is three
			// days after now; setTime replaces the parsed midnight value entirely.
			millis += (3 * (1000 * 3600 * 24));
			shownDate.setTime(millis);
			datelist.setText(df.format(shownDate));
		} catch (Exception e) {
		}

		datelist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker bound to datelist is built on each tap; because its callback
				// refuses early dates, this path only ever sets days to 4 or more.
				date = new SetDatePickerDialog() {
					@Override
					public void onsetDate(String dateText, Button button, long dif) {
						// A difference under 4 days is refused with a toast; text and days are kept.
						if (dif < 4) {
							Toast.makeText(getActivity(), "请选择3天以后日期", Toast.LENGTH_LONG).show();
						} else {
							button.setText(dateText);
							days = (int) dif;
						}
					}
				}.setDateByButton(datelist, getActivity());
				date.show();

			}
		});
		ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dayOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daylist.setAdapter(adapter);
		daylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position maps to day count: "1天" at 0 gives 1, "3天" at 2 gives 3; a late first
				// selection leaves a restored 长期 count alone.
				if (showday.getCheckedRadioButtonId() == R.id.js)
					days = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// This is the same group as the injected showday field; its listener keeps the visible
		// input and days in step with the mode.
		RadioGroup rb = (RadioGroup) rootView.findViewById(R.id.showday);
		rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.js:
					dayview.setVisibility(View.VISIBLE);
					dateview.setVisibility(View.GONE);
					// Entering js sets days to 1; the day spinner changes it again only when it
					// fires a selection.
					days = 1;
					break;
				case R.id.cq:
					dayview.setVisibility(View.GONE);
					dateview.setVisibility(View.VISIBLE);
					// Entering cq starts at 4, the smallest count the date picker accepts.
					days = 4;
					break;
				}

			}
		});
		return rootView;
	}

	@OnClick(R.id.b11)
	public void b11(View b11) {
		// Chain one is sent as area_id, city_id, zone_id and street_id; the top level passes an
		// empty key, so every entry is listed.
		View[] vs1 = { b11, b12, b13, b14 };
		
		selectItem(vs1, data, 0, "");
	}

	@OnClick(R.id.b12)
	public void b12(View b12) {
		View[] vs1 = { b11, b12, b13, b14 };
		// The list is filtered by the tag of the level above; when that tag is "0" (nothing
		// picked), selectItem lists the whole level instead.
		selectItem(vs1, data, 1, b11.getTag().toString());
	}

	@OnClick(R.id.b13)
	public void b13(View b13) {
		View[] vs1 = { b11, b12, b13, b14 };
		selectItem(vs1, data, 2, b12.getTag().toString());
	}

	@OnClick(R.id.b14)
	public void b14(View b14) {
		View[] vs1 = { b11, b12, b13, b14 };
		selectItem(vs1, data, 3, b13.getTag().toString());
	}
	
	
	@OnClick(R.id.b21)
	public void b21(View b21) {
		// Chain two uses the same four levels and is sent as a1 to a4.
		View[] vs2 = { b21, b22, b23, b24};
		
		selectItem(vs2, data, 0, "");
	}

	@OnClick(R.id.b22)
	public void b22(View b22) {
		View[] vs2 = { b21, b22, b23, b24 };
		selectItem(vs2, data, 1, b21.getTag().toString());
	}

	@OnClick(R.id.b23)
	public void b23(View b23) {
		View[] vs2 = { b21, b22, b23, b24 };
		selectItem(vs2, data, 2, b22.getTag().toString());
	}

	@OnClick(R.id.b24)
	public void b24(View b24) {
		View[] vs2 = { b21, b22, b23, b24 };
		selectItem(vs2, data, 3, b23.getTag().toString());
	}
	
	
	@OnClick(R.id.b31)
	public void b31(View b31) {
		// Chain three uses the same four levels and is sent as b1 to b4.
		View[] vs3 = { b31, b32, b33, b34 };
		
		selectItem(vs3, data, 0, "");
	}

	@OnClick(R.id.b32)
	public void b32(View b32) {
		View[] vs3 = { b31, b32, b33, b34 };
		selectItem(vs3, data, 1, b31.getTag().toString());
	}

	@OnClick(R.id.b33)
	public void b33(View b33) {
		View[] vs3 = { b31, b32, b33, b34 };
		selectItem(vs3, data, 2, b32.getTag().toString());
	}

	@OnClick(R.id.b34)
	public void b34(View b34) {
		View[] vs3 = { b31, b32, b33, b34 };
		selectItem(vs3, data, 3, b33.getTag().toString());
	}

	/**
	 * Shows child only if some entry's fup equals subv's tag, resetting it to "请选择" with tag "0".
	 * Otherwise child is hidden, also with tag "0". A subv without a tag matches fup "".
	 */
	public void setNamebyfup(JSONArray ja, View subv, View child) {
		JSONArray temp = new JSONArray();
		String key = "";
		if (subv.getTag() != null)
			key = subv.getTag().toString();
		for (int i = 0; i < ja.size(); i++) {
			if (ja.getJSONObject(i).getString("fup").equals(key)) {
				temp.add(ja.getJSONObject(i));
			}
		}
		Button button = (Button) child;
		if (temp.size() > 0) {
			button.setText(temp.getJSONObject(0).getString("name"));
			button.setTag(temp.getJSONObject(0).getString("fid"));
			button.setText("请选择");
			button.setTag("0");
			button.setVisibility(View.VISIBLE);
		} else {
			button.setTag("0");
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a dialog listing one level of a chain and writes the picked entry's name and fid into
	 * vs[index].
	 */
	public void selectItem(View[] vs, JSONObject data, final int index, String key) {
		// Without the address list (not arrived, or its request failed) a tap does nothing.
		if (data == null)
			return;
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
		// An empty key or "0" means no parent choice, so the whole level is offered; otherwise
		// only entries whose fup equals the parent's fid are offered, which can leave the grid
		// empty.
		if ((key.equals("")|| key.equals("0"))) {
			arr =new JSONArray( data.getJSONArray(addresskey[index]));
		} else {
			
			for (int i = 0; i < ja.size(); i++) {
				if (ja.getJSONObject(i).getString("fup").equals(key)) {
				
					arr.add(ja.getJSONObject(i));
				}
			}
		}
		final Button button = (Button) vs[index];
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.select_dialog, null);
		// Each call creates a new dialog and overwrites alertDialog; the handlers below close
		// whichever dialog the field holds when they run.
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();


		final GridView gv = (GridView) dialogView.findViewById(R.id.gridview_area);
		gv.setAdapter(new CommonListAdapter(getActivity(), R.layout.select_griditem, arr));
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen name and fid are read back from the grid item's text views, not from
				// arr.
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView fid = (TextView) view.findViewById(R.id.fid);
				TextView fup = (TextView) view.findViewById(R.id.fup);
				button.setText(name.getText());
				button.setTag(fid.getText().toString());
				// reset the lower address levels to match the new selection
				for (int i = index; i < vs.length - 1; i++) {
					// Example: picking fid 7 at index 0 sets b11's tag to 7. b12 then shows "请选择"
					// with tag "0" if some entry has fup 7. b13 and b14 are reset against tag "0",
					// so they show only if an entry has fup "0". The field is used here, and every
					// caller passes that same field.
					setNamebyfup(Fragment_add_cheyuan.this.data.getJSONArray(addresskey[i + 1]), vs[i], vs[i + 1]);
				}
				alertDialog.cancel();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialog.cancel();
			}
		});

	}

	/**
	 * Scans for the entry whose fid equals key, shows its name and stores the fid as the tag; with
	 * duplicates the last match wins, and with none the button is left unchanged.
	 */
	public void setValue(JSONArray ja, Button button, String key) {
		for (int i = 0; i < ja.size(); i++) {
			if (ja.getJSONObject(i).getString("fid").equals(key)) {
				button.setText(ja.getJSONObject(i).getString("name"));
				button.setTag(ja.getJSONObject(i).getString("fid"));
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick(R.id.addcar)
	public void addcar(View view) {

		// Finishing the activity closes this form, so going back from the vehicle screen does not
		// return here.
		CommonUtil.goCommongActivity(getActivity(), "添加车辆", "Fragment_add_cheliang", null);
		getActivity().finish();
	}

	@OnClick(R.id.img_register_sure)
	public void register(View view) {
		JSONObject jo = new JSONObject();
		// Form values are gathered by field name into jo, which the checks and added fields below
		// extend.
		jo = tableutil.getJsonValue(getActivity(), (ViewGroup) rootView, jo);
		// Required fields are checked in the order plate, load, length, contact, phone; the first
		// empty one shows its toast and stops the submit.
		if (jo.getString("cheyuan_t4").trim().equals("")) {
			Toast.makeText(getActivity(), "请填写车牌号！", Toast.LENGTH_LONG).show();
			return;
		}
		if (jo.getString("cheyuan_t8").trim().equals("")) {
			Toast.makeText(getActivity(), "请填写载重！", Toast.LENGTH_LONG).show();
			return;
		}
		if (jo.getString("cheyuan_t7").trim().equals("")) {
			Toast.makeText(getActivity(), "请填写车长:！", Toast.LENGTH_LONG).show();
			return;
		}

		if (jo.getString("cheyuan_t9").trim().equals("")) {
			Toast.makeText(getActivity(), "请填写随车联系人！", Toast.LENGTH_LONG).show();
			return;
		}		
		
		if (jo.getString("cheyuan_t10").trim().equals("")) {
			Toast.makeText(getActivity(), "请填写联系人电话！", Toast.LENGTH_LONG).show();
			return;
		}
		// In edit mode the saved record's id and rid are added to the request.
		if (bundle.containsKey("json")) {
			try {
				jo.put("id", savedJson.getString("id"));
				jo.put("rid", savedJson.getString("rid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both modes send days as last written by the spinner, picker, mode switch or restore.
		if (showday.getCheckedRadioButtonId() == R.id.cq) {
			jo.put("showday", days);
		} else {
			jo.put("showday", days);
		}

		// Any state other than huicheng checked, including none checked, sends 本地车.
		if (sortid.getCheckedRadioButtonId() == R.id.huicheng)
			jo.put("sortid", "回程车");
		else
			jo.put("sortid", "本地车");

		jo.put("uid", app.getCurrentUser().getId());
		jo.put("username", app.getCurrentUser().getName());
		JSONObject.parseObject(app.getCurrentUser().getData());
		// Each chain sends its four button tags; a level reset by setNamebyfup sends "0".
		jo.put("area_id", b11.getTag().toString());
		jo.put("city_id", b12.getTag().toString());
		jo.put("zone_id", b13.getTag().toString());
		jo.put("street_id", b14.getTag().toString());

		jo.put("a1", b21.getTag().toString());
		jo.put("a2", b22.getTag().toString());
		jo.put("a3", b23.getTag().toString());
		jo.put("a4", b24.getTag().toString());

		jo.put("b1", b31.getTag().toString());
		jo.put("b2", b32.getTag().toString());
		jo.put("b3", b33.getTag().toString());
		jo.put("b4", b34.getTag().toString());

		// On success the server's info text is shown, the offer list opens and this form's
		// activity finishes.
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject json) {
				Toast.makeText(getActivity(), json.getString("info"), Toast.LENGTH_LONG).show();
				CommonUtil.goCommongActivity(getActivity(), "车源列表", "Fragment_zcy_list", null);
				getActivity().finish();

			}
		}.getCardWebData(jo, "add_cheyuan");

	}

	/**
	 * The date picker shown last; a new one is built on each datelist tap.
	 */
	DatePickerDialog date;
	/**
	 * The order matters because spinner positions index this array, and both the restore and
	 * vehicle selection find the position by exact string match.
	 */
	String[] carTypes = { "平板", "高低板", "前四后八高栏", "前四后四高栏", "前四后十高栏", "前四后六高栏", "冷藏车", "厢车", "自卸车", "油罐车", "高栏" };
	@ViewInject(R.id.bendi)
	RadioButton bendi;
	@ViewInject(R.id.llcz)
	LinearLayout llcz;

	@ViewInject(R.id.llwlgs)
	LinearLayout llwlgs;
	/**
	 * Starts at 1, the same value the js mode sets. It is overwritten by the day spinner, the date
	 * picker, the mode switch and an edited record's saved value, whichever ran last.
	 */
	int days = 1;
}
