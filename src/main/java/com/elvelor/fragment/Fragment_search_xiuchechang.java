/*
 * Repair-shop search form with the same two rows of cascading address buttons as the logistics
 * search: each press filters one level of the fetched address list by the fid on the button before
 * it, shows a picker dialog, stores the choice on the button and resets the deeper levels.
 * Submitting sends only the first row's four fids plus the current user's id and name, opens the
 * repair query list, and closes this screen.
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

public class Fragment_search_xiuchechang extends Fragment_general {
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
	 * Maps a button's position in its row to the level key in the address data, area first and
	 * street last.
	 */
	String[] addresskey = new String[] { "qb_area", "qb_city", "qb_zone",
			"qb_street" };
	/**
	 * Only the most recently opened picker; its listeners cancel through this reference.
	 */
	private AlertDialog alertDialog;
	/**
	 * Null until the address list arrives, and selectItem opens no picker until then.
	 */
	JSONObject data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_search_chechang, parentView,
				false);
		ViewUtils.inject(this, v);
		new BaiduCloudHttpUtils(getActivity()) {
			@Override
			public void onSuccess(JSONObject j) {
				data = j;
			}
		}.getCardWebData(null, "adress_List");
		return v;
	}

	@OnClick(R.id.b21)
	public void b21(View b21) {
		View[] vs = new View[] { b21, b22, b23, b24 };
		// There is no parent level for the first button, so every area is listed.
		selectItem(vs, data, 0, "");
	}

	@OnClick(R.id.b22)
	public void b22(View v) {
		View[] vs = new View[] { b21, b22, b23, b24 };
		// Passes b21's fid; "0" means nothing was picked above and lists every city.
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
	 * Leaves child with placeholder text, tag "0" and visible when any entry's fup matches subv's
	 * tag, or hidden with tag "0" when none does, so a level with no children disappears.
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
		// Example: after b21 is given fid "3", b22 opens with only the qb_city entries whose fup
		// is "3"; a key of "0" or "" lists the whole level.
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
				// The fid tag drives both the next level's filter and the value register submits.
				button.setTag(fid.getText().toString());
				// Resets each level below the picked one in order, because each reset reads the
				// tag the previous step just set.
				for (int i = index; i < vs.length - 1; i++) {
					setNamebyfup(Fragment_search_xiuchechang.this.data.getJSONArray(addresskey[i + 1]), vs[i],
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

		// Needs a signed-in user from the application object.
		jo.put("uid", app.getCurrentUser().getId());
		jo.put("username", app.getCurrentUser().getName());
		JSONObject.parseObject(app.getCurrentUser().getData());
		// Second-row buttons can be picked but are not part of this request.
		jo.put("a1", b21.getTag().toString());
		jo.put("a2", b22.getTag().toString());
		jo.put("a3", b23.getTag().toString());
		jo.put("a4", b24.getTag().toString());
		Bundle bundle = new Bundle();
		bundle.putString("json", jo.toString());
		CommonUtil.goCommongActivity(getActivity(), "修车查询",
				"Fragment_xccx_list", bundle);
		// Finishing here means going back from the list skips this form.
		getActivity().finish();
	}
}
