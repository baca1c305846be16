/*
 * The app's launcher and its settings. Widgets and notifications open App with a "place" extra,
 * which BaseActivity.onResume turns into navigation; a launch without one opens the home screen,
 * or the calendar when the user chose it in Settings ("Open the app on").
 * The static fields are the settings the rest of the code reads: the server's base URL (one
 * setting, the system property "server.url", which points at the replacement server on this
 * machine), the debug and notification-logging flags and the build flavour flags. getTracker
 * hands out the one analytics tracker.
 */
package com.renlavel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.common.AnalyticsTracker;
import app.common.AppUtils;
import app.planner.HomeworkStore;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.renlavel.activities.CalendarActivity;

public class App extends BaseActivity {
	public static String syncBaseUrl = System.getProperty("server.url", "http://localhost:8765/");
	public static boolean debugLogging = false;
	public static boolean logNotifications = false;
	public static boolean isStaging = false;
	public static boolean isBeta = false;
	public static boolean webPurchaseOnly = false;
	public static boolean billingUnsupported = false;
	public static String clientId = "android";
	public static String clientSecret = "";
	private static AnalyticsTracker tracker;

	public static synchronized AnalyticsTracker getTracker(Context context) {
		if (tracker == null) {
			tracker = new AnalyticsTracker(GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker));
		}
		return tracker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null || AppUtils.isBlank(extras.getString("place"))) {
			if (HomeworkStore.getUserSettings(this).optString("appopen_pref", "homework").equals("calendar")) {
				startActivity(new Intent(this, CalendarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				AppUtils.openHomework(this);
			}
			finish();
		}
	}
}
