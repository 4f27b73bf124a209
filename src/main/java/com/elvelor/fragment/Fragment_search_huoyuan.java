/*
 * Search screen in which each of two rows of four buttons picks an address one level at a time.
 * The address lists arrive once from a request in onCreateView and are kept in data. Each button
 * opens a grid dialog of the entries under the tag of the button to its left. A pick stores the
 * entry's fid as the button's tag and clears the deeper buttons of that row. register packs the
 * eight tags with the current user's id and name into JSON and opens Fragment_zhy_list titled
 * 货源信息.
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

// 查询货源Fragment
public class Fragment_search_huoyuan extends Fragment_general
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
	 * Shared with the listeners built in selectItem so they can cancel the dialog currently
	 * showing; a new selectItem call overwrites it.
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
		// onSuccess stores the reply in data; until then data stays null and button clicks return
		// early in selectItem.
		new BaiduCloudHttpUtils(getActivity())
		{
			@Override
			public void onSuccess(JSONObject json)
			{
				Fragment_search_huoyuan.this.data = json;

			}
		}.getCardWebData(null, "adress_List");

		return rootView;
	}

	@OnClick(R.id.b21)
	public void b21(View view)
	{
		View[] buttons = { b21, b22, b23, b24 };
		// Level 0 has no parent button, so it passes an empty key and gets the full list.
		selectItem(buttons, data, 0, "");
	}

	@OnClick(R.id.b22)
	public void b22(View view)
	{
		View[] buttons = { b21, b22, b23, b24 };
		// The key is the tag of the button one level up, so that button needs a non-null tag
		// before this click.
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
	 * Index i names the array in data for level i, the same index as the button's slot in the row
	 * array.
	 */
	String[] addresskey = { "qb_area", "qb_city", "qb_zone", "qb_street" };

	/**
	 * 根据上级联动下属地址
	 */
	public void setNamebyfup(JSONArray ja, View subv, View child)
	{
		// A null parent tag is compared as "", and the match needs a non-null fup on every entry.
		// A child with no matches is hidden (GONE), else shown as 请选择; either way its tag is "0".
		JSONArray temp = new JSONArray();
		String key = "";
		if (subv.getTag() != null)
		{
			key = subv.getTag().toString();
		}
		for (int i = 0; i < ja.size(); i++)
		{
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

	/**
	 * 选择属下地址
	 */
	public void selectItem(final View[] buttons, final JSONObject data,
			final int index, String key)
	{
		// Returns before any dialog is built if the address reply has not yet arrived.
		if (data == null)
		{
			return;
		}
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
		// An empty key or "0" shows the whole level; any other key keeps only entries whose fup
		// equals it, e.g. key "7" keeps the zones with fup "7".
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
		// The pick from this dialog is written onto this button.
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
				// Cascades from the chosen level to the row's end, each step checking level i+1
				// against button i. Choosing at index 0 resets b22, then b23 against b22's tag,
				// then b24 against b23's tag.
				for (int i = index; i < buttons.length - 1; i++)
				{
					setNamebyfup(
							Fragment_search_huoyuan.this.data.getJSONArray(addresskey[i + 1]),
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
		// Tags hold a chosen fid or "0" for an unchosen or reset level; a1–a4 map the first row
		// and b1–b4 the second.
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
		// The receiving screen gets the form as a single JSON string under "json".
		bundle.putString("json", jo.toString());
		CommonUtil.goCommongActivity(getActivity(), "货源信息", "Fragment_zhy_list",
				bundle);
	}
}
