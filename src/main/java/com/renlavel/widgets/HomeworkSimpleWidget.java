/*
 * Builds the homework home-screen widget and refreshes it from widget broadcasts and from a
 * background job. buildViews reads widget data from HomeworkStore and points the list at
 * HomeworkSimpleRemoteViewsService. It also wires taps on rows, the app icon, the add button and
 * two counters to open the app at different places. Each counter shows only when the data has a
 * non-empty "ut" and a count above zero. onUpdate and the nested job service both push one built
 * RemoteViews to every widget id.
 */
package com.renlavel.widgets;

import app.planner.HomeworkStore;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import app.common.AppUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class HomeworkSimpleWidget extends AppWidgetProvider {
    static boolean debugLogging = false;
    /**
     * Set elsewhere to force a re-read on the next build, and cleared once a read succeeds.
     */
    public static boolean dataDirty = false;
    public JSONObject widgetData;


    /**
     * The int is used as the color value itself; any exception is swallowed and only logged under
     * both debug flags.
     */
    static void setViewBackgroundColor(RemoteViews v, int resId, int colorId) {
        try {
            v.setInt(resId, "setBackgroundColor", colorId);
        } catch (Exception e) {
            if (App.debugLogging && debugLogging)
                Log.d("HomeworkSimpleWidget", "catching attempt to set color", e);
        }
    }


    public RemoteViews buildViews(Context context) {
        RemoteViews views = null;
        JSONArray hwks = null;
        try {
            int i = 0;
            // hwks starts as a local null, so the store is read at least once per call, and again
            // while dataDirty stays set, capped at three reads. A missing "hwks" throws before
            // views exists, so the method returns null.
            while ((dataDirty || widgetData == null || hwks == null) && (i < 3)) {
                if (App.debugLogging && debugLogging)
                    Log.d("HomeworkSimpleWidget", "Widget Reading Database dataDirty=" + dataDirty);
                widgetData = HomeworkStore.getWidgetInfo(context);
                hwks = widgetData.getJSONArray("hwks");
                i++;
            }
            dataDirty = false;
            views = new RemoteViews(context.getPackageName(), R.layout.homework_simple_widget);
            views.setRemoteAdapter(com.renlavel.R.id.list, new Intent(context, HomeworkSimpleRemoteViewsService.class));
            views.setEmptyView(com.renlavel.R.id.list, R.id.uilistempty);

            Intent clickIntent = new Intent(context, App.class);
            clickIntent.putExtra("place", "edithwk");
            // Mutable so that each row's fill-in intent can merge into this "edithwk" template.
            // Its request code is one below the open-app code, within the same 28-bit mask.
            PendingIntent clickPI = PendingIntent.getActivity(context, (int) ((System.currentTimeMillis() - 1) & 0xfffffffL), clickIntent, PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(com.renlavel.R.id.list, clickPI);

            Intent cliconOpenApp = new Intent(context, App.class);
            cliconOpenApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The low 28 bits keep the code non-negative. The add, upcoming and due intents use
            // offsets 1, 6 and 7 from it. These intents differ only in their extras, which do not
            // make PendingIntents distinct, so equal codes would return the open-app PendingIntent
            // and drop "addhwk".
            int reqcliconOpenApp = (int) (System.currentTimeMillis() & 0xfffffffL);
            PendingIntent cliconOpenAppClickPI = PendingIntent.getActivity(context, reqcliconOpenApp, cliconOpenApp, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.iconOpenApp, cliconOpenAppClickPI);

            //cliconAdd
            Intent cliconAddHomework = new Intent(context, App.class);
            cliconAddHomework.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            cliconAddHomework.putExtra("place", "addhwk");
            PendingIntent cliconAddHomeworkClickPI = PendingIntent.getActivity(context, reqcliconOpenApp + 1, cliconAddHomework, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.cliconAddHomework, cliconAddHomeworkClickPI);

            setViewBackgroundColor(views, com.renlavel.R.id.top, ThemeColors.getLightBackgroundColor(context));
            setViewBackgroundColor(views, com.renlavel.R.id.titles, ThemeColors.getPrimaryColor(context));

            // optString gives "" when "ut" is missing, so data without it hides both counters.
            if (!widgetData.optString("ut").equals("")) {
                // getInt throws when the count is absent. The views already built, with the list,
                // tap targets and colors set, are then returned anyway.
                if (widgetData.getInt("upcoming_cnt") > 0) {
                    views.setViewVisibility(R.id.inbox, View.VISIBLE);
                    views.setTextViewText(R.id.inbox, Integer.toString(widgetData.getInt("upcoming_cnt")));
                    Intent cliconUpcoming = new Intent(context, App.class);
                    cliconUpcoming.putExtra("place", "upcominghwks");
                    cliconUpcoming.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent cliconUpcomingClickPI = PendingIntent.getActivity(context, reqcliconOpenApp + 6, cliconUpcoming, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.inbox, cliconUpcomingClickPI);
                } else {
                    // INVISIBLE rather than GONE keeps the counter's space in the layout.
                    views.setViewVisibility(R.id.inbox, View.INVISIBLE);
                }

                if (widgetData.getInt("due_cnt") > 0) {
                    views.setViewVisibility(R.id.bullseye, View.VISIBLE);
                    views.setTextViewText(R.id.bullseye, Integer.toString(widgetData.getInt("due_cnt")));
                    Intent cliconDue = new Intent(context, App.class);
                    cliconDue.putExtra("place", "duehwks");
                    cliconDue.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent cliconDueClickPI = PendingIntent.getActivity(context, reqcliconOpenApp + 7, cliconDue, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.bullseye, cliconDueClickPI);
                } else {
                    views.setViewVisibility(R.id.bullseye, View.INVISIBLE);
                }
            } else {
                views.setViewVisibility(R.id.inbox, View.INVISIBLE);
                views.setViewVisibility(R.id.bullseye, View.INVISIBLE);
            }
            // Debug only: shows the time of this build, so refreshes can be watched on the home
            // screen.
            if (App.debugLogging && debugLogging) {
                Calendar c = Calendar.getInstance();
                views.setTextViewText(R.id.timeontop, AppUtils.formatTimeOfDay(context, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
                views.setViewVisibility(R.id.timeontoplayout, View.VISIBLE);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("HomeworkSimpleWidget", ex.getMessage());
        }
        return views;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Logs after the superclass has dispatched the broadcast, for example to onUpdate.
        if (App.debugLogging && debugLogging) {
            Log.d("HomeworkSimpleWidget", "Widget onReceive");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (App.debugLogging && debugLogging) {
            Log.d("HomeworkSimpleWidget", "Widget onUpdate");
        }
        // Staging builds leave placed widgets untouched.
        if (App.isStaging)
            return;
        RemoteViews views = buildViews(context);
        // One RemoteViews serves every id, and a null build updates none.
        if (views != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }
    }


    /**
     * Refreshes every placed homework widget outside a broadcast; it builds through its own widget
     * field, set when the service is created.
     */
    public static class HomeworkSimpleWidgetUpdateJobIntentService extends JobIntentService {

        /**
         * Created with the service, so its widgetData persists across work items, though each
         * buildViews call still reads the store.
         */
        HomeworkSimpleWidget widget = new HomeworkSimpleWidget();

        @Override
        protected void onHandleWork(Intent intent) {
            if (App.debugLogging && debugLogging)
                Log.d("HomeworkSimpleWidget", "widget onHandleWork");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName componentName = new ComponentName(this, HomeworkSimpleWidget.class);
            // Lists every placed instance of this provider. With none placed, the views are still
            // built but applied nowhere.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            RemoteViews views = widget.buildViews(this);
            if (views != null) {
                for (int i = 0; i < appWidgetIds.length; i++) {
                    appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                }
            }
        }

    }


}
