/*
 * Runs the periodic background pass and holds the helpers that turn reminders into AlarmManager
 * alarms. onHandleWork may start a low-priority sync when battery, hour and network allow, then
 * refreshes the widget. It reschedules reminders for all homework and every event not flagged "ns"
 * through HomeworkUtils.scheduleReminder, saves the poll time and sets an alarm to
 * KickOffServiceReceiver 15 minutes out. The static methods build broadcasts to AlarmReceiver or
 * EventReceiver and set them exactly where the platform allows, otherwise inexactly but allowed
 * while idle.
 */
package com.renlavel.reminders;

import app.planner.HomeworkStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;
import app.planner.BatteryLevelReader;

import app.homework.HomeworkUtils;

import app.common.AppUtils;
import app.common.NetworkUtils;
import app.common.ApiClient;

import app.sync.SyncManager;
import app.sync.PaymentRequiredException;

import org.apache.http.conn.HttpHostConnectException;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.renlavel.App;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRemindersAndNextPollService extends JobIntentService {
    /**
     * Cached last poll time in ms; 0 means not yet loaded, so getLastPolledTime reads the
     * "lastpolled" preferences only then.
     */
    static long   lastPolledTime;

    public static long getNextPollTime(Context context){
        long lastPolledTime = getLastPolledTime(context);
        // A poll at 10:00 gives 10:15. With nothing ever stored the base is 0, so the result is
        // 900000 ms after the epoch, already past.
        return lastPolledTime+(1000 * 60 * 15);
    }

    public static long getLastPolledTime(Context context){
        if(lastPolledTime == 0)lastPolledTime = context.getSharedPreferences("lastpolled", Context.MODE_PRIVATE).getLong("last_polled", 0);
        if(App.debugLogging) Log.d("ScheduleRemindersAnd", "last polled Date--" + new Date(lastPolledTime).toLocaleString());
        return lastPolledTime;
    }


    /**
     * The event's relative due text, built from "rm", date "d" and title "t", becomes the message.
     * The event id "i" becomes the intent action, keeping alarms for different events distinct
     * even when their time-based request codes match.
     */
    public static void scheduleEventReminder(Context context, JSONObject event, long milliseconds) {


        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(AppUtils.parseDateOrTime(event.optString("d")));

        String reminderText =
                HomeworkUtils.getRelativeDueText(context,event.optJSONObject("rm"),calendarDate,event.optString("t"));
        AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Android S on, exact alarms need a permission. Without it this opens the system
        // screen to grant it, as a new task because the context may not be an activity, and does
        // so on every call while the permission is missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (!amgr.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }



        Intent alarmIntent = new Intent(context, EventReceiver.class);
        alarmIntent.setAction(event.optString("i"));
        alarmIntent.putExtra("contentTitle",event.optString("t"));
        alarmIntent.putExtra("contentMessage",reminderText);
        alarmIntent.putExtra("target","viewevent");
        alarmIntent.putExtra("targetId",event.optString("i"));

        PendingIntent alarmSender = PendingIntent.getBroadcast(context,(int) (System.currentTimeMillis() & 268435455), alarmIntent,PendingIntent.FLAG_IMMUTABLE);


        // On S and later without the permission the alarm is inexact but still fires while idle;
        // before M only setExact exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !amgr.canScheduleExactAlarms()) {
            amgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            amgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }else{
            amgr.setExact(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }


        if(App.debugLogging) Log.d("ScheduleRemindersAnd", "set event alarm for:"+reminderText );
        if(App.debugLogging) Log.d("ScheduleRemindersAnd", "event reminder Date--" + new Date(milliseconds).toLocaleString());

        App.getTracker(context).sendEventNoContextWithValue("notification", "actions", "eventreminderscheduled", 1);
    }

    /**
     * Empty title and message plus a null target make AlarmReceiver build both texts from the
     * homework and treat the target as "edithwk".
     */
    public static void scheduleHomeworkReminder(Context context,JSONObject hwk,long milliseconds) throws JSONException {
        scheduleHomeworkAlarm(context,hwk,"","", milliseconds,null);

        App.getTracker(context).sendEventNoContextWithValue("notification", "actions", "hwkreminderscheduled", 1);


    }

    public static void scheduleReminder(Context context, String title, String reminderText,long milliseconds, String target) {

        scheduleReminderWithTargetId(context, title, reminderText, milliseconds, target, null);
    }

    /**
     * The alarm carries no "hwk_id", so AlarmReceiver gives it no class color and notification id
     * -1. Title and text must be non-null because AlarmReceiver calls equals on them.
     */
    public static void scheduleReminderWithTargetId(Context context, String title, String reminderText, long milliseconds, String target, String targetId) {

        AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("contentTitle",title);
        alarmIntent.putExtra("contentMessage",reminderText);
        alarmIntent.putExtra("target",target);
        alarmIntent.putExtra("targetId",targetId);
        PendingIntent alarmSender = PendingIntent.getBroadcast(context,(int) (System.currentTimeMillis() & 268435455), alarmIntent,PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !amgr.canScheduleExactAlarms()) {
            amgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            amgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }else{
            amgr.setExact(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }

        // Here the permission screen comes after the alarm is set, so that alarm is already
        // inexact when the permission is missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (!amgr.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        if(App.debugLogging) Log.d("ScheduleRemindersAnd", "set alarm for:"+title);
        if(App.debugLogging) Log.d("ScheduleRemindersAnd", "reminder Date--" + new Date(milliseconds).toLocaleString());

    }

    /**
     * hwk must carry "t", "i", "_java_dd_tm" (due time in ms, sent as "hwk_due") and
     * "_due_status", or getString/getLong throw JSONException before any alarm is set.
     * "reminder_txt" is worked out for the alarm time so AlarmReceiver can use it as the title.
     */
    public static void scheduleHomeworkAlarm(Context context, JSONObject hwk, String reminderTitle, String reminderText, long milliseconds,String target) throws JSONException {

        AlarmManager amgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // The id as action keeps alarms of two homework items apart when both are set within one
        // millisecond and so get the same time-based request code.
        alarmIntent.setAction(hwk.getString("i"));
        alarmIntent.putExtra("hwk_title", hwk.getString("t"));
        alarmIntent.putExtra("hwk_id", hwk.getString("i"));
        alarmIntent.putExtra("hwk_due", hwk.getLong("_java_dd_tm"));
        alarmIntent.putExtra("hwk_status", hwk.getString("_due_status"));
        alarmIntent.putExtra("class_title",hwk.optString("_class_title",""));
        alarmIntent.putExtra("reminder_txt",HomeworkUtils.getDueTextForMillis(context,hwk.optJSONObject("rm"),milliseconds));

        alarmIntent.putExtra("contentTitle",reminderTitle);
        alarmIntent.putExtra("contentMessage",reminderText);
        alarmIntent.putExtra("target",target);
        PendingIntent alarmSender = PendingIntent.getBroadcast(context,(int) (System.currentTimeMillis() & 268435455), alarmIntent,PendingIntent.FLAG_IMMUTABLE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !amgr.canScheduleExactAlarms()) {
            amgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            amgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }else{
            amgr.setExact(AlarmManager.RTC_WAKEUP, milliseconds, alarmSender);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            if (!amgr.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
       if(App.debugLogging) Log.d("ScheduleRemindersAnd", "set alarm for:"+hwk.getString("t"));
       if(App.debugLogging) Log.d("ScheduleRemindersAnd", "reminder Date--" + new Date(milliseconds).toLocaleString());
    }


    @Override
    protected void onHandleWork(Intent intent) {

       if(App.debugLogging) Log.d("ScheduleRemindersAnd", "onHandleIntent " + new Date().toLocaleString());

        //update hwk from network if necessary
        try {
            // A sync needs background sync enabled and a non-blank token. Any sync exception is
            // only printed, so the reminder and next-poll steps below still run.
            if(HomeworkStore.getUserSettings(this).optBoolean("background_sync_disabled") == false) {
                //snag the token
                String userToken = UserStore.getUserToken(this);
                if(AppUtils.isBlank(userToken) == false){
                    int batteryLevel = BatteryLevelReader.getBatteryLevel(ScheduleRemindersAndNextPollService.this);
                    final int BATTERY_LEVEL_LIMIT = 72;
                    Calendar calendar = Calendar.getInstance();
                    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // only sync below the battery limit and after 6 o'clock
                    if (BATTERY_LEVEL_LIMIT > batteryLevel && currentHour > 6) {

                        Date formLastUpdated = new Date();
                        Date lastUpdated = formLastUpdated;
                        try {

                            // If parsing fails, lastUpdated stays at now and the age is 0, so only
                            // hasClassWithoutFlag can trigger a sync.
                            lastUpdated = HomeworkStore.parseDateTime(HomeworkStore.getLastUpdatedString(this));

                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        // if last updated is more than 59 minutes ago, update
                        if (HomeworkStore.hasClassWithoutFlag(this) || formLastUpdated.getTime() - lastUpdated.getTime() > (60 * 60 * 1000) - 60000 ) {

                            // A fast connection is enough; otherwise the device must be charging
                            // and connected.
                            if(NetworkUtils.hasFastConnection(this)) {
                                if(App.debugLogging) Log.d("ScheduleRemindersAnd", "Fast Network...Sync Away");

                                SyncManager.syncInBackgroundLowPriority(this);

                            }else if(AppUtils.isBatteryCharging(this) && NetworkUtils.isConnected(this) ){
                                if(App.debugLogging) Log.d("ScheduleRemindersAnd", "On the charger and Connected...Sync Away");

                                SyncManager.syncInBackgroundLowPriority(this);
                            }

                        }
                    }




                }
            }

        } catch (HttpHostConnectException e) {

            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (ApiClient.ApiException e) {

            e.printStackTrace();
        } catch (ApiClient.NoConnectionException e) {

            e.printStackTrace();
        } catch (PaymentRequiredException e) {
            e.printStackTrace();
        }

        // The store load and widget refresh happen whether or not a sync ran.
        HomeworkStore.ensureLoaded(this);
        // send this to widget
        SyncManager.forceWidgetUpdate(this);


       // Set before rescheduling but written to preferences only at the end; until then the stored
       // value is the previous run's.
       lastPolledTime = System.currentTimeMillis();
       AlarmManager amgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


        JSONObject settings = HomeworkStore.getUserSettings(this);
        // With reminders disabled nothing is rescheduled, yet the poll time is saved and the next
        // poll still set.
        if(settings.optBoolean("reminders_disabled") == false) {
            List<JSONObject> hwkList = HomeworkStore.getAllSortedHomework(this);
            if (hwkList != null) {
                for (JSONObject hwk : hwkList) {
                    HomeworkUtils.scheduleReminder(this, hwk);

                }

            }

            JSONArray events = UserEventsStore.loadEvents(this, UserStore.getAuthToken(this));
            if (events != null) {

                for (int i = 0; i < events.length(); i++) {

                    JSONObject rem = events.optJSONObject(i);
                    // Events flagged "ns" are skipped. Others are marked "_isEvent" and given
                    // due-date fields before the shared scheduling call, and a JSONException skips
                    // only that event.
                    if (rem.optBoolean("ns") == false) {
                        try {
                            rem.put("_isEvent", true);
                            HomeworkStore.setDueDateFields(this,rem);
                            HomeworkUtils.scheduleReminder(this, rem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }






        // apply writes asynchronously; the static field already holds the value for this process.
        SharedPreferences.Editor preferenceEditor = this.getSharedPreferences("lastpolled", Context.MODE_PRIVATE).edit();
        preferenceEditor.putLong("last_polled", lastPolledTime);

        preferenceEditor.apply();

        Calendar nextPollTimeCalander = Calendar.getInstance();
        // Fifteen minutes from now, counted from the end of this run rather than from
        // lastPolledTime.
        nextPollTimeCalander.add(Calendar.MILLISECOND, 1000*60*15);


            Intent intent2 = new Intent(this, KickOffServiceReceiver.class);
            intent2.setAction("com.renlavel.app.alarm.action.trigger");
            // The fixed request code and action yield the same PendingIntent each run, so setting
            // it replaces the pending poll alarm rather than adding one.
            PendingIntent pendingInt = PendingIntent.getBroadcast(this, 192837, intent2, PendingIntent.FLAG_IMMUTABLE);


            if(App.debugLogging) Log.d("ScheduleRemindersAnd", "Scheduling next background service alarm for " + nextPollTimeCalander.getTime().toLocaleString() );

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !amgr.canScheduleExactAlarms()) {
            amgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextPollTimeCalander.getTimeInMillis(), pendingInt);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            amgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextPollTimeCalander.getTimeInMillis(), pendingInt);
        }else{
            amgr.setExact(AlarmManager.RTC_WAKEUP, nextPollTimeCalander.getTimeInMillis(), pendingInt);
        }
    }
}
