/*
 * Feeds the rows of a home-screen collection widget that lists one day's classes and school
 * events. populateItems loads today's entries through ClassesByDayFragment.loadClassesForDay,
 * drops those flagged _notthisblockday or _isempty, then asks shouldShowTomorrow whether today is
 * over and, if so, loads tomorrow's entries instead. Which day was chosen is stored under "day" in
 * the "classeswidget" preferences, and getViewAt reads it back so event rows carry the matching
 * day key in their click extras. The list is rebuilt in the constructor and on every
 * onDataSetChanged, and stays empty whenever AdsActivity.hasAdsFor returns true.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.events.EnsureNoSchoolActivity;

import app.common.AppUtils;
import app.dayview.ClassesByDayFragment;
import app.schedule.ClassScheduleRowBinder;
import classes.ui.BlockLabels;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class ClassesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Raw list of JSONObject rows; populateItems replaces it with a new list rather than clearing
     * it, so getCount and getViewAt always see one finished list.
     */
    ArrayList items = null;

    private Context context = null;

    public ClassesRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.populateItems();
    }

    /**
     * Decides from the already filtered items whether today is done. Before noon it is never done;
     * after noon an empty day is done. A time-based item whose end plus 30 minutes is still ahead
     * keeps today: at 13:00 an end "12:45" gives 13:15 and keeps today, while "12:15" gives 12:45
     * and does not. Otherwise days with block or period items stay on today until 18:00.
     */
    private boolean shouldShowTomorrow() {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) < 12)
            return false;
        if (items.size() == 0)
            return true;
        boolean isTimeSchedule = false;
        boolean hasBlockSchedule = false;
        boolean hasPeriodSchedule = false;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = (JSONObject) items.get(i);
            if (item.optBoolean("_timeschedforday")) {
                isTimeSchedule = true;
                Calendar endTime = Calendar.getInstance();
                // Copies now's instant so the end time keeps today's date and only its hour and
                // minute are replaced.
                endTime.setTimeInMillis(now.getTimeInMillis());
                // A missing end defaults to "0:0", which resolves to midnight this morning and so
                // never keeps today.
                String endTimeStr = item.optString("e", "0:0");
                String[] pieces = endTimeStr.split(":");
                // Any other shape of string leaves endTime equal to now, and after(now) is then
                // false.
                if (pieces.length == 2) {
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pieces[0]));
                    endTime.set(Calendar.MINUTE, Integer.parseInt(pieces[1]));
                    endTime.add(Calendar.MINUTE, 30); //a little extra time to see class endings
                }
                if (App.debugLogging) {
                    Log.d("ClassesSimpleListPro", "Comparing now to:" + DateUtils.formatDateTime(context, endTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                }
                if (endTime.after(now)) {
                    return false;
                }
            }
            if (item.optBoolean("_blockschedforday")) {
                hasBlockSchedule = true;
            }
            if (item.optBoolean("_periodschedforday")) {
                hasPeriodSchedule = true;
            }
        }
        // Both branches apply the same rule: with block or period items present, today stays shown
        // until 18:00 whether or not time entries exist.
        if (isTimeSchedule) {
            if ((hasBlockSchedule || hasPeriodSchedule) && now.get(Calendar.HOUR_OF_DAY) < 18) {
                return false;
            }
        } else {  //if there are no time entries, hide tomorrow until 6pm
            if ((hasBlockSchedule || hasPeriodSchedule) && now.get(Calendar.HOUR_OF_DAY) < 18) {
                return false;
            }
        }
        return true;
    }

    private void populateItems() {
        if (App.debugLogging) {
            Log.d("ClassesSimpleListPro", "entering populateListItem");
        }

        // A fresh list on each call, so when the ads check is true the widget shows no rows at
        // all.
        items = new ArrayList();
        if (!AdsActivity.hasAdsFor(context)) {

            Calendar now = Calendar.getInstance();
            // The compact date string is the key loadClassesForDay uses to find the day's classes.
            String today = AppUtils.formatDateCompact(now);
            if (App.debugLogging) {
                Log.d("ClassesSimpleListPro", "populating listItems for:" + today);
            }
            ArrayList<JSONObject> itemsForDay = (ArrayList<JSONObject>) ClassesByDayFragment.loadClassesForDay(context, today);
            for (JSONObject item : itemsForDay) {
                if (!item.has("_notthisblockday") && !item.has("_isempty")) {
                    items.add(item);
                }
            }

            //show tomorrow's classes instead once today's are over
            if (shouldShowTomorrow()) {
                // shouldShowTomorrow reads items, so today's list must be filtered before this
                // call; the list is then replaced with tomorrow's.
                items = new ArrayList();
                // Adding to DAY_OF_YEAR carries over into the next year on the year's last day.
                now.add(Calendar.DAY_OF_YEAR, 1);
                String tomorrowKey = AppUtils.formatDateCompact(now);
                if (App.debugLogging) {
                    Log.d("ClassesSimpleListPro", "populating listItems for:" + tomorrowKey);
                }
                itemsForDay = (ArrayList<JSONObject>) ClassesByDayFragment.loadClassesForDay(context, tomorrowKey);
                for (JSONObject item : itemsForDay) {
                    if (!item.has("_notthisblockday") && !item.has("_isempty")) {
                        items.add(item);
                    }
                }
                // Stored so getViewAt can rebuild the day key for event rows without reloading.
                saveDay(context, "tomorrow");
            } else {
                saveDay(context, "today");
            }
        }
    }

    /**
     * Stores which day the list holds; getViewAt falls back to "today" when no value has been
     * written.
     */
    public void saveDay(Context context, String whichDay) {
        // apply() writes asynchronously.
        SharedPreferences settings = context.getSharedPreferences("classeswidget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("day", whichDay);
        editor.apply();
    }


    @Override
    public int getCount() {
        // Guards the window before items is first assigned.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which hasStableIds then reports as stable.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    /**
     * Builds one row: event items (flag _isEvent) show title plus a date or time chosen by event
     * type and open the event editor; class items show title, color swatch, time and schedule text
     * and open the class editor.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        if (App.debugLogging) {
            Log.d("ClassesSimpleListPro", "entering getremoteview");
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.classes_simplelist_widget_row);
        JSONObject item = (JSONObject) items.get(position);
        if (App.debugLogging) {
            Log.d("ClassesSimpleListPro", "item=" + item.toString());
        }
        boolean isEvent = item.optBoolean("_isEvent");
        if (isEvent) {
            views.setTextViewText(R.id.classtitle, item.optString("t"));
            // Only the three types below set the time text; any other type leaves it unset.
            String et = EnsureNoSchoolActivity.defaultType(item);
            if ("noschoolday".equals(et)) {
                views.setTextViewText(R.id.time, AppUtils.formatWeekdayNoYear(context, AppUtils.parseUtcDate(item.optString("d"))));
            } else if ("earlyrelease".equals(et)) {
                int[] hm = AppUtils.parseHourMinute(item.optString("d"));
                views.setTextViewText(R.id.time, AppUtils.formatTimeOfDay(context, hm[0], hm[1]));
            } else if ("latestart".equals(et)) {
                // Late starts read their time from "et", whereas early releases read it from "d".
                int[] hm = AppUtils.parseHourMinute(item.optString("et"));
                views.setTextViewText(R.id.time, AppUtils.formatTimeOfDay(context, hm[0], hm[1]));
            }
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("place", "editevent");
            extras.putString("id", item.optString("i"));
            SharedPreferences settings = context.getSharedPreferences("classeswidget", Context.MODE_PRIVATE);
            String whichDay = settings.getString("day", "today");
            if (whichDay.equals("today")) {
                extras.putString("dayKey", AppUtils.formatDateCompact(null));
            } else {
                Calendar day = Calendar.getInstance();
                // Calendar is lenient by default, so day-of-year past the year's end normalizes
                // into the next year.
                day.set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR) + 1);
                extras.putString("dayKey", AppUtils.formatDateCompact(day));
            }
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            views.setOnClickFillInIntent(R.id.classrow, fillInIntent);
        } else {
            // Class rows use underscore keys (_t, _i, _class_color), unlike event rows.
            views.setTextViewText(R.id.classtitle, item.optString("_t"));
            // The color is stored without '#', e.g. "3366FF" becomes "#3366FF" before parsing.
            if (!AppUtils.isBlank(item.optString("_class_color"))) {
                setBackgroundColor(views, R.id.color, Color.parseColor("#" + item.optString("_class_color")));
            }
            views.setTextViewText(R.id.block,
                    ClassScheduleRowBinder.buildTimeText(item));
            views.setTextViewText(R.id.time, BlockLabels.scheduleText(context, item));

            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("place", "editclass");
            extras.putString("id", item.optString("_i"));
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            views.setOnClickFillInIntent(R.id.classrow, fillInIntent);
        }

        if (App.debugLogging) {
            Log.d("ClassesSimpleListPro", "returning remoteview");
        }
        return (views);
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so one view type suffices.
        return (1);
    }

    @Override
    public boolean hasStableIds() {
        return (true);
    }

    @Override
    public void onCreate() {
        // no-op
    }

    @Override
    public void onDataSetChanged() {
        if (App.debugLogging) {
            Log.d("ClassesSimpleListPro", "onDataSetChanged!");
        }
        // Runs when the widget's data is marked changed, reloading items and rewriting the stored
        // day.
        this.populateItems();
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    /**
     * Sets the background through RemoteViews reflection; any exception is swallowed and logged
     * only in debug mode.
     */
    void setBackgroundColor(RemoteViews views, int id, int color) {
        try {
            views.setInt(id, "setBackgroundColor", color);
        } catch (Exception e) {
            if (App.debugLogging) {
                Log.d("ClassesSimpleListPro", "catching attempt to set color", e);
            }
        }
    }
}
