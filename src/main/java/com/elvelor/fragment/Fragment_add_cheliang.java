/*
 * Shows a vehicle form, loads a four-level address list for the current user, and submits the
 * filled form as a new vehicle record. The callback of the request made in onCreateView stores the
 * list in data, fills the form and sets up the vehicle-type spinner. When the launching intent
 * carries a json extra, that callback also prefills the fields, address buttons and type from it.
 * Buttons b11 to b14 form a cascade: each opens a grid dialog for its level, filtered by the tag
 * of the button above, and a pick resets the levels below.
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.CommonUtil;
import com.elvelor.Util.StringUtils;
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;

public class Fragment_add_cheliang extends Fragment_general {
	/**
	 * Reassigned each time selectItem opens a dialog; the item and cancel listeners close
	 * whichever dialog it holds at that moment.
	 */
	private AlertDialog alertDialog;
	@ViewInject(R.id.b11)
	Button b11;
	@ViewInject(R.id.b12)
	Button b12;
	@ViewInject(R.id.b13)
	Button b13;
	@ViewInject(R.id.b14)
	Button b14;
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	@ViewInject(R.id.cheyuan_t5)
	Spinner cheyuan_t5;
	@ViewInject(R.id.reg_email)
	EditText email;
	@ViewInject(R.id.sex)
	Spinner sex;
	View rootView;
	org.json.JSONObject savedJson;

	/**
	 * Address-list response, null until the request in onCreateView succeeds; its arrays are read
	 * with the keys in addresskey.
	 */
	JSONObject data;
	Bundle bundle;
	/**
	 * Record sent by register. It is replaced by the parsed json extra when editing, then by
	 * tableutil.getJsonValue on submit.
	 */
	JSONObject jo = new JSONObject();
	/**
	 * Index i names the array for address level i, aligned with b11 to b14 in that order;
	 * selectItem and its cascade loop depend on this alignment.
	 */
	String[] addresskey = new String[] { "qb_area", "qb_city", "qb_zone",
			"qb_street" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_add_cheliang, parentView,
				false);
		ViewUtils.inject(this, rootView);
		// Extras of the hosting activity, passed on unchanged to the list screen after a
		// successful submit.
		bundle = getActivity().getIntent().getExtras();
		JSONObject ujo = new JSONObject();
		ujo.put("uid",Integer.valueOf(app.getCurrentUser().getId()));

		new BaiduCloudHttpUtils(getActivity()) {
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(JSONObject result) {
				// The plate field is blanked before the form is filled from the response, so any
				// plate value in the response is not shown.
				result.put("cheyuan_t4", "");
				data = result;
				try {
					tableutil.setvalue(getActivity(), (ViewGroup) rootView,
							new org.json.JSONObject(result.toString()));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String[] carTypes = { "平板", "高低板", "前四后八高栏", "前四后四高栏", "前四后十高栏",
						"前四后六高栏", "冷藏车", "厢车", "自卸车", "油罐车", "高栏车" };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item,carTypes);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				cheyuan_t5.setAdapter(adapter);
				// With a json extra the saved record is parsed twice: as a fastjson object kept in
				// jo for submit, and as an org.json object for tableutil and the lookups below.
				if(bundle.containsKey("json")){
					try {
						jo = JSONObject.parseObject(bundle
								.getString("json"));
						savedJson = new org.json.JSONObject(bundle
								.getString("json"));
						System.out.println("jjjjjjjjjjjjjjj"+savedJson);
						tableutil.setvalue(getActivity(),
								(ViewGroup) rootView, savedJson);


						// Each saved id is matched against the fid values of its level. For
						// example, area_id "12" puts the name of the area with fid "12" on b11 and
						// stores "12" as its tag.
						setValue(data.getJSONArray(addresskey[0]), b11,
								savedJson.getString("area_id"));
						setValue(data.getJSONArray(addresskey[1]), b12,
								savedJson.getString("city_id"));
						setValue(data.getJSONArray(addresskey[2]), b13,
								savedJson.getString("zone_id"));
						setValue(data.getJSONArray(addresskey[3]), b14,
								savedJson.getString("street_id"));
						// The vehicle type is matched by its text in carTypes. With no match, the
						// spinner keeps its first item.
						for (int i = 0; i < carTypes.length; i++) {
							if (savedJson.getString("cheyuan_t5").equals(carTypes[i])) {
								cheyuan_t5.setSelection(i);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.getCardWebData(ujo, "adress_List");
		return rootView;
	}

	/**
	 * Scans every entry, so with duplicate fids the last match wins; with no match the button
	 * keeps its current text, tag and visibility.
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

	@OnClick(R.id.b11)
	public void b11(View b11) {
		View[] vs1 = new View[] { b11, b12, b13, b14 };
		selectItem(vs1, data, 0,"");
	}

	@OnClick(R.id.b12)
	public void b12(View b12) {
		View[] vs1 = new View[] { b11, b12, b13, b14 };
		// Each lower level is filtered by the tag of the level above; b11 passes an empty key,
		// which selectItem treats as no filter.
		selectItem(vs1, data, 1,b11.getTag().toString());
	}

	@OnClick(R.id.b13)
	public void b13(View b13) {
		View[] vs1 = new View[] { b11, b12, b13, b14 };
		selectItem(vs1, data, 2,b12.getTag().toString());
	}

	@OnClick(R.id.b14)
	public void b14(View b14) {
		View[] vs1 = new View[] { b11, b12, b13, b14 };
		selectItem(vs1, data, 3,b13.getTag().toString());
	}

	/**
	 * Collects the entries whose fup equals the tag of subv, or the empty string if it has none.
	 * If any exist, child ends with the placeholder text, tag "0" and visible; otherwise it gets
	 * tag "0" and is hidden.
	 */
	public void setNamebyfup(JSONArray ja, View subv, View child) {
		JSONArray temp = new JSONArray();
		String key = "";
		if (subv.getTag() != null) {
			key = subv.getTag().toString();
		}
		for (int i = 0; i < ja.size(); i++) {
			if (ja.getJSONObject(i).getString("fup").equals(key)) {
				temp.add(ja.getJSONObject(i));
			}
		}
		final Button button = (Button) child;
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

	// 选择省市区乡
	public void selectItem(final View[] vs, final JSONObject data,
			final int index,final String key) {
		// Without the address list (not arrived, or its request failed) a tap does nothing.
		if (data == null)
			return;
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
		// An empty key or "0" lists the whole level; any other key keeps only entries whose fup
		// equals it, e.g. key "3" keeps entries with fup "3".
		if(key.equals("")||key.equals("0")){
			arr = new JSONArray(data.getJSONArray(addresskey[index]));
		}else{
			for(int i = 0; i < ja.size(); i++){
				if(ja.getJSONObject(i).getString("fup").equals(key)){
					arr.add(ja.getJSONObject(i));
				}
			}
		}
		
		final Button button = (Button) vs[index];
		final View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.select_dialog, null);
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();
		GridView gv = (GridView) dialogView.findViewById(R.id.gridview_area);
		gv.setAdapter(new CommonListAdapter(getActivity(),
				R.layout.select_griditem, arr));

		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView fid = (TextView) view.findViewById(R.id.fid);
				TextView fup = (TextView) view.findViewById(R.id.fup);
				button.setText(name.getText());
				button.setTag(fid.getText().toString());
				// setNamebyfup gives vs[i+1] tag "0" in both branches, so only the first step uses
				// the picked fid. Picking on b11 checks b12 against that fid, then b13 and b14
				// against fup "0".
				for (int i = index; i < vs.length - 1; i++) {
					setNamebyfup(Fragment_add_cheliang.this.data.getJSONArray(addresskey[i + 1]), vs[i],
							vs[i + 1]);
				}
				alertDialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});
	}

	@OnClick(R.id.img_register_sure)
	public void register(View view) {
		
		// The user id, name and four address tags are put after the form values, replacing any
		// form value stored under the same key.
		jo = tableutil.getJsonValue(getActivity(), (ViewGroup) rootView,jo);
		jo.put("uid", Integer.valueOf(app.getCurrentUser().getId()));
		jo.put("username", app.getCurrentUser().getName()); 
		JSONObject.parseObject(app.getCurrentUser().getData());
		jo.put("area_id", b11.getTag().toString());
		jo.put("city_id", b12.getTag().toString());
		jo.put("zone_id", b13.getTag().toString());
		jo.put("street_id", b14.getTag().toString());
		// Submission stops here with a toast when the plate in cheyuan_t4 fails
		// StringUtils.CarNoCheck.
		if(!StringUtils.CarNoCheck(jo.getString("cheyuan_t4"))){
			Toast.makeText(getActivity(), "车牌号格式不对！请认真填写！(字母必须大写)", Toast.LENGTH_LONG).show();
			return;
		}
		// On success the server msg is shown, the vehicle list screen opens with the same extras,
		// and this activity finishes so Back does not return to the form.
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject result) {
				Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_LONG)
						.show(); 
				CommonUtil.goCommongActivity(getActivity(), "管理车辆",
						"Fragment_glcl_list", bundle);
				getActivity().finish();
			}
		}.getCardWebData(jo, "add_cheliang");
	}
}
