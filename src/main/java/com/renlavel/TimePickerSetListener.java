/*
 * Converts a picked 24-hour time into a 12-hour hour with an am or pm tag. It queues that, with
 * the minute, to the app's handler as messageType 0, where AppHandler builds an update_due_time
 * call.
 */
package com.renlavel;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This defines an event listener that is notified when the user sets a time of day and the 
 * TimePickerDialog.OnTimeSetListener is invoked. 
 * 
 */
public class TimePickerSetListener implements TimePickerDialog.OnTimeSetListener {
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
	 * TimePickerSetListener object.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public TimePickerSetListener(DroidGap gap, WebView view) {
		mAppView = (WebView) view;
		mGap = (App) gap;
	}
	
	/**
	 * This method is called whenever user selects a time of day.  The function creates a bundle with all of 
	 * the items meant to be returned to the app, adds the bundle to a message, and passes the message to the 
	 * app to be executed in the main UI thread.
	 * 
	 * @param view - The time picker being used to choose the time.
	 * @param hourMilitaryTP - Hour of day, in 24-hour format.
	 * @param minuteTP - Minute of day selected by user.
	 */
	@Override
	public void onTimeSet(android.widget.TimePicker view, int hourMilitaryTP, int minuteTP) {
		int hourMilitary = hourMilitaryTP;
		int minute = minuteTP;
		
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("messageType", 0);
		// The minute is not padded: 5 is sent as "5", and AppHandler inserts it as a bare number.
		b.putString("minute", minute+"");
		// 12 stays as 12 pm, and 13..23 lose 12, e.g. 15 gives 3 pm.
		if(hourMilitary >= 12) {
			if(hourMilitary==12) {
				b.putString("hour", hourMilitary+"");
			}else {
				b.putString("hour", (hourMilitary-12)+"");
			}
			b.putString("ampm", "pm");
		} else {
			// Midnight (0) becomes 12 am; 1..11 are sent as they are, with am.
			b.putString("hour", (hourMilitary==0?12:hourMilitary)+"");
			b.putString("ampm", "am");
		}
		msg.setData(b);
		// All three values are strings because AppHandler reads them with getString.
		mGap.getHandler().sendMessage(msg);
	}

}
