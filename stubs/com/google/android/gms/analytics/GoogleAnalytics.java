/*
 * Stand-in for Google Analytics v4's GoogleAnalytics entry point (the Universal Analytics service no
 * longer takes hits, so nothing here is sent anywhere). It hands out trackers that record nothing
 * remote and keeps the log level and dispatch period it is given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Each call gives a new tracker; the config resource is not read, as no hit leaves the app. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLocalDispatchPeriod(int seconds) {
        this.localDispatchPeriod = seconds;
    }

    /** Holds the verbosity the app asks for; there is no log of hits to print. */
    public static class Logger {
        int logLevel;

        public void setLogLevel(int level) {
            this.logLevel = level;
        }
    }
}
