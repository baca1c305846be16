/*
 * Opens the app's date dialog by asking the App for dialog 3. Unlike the other pickers it stores
 * no selector, since AppHandler's setDueDate call takes none.
 */
package com.renlavel;

import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This class defines the date picker used by the app.
 * 
 *
 */
public class DatePicker {
	/**
	 * The mAppView WebView that will render the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;
	
	/**
	 * Constructor for this DatePicker class.  It takes a DroidGap object and a WebView for the app and creates a 
	 * DatePicker object.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public DatePicker(DroidGap gap, WebView view) {
		// gap must be an App, or the cast throws; the WebView is only stored.
		mAppView = (WebView) view;
		mGap = (App) gap;
	}

	/**
	 * This method is called whenever user clicks on the date picker.  When this function is called, it triggers 
	 * the showDialog function to bring up the date picker.
	 * 
	 */
	public void show() {
		mGap.showDialog(3);
	}
}
