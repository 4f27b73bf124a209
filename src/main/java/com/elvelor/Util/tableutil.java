/*
 * Copies values between form views and JSON or map objects, keying each value by the view's
 * resource entry name. The get methods walk a view tree depth-first, read the text of the listed
 * widget types, and recurse into any other child that casts to ViewGroup. The set methods go the
 * other way: they write values into text views and use them to hide, show or load images into
 * ImageViews. The set methods share the lazily built static lists cnlist and img. Failures on a
 * single view are swallowed, so one bad view does not stop the rest.
 */
package com.elvelor.Util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvelor.AmltApplication;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;

public class tableutil {
	public static JSONObject getJsonValue(Activity act, ViewGroup vg,
			JSONObject j) {
		// This local list shadows the static cnlist. Types are matched by exact runtime class
		// name, so a subclass of a listed widget is not read as one; it goes to the else branch
		// instead.
		ArrayList<String> cnlist = new ArrayList<String>();
		cnlist.add("android.widget.EditText");
		cnlist.add("android.widget.Button");
		cnlist.add("android.widget.AutoCompleteTextView");
		cnlist.add("android.widget.Spinner");
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (cnlist.contains(vg.getChildAt(i).getClass().getName())) {
				try {
					if (vg.getChildAt(i).getClass().getName()
							.equals("android.widget.Spinner")) {
						// A Spinner stores the toString() of its selected item; with nothing
						// selected that call throws and the spinner is skipped.
						Spinner v = (Spinner) vg.getChildAt(i);
						j.put(act.getResources().getResourceEntryName(
								vg.getChildAt(i).getId()), ""
								+ v.getSelectedItem().toString());
					} else {
						TextView v = (TextView) vg.getChildAt(i);
						// A view with no id has no entry name, so getResourceEntryName throws and
						// the view is skipped. When two views share an id name, the later view's
						// value is the one kept.
						j.put(act.getResources().getResourceEntryName(
								vg.getChildAt(i).getId()), ""
								+ v.getText().toString());
					}
				} catch (Exception e) {
				}
			} else {
				try {
					ViewGroup vg2 = (ViewGroup) vg.getChildAt(i);
					getJsonValue(act, vg2, j);
				} catch (Exception e) {
				}
			}
		}
		return j;
	}

	public static HashMap<String, String> getvalue(Activity act, ViewGroup vg,
			HashMap<String, String> hm) {
		ArrayList<String> cnlist = new ArrayList<String>();
		cnlist.add("android.widget.EditText");
		cnlist.add("android.widget.Button");
		cnlist.add("android.widget.AutoCompleteTextView");
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (cnlist.contains(vg.getChildAt(i).getClass().getName())) {
				try {
					TextView v = (TextView) vg.getChildAt(i);
					// Unlike getJsonValue, each value is wrapped in single quotes, so the text abc
					// is stored as 'abc'. Spinner is not in this list.
					hm.put(act.getResources().getResourceEntryName(
							vg.getChildAt(i).getId()), "'"+v.getText().toString()+"'");
				} catch (Exception e) {
				}
			} else {
				try {
					ViewGroup vg2 = (ViewGroup) vg.getChildAt(i);
					getvalue(act, vg2, hm);
				} catch (Exception e) {
				}
			}
		}
		return hm;
	}
	/**
	 * Built by whichever set method runs first and reused after that; neither list includes
	 * Spinner.
	 */
	static ArrayList<String>cnlist;
	static ArrayList<String>img;
	/**
	 * The lookup is driven by the JSON keys rather than by the view tree: each key is resolved to
	 * an id in the app package and then searched for anywhere under vg.
	 */
	public static void setfastjsonvalue(Activity context, ViewGroup vg,	JSONObject o) {
		if(cnlist==null){
			cnlist= new ArrayList<String>();
			cnlist.add("android.widget.TextView");
			cnlist.add("android.widget.EditText");
			cnlist.add("android.widget.Button");
			cnlist.add("android.widget.AutoCompleteTextView");
		}
		if(img==null){
			img = new ArrayList<String>();
			img.add("android.widget.ImageView");
		}
		String packageNames = null;  
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageNames = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		Set<String>set=o.keySet();
		Iterator<String> i=set.iterator();
		while(i.hasNext()) {
			String str=i.next();
			int id = context.getResources().getIdentifier(str, "id", packageNames);
			System.out.println( packageNames +":"+ str+id);
			// getIdentifier returns 0 when there is no id with that name, so such keys are
			// skipped.
			if(id!=0) {
				View v = vg.findViewById(id);
				if(v!=null) {
					if (cnlist.contains(v.getClass().getName())) {
						TextView tv = (TextView) v;
						tv.setText(o.getString(str));
						String value=o.getString(str);
						// A value that StringUtils.isNumeric rejects but StringUtils.isDouble
						// accepts is parsed and replaced by the output of StringUtils.FormatNum;
						// other values are shown as given.
						if (!StringUtils.isNumeric(value)&&StringUtils.isDouble(value)) {
				        	value=StringUtils.FormatNum(Double.parseDouble(value));
				        }
						tv.setText(value);
					}
					// For images, "0" hides the view, any other numeric value only makes it
					// visible, and anything else is handed to the application's BitmapUtils to
					// display.
					if(img.contains(v.getClass().getName())) {
						AmltApplication app = (AmltApplication) context.getApplication();
						BitmapUtils bu = app.getBitmaputils();
						String data = o.getString(str);
						if (data.equals("0"))
							v.setVisibility(View.GONE);
						else if (StringUtils.isNumeric(data))
							v.setVisibility(View.VISIBLE);
						else
							bu.display(v, data);
					}
				}
			}
		}
	}
	/**
	 * Walks the view tree and fills each listed text view whose id name is a key in o, replacing
	 * its whole text.
	 */
	public static void setvalue1(Activity context, ViewGroup vg,
			org.json.JSONObject o) {
		if(cnlist==null){
			cnlist= new ArrayList<String>();
			cnlist.add("android.widget.TextView");
			cnlist.add("android.widget.EditText");
			cnlist.add("android.widget.Button");
			cnlist.add("android.widget.AutoCompleteTextView");
		}
		if(img==null){
			img = new ArrayList<String>();
			img.add("android.widget.ImageView");
		}
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (cnlist.contains(vg.getChildAt(i).getClass().getName())) {
				try {
					if (o.has(context.getResources().getResourceEntryName(
							vg.getChildAt(i).getId()))) {
						TextView v = (TextView) vg.getChildAt(i);
						String value=o.getString(context
								.getResources()
								.getResourceEntryName(vg.getChildAt(i).getId()));
						if (!StringUtils.isNumeric(value)&&StringUtils.isDouble(value)) {
				        	value=StringUtils.FormatNum(Double.parseDouble(value));
				        }
						v.setText(value);
					}
				} catch (Exception e) {
				}
			} else if(img.contains(vg.getChildAt(i).getClass().getName())){
				ImageView v = (ImageView) vg.getChildAt(i);
				AmltApplication app = (AmltApplication) context.getApplication();
				BitmapUtils bu = app.getBitmaputils();
				try {
					if (o.has(context.getResources().getResourceEntryName(vg.getChildAt(i).getId()))) {
						String data = o.getString(context.getResources().getResourceEntryName(vg.getChildAt(i).getId()));
						if (data.equals("0"))
							v.setVisibility(View.GONE);
						else if (StringUtils.isNumeric(data))
							v.setVisibility(View.VISIBLE);
						else
							bu.display(v, data);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(vg.getChildCount()>0){
				try {
					ViewGroup vg2 = (ViewGroup) vg.getChildAt(i);

					// Nested containers are filled by setvalue, not setvalue1, so text views
					// inside them keep their label up to ':' instead of having their whole text
					// replaced.
					setvalue(context, vg2, o);
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Same walk as setvalue1, except that a text view keeps its label.
	 */
	public static void setvalue(Activity context, ViewGroup vg,org.json.JSONObject o) {
		if(cnlist==null){
			cnlist= new ArrayList<String>();
			cnlist.add("android.widget.TextView");
			cnlist.add("android.widget.EditText");
			cnlist.add("android.widget.Button");
			cnlist.add("android.widget.AutoCompleteTextView");
		}
		if(img==null){
			img = new ArrayList<String>();
			img.add("android.widget.ImageView");
		}
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (cnlist.contains(vg.getChildAt(i).getClass().getName())) {
				try {
					if (o.has(context.getResources().getResourceEntryName(
							vg.getChildAt(i).getId()))) {
						// For example, the text "Price:" with the value 12 becomes "Price:12". For
						// a text with no ':', indexOf gives -1, so the prefix is empty and the
						// whole text becomes the value.
						TextView v = (TextView) vg.getChildAt(i);
						String value=o.getString(context.getResources()
								.getResourceEntryName(vg.getChildAt(i).getId()));
						if (!StringUtils.isNumeric(value)&&StringUtils.isDouble(value)) {
				        	value=StringUtils.FormatNum(Double.parseDouble(value));
				        }
						// keep the label up to and including ':' and append the value
						v.setText(v.getText().subSequence(0, v.getText().toString().indexOf(":")+1)+value);
					}
				} catch (Exception e) {
				}
			} else if(img.contains(vg.getChildAt(i).getClass().getName())){
				ImageView v = (ImageView) vg.getChildAt(i);
				AmltApplication app = (AmltApplication) context.getApplication();
				BitmapUtils bu = app.getBitmaputils();
				// Only resource and JSON errors are caught here. A view without an id is skipped,
				// while any other runtime error goes up to the caller.
				try {
					if (o.has(context.getResources().getResourceEntryName(vg.getChildAt(i).getId()))) {
						String data = o.getString(context.getResources().getResourceEntryName(vg.getChildAt(i).getId()));
						if (data.equals("0"))
							v.setVisibility(View.GONE);
						else if (StringUtils.isNumeric(data))
							v.setVisibility(View.VISIBLE);
						else
							bu.display(v, data);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(vg.getChildCount()>0){
				try {
					ViewGroup vg2 = (ViewGroup) vg.getChildAt(i);

					setvalue(context, vg2, o);
				} catch (Exception e) {
				}
			}
		}
	}
}
