/*
 * Adapts a two-level JSON menu to an ExpandableListView: each group is an element of the array
 * given to the constructor, and each child is an element of that group's foods.rows. Children of
 * group 0 get one quantity stepper per food. Children of every other group get a nested list of
 * sizes, built once from ka_amt into ka_amto, each with its own stepper. The first add on a size
 * also fetches the food's properties and lets the user pick them. Every stepper press writes the
 * new count into the static TabBFm_Sub.ja at both the item and the group level, refreshes
 * TabBFm_Sub.commonlistadapter and calls TabBFm_Sub.sum(), so these three must stay in sync with
 * the rows drawn here.
 */
package com.elvelor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.elvelor.Dialog_Activity;
import com.elvelor.R;
import com.elvelor.Util.ViewUtil;
import com.elvelor.Util.tableutil;
import com.elvelor.fragment.TabBFm_Sub;
import com.elvelor.net.BaiduCloudHttpUtils;

import org.json.JSONException;

/**
 * Group and child counts come from the array given to the constructor. Counters, sizes and chosen
 * properties are read from and written to TabBFm_Sub.ja by the same group and child positions.
 */
public class CopyOftab_B_sub_ListAdapter extends BaseExpandableListAdapter {
	private Activity act;
    /**
     * Group rows; replaced by the constructor argument, which is read but not modified here except
     * for the image URL added to group 0 rows.
     */
    JSONArray ja = new JSONArray();
    AmltApplication app;

