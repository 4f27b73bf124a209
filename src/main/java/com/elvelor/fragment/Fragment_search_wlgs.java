/*
 * Search form for logistics companies: two rows of four cascading buttons (b21–b24 and b31–b34)
 * each pick one level of an address from a list fetched once in onCreateView. A press calls
 * selectItem, which filters that level by the tag of the button before it, shows the matches in a
 * grid dialog, stores the chosen name and fid on the button, and resets every deeper level through
 * setNamebyfup. register gathers the form values and the eight fid tags into one JSON string and
 * opens the result list. The button tags are the state shared by the pickers, the cascade and the
 * submission.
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
import com.elvelor.Util.tableutil;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

// 物流公司
public class Fragment_search_wlgs extends Fragment_general {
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
	@ViewInject(R.id.img_register_sure)
	ImageView img_register_sure;
	View v;
	/**
	 * Position i in a row's button array reads addresskey[i], so position 0 uses the qb_area list
	 * and position 3 the qb_street list of the loaded data.
	 */
	String[] addresskey = new String[] { "qb_area", "qb_city", "qb_zone",
			"qb_street" };
	/**
	 * Holds only the most recently opened picker, which the grid and cancel listeners close.
	 */
	private AlertDialog alertDialog;
	/**
	 * Stays null until the address list request succeeds, and selectItem opens no picker until
	 * then, so the selectors need this loaded first.
	 */
	JSONObject data;
	/**
	 * Empty request body sent with the address list request.
	 */
	JSONObject j = new JSONObject();
	String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_search_wlgs, parentView, false);
		ViewUtils.inject(this, v);

		// Read once here; register needs it non-null because it compares it to choose the list
		// screen's title.
		title = getActivity().getIntent().getExtras().getString("title");
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject j) {
				data = j;
			}
		}.getCardWebData(j, "adress_List");
		return v;
	}

	@OnClick(R.id.b21)
	public void b21(View b21) {
		View[] vs = new View[] { b21, b22, b23, b24 };
		// The first level has no parent, so an empty key makes selectItem list every area.
		selectItem(vs, data, 0, "");
	}

	@OnClick(R.id.b22)
	public void b22(View v) {
		View[] vs = new View[] { b21, b22, b23, b24 };
		// The key is the fid stored on b21; while it is "0" (nothing picked) selectItem lists
		// every city, unfiltered.
		selectItem(vs, data, 1, b21.getTag().toString());
	}

	@OnClick(R.id.b23)
	public void b23(View v) {
		View[] vs = new View[] { b21, b22, b23, b24 };
		selectItem(vs, data, 2, b22.getTag().toString());
	}

	@OnClick(R.id.b24)
	public void b24(View v) {
		View[] vs = new View[] { b21, b22, b23, b24 };
		selectItem(vs, data, 3, b23.getTag().toString());
	}

	@OnClick(R.id.b31)
	public void b31(View v) {
		View[] vs = new View[] { b31, b32, b33, b34 };
		selectItem(vs, data, 0, "");
	}

	@OnClick(R.id.b32)
	public void b32(View v) {
		View[] vs = new View[] { b31, b32, b33, b34 };
		selectItem(vs, data, 1, b31.getTag().toString());
	}

	@OnClick(R.id.b33)
	public void b33(View v) {
		View[] vs = new View[] { b31, b32, b33, b34 };
		selectItem(vs, data, 2, b32.getTag().toString());
	}

	@OnClick(R.id.b34)
	public void b34(View v) {
		View[] vs = new View[] { b31, b32, b33, b34 };
		selectItem(vs, data, 3, b33.getTag().toString());
	}

	/**
	 * Resets child to match the choice on subv: child ends with the placeholder text, tag "0" and
	 * visible when some entry in ja has fup equal to subv's tag, or hidden with tag "0" when none
	 * does. A null tag on subv matches only entries whose fup is the empty string.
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

	public void selectItem(final View[] vs, JSONObject data, final int index,
			String key) {
		if (data == null) {
			return;
		}
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
		// An empty or "0" key means nothing above was picked, so the whole level is shown;
		// otherwise only children of that key. Example: pressing b23 after b22 got fid "12" lists
		// only the qb_zone entries whose fup is "12".
		if (key.equals("") || key.equals("0")) {
			arr = new JSONArray(data.getJSONArray(addresskey[index]));
		} else {
			for (int i = 0; i < ja.size(); i++) {
				if (ja.getJSONObject(i).getString("fup").equals(key)) {
					arr.add(ja.getJSONObject(i));
				}
			}
		}
		final Button button = (Button) vs[index];
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View dialogView = factory.inflate(R.layout.select_dialog, null);
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();
		GridView gv = (GridView) dialogView.findViewById(R.id.gridview_area);
		gv.setAdapter(new CommonListAdapter(getActivity(),
				R.layout.select_griditem, arr));
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				TextView name = (TextView) v.findViewById(R.id.name);
				TextView fid = (TextView) v.findViewById(R.id.fid);
				TextView fup = (TextView) v.findViewById(R.id.fup);

				button.setText(name.getText());
				// The fid tag, not the text, is what later filters the next level and what
				// register sends.
				button.setTag(fid.getText().toString());
				// Walks down from the changed level: with index 1, vs[2] is reset from vs[1]'s new
				// tag, then vs[3] from vs[2]'s tag, which is now "0", so vs[3] stays visible only
				// if some street entry has fup "0".
				for (int i = index; i < vs.length - 1; i++) {
					setNamebyfup(Fragment_search_wlgs.this.data.getJSONArray(addresskey[i + 1]), vs[i],
							vs[i + 1]);
				}
				alertDialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
	}

	@OnClick(R.id.img_register_sure)
	public void register(View view) {
		JSONObject jo = new JSONObject();
		// Starts from the object tableutil.getJsonValue returns for the form's root view; the puts
		// below add to it and replace any keys of the same name.
		jo = tableutil.getJsonValue(getActivity(), (ViewGroup) v, jo);

		jo.put("username", app.getCurrentUser().getName());
		JSONObject.parseObject(app.getCurrentUser().getData());

		// Each tag is a chosen fid, or "0" for a level reset by the cascade.
		jo.put("a1", b21.getTag().toString());
		jo.put("a2", b22.getTag().toString());
		jo.put("a3", b23.getTag().toString());
		jo.put("a4", b24.getTag().toString());
		jo.put("b1", b31.getTag().toString());
		jo.put("b2", b32.getTag().toString());
		jo.put("b3", b33.getTag().toString());
		jo.put("b4", b34.getTag().toString());
		Bundle bundle = new Bundle();
		bundle.putString("json", jo.toString());
		bundle.putString("title", title);
		// Both branches open Fragment_wlgs_list; only the screen title differs, and title also
		// travels in the bundle.
		if (title.equals("信息部")) {
			CommonUtil.goCommongActivity(getActivity(), "信息部",
					"Fragment_wlgs_list", bundle);
		} else {
			CommonUtil.goCommongActivity(getActivity(), "物流公司",
					"Fragment_wlgs_list", bundle);
		}
	}
}
