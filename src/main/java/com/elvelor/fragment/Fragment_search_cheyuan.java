/*
 * Search form with two rows of four cascading address buttons (b21–b24 and b31–b34), each row
 * stepping through the levels named in addresskey. onCreateView requests the address lists and
 * keeps the reply in data. A button click calls selectItem, which filters that level by the tag of
 * the button to its left and shows the matches in a grid dialog. Picking an entry writes its name
 * and fid onto the button and resets the buttons to its right through setNamebyfup. register
 * gathers all eight tags into a JSON string and opens the 车源信息 list screen with it.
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

// 查询车源Fragment
public class Fragment_search_cheyuan extends Fragment_general
{
	View rootView;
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
	/**
	 * Holds the most recent dialog so the grid and cancel listeners close the one selectItem just
	 * built; each selectItem call replaces it.
	 */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_search_huoyuan,
				parentView, false);
		ViewUtils.inject(this, rootView);
		// The reply lands in data only when onSuccess fires; selectItem checks data for null, so a
		// tap before then opens no dialog.
		new BaiduCloudHttpUtils(getActivity())
		{
			@Override
			public void onSuccess(JSONObject json)
			{
				Fragment_search_cheyuan.this.data = json;

			}
		}.getCardWebData(null, "adress_List");
		return rootView;
	}

	@OnClick(R.id.b21)
	public void b21(View view)
	{
		View[] buttons = { b21, b22, b23, b24 };
		// The first level has no parent, so an empty key lists every entry of that level.
		selectItem(buttons, data, 0, "");
	}

	@OnClick(R.id.b22)
	public void b22(View view)
	{
		View[] buttons = { b21, b22, b23, b24 };
		// Filters by b21's tag, so b21 must already carry a tag or toString throws; the same holds
		// for the button one step left of b23 and b24.
		selectItem(buttons, data, 1, b21.getTag().toString());
	}

	@OnClick(R.id.b23)
	public void b23(View view)
	{
		View[] buttons = { b21, b22, b23, b24 };
		selectItem(buttons, data, 2, b22.getTag().toString());
	}

	@OnClick(R.id.b24)
	public void b24(View view)
	{
		View[] buttons = { b21, b22, b23, b24 };
		selectItem(buttons, data, 3, b23.getTag().toString());
	}

	@OnClick(R.id.b31)
	public void b31(View view)
	{
		View[] buttons = { b31, b32, b33, b34 };
		selectItem(buttons, data, 0, "");
	}

	@OnClick(R.id.b32)
	public void b32(View view)
	{
		View[] buttons = { b31, b32, b33, b34 };
		selectItem(buttons, data, 1, b31.getTag().toString());
	}

	@OnClick(R.id.b33)
	public void b33(View view)
	{
		View[] buttons = { b31, b32, b33, b34 };
		selectItem(buttons, data, 2, b32.getTag().toString());
	}

	@OnClick(R.id.b34)
	public void b34(View view)
	{
		View[] buttons = { b31, b32, b33, b34 };
		selectItem(buttons, data, 3, b33.getTag().toString());
	}

	/**
	 * Entry i is the key in data for level i, which is also the button's position in each row's
	 * array.
	 */
	String[] addresskey = { "qb_area", "qb_city", "qb_zone", "qb_street" };

	/**
	 * Keeps the entries of ja whose fup equals subv's tag, with a null tag compared as "". With
	 * any match the child ends up visible, showing 请选择 with tag "0"; with none it gets tag "0" and
	 * is hidden.
	 */
	public void setNamebyfup(JSONArray ja, View subv, View child)
	{
		JSONArray temp = new JSONArray();
		String key = "";
		if (subv.getTag() != null)
		{
			key = subv.getTag().toString();
		}
		for (int i = 0; i < ja.size(); i++)
		{
			// getString returns null for an entry without fup, so every entry needs one for this
			// equals call.
			if (ja.getJSONObject(i).getString("fup").equals(key))
			{
				temp.add(ja.getJSONObject(i));
			}

		}
		Button button = (Button) child;
		if (temp.size() > 0)
		{
			button.setText(temp.getJSONObject(0).getString("name"));
			button.setTag(temp.getJSONObject(0).getString("fid"));
			button.setText("请选择");
			button.setTag("0");
			button.setVisibility(View.VISIBLE);

		} else
		{
			button.setTag("0");
			button.setVisibility(View.GONE);
		}
	}

	public void selectItem(final View[] buttons, final JSONObject data,
			final int index, String key)
	{
		if (data == null)
		{
			return;
		}
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
		// "" and "0" both mean no parent is chosen. For example, key "0" at index 1 lists all of
		// qb_city, while key "12" lists only the cities whose fup is "12".
		if (key.equals("") || key.equals("0"))
		{
			arr = new JSONArray(data.getJSONArray(addresskey[index]));
		} else
		{
			for (int i = 0; i < ja.size(); i++)
			{
				if (ja.getJSONObject(i).getString("fup").equals(key))
				{
					arr.add(ja.getJSONObject(i));
				}

			}
		}
		final Button button = (Button) buttons[index];

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.select_dialog, null);
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();
		GridView gv = (GridView) dialogView.findViewById(R.id.gridview_area);
		gv.setAdapter(new CommonListAdapter(getActivity(),
				R.layout.select_griditem, arr));

		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id)
			{
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView fid = (TextView) view.findViewById(R.id.fid);
				TextView fup = (TextView) view.findViewById(R.id.fup);
				button.setText(name.getText());
				button.setTag(fid.getText().toString());
				// Walks down the row, checking each lower level against the button just above it.
				// With index 1, b23 is checked against b22's new fid, then b24 against b23, whose
				// tag is "0" by then.
				for (int i = index; i < buttons.length - 1; i++)
				{
					setNamebyfup(
							Fragment_search_cheyuan.this.data.getJSONArray(addresskey[i + 1]),
							buttons[i],
							buttons[i + 1]);
				}
				alertDialog.cancel();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.cancel();
			}
		});
	}

	JSONObject data;

	@OnClick(R.id.img_register_sure)
	public void register(View v)
	{
		// Each tag is either a chosen fid or "0", the value selectItem treats as no choice; a1–a4
		// come from the first row and b1–b4 from the second.
		JSONObject jo = new JSONObject();
		jo.put("uid", app.getCurrentUser().getId());
		jo.put("username", app.getCurrentUser().getName());
		JSONObject.parseObject(app.getCurrentUser().getData());
		jo.put("a1", b21.getTag().toString());
		jo.put("a2", b22.getTag().toString());
		jo.put("a3", b23.getTag().toString());
		jo.put("a4", b24.getTag().toString());

		jo.put("b1", b31.getTag().toString());
		jo.put("b2", b32.getTag().toString());
		jo.put("b3", b33.getTag().toString());
		jo.put("b4", b34.getTag().toString());
		Bundle bundle = new Bundle();
		// The whole form travels as one JSON string under the key "json".
		bundle.putString("json", jo.toString());
		CommonUtil.goCommongActivity(getActivity(), "车源信息", "Fragment_zcy_list",
				bundle);
	}
}
