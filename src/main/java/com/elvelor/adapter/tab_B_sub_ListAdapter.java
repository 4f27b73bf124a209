/*
 * Backs an expandable menu list built from a JSONArray of groups, each holding dishes under
 * "foods"."rows". Children of group 0 get one quantity counter per dish. Children of other groups
 * get one counter per "ka_amto" entry: a nested list when there are several entries, or an inline
 * counter when there is exactly one. Every counter tap writes the new "num" into the shared
 * TabBFm_Sub.ja tree, both on the dish or entry and on the group, then calls TabBFm_Sub.sum() and
 * updateNum. The static show() fetches a dish's properties, fills the static arrays and opens a
 * multi-choice dialog whose result is stored on a ka_amto entry as "falgs"/"falgsname".
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Dialog_Activity;
import com.elvelor.Dialog_Activity2;
import com.elvelor.R;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.fragment.TabBFm_Sub;
import com.elvelor.net.BaiduCloudHttpUtils;

import org.json.JSONException;

public class tab_B_sub_ListAdapter extends BaseExpandableListAdapter {
	/**
	 * Static and overwritten by every constructor call, so the static show() always uses the
	 * activity of the most recently built adapter for both the HTTP helper and the dialog.
	 */
	static Activity act;
	/**
	 * Source for group count, child count, group views and the type-0 image step, while every
	 * counter handler reads and writes TabBFm_Sub.ja instead.
	 */
	JSONArray ja = new JSONArray();
	AmltApplication app;
	/**
	 * flag, propertySelected and oflag are index-aligned: entry i of each describes the same
	 * property row. They are shared by all adapters and rebuilt on every successful show() call.
	 */
	static String[] flag = new String[] {};
	static boolean propertySelected[] ;
	static String sflag = "";
	/**
	 * Rows of the last property response; the confirm handler reads "id" and "typename" from it by
	 * the same index as propertySelected.
	 */
	static JSONArray oflag;
	/**
	 * Base address copied from the application by each constructor; show() appends the query
	 * string for the property list call.
	 */
	static String url = "";

	public tab_B_sub_ListAdapter(Activity act, JSONArray ja) {
		this.ja = ja;
		tab_B_sub_ListAdapter.act = act;
		// The cast requires the activity's application object to be an AmltApplication.
		app = (AmltApplication) act.getApplication();
		url = app.URl;
	}

	/**
	 * Children are not exposed as objects; every view reads its data straight from the JSON by
	 * group and child position.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position alone serves as the id.
		return childPosition;
	}
	
	// Loads the selectable properties of a food and lets the user pick them in a dialog
	public static void show(final int groupPosition,final int childPosition,final int slvposition){
		// Request body holds the current business id and the dish's integer "id"; fastjson's
		// getIntValue yields 0 when the key is absent.
		JSONObject jo = new JSONObject();
		jo.put("business", TabBFm_Sub.businessID);
		jo.put("food", TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("id"));
		// Only onSuccess is overridden, so nothing in this method reacts to a failed request; the
		// response's "status" picks between clearing the flags and showing the dialog.
		new BaiduCloudHttpUtils(act) {
			@Override
			public void onSuccess(JSONObject j) {
				// A status of -1 goes to the else branch, which clears the entry's "falgs" and
				// "falgsname" just as an empty property list does.
				if(j.getInteger("status")!=-1){
					JSONArray temp=j.getJSONObject("data").getJSONArray("rows");
					oflag=temp;
					// Both arrays are sized from the same response, so the confirm handler can
					// index oflag with the positions of propertySelected.
					flag = new String[temp.size()];
					propertySelected = new boolean[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						flag[i] = temp.getJSONObject(i).getString(
								"typename");
						propertySelected[i] = false;
					}
					sflag = "";
					// With no properties there is nothing to pick, so the entry's flags are
					// blanked and totals recomputed without opening a dialog.
					if (flag.length < 1) {
						TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgs", "");
						TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgsname", "");
						TabBFm_Sub.sum();
					}else{

					// The dialog writes each toggle straight into propertySelected, which is why
					// the item listener below can stay empty.
					new AlertDialog.Builder(act)
							.setTitle("请选择属性")
							.setMultiChoiceItems(flag,
									propertySelected,
									new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(DialogInterface dialog,
												int which, boolean isChecked) {
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											StringBuilder ids = new StringBuilder();
											StringBuilder names = new StringBuilder();
											// Builds comma-joined id and name lists in row order.
											// Example: rows with ids 4, 7, 9 and the first and
											// third checked give ids "4,9," and names "a,c,",
											// trimmed below to "4,9" and "a,c".
											for (int i = 0; i < propertySelected.length; i++) {
												if (propertySelected[i])
												{
													ids.append(oflag.getJSONObject(i).getString("id") + ",");
													names.append(oflag.getJSONObject(i).getString("typename") + ",");
												}
											}
											// The trailing comma is removed only when something
											// was appended; with nothing checked both builders
											// stay empty and "" is stored, which clears any
											// earlier choice.
											if(ids.length()>1){
												ids.deleteCharAt(ids.length() - 1);
												names.deleteCharAt(names.length() - 1);
											}
											// The choice is stored on the ka_amto entry at
											// slvposition, so each option row of a dish keeps its
											// own properties.
											TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgs", ids.toString());
											TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgsname", names.toString());
											TabBFm_Sub.sum();
										}
									})
							.setNeutralButton("取消",
									new DialogInterface.OnClickListener() {

										// Cancel leaves the stored flags unchanged but still
										// recomputes totals, since the count was already raised
										// before the dialog opened.
										public void onClick(DialogInterface dialog,
												int which) {
											TabBFm_Sub.sum();
										}
									}).show();
					}
				}else{
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgs", "");
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgsname", "");
					TabBFm_Sub.sum();
				}
			}
		}.getWebData(jo,url+"?g=CustomerApp&m=Food&a=getFoodPropertiesList");
	}

	/**
	 * Uses groupPosition as an index into list_caidan's current child views and updates that row's
	 * R.id.num badge; if no child exists at that index nothing happens. The badge is shown when
	 * the count reaches 1 and hidden at 0, while other values change only the text, so 2 to 3
	 * keeps the current visibility.
	 */
	private void updateNum(int groupPosition, int num) {
		ViewGroup vg = (ViewGroup) TabBFm_Sub.list_caidan.getChildAt(groupPosition);
		if(vg!=null){
			TextView tv = (TextView) vg.findViewById(R.id.num);
			if(num==1){
				tv.setVisibility(View.VISIBLE);
			}
			if(num==0){
				tv.setVisibility(View.GONE);
			}
			tv.setText(""+num);
		}
	}

	@Override
	public View getChildView(final int groupPosition,final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		Log.e("alipay-sdk", "getChildView"+groupPosition+"childPosition");
		// Group 0 children inflate a fresh layout on every call and ignore the recycled view, so
		// listeners always attach to a new view.
		if (this.getChildType(groupPosition, childPosition) == 0) {
			view = LayoutInflater.from(act).inflate(R.layout.tab_b_sub_list2_item_sub_shq,
					null);
			// Tapping the dish image opens Dialog_Activity with the dish JSON and both positions;
			// request code 2 routes the result back to act.
			view.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("json", TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).toString());
					b.putInt("groupPosition", groupPosition);
					b.putInt("childPosition", childPosition);
					Intent intent = new Intent(act.getApplicationContext(),
							Dialog_Activity.class);
					intent.putExtras(b);
					act.startActivityForResult(intent, 2);
				}
			});
			
			final ImageView llAddBtn = (ImageView) view
					.findViewById(R.id.add_btn);
			final ImageView llReductionBtn = (ImageView) view
					.findViewById(R.id.reduction_btn);
			final ImageView iv = (ImageView) view
					.findViewById(R.id.imageView2);
			final TextView etnum = (TextView) view
					.findViewById(R.id.editText1);

			// A nonzero ka_stat shows button1 and hides all counter controls; with 0 the counter
			// shows when num is above 0, otherwise only the first-add image imageView2 shows.
			int ka_stat = TabBFm_Sub.ja.getJSONObject(groupPosition)
					.getJSONObject("foods").getJSONArray("rows")
					.getJSONObject(childPosition).getIntValue("ka_stat");
			
			Button biv = (Button) view
					.findViewById(R.id.button1);
			if (ka_stat == 0) {
				biv.setVisibility(View.GONE);
				final int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
						.getJSONObject("foods").getJSONArray("rows")
						.getJSONObject(childPosition).getIntValue("num");

				if (num != 0) {
					llAddBtn.setVisibility(View.VISIBLE);
					llReductionBtn.setVisibility(View.VISIBLE);
					etnum.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);

				} else {
					llAddBtn.setVisibility(View.GONE);
					llReductionBtn.setVisibility(View.GONE);
					etnum.setVisibility(View.GONE);
					iv.setVisibility(View.VISIBLE);
					

				}
				etnum.setText("" + num);
			} else {
				biv.setVisibility(View.VISIBLE);
				llAddBtn.setVisibility(View.GONE);
				llReductionBtn.setVisibility(View.GONE);
				etnum.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
				

			}
			
			// First add: raises dish and group counts by one, then swaps imageView2 for the
			// counter. Example: dish num 0 and group num 2 become 1 and 3; updateNum(…, 3) only
			// changes the badge text.
			iv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).getIntValue("num")+1;
					final int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
					TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
					TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).put("num", num);
					
					// The Handler binds to the calling thread's looper, so the view swap, sum()
					// and badge update run on a later pass of that loop after the JSON was already
					// updated.
					Handler handler = new Handler();
					handler.post(new Runnable(){
						public void run() {
					llAddBtn.setVisibility(View.VISIBLE);
					llReductionBtn.setVisibility(View.VISIBLE);
					etnum.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					etnum.setText("" + num);
					
					TabBFm_Sub.sum();
					updateNum(groupPosition,num1);

						}
					});
				}
				
			});
			// Same view as llAddBtn; this listener only increments, because the counter is already
			// visible whenever this button can be tapped.
			ImageView add_btn = (ImageView) view.findViewById(R.id.add_btn);
			add_btn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).getIntValue("num")+1;
					final int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
					
					TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
					TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).put("num", num);

					etnum.setText("" + num);
					
					TabBFm_Sub.sum();
					updateNum(groupPosition,num1);
				}
			});
	
			ImageView reduction_btn = (ImageView) view
					.findViewById(R.id.reduction_btn);
			// Decrements dish and group counts; when the dish reaches 0 the counter hides and
			// imageView2 returns, so the hidden minus button cannot be tapped at 0.
			reduction_btn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).getIntValue("num") - 1;
					final int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")-1;
					
					TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
					TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).put("num", num);

					if (num != 0) {
						llAddBtn.setVisibility(View.VISIBLE);
						llReductionBtn.setVisibility(View.VISIBLE);
						etnum.setVisibility(View.VISIBLE);
						iv.setVisibility(View.GONE);
					} else {
						llAddBtn.setVisibility(View.GONE);
						llReductionBtn.setVisibility(View.GONE);
						etnum.setVisibility(View.GONE);
						iv.setVisibility(View.VISIBLE);
						

					}
					etnum.setText("" + num);
					
					TabBFm_Sub.sum();
					updateNum(groupPosition,num1);
				}
			});
			
			// Builds the image URL: ka_simg with its first character dropped, or ka_img unchanged,
			// prefixed with IMGURl. Example: ka_simg "/a.jpg" gives IMGURl + "a.jpg". It is stored
			// under "imageView1", the same name as the view id, before binding.
			try {
				JSONObject jo = ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition);
				if(jo.containsKey("ka_simg")){
					String img = jo.getString("ka_simg");
					if(img.length()>0){
						img=img.substring(1);
					}
					jo.put("imageView1", AmltApplication.IMGURl + img);
				}else{
					String img = jo.getString("ka_img");
					jo.put("imageView1", AmltApplication.IMGURl + img);
				}
				// The fastjson object is round-tripped through its string because
				// tableutil.setvalue takes an org.json object; that conversion is what may throw
				// the caught JSONException.
				org.json.JSONObject o = new org.json.JSONObject(jo.toString());

				tableutil.setvalue(act, (ViewGroup) view,
						o);
				TextView ka_yamt = (TextView)view.findViewById(R.id.ka_yamt);
				// Strikes through the ka_yamt text after setvalue has filled it.
				ka_yamt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				ka_yamt.setText(""+ka_yamt.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Other groups reuse the recycled view; with two child types the list only hands back
			// views built from this same layout.
			if (view == null) {
			view = LayoutInflater.from(act).inflate(R.layout.tab_b_sub_list2_item_sub,
					null);
			}
			try {
				// Same image rule as for group 0, but written into the shared TabBFm_Sub.ja dish
				// so the final setvalue call below picks it up.
				if(!TabBFm_Sub.ja.getJSONObject(groupPosition)
						.getJSONObject("foods").getJSONArray("rows")
						.getJSONObject(childPosition).containsKey("ka_simg")){
					String img = TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).getString("ka_img");

					TabBFm_Sub.ja.getJSONObject(groupPosition)
								.getJSONObject("foods").getJSONArray("rows")
								.getJSONObject(childPosition).put("imageView1", AmltApplication.IMGURl + img);
				}else{
					
					String img = TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).getString("ka_simg");
					if(img.length()>0){
						img = img.substring(1);
					}
					TabBFm_Sub.ja.getJSONObject(groupPosition)
							.getJSONObject("foods").getJSONArray("rows")
							.getJSONObject(childPosition).put("imageView1", AmltApplication.IMGURl + img);
				}
				
				
				// Local ja shadows the field and holds this dish's ka_amto options; its size
				// decides the layout below.
				final JSONArray ja = TabBFm_Sub.ja
						.getJSONObject(groupPosition)
						.getJSONObject("foods").getJSONArray("rows")
						.getJSONObject(childPosition).getJSONArray("ka_amto");
				final ListView slv = (ListView) view
						.findViewById(R.id.slv);
				
				final RelativeLayout ll1 = (RelativeLayout) view
						.findViewById(R.id.ll1);

				// Tapping the image opens Dialog_Activity2 instead of Dialog_Activity, with the
				// same extras and request code.
				view.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("json", TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).toString());
						b.putInt("groupPosition", groupPosition);
						b.putInt("childPosition", childPosition);
						
						Intent intent = new Intent(act.getApplicationContext(),
								Dialog_Activity2.class);
						intent.putExtras(b);
						act.startActivityForResult(intent, 2);
					}
				});
				
				// A null ka_amto hides both the inline counter and the nested list; exactly one
				// entry uses the inline counter ll1; any other size, including 0, uses the nested
				// list.
				if (ja != null) {
					if (ja.size() != 1) {
						ll1.setVisibility(View.GONE);
						slv.setVisibility(View.VISIBLE);
						slv.setDividerHeight(0);
						// Each nested row is bound through returnview with slvposition as its
						// index into ka_amto, so every handler inside addresses one entry.
						slv.setAdapter(new CommonListAdapter(act,
								R.layout.tab_b_sub_list2_item_sub_sub, TabBFm_Sub.ja
										.getJSONObject(groupPosition)
										.getJSONObject("foods")
										.getJSONArray("rows")
										.getJSONObject(childPosition)
										.getJSONArray("ka_amto")) {
							@Override
							public View returnview(final int slvposition, View itemView,
									ViewGroup itemParent, JSONArray ja) {
								try {
									final ImageView llAddBtn = (ImageView) itemView
											.findViewById(R.id.add_btn);
									final ImageView llReductionBtn = (ImageView) itemView
											.findViewById(R.id.reduction_btn);
									final ImageView iv = (ImageView) itemView
											.findViewById(R.id.imageView2);
									final TextView etnum = (TextView) itemView
											.findViewById(R.id.editText1);

									// Counters are wired only when the group has a non-null
									// "rows"; any exception inside is swallowed and the row is
									// returned partly bound.
									if(TabBFm_Sub.ja
											.getJSONObject(groupPosition)
											.getJSONObject("foods").containsKey("rows")){

										if(TabBFm_Sub.ja
												.getJSONObject(groupPosition)
												.getJSONObject("foods").getJSONArray("rows")==null){
										
						
										}else{
										int ka_stat = TabBFm_Sub.ja
												.getJSONObject(groupPosition)
												.getJSONObject("foods").getJSONArray(
														"rows").getJSONObject(childPosition).getIntValue("ka_stat");
										
										Button biv = (Button) itemView
												.findViewById(R.id.button1);
										// ka_stat comes from the dish, so a disabled dish hides
										// the counters of all its entries, while num is read per
										// entry.
										if (ka_stat == 0) {
											biv.setVisibility(View.GONE);
										final int num = TabBFm_Sub.ja
												.getJSONObject(groupPosition)
												.getJSONObject("foods")
												.getJSONArray("rows")
												.getJSONObject(childPosition)
												.getJSONArray("ka_amto")
												.getJSONObject(slvposition)
												.getIntValue("num");
						
										if (num != 0) {
											llAddBtn.setVisibility(View.VISIBLE);
											llReductionBtn.setVisibility(View.VISIBLE);
											etnum.setVisibility(View.VISIBLE);
											iv.setVisibility(View.GONE);
						
										} else {
											llAddBtn.setVisibility(View.GONE);
											llReductionBtn.setVisibility(View.GONE);
											etnum.setVisibility(View.GONE);
											iv.setVisibility(View.VISIBLE);
											
						
										}
										etnum.setText("" + num);
									} else {
										biv.setVisibility(View.VISIBLE);
										llAddBtn.setVisibility(View.GONE);
										llReductionBtn.setVisibility(View.GONE);
										etnum.setVisibility(View.GONE);
										iv.setVisibility(View.GONE);
										
						
									}
									
									// First add for an entry: raises entry and group counts, shows
									// the counter and, when the dish has a non-empty ka_flag,
									// opens the property dialog for this entry.
									iv.setOnClickListener(new View.OnClickListener(){
						
										@Override
										public void onClick(View v) {
											int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray("rows")
													.getJSONObject(childPosition).getJSONArray("ka_amto")
													.getJSONObject(slvposition).getIntValue("num")+1;
											int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
											TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
											TabBFm_Sub.ja.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray("rows")
													.getJSONObject(childPosition).getJSONArray("ka_amto")
													.getJSONObject(slvposition).put("num", num);
			
											llAddBtn.setVisibility(View.VISIBLE);
											llReductionBtn.setVisibility(View.VISIBLE);
											etnum.setVisibility(View.VISIBLE);
											iv.setVisibility(View.GONE);
											System.out.println("ka_flag"+ TabBFm_Sub.ja
													.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray(
															"rows").getJSONObject(childPosition).getString("ka_flag"));
											if(!TabBFm_Sub.ja
													.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray(
															"rows").getJSONObject(childPosition).getString("ka_flag").equals("")){
												// show() completes asynchronously, so sum() below
												// runs first and runs again when the dialog is
												// confirmed or cancelled.
												show(groupPosition, childPosition, slvposition);
											}
											
											etnum.setText("" + num);
											
											TabBFm_Sub.sum();
											updateNum(groupPosition,num1);
										}
										
									});
									ImageView add_btn = (ImageView) itemView.findViewById(R.id.add_btn);
									// Plain increment for an entry; updateNum runs before sum()
									// here, unlike the first-add handler.
									add_btn.setOnClickListener(new View.OnClickListener() {
						
										@Override
										public void onClick(View v) {
											int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray("rows")
													.getJSONObject(childPosition).getJSONArray("ka_amto")
													.getJSONObject(slvposition).getIntValue("num")+1;
											int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
											
											TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
											TabBFm_Sub.ja.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray("rows")
													.getJSONObject(childPosition).getJSONArray("ka_amto")
													.getJSONObject(slvposition).put("num", num);
											
											updateNum(groupPosition,num1);

											etnum.setText("" + num);
											
											TabBFm_Sub.sum();
										}
									});
						
									ImageView reduction_btn = (ImageView) itemView
											.findViewById(R.id.reduction_btn);
									// Decrements entry and group counts; the counter hides only
									// when the entry reaches 0, with no visibility change on other
									// values.
									reduction_btn.setOnClickListener(new View.OnClickListener() {
						
										@Override
										public void onClick(View v) {
						
											int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray("rows")
													.getJSONObject(childPosition).getJSONArray("ka_amto")
													.getJSONObject(slvposition).getIntValue("num") - 1;
											int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")-1;
											
											TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
											TabBFm_Sub.ja.getJSONObject(groupPosition)
													.getJSONObject("foods").getJSONArray("rows")
													.getJSONObject(childPosition).getJSONArray("ka_amto")
													.getJSONObject(slvposition).put("num", num);
											updateNum(groupPosition,num1);
											etnum.setText("" + num);
						
											if (num == 0) {
												llAddBtn.setVisibility(View.GONE);
												llReductionBtn.setVisibility(View.GONE);
												etnum.setVisibility(View.GONE);
												iv.setVisibility(View.VISIBLE);
											}
											
											TabBFm_Sub.sum();
											
										}
									});
										}
									}
								} catch (Exception e) {
								}
								return itemView;
							}

						});
						// Runs after setAdapter, so the height is computed from the ka_amto rows
						// just bound.
						ViewUtil.setListViewHeightBasedOnChildren(slv);
					} else {
						ll1.setVisibility(View.VISIBLE);
						slv.setVisibility(View.GONE);
						// Clears any nested adapter a recycled view may still hold from a dish
						// that had several entries.
						slv.setAdapter(null);
						final ImageView llAddBtn = (ImageView) view
								.findViewById(R.id.add_btn);
						final ImageView llReductionBtn = (ImageView) view
								.findViewById(R.id.reduction_btn);
						final ImageView iv = (ImageView) view
								.findViewById(R.id.imageView2);
						final TextView etnum = (TextView) view
								.findViewById(R.id.editText1);
						if(TabBFm_Sub.ja
								.getJSONObject(groupPosition)
								.getJSONObject("foods").containsKey("rows")){

							// With a null "rows" the view is returned before any binding,
							// including the setvalue call at the end.
							if(TabBFm_Sub.ja
									.getJSONObject(groupPosition)
									.getJSONObject("foods").getJSONArray("rows")==null){
								return view;
							}
						int ka_stat = TabBFm_Sub.ja.getJSONObject(groupPosition)
								.getJSONObject("foods").getJSONArray("rows")
								.getJSONObject(childPosition).getIntValue("ka_stat");
						
						// The inline layout uses button11 for the disabled state, not button1.
						Button biv = (Button) view
								.findViewById(R.id.button11);
						if (ka_stat == 0) {
							biv.setVisibility(View.GONE);
						// The single-entry counter always reads and writes ka_amto entry 0.
						final int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
								.getJSONObject("foods").getJSONArray("rows")
								.getJSONObject(childPosition).getJSONArray("ka_amto")
								.getJSONObject(0).getIntValue("num");
		
						if (num != 0) {
							llAddBtn.setVisibility(View.VISIBLE);
							llReductionBtn.setVisibility(View.VISIBLE);
							etnum.setVisibility(View.VISIBLE);
							iv.setVisibility(View.GONE);
		
						} else {
							llAddBtn.setVisibility(View.GONE);
							llReductionBtn.setVisibility(View.GONE);
							etnum.setVisibility(View.GONE);
							iv.setVisibility(View.VISIBLE);
							
						}
						etnum.setText("" + num);
					} else {
						biv.setVisibility(View.VISIBLE);
						llAddBtn.setVisibility(View.GONE);
						llReductionBtn.setVisibility(View.GONE);
						etnum.setVisibility(View.GONE);
						iv.setVisibility(View.GONE);
						
					}
				

							// Same first-add flow as the nested rows, with index 0 passed to
							// show(); here updateNum runs before the controls are swapped.
							iv.setOnClickListener(new View.OnClickListener(){
								
								@Override
								public void onClick(View v) {
									int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray("rows")
											.getJSONObject(childPosition).getJSONArray("ka_amto")
											.getJSONObject(0).getIntValue("num")+1;
									int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
									TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
									TabBFm_Sub.ja.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray("rows")
											.getJSONObject(childPosition).getJSONArray("ka_amto")
											.getJSONObject(0).put("num", num);
									updateNum(groupPosition,num1);
									llAddBtn.setVisibility(View.VISIBLE);
									llReductionBtn.setVisibility(View.VISIBLE);
									etnum.setVisibility(View.VISIBLE);
									iv.setVisibility(View.GONE);
									System.out.println("ka_flag"+ TabBFm_Sub.ja
											.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray(
													"rows").getJSONObject(childPosition).getString("ka_flag"));
									if(!TabBFm_Sub.ja
											.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray(
													"rows").getJSONObject(childPosition).getString("ka_flag").equals("")){
										show(groupPosition, childPosition, 0);
									}
									etnum.setText("" + num);
									
									TabBFm_Sub.sum();
								}
								
							});
							ImageView add_btn = (ImageView) view.findViewById(R.id.add_btn);
							add_btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray("rows")
											.getJSONObject(childPosition).getJSONArray("ka_amto")
											.getJSONObject(0).getIntValue("num")+1;
									int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
									
									TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
									TabBFm_Sub.ja.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray("rows")
											.getJSONObject(childPosition).getJSONArray("ka_amto")
											.getJSONObject(0).put("num", num);
									updateNum(groupPosition,num1);
		
									etnum.setText("" + num);
									
									TabBFm_Sub.sum();
								}
							});
						
							ImageView reduction_btn = (ImageView) view
									.findViewById(R.id.reduction_btn);
							// Decrement for entry 0; controls hide only when its count reaches 0.
							reduction_btn.setOnClickListener(new View.OnClickListener() {
						
								@Override
								public void onClick(View v) {
						
									int num = TabBFm_Sub.ja.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray("rows")
											.getJSONObject(childPosition).getJSONArray("ka_amto")
											.getJSONObject(0).getIntValue("num") - 1;
									int num1 = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")-1;
									
									TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num1);
									TabBFm_Sub.ja.getJSONObject(groupPosition)
											.getJSONObject("foods").getJSONArray("rows")
											.getJSONObject(childPosition).getJSONArray("ka_amto")
											.getJSONObject(0).put("num", num);
									updateNum(groupPosition,num1);
									etnum.setText("" + num);
						
									if (num == 0) {
										llAddBtn.setVisibility(View.GONE);
										llReductionBtn.setVisibility(View.GONE);
										etnum.setVisibility(View.GONE);
										iv.setVisibility(View.VISIBLE);
									}
									
									TabBFm_Sub.sum();
								}
							});
						}
						// Binds entry 0's fields into the row with the fastjson variant; the dish
						// object is bound afterwards, so for keys present in both the dish values
						// are written last.
						tableutil.setfastjsonvalue(
								act, (ViewGroup) view, TabBFm_Sub.ja
										.getJSONObject(groupPosition)
										.getJSONObject("foods")
										.getJSONArray("rows")
										.getJSONObject(childPosition).getJSONArray(
												"ka_amto").getJSONObject(0));
					}
				} else {

					ll1.setVisibility(View.GONE);
					slv.setVisibility(View.GONE);
				}
				
				// Binds the dish object, which now carries "imageView1", into the whole child
				// view.
				org.json.JSONObject o = new org.json.JSONObject(TabBFm_Sub.ja
						.getJSONObject(groupPosition)
						.getJSONObject("foods").getJSONArray("rows")
						.getJSONObject(childPosition).toString());

				tableutil.setvalue(act, (ViewGroup) view, o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		return view;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Only group 0 uses the one-counter-per-dish layout; every other group uses the per-entry
		// layout.
		if (groupPosition == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getChildTypeCount() {
		// Matches the two layouts chosen in getChildType, so recycled views are only handed to
		// children of the same type.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without "foods" or "rows", or a bad index, reports 0 children instead of
		// throwing.
		int i = 0;
		try {
			i = ja.getJSONObject(groupPosition).getJSONObject("foods")
					.getJSONArray("rows").size();
		} catch (Exception e) {

		}
		return i;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return ja.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group headers are inflated fresh on each call and filled from the group JSON.
		View view = LayoutInflater.from(act).inflate(R.layout.tab_b_sub_list2_item,
				null);
		try {
			org.json.JSONObject o = new org.json.JSONObject(ja.get(
					groupPosition).toString());

			tableutil.setvalue(act, (ViewGroup) view,
					o);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When group 0 has no "foods" object, an empty LinearLayout replaces the header so nothing
		// is shown for it.
		if (groupPosition == 0) {
			if (TabBFm_Sub.ja.getJSONObject(groupPosition)
					.getJSONObject("foods") == null) {
				view = new LinearLayout(app);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
