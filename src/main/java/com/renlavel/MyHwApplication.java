/*
 * Sets up process-wide state on launch: it loads the icon font from assets, saves the application
 * context in a static field, and sets up the theme manager of the material widgets.
 */
package com.renlavel;

import font.IconFont;
import com.rey.material.app.ThemeManager;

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
	    ThemeManager.init(this, 2, 0, null);
	}
}