	/**
	 * The cast to AmltApplication throws ClassCastException if the activity's application is of
	 * another class.
	 */
	public CopyOftab_B_sub_ListAdapter(Activity act, JSONArray ja) {
		this.ja  = ja;
		this.act = act;
		app = (AmltApplication)act.getApplication();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
    /**
     * Property names from the most recent property response, used as the dialog's item labels;
     * each successful response replaces it.
     */
    String[] flag = {};
    String sflag = "";
    /**
     * Posts the business id and the food id to getFoodPropertiesList for the size at slvposition
     * of child childPosition. A status of -1 or an empty rows list clears that size's falgs and
     * falgsname. Otherwise a multi-choice dialog is shown and its confirm button stores the
     * choice. Each outcome ends with TabBFm_Sub.sum().
     */
    private void show(final int groupPosition, final int childPosition,final int slvposition){
    	JSONObject jo = new JSONObject();
		jo.put("business", TabBFm_Sub.businessID);
		// The food id is the child row's integer "id" in TabBFm_Sub.ja, so the request refers to
		// the row whose counter was just changed.
		jo.put("food",TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("id"));

		new BaiduCloudHttpUtils(act){

			@Override
			public void onSuccess(JSONObject j) {
				// Only -1 is treated as failure; any other status, including a missing one, goes
				// on to read data.rows.
				if (j.getInteger("status")!=-1) {
					JSONArray temp = j.getJSONObject("data").getJSONArray("rows");
					final JSONArray oflag = temp;
					// flag and propertySelected are sized to the response, so every property
					// starts unchecked in each new dialog.
					flag = new  String[temp.size()];
					final boolean[] propertySelected = new boolean[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						flag[i]=temp.getJSONObject(i).getString("typename");
						propertySelected[i] =false;
					}
					sflag = "";
					// No properties to choose from, so the size is saved with empty selections
					// instead of showing an empty dialog.
					if(flag.length<1){
						TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgs", "");
						TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgsname","");
						TabBFm_Sub.sum();
					}else{
					// The dialog writes each toggle straight into propertySelected, which is why
					// the item listener below can stay empty. oflag, flag and the selection array
					// are built together for this response's dialog alone, so index i refers to
					// the same property in all three.
					new AlertDialog.Builder(
							CopyOftab_B_sub_ListAdapter.this.act)
							.setTitle("请选择属性")
							.setMultiChoiceItems(flag,
									propertySelected,
									new DialogInterface.OnMultiChoiceClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which,
												boolean isChecked) {

										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Joins the ids and names of the checked properties
											// with commas. For example, checking rows 0 and 2 with
											// ids 5 and 9 gives "5,9" and their two typenames
											// joined the same way.
											StringBuilder  ids = new StringBuilder();
											StringBuilder  names = new StringBuilder();
											for (int i = 0; i < propertySelected.length; i++) 
												if (propertySelected[i]) {
													ids.append(oflag.getJSONObject(i).getString("id")+",");
													names.append(oflag.getJSONObject(i).getString("typename")+",");
												}
											// Strips the trailing comma from both builders. ids
											// and names always gain a comma together, so checking
											// ids alone is enough. With nothing checked both stay
											// empty and "" is stored.
											if(ids.length()>1){
												ids.deleteCharAt(ids.length()-1);
												names.deleteCharAt(names.length()-1);
											}
											// The choice is stored on the ka_amto entry of this
											// size, under the keys falgs and falgsname as spelled
											// here.
											TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgs", ids.toString());
											TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgsname",names.toString());
											TabBFm_Sub.sum();
										}
									}).show();
				}
				}else{
					// Failure path: same clearing as the no-properties case, so the size never
					// keeps a selection from an earlier request.
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgs", "");
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("falgsname","");
					TabBFm_Sub.sum();
				}
			}

		}.getWebData(jo, AmltApplication.URl+"?g=CustomerApp&m=Food&a=getFoodPropertiesList");
    }
	
	
	/**
	 * Builds a child row by getChildType: type 0 is a food with a single counter; type 1 is a food
	 * whose counters live in a nested list of sizes.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(getChildType(groupPosition, childPosition)==0){
			// Type 0 always inflates a new view, so the final views captured by the listeners
			// below belong only to this row.
			convertView = LayoutInflater.from(act).inflate(R.layout.tab_b_sub_list2_item_sub_shq, null);
			// Opens Dialog_Activity with the row's JSON and both positions, under request code 2,
			// so the activity's result can be matched to this row.
			convertView.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					
					b.putString("json",TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).toString());
					b.putInt("groupPosition",groupPosition);
					b.putInt("childPosition",childPosition);
					Intent intent= new Intent(act.getApplicationContext(),Dialog_Activity.class);
					intent.putExtras(b);
					act.startActivityForResult(intent, 2);
				}
			});
			final ImageView llAddBtn = (ImageView) convertView.findViewById(R.id.add_btn);
			final ImageView llReductionBtn = (ImageView) convertView.findViewById(R.id.reduction_btn);
			final ImageView iv =(ImageView) convertView.findViewById(R.id.imageView2);
			final TextView etnum =(TextView) convertView.findViewById(R.id.editText1);
			// getIntValue gives 0 when num is absent, so a food that has never been counted shows
			// only the first-add image.
			int num = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("num");
			// A non-zero count shows the add, minus and count views. Zero shows only imageView2 as
			// the entry point.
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
			etnum.setText(num+"");
			// First add: raises the food's num and the group's num by one, so the group num stays
			// equal to the sum of its items' counts as long as every change goes through these
			// listeners.
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int num  = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("num")+1;
					int num2  = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
					TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num2);
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("num", num);
					// Refreshes the fragment's other list before sum() recomputes totals from the
					// updated data.
					TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
					llAddBtn.setVisibility(View.VISIBLE);
			        llReductionBtn.setVisibility(View.VISIBLE);
			        etnum.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					etnum.setText(num+"");
					TabBFm_Sub.sum();
				}
			});
			// add_btn is the same view as llAddBtn, looked up again to attach the increment
			// listener.
			ImageView add_btn =(ImageView) convertView.findViewById(R.id.add_btn);
			add_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int num  = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("num")+1;
					int num2  = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
					TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num2);
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("num", num);
					TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
					llAddBtn.setVisibility(View.VISIBLE);
			        llReductionBtn.setVisibility(View.VISIBLE);
			        etnum.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);
					etnum.setText(num+"");
					TabBFm_Sub.sum();
				}
			});
			ImageView reduction_btn =(ImageView) convertView.findViewById(R.id.reduction_btn);
			
			// Decrement mirrors the increment. When the food reaches 0 the stepper hides again and
			// imageView2 returns. For example, num 1 becomes 0, group num 3 becomes 2, and the row
			// goes back to the image.
			reduction_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int num  = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getIntValue("num")-1;
					int num2  = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")-1;
					TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num2);
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("num", num);
					TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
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
					etnum.setText(num+"");
					TabBFm_Sub.sum();
				}
			});
			
			
			try {
				// This branch builds the image URL on the constructor's array rather than on
				// TabBFm_Sub.ja.
				JSONObject jo = ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition);

				String img;
				// ka_simg is preferred and loses its first character before IMGURl is prefixed.
				// For example, "/p/1.jpg" becomes IMGURl + "p/1.jpg". ka_img is appended whole.
				if(jo.containsKey("ka_simg")){
		         img   = jo.getString("ka_simg"); 
		        if(img.length()>0){
		        	img = img.substring(1);
		        }
		        jo.put("imageView1", AmltApplication.IMGURl+img);
				}else{
					img   = jo.getString("ka_img"); 
					jo.put("imageView1", AmltApplication.IMGURl+img);
				
				}
			
				// tableutil.setvalue takes an org.json object, so the fastjson row is
				// round-tripped through its string form. A parse failure is only logged and leaves
				// the row's fields unfilled.
				org.json.JSONObject o = new org.json.JSONObject(jo.toString());
				tableutil.setvalue(act, (ViewGroup) convertView, o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Type 1 rows reuse convertView. getChildTypeCount returning 2 keeps recycled views
			// within their own layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(act).inflate(R.layout.tab_b_sub_list2_item_sub, null);
			}
			try {
				// Same image URL rule as type 0, applied to TabBFm_Sub.ja, so the imageView1 key
				// is stored in the shared data.
				if(TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).containsKey("ka_simg")){
					
					String	img   = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getString("ka_simg"); 
					if(img.length()>0){
						img = img.substring(1);
					}
					
					TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("imageView1", AmltApplication.IMGURl+img);
					}else{
						String img   = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getString("ka_img"); 
						TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("imageView1", AmltApplication.IMGURl+img);
					
					}
				
				
					// ka_amto is created only when missing, so counts and property choices survive
					// every redraw. For example, ka_amt ["S","L"] becomes
					// [{ka_yamta:"S",num:0},{ka_yamta:"L",num:0}].
					JSONArray ka_amto = new  JSONArray();
					if (!TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).containsKey("ka_amto")) {
						for (int k = 0; k < TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amt").size(); k++) {
							JSONObject mo = new JSONObject();
							mo.put("ka_yamta", TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amt").getString(k));
							mo.put("num", 0);
							ka_amto.add(mo);
						}
						TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).put("ka_amto", ka_amto);	
					}
					
				
				
					// The nested list is bound straight to the row's ka_amto array, so its
					// positions are the slvposition values used by show() and by the counters.
					ListView slv =  (ListView) convertView.findViewById(R.id.about_version_code);
				 slv.setDividerHeight(0);
				 slv.setAdapter(new CommonListAdapter(act, R.layout.tab_b_sub_list2_item_sub_sub, TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto")) {
					    @Override
					    public View returnview(final int slvposition,View view, ViewGroup parent, JSONArray ja) {
					    	final ImageView llAddBtn = (ImageView) view.findViewById(R.id.add_btn);
							final ImageView llReductionBtn = (ImageView) view.findViewById(R.id.reduction_btn);
							final ImageView iv =(ImageView) view.findViewById(R.id.imageView2);
							final TextView etnum =(TextView) view.findViewById(R.id.editText1);

		                    // If the group has no rows, the size view is returned without a count
		                    // or listeners.
		                    if ( TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").containsKey("rows")&&TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows") != null) {
		                    	int num = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).getIntValue("num");
								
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
								etnum.setText(num+"");
								iv.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The first add on a size also opens the property dialog,
										// whose answer calls sum() again. Later presses of add_btn
										// only count and do not prompt again.
										int num  =  TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).getIntValue("num")+1;
										// Group num goes up with every size add too, so it counts
										// units across all sizes of all foods in the group.
										int num2  = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
										TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num2);
										TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("num", num);
										TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
										llAddBtn.setVisibility(View.VISIBLE);
								        llReductionBtn.setVisibility(View.VISIBLE);
								        etnum.setVisibility(View.VISIBLE);
										iv.setVisibility(View.GONE);
										etnum.setText(num+"");
										// show() starts the property request. Its dialog answers
										// later, after this sum() has already run.
										show(groupPosition, childPosition,slvposition);
										TabBFm_Sub.sum();
									}
								});

								ImageView add_btn =(ImageView) view.findViewById(R.id.add_btn);
								add_btn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// No visibility change is needed here, because add_btn is
										// only visible while the count is non-zero.
										int num  = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).getIntValue("num")+1;
										int num2  = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")+1;
										TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num2);
										TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("num", num);
										TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
										etnum.setText(num+"");
										TabBFm_Sub.sum();
									}
								});
								ImageView reduction_btn =(ImageView) view.findViewById(R.id.reduction_btn);

								reduction_btn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										int num  = TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).getIntValue("num")-1;
										int num2  = TabBFm_Sub.ja.getJSONObject(groupPosition).getIntValue("num")-1;
										TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", num2);
										TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).getJSONArray("ka_amto").getJSONObject(slvposition).put("num", num);
										TabBFm_Sub.commonlistadapter.notifyDataSetChanged();
										etnum.setText(num+"");
										// The stepper hides and the first-add image returns only
										// when the size reaches exactly 0.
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
		                    return view;
					    }
					});
					
					 
					// Called after setAdapter, so it acts on the size rows just attached to the
					// nested list.
					ViewUtil.setListViewHeightBasedOnChildren(slv);
					
				// The row is copied for tableutil only after imageView1 and ka_amto have been
				// written, so both appear in the filled view.
				org.json.JSONObject o = new org.json.JSONObject(TabBFm_Sub.ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").getJSONObject(childPosition).toString());
				tableutil.setvalue(act, (ViewGroup) convertView, o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Children of group 0 use the single-counter layout; children of every other group use the
		// size layout.
		return groupPosition==0?0:1 ;
	}

	@Override
	public int getChildTypeCount() {
		// Two view types, matching the two values getChildType returns.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without foods or rows makes the lookup throw, and the catch turns that into 0
		// children.
		int i = 0;
		try {
			i =  ja.getJSONObject(groupPosition).getJSONObject("foods").getJSONArray("rows").size();
		} catch (Exception e) {}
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new group view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(act).inflate(
				R.layout.tab_b_sub_list2_item, null);
		// Group num is created at 0 the first time its header is drawn, so the group-level counter
		// key exists in TabBFm_Sub.ja.
		if (!TabBFm_Sub.ja.getJSONObject(groupPosition).containsKey("num")) {
			TabBFm_Sub.ja.getJSONObject(groupPosition).put("num", 0);
		}
		try {
			// The header is filled from the constructor's array at the same position.
			org.json.JSONObject o = new org.json.JSONObject(ja.get(groupPosition).toString());
			tableutil.setvalue(act, (ViewGroup) view, o);
		} catch (JSONException e) {
			e.printStackTrace();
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
