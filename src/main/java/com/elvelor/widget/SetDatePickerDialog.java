/*
 * Builds a date picker dialog that opens on today's date. When a date is set, it formats the date
 * as year-month-day and works out the signed whole-day distance from today. It then passes the
 * text, the button and that distance to onsetDate, which by default writes the text onto the
 * button.
 */
package com.elvelor.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SetDatePickerDialog extends Activity {
	Activity activity;
	public DatePickerDialog setDateByButton(final Button button,Activity activity){
		GregorianCalendar calendar = new GregorianCalendar();  
		this.activity = activity;
	    return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {  

  	        public void onDateSet(DatePicker view, int year, int monthOfYear,  
  	                int dayOfMonth) {  
  	        	// The zero-based month is shifted up by one, and month and day are left unpadded,
  	        	// so month index 2 and day 5 give -3-5, which the yyyy-MM-dd parser still reads.
  	        	String dateText = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
  	        	///把String转化成Date
   	    		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
   				 Date picked, today;
				try {
					picked =df.parse(dateText);
					
   		   	        // Today is reduced to midnight and the difference rounded, so it counts whole
   		   	        // days across a clock change too: tomorrow gives 1, yesterday -1.
   		   	        today =df.parse(df.format(new Date()));
   		   	        long  dayDiff = Math.round((picked.getTime()-today.getTime())/(1000*60*60*24.0));
   		   	        onsetDate(dateText,button,dayDiff);
				} catch (Exception e) {
				}
  	            
  	        }  
  	     //获取当时时间的year、month、day  
  	    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),  
  	            calendar.get(Calendar.DAY_OF_MONTH));  
	}
	
	/**
	 * Subclasses can override this to use the day difference, which the default ignores.
	 */
	public void onsetDate(String dateText,Button button,long dif){
		button.setText(dateText);
	}
}
