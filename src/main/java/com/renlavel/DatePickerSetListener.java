/*
 * Receives a picked date, turns month, day and year into padded strings and queues them to the
 * app's handler as messageType 3. AppHandler joins them into a setDueDate('MM/DD/YYYY') call. The
 * message goes through the handler so the JavaScript runs on the UI thread.
 */
package com.renlavel;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This class handles user's date selection using the date picker.  It passes any user selection to invoke a callback 
 * function with the selected month, day and year.
 * 
 *
 */
public class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {
	/**
	 * The mAppView WebView that renders the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;

	/**
	 * Constructor for this class.  It takes a DroidGap object and a WebView for the app and creates a 
	 * DatePickerSetListener object.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public DatePickerSetListener(DroidGap gap, WebView view) {
		mAppView = (WebView) view;
		mGap = (App) gap;
	}
	
	/**
	 * This method is called whenever user selects a date using the date picker.  The function creates a bundle with all of 
	 * the items meant to be returned to the app, adds the bundle to a message, and passes the message to the app to 
	 * be executed in the main UI thread.
	 * 
	 * @param view - The date picker being used to select the date.
	 * @param year - The year selected by user.
	 * @param month - The zero-based month selected by user.
	 * @param day - The day of month selected by user.
	 */
	@Override
	public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("messageType", 3);
		// The picker's month is zero-based, so January (0) is sent as "01".
		b.putString("month", f_i(month+1));
		b.putString("day", f_i(day));
		b.putString("year", f_i(year));
		msg.setData(b); 
		// sendMessage queues onto the handler's thread, where AppHandler reads messageType and the
		// three strings by key.
		mGap.getHandler().sendMessage(msg);
	}
	
	/**
	 * This method is used for UI display of the date selected by user, it pads any number less than 10 
	 * by pre-pending a 0 to the number. 
	 * 
	 * @param i - The number to format, for instance, month, day or year.
	 * @return - A string with two places if the number passed in the above parameter is less than 10.  Otherwise, 
	 * it returns the original number in string format.  
	 */
	String f_i(int i) {
		// Pads values below 10 to two digits, e.g. 7 gives "07" and 12 stays "12"; longer values
		// such as a four-digit year pass through unchanged.
		if(i < 10) {
			return "0"+i;
		} else {
			return i+"";
		}
	}

}
