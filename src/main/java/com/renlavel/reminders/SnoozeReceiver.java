/*
 * Handles the Snooze and Complete buttons of homework notifications. Both cancel the originating
 * notification, collapse the notification shade and look up the homework by id; a missing item is
 * only counted in analytics. Complete toggles completion, for a repeating item only the occurrence
 * that was due, then starts a background sync. Snooze counts snoozes per homework and schedules a
 * new reminder at now plus the snooze_time preference.
 */
package com.renlavel.reminders;

import app.planner.HomeworkStore;

import app.homework.HomeworkUtils;
import app.homework.HomeworkGroupAdapter;

import homeworklist.HomeworkActions;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.renlavel.App;
import com.renlavel.BaseActivity;

import app.common.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SnoozeReceiver extends BroadcastReceiver{

    /**
     * Up to 15 minutes maps to IMPORTANCE_MAX, up to 3 hours to IMPORTANCE_HIGH, and longer to
     * IMPORTANCE_DEFAULT. The 900000 ms default gives MAX, while 14400000 (4 h) gives DEFAULT.
     */
    private int getSnoozePriority(Context context, JSONObject snoozedHomework){

        JSONObject settings = HomeworkStore.getNotificationPrefs(context);
        long snoozeInterval = Integer.parseInt(settings.optString("snooze_time", "900000"));

        if(snoozeInterval <= 15*60*1000){
           return NotificationManager.IMPORTANCE_MAX;
        }else if(snoozeInterval <= (3*60*60*1000)){
            return NotificationManager.IMPORTANCE_HIGH;
        }else{
            return NotificationManager.IMPORTANCE_DEFAULT;
        }

    }
    public static ArrayList<JSONObject> snoozedReminders	= new ArrayList<JSONObject>();
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(App.debugLogging) Log.d("SnoozeReceiverr", "onReceive Snooze");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        int existingId = intent.getIntExtra("notification_id", -1);

        // Clear the notification that we came from
        notificationManager.cancel(existingId);

        // ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade after the button tap.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        try {
            String hwkId = intent.getStringExtra("hwk_id");
            JSONObject hwkToSnooze = HomeworkStore.getHomeworkById(context,hwkId);
            if(hwkToSnooze == null){
                App.getTracker(context).sendEventNoContextWithValue("notification", "actions", "hwkisnull", 1);
                return;
            }
            if(intent.getBooleanExtra("isQuickComplete", false)){
               //set the hwk completed
                if(App.debugLogging) Log.d("SnoozeReceiverr", "quick complete the homework");
                try {
                    // Only the occurrence whose due time arrived in "hwk_due" is toggled, named by
                    // its compact date; without that extra (-1) nothing is completed.
                    if(HomeworkUtils.isRepeating(hwkToSnooze)) {
                        //complete only the instance that was due
                        Long originalDueDate = intent.getLongExtra("hwk_due",-1);
                        if(App.debugLogging) Log.d("SnoozeReceiverr", "repeating homework has due date:" + originalDueDate );
                        if(originalDueDate != -1){
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(originalDueDate);
                            String instance = AppUtils.formatDateCompact(calendar);
                            if(App.debugLogging) Log.d("SnoozeReceiverr", "complete instance for:" + instance );
                            HomeworkActions.toggleCompletedDate(context,hwkToSnooze,instance);
                        }
                    }else{
                        HomeworkActions.toggleComplete(context,hwkToSnooze);

                    }
                    // Reached only after a successful toggle; a JSONException skips the sync, but
                    // the completion is still counted.
                    BaseActivity.syncInBackground(context);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                App.getTracker(context).sendEventNoContextWithValue("notification", "actions", "complete", 1);
            }else {
                if(App.debugLogging) Log.d("SnoozeReceiverr", "snooze the homework");

                Calendar calendar = Calendar.getInstance();

                JSONObject notificationSettings = HomeworkStore.getNotificationPrefs(context);
                // Read from the current prefs at tap time, default 600000 ms: a tap at 14:00
                // reschedules for 14:10.
                long minuteDelay = Long.parseLong(notificationSettings.optString("snooze_time", "600000"));

                SharedPreferences preferences = context.getSharedPreferences("snoozes", Context.MODE_PRIVATE);
                // The counter is keyed "hwksnoozed" plus the id and incremented before saving, so
                // the first snooze stores 1 and logs "snoozecnt1".
                int snoozeInstance = preferences.getInt("hwksnoozed" + intent.getStringExtra("hwk_id"), 0);


                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("hwksnoozed" + intent.getStringExtra("hwk_id"), ++snoozeInstance);
                editor.apply();
                getSnoozePriority(context,hwkToSnooze);

                App.getTracker(context).sendEventNoContextWithValue("notification", "actions", "snooze", 1);
                App.getTracker(context).sendEventNoContextWithValue("notification", "actions", "snoozecnt" + snoozeInstance, 1);

                if(HomeworkUtils.isRepeating(hwkToSnooze)) {
                    //set the instance that was due
                    Long originalDueDate = intent.getLongExtra("hwk_due",-1);
                    if(originalDueDate != -1){
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTimeInMillis(originalDueDate);

                        // Tags the homework object with the occurrence that fired, using quick
                        // complete's compact date format, before it is rescheduled.
                        HomeworkGroupAdapter.setRepeatingInstance(hwkToSnooze,AppUtils.formatDateCompact(calendar2));
                    }
                }


                // Goes through scheduleHomeworkReminder, so the alarm reaches AlarmReceiver with
                // empty texts and is rebuilt like any homework reminder.
                ScheduleRemindersAndNextPollService.scheduleHomeworkReminder(context, hwkToSnooze, calendar.getTimeInMillis() + minuteDelay);


            }




        }catch(JSONException e){
            e.printStackTrace();
        }

    }
}
