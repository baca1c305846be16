/*
 * Saves the requesting selector on the App object, then asks for dialog 0. AppHandler reads that
 * selector back when a time arrives, so it must be stored before the dialog opens.
 */
package com.renlavel;

import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This class defines the time picker.  It defines the main display where user can select a time of day.
 *  
 *
 */

public class TimePicker {
	/**
	 * The mAppView WebView that will render the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;
	
	/**
	 * Constructor for this TimePicker class.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public TimePicker(DroidGap gap, WebView view) {
		// gap must be an App instance, or the cast throws.
		mAppView = (WebView) view;
		mGap = (App) gap;
	}
	
	/**
	 * This method opens up the UI where user can select a time of day.  
	 * 
	 * @param sel - Used to uniquely identify the selector to be updated.
	 */
	public void showTimePicker(String sel) {
		mGap.setViewTpSelector(sel);
		mGap.showDialog(0);
	}
}
