package app.common;

import android.content.Context;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;

import app.planner.SchoolStore;
import app.planner.UserStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsTracker {
    d0.k_2 appTracker;
    long lastEventTime;
    final boolean enabled;
    d0.k_2 tracker;

    public AnalyticsTracker(d0.k_2 tracker) {
        // This sentinel doubles as the "no value" marker; a caller passing exactly this value will
        // have its value dropped.
        this.lastEventTime = -999999999999999L;
        this.enabled = true;
        this.tracker = tracker;
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The exception parser is only attached when the current handler is the analytics one; the
        // handler is then set back unchanged.
        if (defaultUncaughtExceptionHandler instanceof d0.b_2) {
            ((d0.b_2) defaultUncaughtExceptionHandler).a(new AnalyticsExceptionParser());
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
    }

    /**
     * Lazily builds the second tracker; the debug config also raises the logger's verbosity.
     */
    private d0.k_2 getAppTracker(Context context) {
        if (this.appTracker == null) {
            d0.c_2 analytics = d0.c_2.i(context);
            if (App.debugLogging) {
                this.appTracker = analytics.l(R.xml.app_tracker_debug);
                d0.c_2.i(context).j().setLogLevel(0);
            } else {
                this.appTracker = analytics.l(R.xml.app_tracker);
            }
            // Sets the dispatch period to 15 on the shared analytics instance.
            analytics.n(15);
        }
        return this.appTracker;
    }

    void sendEventInternal(Context context, d0.k_2 target, String category, String action, String label, long value) {
        d0.e_2 event = new d0.e_2().e(category).d(action);
        if (label != null) {
            event.f(label);
        }
        if (value != this.lastEventTime) {
            event.g(value);
        }
        target.h(event.a());
        // Only "Homework Help" events with a context are mirrored to the app tracker.
        if (!category.equals("Homework Help") || context == null) {
            return;
        }
        d0.e_2 eventCopy = new d0.e_2().e(category).d(action);
        if (label != null) {
            eventCopy.f(label);
        }
        if (value != this.lastEventTime) {
            eventCopy.g(value);
        }
        // The first builder is sent again; eventCopy is filled but not itself sent.
        getAppTracker(context).h(event.a());
    }

    public void trackLaunch(Context context) {
        this.tracker.p("App Launched");
        boolean isBlank = AppUtils.isBlank(UserStore.getUserToken(context));
        // Custom dimension 1 carries whether a user token is stored, as "true" or "false".
        String hasToken = !isBlank ? "true" : "false";
        d0.d_2 screenView = (d0.d_2) new d0.d_2().c(1, hasToken);
        JSONArray listUserSchoolIds = SchoolStore.listUserSchoolIds(context);
        if (listUserSchoolIds.length() > 0) {
            String schoolIds = "";
            for (int i = 0; i < listUserSchoolIds.length(); i++) {
                try {
                    // School ids are joined with ":", e.g. [4, 9] becomes "4:9"; entries that fail
                    // to read are skipped.
                    schoolIds = schoolIds + listUserSchoolIds.getString(i);
                    if (i + 1 < listUserSchoolIds.length()) {
                        schoolIds = schoolIds + ":";
                    }
                } catch (JSONException e) {
                }
            }
            screenView.c(2, schoolIds);
        }
        this.tracker.h(screenView.a());
    }

    public void setTrackingEnabled(Context context) {
        // Tracking enabled flag follows whether ads apply to this user; debug builds then override
        // it with f(false).
        if (AdsActivity.hasAdsFor(context)) {
            this.tracker.d(true);
        } else {
            this.tracker.d(false);
        }
        if (App.debugLogging) {
            this.tracker.f(false);
        }
    }

    public void trackPurchase(Context context, String transactionId, String name, String sku, String category, double price) {
        // The quantity is fixed at 1 and the currency at USD regardless of the caller.
        Map item = new d0.h_2().j(transactionId).f(name).i(sku).d(category).g(price).h(1L).e("USD").a();
        this.tracker.h(item);
    }

    public void sendEvent(Context context, String category, String action) {
        sendEventInternal(context, this.tracker, category, action, null, this.lastEventTime);
    }

    public void sendEventWithLabel(Context context, String category, String action, String label) {
        sendEventInternal(context, this.tracker, category, action, label, this.lastEventTime);
    }

    public void sendEventWithValue(Context context, String category, String action, String label, long value) {
        sendEventInternal(context, this.tracker, category, action, label, value);
    }

    public void sendEventNoContext(String category, String action, String label) {
        sendEventInternal(null, this.tracker, category, action, label, this.lastEventTime);
    }

    public void sendEventNoContextWithValue(String category, String action, String label, long value) {
        sendEventInternal(null, this.tracker, category, action, label, value);
    }

    public void trackException(Context context, String category, String action) {
        // The Throwable is never thrown; it only captures the caller's stack as the event label.
        Throwable stackDump = new Throwable("stack dump");
        StringWriter stringWriter = new StringWriter();
        stackDump.printStackTrace(new PrintWriter(stringWriter));
        sendEventInternal(context, this.tracker, category, action, stringWriter.toString(), this.lastEventTime);
    }

    public void trackScreen(Context context, String screenName) {
        getAppTracker(context).p(screenName);
        getAppTracker(context).h(new d0.d_2().a());
    }

    public void trackPageView(Context context, String screenName) {
        this.tracker.p(screenName);
        this.tracker.h(new d0.d_2().a());
        // Pages named with the "Homework Help" prefix are also reported to the app tracker when a
        // context is present.
        if (!screenName.startsWith("Homework Help") || context == null) {
            return;
        }
        getAppTracker(context).p(screenName);
        getAppTracker(context).h(new d0.d_2().a());
    }

    public void trackPage(String screenName) {
        this.tracker.p(screenName);
        this.tracker.h(new d0.d_2().a());
    }
}
