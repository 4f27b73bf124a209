/*
 * Distance query screen with two free-text place inputs and a result label. register sends both
 * inputs to a route request, takes the first route's distance from the reply and shows it in
 * metres. A reply that cannot be read this way shows a failure text and a long toast instead. The
 * class also carries the cascading address-picker helpers, which read level lists from data
 * through the keys in addresskey.
 */
package com.elvelor.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.adapter.CommonListAdapter;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

// 查询里程Fragment
public class Fragment_search_licheng extends Fragment_general
{

	View rootView;
	@ViewInject(R.id.s)
	EditText startInput;
	@ViewInject(R.id.e)
	EditText endInput;
	@ViewInject(R.id.textView1)
	TextView resultText;

	/**
	 * Shared with the listeners inside selectItem so they can cancel the dialog currently showing.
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
		rootView = inflater.inflate(R.layout.fragment_search_licheng,
				parentView, false);
		ViewUtils.inject(this, rootView);

		return rootView;
	}

	/**
	 * Entry i is the data key for address level i.
	 */
	String[] addresskey = { "qb_area", "qb_city", "qb_zone", "qb_street" };

	/**
	 * Matches child entries by fup against parent's tag, with a null tag read as "". With any
	 * match the child ends up visible as 请选择 with tag "0"; with none it is only hidden and keeps
	 * its earlier tag.
	 */
	public void setNamebyfup(JSONArray ja, View parent, View child)
	{
		JSONArray temp = new JSONArray();
		String key = "";
		if (parent.getTag() != null)
		{
			key = parent.getTag().toString();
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
			button.setVisibility(View.GONE);
		}
	}

	JSONObject data;

	/**
	 * data must be non-null here, since the first lookup runs without a check. An empty key or "0"
	 * lists the whole level; any other key keeps entries whose fup equals it.
	 */
	public void selectItem(final View[] buttons, final JSONObject data,
			final int index, String key)
	{
		JSONArray arr = new JSONArray();
		JSONArray ja = data.getJSONArray(addresskey[index]);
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
				// The cascade reads the field data rather than the data parameter, checking each
				// level i+1 against button i.
				for (int i = index; i < buttons.length - 1; i++)
				{
					setNamebyfup(
							Fragment_search_licheng.this.data.getJSONArray(addresskey[i + 1]),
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

	@OnClick(R.id.img_register_sure)
	public void register(View v)
	{
		// startInput and endInput are sent as typed, with no empty check.
		new BaiduCloudHttpUtils(getActivity())
		{
			@Override
			public void onSuccess(JSONObject json)
			{
				try
				{
					// Only the first route is read; a missing result, a missing or empty routes
					// array, or a null reply throws into the catch below.
					JSONObject route = json.getJSONObject("result")
							.getJSONArray("routes").getJSONObject(0);
					// distance is shown as returned with 米 appended, so a distance of 12345
					// displays as 查询结果:两地相距12345米.
					resultText.setText("查询结果:两地相距" + route.getString("distance")
							+ "米");
				}
				catch (Exception ex)
				{
					// On a failed query this text replaces any distance shown by an earlier query.
					resultText.setText("查询结果:查询失败");
					Toast.makeText(Fragment_search_licheng.this.getActivity(), "查询失败", Toast.LENGTH_LONG)
							.show();
				}

			}
		}.getMapDirectionData(startInput.getText().toString(), endInput.getText().toString());

	}
}
