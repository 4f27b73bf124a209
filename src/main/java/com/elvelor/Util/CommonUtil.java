/*
 * Builds the Intent that opens CommonActivity, which shows the fragment whose class name is passed
 * in the extras. Each method writes "title" and a fragment class name prefixed with
 * "com.elvelor.fragment." into the caller's bundle, or into a new one when b is null, and then
 * starts the activity from act.
 */
package com.elvelor.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvelor.CommonActivity;

public class CommonUtil {
	/**
	 * For example, FragmentID "TabDFm_order_list_detailed" becomes
	 * "com.elvelor.fragment.TabDFm_order_list_detailed". Any "title" or "FragmentID" keys already
	 * in b are overwritten.
	 */
	public static void goCommongActivity(Activity act, String title, String FragmentID, Bundle b){
		if(b==null)
			b=new Bundle();
		b.putString("title", title);
		b.putString("FragmentID", "com.elvelor.fragment."+FragmentID);
		Intent intent = new Intent(act.getApplicationContext(), CommonActivity.class);
		intent.putExtras(b);
		act.startActivity(intent);
	}
	// FragmentID is passed on under the key "FragmentID2", FragmentID2 under "FragmentID"
	public static void goCommongActivityByTwoFragment(Activity act, String title, String FragmentID, String FragmentID2, Bundle b){
		if(b==null)
			b=new Bundle();
		b.putString("title", title);
		b.putString("FragmentID", "com.elvelor.fragment."+FragmentID2);
		b.putString("FragmentID2", "com.elvelor.fragment."+FragmentID);
		Intent intent = new Intent(act.getApplicationContext(), CommonActivity.class);
		intent.putExtras(b);
		act.startActivity(intent);
	}
	public static void goCommongActivityWeb(Activity act,String title, String Url, String FragmentID, Bundle b) {
		if(b==null)
			b=new Bundle();
		b.putString("title", title);
		b.putString("FragmentID", "com.elvelor.fragment."+FragmentID);
		// The address is passed unchanged under "Url", with no package prefix.
		b.putString("Url", Url);
		Intent intent = new Intent(act.getApplicationContext(), CommonActivity.class);
		intent.putExtras(b);
		act.startActivity(intent);
	}
	public static void goCommongActivityForResult(Activity act, String title, String FragmentID, Bundle b, int requestCode){
		if(b==null)
			b=new Bundle();
		b.putString("title", title);
		b.putString("FragmentID", "com.elvelor.fragment."+FragmentID);
		Intent intent = new Intent(act.getApplicationContext(), CommonActivity.class);
		intent.putExtras(b);
		// The result comes back to act's onActivityResult with this requestCode.
		act.startActivityForResult(intent, requestCode);
	}
}
