/*
 * Shows an uncancelable dialog with an animated loading image, then fetches the URL with the given
 * map and the application's cookie manager on a worker thread. Back on the thread that built the
 * object, it closes the dialog and hands the response text to run, which subclasses override.
 */
package com.elvelor.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;

import com.ant.liao.GifView;
import com.elvelor.AmltApplication;
import com.elvelor.R;
import com.elvelor.net.HttpPosts;

import java.util.ArrayList;
import java.util.HashMap;

public class HttploadingDialog{

	 AlertDialog al;
     Activity act;
     String responsestring;
	protected AmltApplication app;
    ArrayList<HashMap> list;
    ProgressDialog progress,loadingDialog;

     public HttploadingDialog(Activity act,final String url,final HashMap<String, String> hm){
    	 this.act = act;
    	 app = (AmltApplication) act.getApplication();
    	 // The handler is created before the worker starts, because the worker posts through it.
    	 // Posted code runs on the constructing thread, which needs a Looper.
    	 handler = new Handler();
    	 onStart();
    	 new Thread(new Runnable() {
			public void run() {
				responsestring = HttpPosts.GetData(url, hm, app.getCookieManager());
	        	 
	        	handler.post(new Runnable() {
	        		public void run() {
	        			// The dialog closes before run sees the response, so an override can show
	        			// its own UI without the loading dialog on top.
	        			HttploadingDialog.this.responses();
	        			HttploadingDialog.this.run(responsestring);
	        		}
	        	});
			}
		}).start();
     }
     
     public void AlertDialogStart(){
    	 al = new AlertDialog.Builder(act).create();
    	 GifView gf1 = new GifView(act);
    	 gf1.setGifImage(R.drawable.loading);
    	 al.setCancelable(false);
    	 al.setView(gf1,0, 0, 0, 0);
    	 al.show();
     }
     public void AlertDialogcancel(){
    	 try{
    		 if (al!=null && al.isShowing())
    			 al.cancel();
    		 al.cancel();
    	 }catch(Exception e){
    		 
    	 }
     }
     
	public void responses(){
		AlertDialogcancel();
	
	}
	public void onStart(){
		AlertDialogStart();
	}
	Handler handler;
	public void run(String responsestring){}
	
}
