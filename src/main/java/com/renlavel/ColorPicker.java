/*
 * Prepares the app's color dialog by saving the requesting selector and the starting color on the
 * App object, then asks the App to show dialog 1. AppHandler later reads the stored selector back
 * when a color arrives, so both must be set before the dialog is requested.
 */
package com.renlavel;

import android.graphics.Color;
import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This class handles the color picker triggered by clicking on the Add Color button.
 * 
 *
 */
public class ColorPicker {
	/**
	 * The mAppView WebView that renders the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;
	
	/**
	 * Constructor for this class.  It takes a DroidGap object and a WebView for the app and creates a ColorPicker 
	 * object.
	 * 
	 * @param gap - DroidGap object that is in charge of apps.
	 * @param view - WebView that renders the app.
	 */
	public ColorPicker(DroidGap gap, WebView view) {
		mAppView = (WebView) view;
		mGap = (App) gap;
	}
	
	/**
	 * This method is called when user clicks the Add Color button to start the color picker.  When this function 
	 * is called, it triggers the showDialog function to bring up the color picker.
	 * 
	 * @param initColor - The initial (or current) color selected by user.  Set to white (FFFFFF) if this parameter 
	 * is null or empty string.
	 * @param sel - The current sel value used to uniquely identify the selector to be updated.
	 */
	public void show(String initColor, String sel) {
		// initColor is expected as six hex digits without #; null or empty falls back to white.
		String s = "FFFFFF";
		if(initColor != null && !initColor.equals("")) {
			s = initColor;
		}
		mGap.setViewCpSelector(sel);
		// Prefixing #FF makes an opaque #AARRGGBB string, e.g. "1e90ff" becomes "#FF1e90ff". Any
		// other shape makes Color.parseColor throw IllegalArgumentException before the dialog
		// opens, though the selector is already stored.
		mGap.setInitCpColor(Color.parseColor("#FF"+s));
		mGap.showDialog(1);
	}
}
