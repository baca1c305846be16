/*
 * Builds the class schedule home-screen widget. buildViews reads widget data from HomeworkStore,
 * inflates the classes layout, points its list at ClassesSimpleRemoteViewsService for rows, and
 * wires the title and row taps to launch the app. A "day" preference chooses whether the header
 * and title tap target today or tomorrow. The static dataDirty flag forces a fresh read and is
 * cleared after each successful read. onUpdate pushes one built RemoteViews to every requested
 * widget id unless the app runs as staging.
 */
package com.renlavel.widgets;

import com.renlavel.ui.ThemeColors;
import app.planner.HomeworkStore;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;

import app.common.AppUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class ClassesSimpleWidget extends AppWidgetProvider {
    /**
     * Logging in this class happens only when both this flag and App.debugLogging are on.
     */
    static boolean debugLogging = false;
    public static boolean dataDirty = false;
    public JSONObject widgetData;


    /**
     * Returns the "day" value from the "classeswidget" preferences, or "today" if it is unset;
     * buildViews treats any other value as tomorrow.
     */
    public static String getDay(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("classeswidget", Context.MODE_PRIVATE);
        String day = prefs.getString("day", "today");

        return day;
    }


    /**
     * The int is passed straight to setBackgroundColor as the color value, not as a resource id;
     * any exception is swallowed and only logged under both debug flags.
     */
    static void setViewBackgroundColor(RemoteViews v, int resId, int colorId) {
        try {
            v.setInt(resId, "setBackgroundColor", colorId);
        } catch (Exception e) {
            if (App.debugLogging && debugLogging)
                Log.d("ClassesSimpleWidget", "catching attempt to set color", e);
        }
    }

    public RemoteViews buildViews(Context context) {
        RemoteViews views = null;
        JSONArray hwks = null;
        try {
            int i = 0;
            // hwks is a fresh local null, so each call reads the store at least once, and reads
            // again while dataDirty stays set, up to three reads. A result without "hwks" throws
            // JSONException.
            while ((dataDirty || widgetData == null || hwks == null) && (i < 3)) {
                if (App.debugLogging && debugLogging)
                    Log.d("ClassesSimpleWidget", "Widget Reading Database dataDirty=" + dataDirty);
                widgetData = HomeworkStore.getWidgetInfo(context);
                hwks = widgetData.getJSONArray("hwks");
                i++;
            }
            // Skipped when the read throws, so the flag survives for the next attempt.
            dataDirty = false;
            views = new RemoteViews(context.getPackageName(), R.layout.classes_simple_widget);
            views.setRemoteAdapter(0, com.renlavel.R.id.list, new Intent(context, ClassesSimpleRemoteViewsService.class));
            views.setEmptyView(com.renlavel.R.id.list, R.id.uilistempty);

            if (AdsActivity.hasAdsFor(context)) {
                views.setTextViewText(R.id.uilistempty, "The class schedule widget is a quick way to see what classes you have today.\nIt is only available for premium accounts.");
            }

            Intent clickIntent = new Intent(context, App.class);
            // Masking to the low 28 bits keeps the request code a non-negative int, at most
            // 268435455. Reusing the code as the action makes this intent distinct from earlier
            // ones.
            int reqLaunchApp = (int) (System.currentTimeMillis() & 0xfffffffL);
            clickIntent.setAction(reqLaunchApp + "");
            // Mutable because tapped rows merge their own fill-in intents into this template.
            PendingIntent clickPI = PendingIntent.getActivity(context, reqLaunchApp, clickIntent, PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(com.renlavel.R.id.list, clickPI);

            if ("today".equals(getDay(context))) {
                Intent cliconOpenApp = new Intent(context, App.class);
                cliconOpenApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cliconOpenApp.putExtra("place", "viewtodayclasses");
                int reqcliconOpenApp = (int) (System.currentTimeMillis() & 0xfffffffL);
                PendingIntent cliconOpenAppClickPI = PendingIntent.getActivity(context, reqcliconOpenApp, cliconOpenApp, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.titles, cliconOpenAppClickPI);

                views.setTextViewText(R.id.week, "Classes for " + AppUtils.formatWeekdayNoYear(context, new Date()));
            } else {
                Intent cliconOpenApp = new Intent(context, App.class);
                cliconOpenApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                cliconOpenApp.putExtra("place", "viewtomorrowclasses");
                int reqcliconOpenApp = (int) (System.currentTimeMillis() & 0xfffffffL);
                PendingIntent cliconOpenAppClickPI = PendingIntent.getActivity(context, reqcliconOpenApp, cliconOpenApp, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.titles, cliconOpenAppClickPI);

                Calendar c = Calendar.getInstance();
                // Adding one day of the year rolls over month and year ends, so 31 December
                // becomes 1 January.
                c.add(Calendar.DAY_OF_YEAR, 1);
                views.setTextViewText(R.id.week, "Classes for " + AppUtils.formatWeekdayNoYear(context, c.getTime()));

            }


            setViewBackgroundColor(views, com.renlavel.R.id.top, ThemeColors.getLightBackgroundColor(context));
            setViewBackgroundColor(views, com.renlavel.R.id.titles, ThemeColors.getPrimaryColor(context));


        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("ClassesSimpleWidget", ex.getMessage());
        }
        return views;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (App.debugLogging && debugLogging) {
            Log.d("ClassesSimpleWidget", "Widget onUpdate");
        }
        if (App.isStaging)
            return;
        RemoteViews views = buildViews(context);
        // One RemoteViews is shared by every widget id, and a null from a failed build updates
        // none of them.
        if (views != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }
    }


}
