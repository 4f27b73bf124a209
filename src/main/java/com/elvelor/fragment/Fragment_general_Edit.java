package com.elvelor.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.R;
import com.elvelor.adapter.CommonListAdapter;

/**
 * Fragment通用编辑类
 */
public class Fragment_general_Edit extends Fragment_general {
	JSONObject data;
	

	/**
	 * Address levels as stored in data. Index i in selectItem and vs[i] refer to level i, so the
	 * views in vs must follow this order.
	 */
	String[] addresskey = new String[] {"qb_area","qb_city","qb_zone","qb_street"};
	/**
	 * Shows the entry whose fid equals key. If several entries match, the last one wins. If none
	 * match, b keeps its text, tag and visibility.
	 */
	public void setValue(JSONArray ja,Button b,String key){
		for (int i = 0; i < ja.size(); i++) {
			if(ja.getJSONObject(i).getString("fid").equals(key)){
				b.setText(ja.getJSONObject(i).getString("name"));
				b.setTag(ja.getJSONObject(i).getString("fid"));
				b.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private AlertDialog alertDialog;
	/**
	 * key is the fid of the parent selection. Empty or "0" lists the whole level; otherwise only
	 * entries whose fup equals key are listed. The cascade below reads the field data, not this
	 * parameter, so the field must be set first. Without the address list (not arrived, or its
	 * request failed) a tap does nothing.
	 */
	public void selectItem(final View[] vs,JSONObject data,final int index, String key) {
		if(data==null)return;
		  JSONArray arr = new JSONArray();
		  JSONArray ja = data.getJSONArray(addresskey[index]);
		  if(!key.equals("") && !key.equals("0") ){
			  for (int i = 0; i < ja.size(); i++) {
				  if(ja.getJSONObject(i).getString("fup").equals(key)){
					  arr.add(ja.getJSONObject(i)); 
				  } 
			  }		  
		  }else{
			  arr = new JSONArray(data.getJSONArray(addresskey[index]));
		  }  
		final Button b = (Button) vs[index];
		LayoutInflater inflaterDl = LayoutInflater.from(getActivity());
		View dialogView = inflaterDl.inflate(R.layout.select_dialog, null);
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();

		GridView gv = (GridView) dialogView.findViewById(R.id.gridview_area);
		gv.setAdapter(new CommonListAdapter(getActivity(),R.layout.select_griditem, arr));
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView fid = (TextView) view.findViewById(R.id.fid);
				b.setText(name.getText());
				// The tag holds the chosen fid. setNamebyfup reads it as the parent key for the
				// next level.
				b.setTag(fid.getText().toString());
				// 选中后依次刷新下级地址按钮
				for (int i = index; i < vs.length-1;i++) {
					setNamebyfup(Fragment_general_Edit.this.data.getJSONArray(addresskey[i+1]), vs[i], vs[i+1]);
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
	 * An untagged parent is matched as the key "". The first matching child is shown and tagged;
	 * with no match, child is hidden with tag "0" (no choice).
	 */
	public void setNamebyfup(JSONArray ja,View parent,View child) {
		
		JSONArray temp = new JSONArray();
		String key = "";
		if(parent.getTag()!= null){
			key = parent.getTag().toString();
		}
		for (int i = 0; i < ja.size(); i++) {
			if(ja.getJSONObject(i).getString("fup").equals(key) ){
					temp.add(ja.getJSONObject(i));
	
			}
		}
		Button b = (Button) child;

		if (temp.size() > 0) {
			b.setText(temp.getJSONObject(0).getString("name"));
			b.setTag(temp.getJSONObject(0).getString("fid"));
			b.setVisibility(View.VISIBLE);
		} else {
			b.setTag("0");
			b.setVisibility(View.GONE);
		}

	}

}
