/*
 * Supplies the rows of a homework list widget. loadHomeworks pulls the "hwks" array out of
 * HomeworkStore.getWidgetInfo, making up to three attempts. getViewAt turns one array entry into a
 * row with title, class, type, color swatch, due date (or next date for repeating work), an
 * optional time, status-based text colors and a click fill-in intent carrying the homework id. The
 * array is reloaded in the constructor and on every onDataSetChanged.
 */
package app.widget;

import app.planner.HomeworkStore;

import app.homework.HomeworkGroupAdapter;

import app.homework.HomeworkUtils;

import com.rey.material.util.TypefaceUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renlavel.App;
import com.renlavel.R;

import app.common.AppUtils;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Stays null until a load yields an array; getCount then reports zero rows.
     */
    JSONArray homeworks = null;

    private Context context = null;

    public HomeworkRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.loadHomeworks();
    }

    private void setTextColors(RemoteViews views, int color) {
        views.setTextColor(R.id.homeworkdate, color);
        views.setTextColor(R.id.homeworktime, color);
    }

    /**
     * Draws a string as an image sized to its measured width and the font size, with the baseline
     * on the bottom edge; e.g. a measured width of 23.7 gives a 23-pixel-wide bitmap. RemoteViews
     * offers no way to set a custom Typeface on a TextView, so an icon-font glyph is shown this
     * way.
     */
    public static Bitmap renderTextBitmap(String tex, Typeface tf, float fontsize, int fontColor) {
        TextPaint tp = new TextPaint();
        tp.setTypeface(tf);
        tp.setTextSize(fontsize);
        tp.setAntiAlias(true);
        tp.setSubpixelText(true);
        tp.setColor(fontColor);
        tp.setTextAlign(Paint.Align.LEFT);
        float fw = tp.measureText(tex);
        Bitmap bitmap = Bitmap.createBitmap((int) fw, (int) fontsize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(tex, 0, bitmap.getHeight(), tp);
        return bitmap;
    }

    private void loadHomeworks() {
        JSONObject widgetInfo = null;
        // Tries up to three times while either value is null. JSONException is only printed. A
        // widget info without "hwks" sets homeworks to null, but if every attempt returns null or
        // throws, homeworks keeps the array from the previous load.
        for (int i = 0; (widgetInfo == null || homeworks==null) && i < 3; ++i) {
            try {
                widgetInfo = HomeworkStore.getWidgetInfo(context);
                if (widgetInfo != null)
                    homeworks = widgetInfo.optJSONArray("hwks");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return homeworks == null ? 0 : homeworks.length();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, matching hasStableIds.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        JSONObject event = null;
        if (App.debugLogging) {
            Log.d("HomeworkSimpleLi", "entering getremoteview");
        }
        RemoteViews rows = new RemoteViews(context.getPackageName(), R.layout.updated_homeworks_widget_row);
        // optJSONObject yields null for a position out of range or a non-object entry; such a row
        // is returned blank and a tracker event records the position.
        event = homeworks.optJSONObject(position);
        if (event == null) {
            if (App.debugLogging)
                Log.d("HomeworkSimpleLi", "app widget event for position: " + position + " is null");
           App.getTracker(context).sendEventNoContext("widget", "event:getViewAtNull", "position=" + position);
        } else {
            rows.setTextViewText(R.id.homeworktitle, event.optString("t"));
            rows.setTextViewText(R.id.homeworkclass, event.optString("_class_title"));
            rows.setTextViewText(R.id.homeworktype, event.optString("_type_disp"));
            if (!AppUtils.isBlank(event.optString("_class_color"))) {
                setBackgroundColor(rows, R.id.color, Color.parseColor("#" + event.optString("_class_color")));
            } else {
                // Rows without a class color get a transparent swatch.
                setBackgroundColor(rows, R.id.color, Color.TRANSPARENT);
            }
            // Default date text comes from "d"; repeating work replaces it below.
            String dateText = (String) AppUtils.formatWeekdayMonthDay(context, AppUtils.parseDateOrTime(event.optString("d")));
            boolean isrepeating = HomeworkUtils.isRepeating(event);
            if (isrepeating) {
                rows.setViewVisibility(R.id.repeat, View.VISIBLE);
                // The repeat icon is a glyph from the bundled icons.ttf asset, rendered to a
                // bitmap in the school color.
                Typeface tf = TypefaceUtil.load(context, "asset:icons.ttf", Typeface.NORMAL);
                String ser = context.getString(R.string.cyclicalIcon);
                Bitmap text = renderTextBitmap(ser, tf, context.getResources().getDimension(R.dimen.fontawesomeSizeHomeworkRepeat), context.getResources().getColor(R.color.schoolcolor));

                rows.setImageViewBitmap(R.id.repeat, text );
                // Repeating work reads its cycle days from the "cd" array inside "rpt" to compute
                // the next date shown.
                JSONObject repeat = event.optJSONObject("rpt");
                JSONArray cyclicaldays = repeat.optJSONArray("cd");
                dateText = HomeworkGroupAdapter.getNextDisplayDate(context, event, cyclicaldays);
            } else {
                rows.setViewVisibility(R.id.repeat, View.GONE);
            }
            rows.setTextViewText(R.id.homeworkdate, dateText);
            // Only priority 2 shows a time, parsed from the same "d" field as the date; any other
            // value hides the time view.
            int priority = event.optInt("p");
            if (priority != 2) {
                rows.setViewVisibility(R.id.homeworktime, View.GONE);
            } else {
                int[] hm = AppUtils.parseHourMinute(event.optString("d"));
                String text = AppUtils.formatTimeOfDay(context,hm[0], hm[1]);
                rows.setTextViewText(R.id.homeworktime, text);
                rows.setViewVisibility(R.id.homeworktime, View.VISIBLE);
            }
            // optString returns "" for a missing status, which falls through to the school color;
            // "due" uses the error color and "upcoming" the success color.
            String status = event.optString("_due_status");
            int SCHOOLCOLOR = context.getResources().getColor(R.color.schoolcolor);
            int DUECOLOR = context.getResources().getColor(R.color.error);
            int UPCOMINGCOLOR = context.getResources().getColor(R.color.success);
            if (status.equals("due")) {
                setTextColors(rows, DUECOLOR);
            } else if (status.equals("upcoming")) {
                setTextColors(rows, UPCOMINGCOLOR);
            } else {
                setTextColors(rows, SCHOOLCOLOR);
            }
            // Next, we set a fill-intent which will be used to fill-in the pending intent template
            // which is set on the collection view.
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            // The id and "edithwk" place let the collection's pending intent template open this
            // homework's editor.
            extras.putString("id", event.optString("i"));
            extras.putString("place", "edithwk");
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            rows.setOnClickFillInIntent(R.id.classrow, fillInIntent);
        }
        return (rows);
    }

    @Override
    public int getViewTypeCount() {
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
            Log.d("HomeworkSimpleLi", "onDataSetChanged!");
        }
        // Reloads the array whenever the widget's data is marked changed.
        this.loadHomeworks();
    }

    @Override
    public void onDestroy() {
        // no-op
    }

    /**
     * Applies the color through RemoteViews reflection; failures are swallowed and logged only in
     * debug mode.
     */
    void setBackgroundColor(RemoteViews views, int id, int color) {
        try {
            views.setInt(id, "setBackgroundColor", color);
        } catch (Exception e) {
            if (App.debugLogging) {
                Log.d("HomeworkSimpleLi", "catching attempt to set color", e);
            }
        }
    }
}
