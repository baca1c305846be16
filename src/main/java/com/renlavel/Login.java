/*
 * Stores the device token, sync URI and fbToken on the App object, then asks for dialog 4.
 * LoginSubmitListener later reads the URI and device token from the App, so show must run before a
 * submit.
 */
package com.renlavel;

import android.webkit.WebView;

import com.phonegap.DroidGap;

public class Login {
	/**
	 * The mAppView WebView that will render the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;
	
	/**
	 * Constructor for this Login class.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public Login(DroidGap gap, WebView view) {
		mAppView = (WebView) view;
		mGap = (App) gap;
	}

	public void show(String uri, String token, String fbToken) {
	    mGap.setDevice_token(token);
	    mGap.setSyncUri(uri);
	    mGap.setFbtoken(fbToken);
	    mGap.showDialog(4);
	}
}
