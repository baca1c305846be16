/*
 * Turns a fired homework or general reminder alarm into a system notification. onReceive reads the
 * alarm's extras and picks a notification id, reusing the id recorded for the same homework so
 * that a new reminder replaces the one already shown. It colors the notification from the
 * homework's class, adds Snooze and, when allowed, Complete actions that broadcast to
 * SnoozeReceiver, and posts it. Each posted notification is then recorded in the static
 * scheduledNotifications list, which clearNotification prunes by id.
 */
package com.renlavel.reminders;

import app.planner.HomeworkStore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renlavel.AdsActivity;
import com.renlavel.App;

import app.common.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * In-memory records of posted notifications, each with titles, due time, homework id and
     * notification id. onReceive scans them to reuse an id. The list is static, so it starts empty
     * again whenever the process restarts.
     */
    public static ArrayList<JSONObject> scheduledNotifications = new ArrayList<JSONObject>();
    private static boolean loggingEnabled = true;

    /**
     * Drops every record with this id, including duplicates left by repeated reminders, using the
     * iterator's remove so the list can change during the scan. It does not cancel the shown
     * notification, and getInt throws JSONException if a record lacks "id".
     */
    public static void clearNotification(int notificationId) throws JSONException {

        Iterator<JSONObject> iter = scheduledNotifications.iterator();
        while (iter.hasNext()) {
            JSONObject notification = iter.next();
            if (notification.getInt("id") == notificationId) {
                if (App.debugLogging && loggingEnabled) Log.d("Reminders:AlarmReceiver", "clear existing notification for homework");
                iter.remove();
            }
        }


    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (App.debugLogging && loggingEnabled) Log.d("Reminders:AlarmReceiver", "onReceive");

            try {

            Bundle bundle = intent.getExtras();
            String classTitle = bundle.getString("class_title");
            String contentMessage = bundle.getString("contentMessage");
            String contentTitle = bundle.getString("contentTitle");

            int color = -1;
            int existingId = -1;
            // Homework alarms arrive with an empty message, so the text is built from the extras:
            // class "Math" with title "Essay" gives "Math: Essay", and no class title gives just
            // "Essay". A null message throws here and ends in the catch below.
            if (contentMessage.equals("")) {
                if (!classTitle.equals("")) {
                    contentMessage = classTitle + ": " + bundle.getString("hwk_title");
                } else {
                    contentMessage = bundle.getString("hwk_title");
                }


            }
            String hwkId = bundle.getString("hwk_id");
            // Without a "hwk_id" extra, as with scheduleReminderWithTargetId alarms, no class
            // color is looked up and the id stays -1. All such reminders then share notification
            // id -1, so each one replaces the last.
            if(hwkId != null) {

                Iterator<JSONObject> iter = scheduledNotifications.iterator();
                while (iter.hasNext()) {
                    JSONObject notification = iter.next();
                    if (hwkId.equals(notification.optString("hwk_id", null))) {
                        existingId = notification.getInt("id");
                        if (App.debugLogging && loggingEnabled)
                            Log.d("Reminders:AlarmReceiver", "update existing notification for homework");
                    }
                }
                if (existingId == -1) {
                    // With no earlier record, the id is the low 28 bits of the current time. That
                    // value is never negative, so it cannot equal the -1 meaning "none", and it
                    // repeats only after 268435456 ms, about three days.
                    existingId = (int) (System.currentTimeMillis() & 268435455);
                    if (App.debugLogging && loggingEnabled)
                        Log.d("Reminders:AlarmReceiver", "new notification for homework");
                }

                JSONObject hwk = HomeworkStore.getHomeworkById(context, hwkId);

                // The color is the class's "clr" hex string "h", with "#" added when missing, so
                // "3366CC" parses as "#3366CC". No class, a null color or an unparseable string
                // leaves -1, meaning no accent color. Since -1 is also opaque white, "#FFFFFF"
                // counts as no color.
                if( hwk != null && !AppUtils.isEmptyField(hwk,"k")) {
                    JSONObject classObj = HomeworkStore.getClassById(context, hwk.optString("k"));
                    if (!classObj.has("clr") || classObj.isNull("clr")) {
                        color = -1;
                    } else {
                        JSONObject clr = classObj.optJSONObject("clr");
                        String colorStr = clr.optString("h").trim();
                        if (!colorStr.startsWith("#")) {
                            colorStr = "#" + colorStr;
                        }

                        try {
                            color = Color.parseColor(colorStr);
                        } catch (Exception e) {
                            color = -1;
                        }
                    }
                }else{
                     color = -1;
                }
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            long milliseconds = 0;
            long now = System.currentTimeMillis();
            // An empty title marks a homework alarm. A due time within one minute either side of
            // now, e.g. 30 s away, gives "Homework Due Now". Otherwise the precomputed
            // "reminder_txt" is used, or failing that a relative phrase at one-second resolution.
            if (contentTitle.equals("")) {
                milliseconds = bundle.getLong("hwk_due");

                if (milliseconds < now + 60000 && milliseconds > now - 60000 ) {
                    contentTitle = "Homework Due Now";
                } else {
                    contentTitle = bundle.getString("reminder_txt");
                    if (contentTitle == null || contentTitle.equals(""))
                        contentTitle = "Homework Due " + DateUtils.getRelativeTimeSpanString(milliseconds, now, 1000);
                }
            }


            String target = bundle.getString("target");
            // A null target, which scheduleHomeworkAlarm passes, becomes "edithwk". That value
            // later decides whether the Snooze and Complete actions are added.
            if(target == null || target.equals("")){
                target = "edithwk";
            }
            Intent notificationIntent = new Intent(context, App.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("place", target);
            notificationIntent.putExtra("id", bundle.getString("hwk_id"));
            notificationIntent.putExtra("notification_id",existingId);

            // Using the notification id as the request code keeps each notification's tap intent
            // distinct. SINGLE_TOP lets a running top instance of App take the intent instead of a
            // new one being stacked.
            PendingIntent contentIntent = PendingIntent.getActivity(context, existingId,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            Bitmap r_icon = BitmapFactory.decodeResource(context.getResources(),com.renlavel.willowtree.androidapp.R.drawable.homework_icon_round);


            // The id of the channel.
            String id = "renlavel_channel";
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on. Re-creating an existing channel id on every
            // receipt does not override settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The user-visible name and description of the channel.
                CharSequence name =  "Myhomework Notifications";
                String description = "myHomework Notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                  NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                // Configure the notification channel.
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setVibrationPattern(new long[]{200, 700, 1000, 400});
                mChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            // setDefaults(-1) asks for all default sound, vibration and lights; on O and later the
            // channel's settings apply instead.
            builder.setSmallIcon(com.renlavel.willowtree.androidapp.R.drawable.hw_logo_notification)
                    .setLargeIcon(r_icon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentMessage)
                    .setContentIntent(contentIntent)
                    .setDefaults(-1);

            if(color != -1) builder.setColor(color );

                JSONObject notifPrefs = HomeworkStore.getNotificationPrefs(context);
            if(target.equals("edithwk")) {
                Intent intentAction = new Intent(context, SnoozeReceiver.class);
                intentAction.putExtra("hwk_id", bundle.getString("hwk_id"));
                intentAction.putExtra("notification_id", existingId);
                if (App.debugLogging && loggingEnabled)
                    Log.d("Reminders:AlarmReceiver", "Snooze pref:" + notifPrefs.optString("snooze_time"));
                // snooze_time is stored as a string and defaults to 600000 ms, ten minutes. A
                // non-numeric value throws before notify, so that reminder goes to the catch and
                // is never posted.
                intentAction.putExtra("delay", Long.parseLong(notifPrefs.optString("snooze_time", "600000")));
                // A time-based request code keeps the Snooze and Complete intents from replacing
                // each other's extras; Complete adds one, so the two differ within a millisecond.
                PendingIntent pIntentlogin = PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() & 0xfffffff), intentAction, PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(com.renlavel.willowtree.androidapp.R.drawable.ic_snooze_white_24dp, "Snooze", pIntentlogin);
            }

            // Complete is offered only for homework targets when AdsActivity.hasAdsFor reports
            // false. It carries the due time so SnoozeReceiver can complete just that occurrence
            // of a repeating item.
            if(target.equals("edithwk") && AdsActivity.hasAdsFor(context) == false ) {

                Intent completeIntent = new Intent(context, SnoozeReceiver.class);
                completeIntent.putExtra("hwk_id", bundle.getString("hwk_id"));
                completeIntent.putExtra("notification_id", existingId);
                completeIntent.putExtra("isQuickComplete", true);
                completeIntent.putExtra("hwk_due", bundle.getLong("hwk_due"));
                PendingIntent pIntentComplete = PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() & 0xfffffff) + 1, completeIntent, PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(com.renlavel.willowtree.androidapp.R.drawable.ic_done_all_white_24dp, "Complete", pIntentComplete);


            }


            // Only the default value 2 raises the notification to priority 2,
            // NotificationCompat.PRIORITY_MAX, which takes effect before channels existed.
            int snoozePriority =  notifPrefs.optInt("snooze_priority", 2);
            if(snoozePriority == 2){
                if (App.debugLogging && loggingEnabled) Log.d("Reminders:AlarmReceiver", "Use MAX PRIORITY");
                builder.setPriority(2);
            }

            if (App.debugLogging && loggingEnabled) Log.d("Reminders:AlarmReceiver", "onReceive sending notification");

            // Posting with the id of a notification already shown replaces it in place.
            notificationManager.notify( existingId, builder.build());


            // A record is appended only after a successful post, and on every receipt, even when
            // the id was reused.
            JSONObject json = new JSONObject();
            json.put("class_title", bundle.getString("class_title"));
            json.put("hwk_title", bundle.getString("hwk_title"));
            json.put("hwk_due", bundle.getLong("hwk_due"));
            json.put("hwk_id", bundle.getString("hwk_id"));
            json.put("id",existingId);
            scheduledNotifications.add(json);
            }catch(Exception e) {
                // A failure before notify, such as missing extras, shows a short toast and prints
                // the stack trace; nothing is posted or recorded.
                Toast.makeText(context, "There was an error setting your myHomework Reminder", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

    }
}
