/*
 * Sends Google Analytics screen views, events and purchase items through the tracker passed to the
 * constructor. It also copies "Homework Help" events and screens to a second app tracker, which is
 * built only when first needed. All the public event methods funnel into sendEventInternal, which
 * leaves the event value out whenever it equals the lastEventTime sentinel, so callers without a
 * value pass that field. The constructor attaches AnalyticsExceptionParser to the crash handler
 * when that handler is an ExceptionReporter. A screen name set on a tracker sticks for its later
 * hits, so each screen method sets the name before sending.
 */
package app.common;

import android.content.Context;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;

import app.planner.SchoolStore;
import app.planner.UserStore;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AnalyticsTracker {
    /**
     * Built on first use by getAppTracker and reused by every later call; it stays null until a
     * Homework Help hit or trackScreen needs it.
     */
    Tracker appTracker;
    long lastEventTime;
    final boolean enabled;
    Tracker tracker;

    public AnalyticsTracker(Tracker tracker) {
        // Sentinel meaning "no value". The shown code never changes it, so passing it to
        // sendEventInternal leaves the hit's value unset; a real value equal to this number would
        // be dropped the same way.
        this.lastEventTime = -999999999999999L;
        this.enabled = true;
        this.tracker = tracker;
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Only an installed ExceptionReporter gets the custom parser; any other handler, or no
        // handler, is left as it was.
        if (defaultUncaughtExceptionHandler instanceof ExceptionReporter) {
            ((ExceptionReporter) defaultUncaughtExceptionHandler).setExceptionParser(new AnalyticsExceptionParser());
        }
        // Re-installs the same handler object that was read above.
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
    }

    private Tracker getAppTracker(Context context) {
        // The GoogleAnalytics instance and tracker config are chosen only once, so
        // App.debugLogging is read only on the first call.
        if (this.appTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            if (App.debugLogging) {
                this.appTracker = analytics.newTracker(R.xml.app_tracker_debug);
                GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
            } else {
                this.appTracker = analytics.newTracker(R.xml.app_tracker);
            }
            // Queued hits are dispatched every 15 seconds.
            analytics.setLocalDispatchPeriod(15);
        }
        return this.appTracker;
    }

    void sendEventInternal(Context context, Tracker target, String category, String action, String label, long value) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        if (label != null) {
            event.setLabel(label);
        }
        // The value is compared with the sentinel rather than with zero, so a value of 0 is still
        // sent.
        if (value != this.lastEventTime) {
            event.setValue(value);
        }
        target.send(event.build());
        // Only events whose category is exactly "Homework Help", and that come with a non-null
        // context, also go to the app tracker. The no-context senders never reach it.
        if (!category.equals("Homework Help") || context == null) {
            return;
        }
        HitBuilders.EventBuilder eventCopy = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        if (label != null) {
            eventCopy.setLabel(label);
        }
        if (value != this.lastEventTime) {
            eventCopy.setValue(value);
        }
        getAppTracker(context).send(event.build());
    }

    public void trackLaunch(Context context) {
        this.tracker.setScreenName("App Launched");
        // Custom dimension 1 records "true" when a non-blank user token is stored and "false"
        // otherwise.
        boolean isBlank = AppUtils.isBlank(UserStore.getUserToken(context));
        String hasToken = !isBlank ? "true" : "false";
        HitBuilders.ScreenViewBuilder screenView = (HitBuilders.ScreenViewBuilder) new HitBuilders.ScreenViewBuilder().setCustomDimension(1, hasToken);
        JSONArray listUserSchoolIds = SchoolStore.listUserSchoolIds(context);
        // Dimension 2 is set only when the user has schools. The IDs are joined with colons, so
        // ["12","40"] becomes "12:40".
        if (listUserSchoolIds.length() > 0) {
            String schoolIds = "";
            for (int i = 0; i < listUserSchoolIds.length(); i++) {
                try {
                    // An entry that getString rejects is skipped, and no separator is added for
                    // it.
                    schoolIds = schoolIds + listUserSchoolIds.getString(i);
                    if (i + 1 < listUserSchoolIds.length()) {
                        schoolIds = schoolIds + ":";
                    }
                } catch (JSONException e) {
                }
            }
            screenView.setCustomDimension(2, schoolIds);
        }
        this.tracker.send(screenView.build());
    }

    public void setTrackingEnabled(Context context) {
        // Tracking enabled flag follows whether ads apply to this user; debug builds then override
        // it with enableExceptionReporting(false).
        if (AdsActivity.hasAdsFor(context)) {
            // Advertising ID collection follows whether AdsActivity.hasAdsFor reports ads for this
            // user.
            this.tracker.enableAdvertisingIdCollection(true);
        } else {
            this.tracker.enableAdvertisingIdCollection(false);
        }
        if (App.debugLogging) {
            // Debug builds also turn off exception reporting on this tracker; release builds leave
            // that setting unchanged.
            this.tracker.enableExceptionReporting(false);
        }
    }

    public void trackPurchase(Context context, String transactionId, String name, String sku, String category, double price) {
        // Each purchase is sent as one item hit with quantity 1 and the price in US dollars; the
        // context argument is not read.
        Map item = new HitBuilders.ItemBuilder().setTransactionId(transactionId).setName(name).setSku(sku).setCategory(category).setPrice(price).setQuantity(1L).setCurrencyCode("USD").build();
        this.tracker.send(item);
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
        // The Throwable is never thrown; it only captures the current call stack, and its printed
        // text becomes the event label.
        Throwable stackDump = new Throwable("stack dump");
        StringWriter stringWriter = new StringWriter();
        stackDump.printStackTrace(new PrintWriter(stringWriter));
        sendEventInternal(context, this.tracker, category, action, stringWriter.toString(), this.lastEventTime);
    }

    public void trackScreen(Context context, String screenName) {
        // This screen view goes only to the app tracker, unlike trackPage and trackPageView.
        getAppTracker(context).setScreenName(screenName);
        getAppTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackPageView(Context context, String screenName) {
        this.tracker.setScreenName(screenName);
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // This is a prefix match, unlike the exact category match in sendEventInternal, so a
        // screen named "Homework Help Search" also reaches the app tracker.
        if (!screenName.startsWith("Homework Help") || context == null) {
            return;
        }
        getAppTracker(context).setScreenName(screenName);
        getAppTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Context-free variant that never reaches the app tracker.
     */
    public void trackPage(String screenName) {
        this.tracker.setScreenName(screenName);
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
