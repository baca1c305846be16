/*
 * Turns a chosen ARGB color into a six-digit lowercase hex string and queues it to the app's
 * handler as messageType 1. AppHandler then wraps it in an update_color call along with the
 * selector saved by ColorPicker.show. Alpha is dropped.
 */
package com.renlavel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This class is called by the app when user has chosen a color using the color chooser.  It responds to the user
 * selection by invoking a callback function with the HTML version of the color chosen to the main UI thread.
 * 
 */
public class ColorChangedListener implements ColorPickerDialog.OnColorChangedListener {
	/**
	 * The mAppView WebView that renders the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of apps.
	 */
	private App mGap;
	
	/**
	 * Constructor for this class.
	 * 
	 * @param gap - DroidGap object that is in charge of apps.
	 * @param view - WebView that renders the app.
	 */
	public ColorChangedListener(DroidGap gap, WebView view) {
		// Both arguments are cast, so gap must be an App instance or the constructor throws
		// ClassCastException.
		mAppView = (WebView) view;
		mGap = (App) gap;
	}
	
	/**
	 * This callback function is called when the app detects that user has chosen a color using the color chooser.  
	 * The callback function converts the RGB values of the color to HTML values then invokes a callback function 
	 * in the main UI thread to notify the app of the selected color.
	 * 
	 * @param color - The RGB color chosen by the user.
	 */
	@Override
	public void colorChanged(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// E.g. 0xFF1E90FF gives r=30, g=144, b=255, which become "1e", "90" and "ff", so
		// html_color is "1e90ff" with no leading #.
		String html_color = getHexRGB(r) + getHexRGB(g) + getHexRGB(b);
		Message msg = new Message();
		Bundle bndl = new Bundle();
		bndl.putInt("messageType", 1);
		bndl.putString("html_color", html_color);
		msg.setData(bndl);
		mGap.getHandler().sendMessage(msg);
	}
	
	/**
	 * This method converts a single color component (red, green, blue) to an HTML value.
	 * 
	 * @param r - One of the RGB components of the color chosen by the user.
	 * @return - The HTML value of the color component passed to this method.
	 */
	public String getHexRGB(int r) {
		// Color.red, green and blue return 0..255, so padding values below 16 always yields two
		// hex digits: 10 gives "0a" and 255 gives "ff".
		if(r < 16) {
			return "0" + Integer.toHexString(r);
		} else {
			return Integer.toHexString(r);
		}
	}
}
