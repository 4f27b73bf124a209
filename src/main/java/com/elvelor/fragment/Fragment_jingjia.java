/*
 * Shows the details of one record handed over by the host activity and lets the user submit the
 * value typed into the jingjia field. onCreateView reads the "json" extra, sends it to
 * "jingjia_details" and gives the response to tableutil.setvalue with the root view. The click
 * handler sends the entered value and the record's id to "cheyuan_jingjia_update", shows the
 * returned "info" and finishes the activity. Both steps send nothing when the extra has no "json".
 */
package com.elvelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.Util.tableutil;
import com.elvelor.net.BaiduCloudHttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;

public class Fragment_jingjia extends Fragment_general
{
	View		rootView;
	/**
	 * Kept from onCreateView so the click handler reads the same "json" extra.
	 */
	Bundle		extras;
	@ViewInject(R.id.jingjia)
	EditText	jingjia;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_jingjia, parentView, false);
		ViewUtils.inject(this, rootView);
		extras = getActivity().getIntent().getExtras();
		if (extras.containsKey("json"))
		{
			try
			{
				// The request starts as the whole passed record; uid and id are then overwritten,
				// with id read back through org.json as a string.
				JSONObject jsonObject = JSONObject.parseObject(extras.getString("json"));
				jsonObject.put("uid", app.getCurrentUser().getId());
				jsonObject.put("id", new org.json.JSONObject(extras.getString("json")).getString("id"));
				new BaiduCloudHttpUtils(getActivity()) {

					@Override
					public void onSuccess(JSONObject response)
					{
						try
						{
							// tableutil.setvalue receives an org.json copy of the response; a
							// parse failure is only printed.
							tableutil.setvalue(getActivity(), (ViewGroup) rootView, new org.json.JSONObject(response.toString()));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}.getCardWebData(jsonObject, "jingjia_details");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rootView;
	}
	
	@OnClick(R.id.img_lijijingjia)
	public void img_lijijingjia(View view)
	{
		JSONObject ujo = new JSONObject();
		ujo.put("uid", app.getCurrentUser().getId());
		if (extras.containsKey("json"))
		{
			try
			{
				// The text is sent as typed, so an empty field sends an empty string.
				ujo.put("jingjia", jingjia.getText().toString());
				ujo.put("id", new org.json.JSONObject(extras.getString("json")).getString("id"));
				System.out.println(ujo.toString());
				new BaiduCloudHttpUtils(getActivity()) {
					
					@Override
					public void onSuccess(JSONObject response)
					{
						Toast.makeText(getActivity(), response.getString("info"), Toast.LENGTH_LONG).show();
						// Closes the host activity once the returned "info" message is shown.
						getActivity().finish();
					}
				}.getCardWebData(ujo, "cheyuan_jingjia_update");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
