/*
 * Stand-in for a Google Analytics v4 Tracker. It keeps the current screen name and the two
 * switches the app sets, and drops every hit it is sent: analytics records nothing remote here.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    String screenName;
    boolean advertisingIdCollection;
    boolean exceptionReporting;

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        this.exceptionReporting = enabled;
    }
}
