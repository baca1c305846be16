/*
 * Sets up process-wide state on launch: it loads the icon font from assets, saves the application
 * context in a static field, and starts analytics.
 */
package com.renlavel;

import font.IconFont;
import analytics.Analytics;

import android.app.Application;
import android.content.Context;

public class MyHwApplication extends Application {
	private static Context appContext;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext(){
		return appContext;
	}
	
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    IconFont.load(getAssets(), "icons.ttf");
	    appContext = getApplicationContext();
	    Analytics.init(this, 2, 0, null);
	}
}
