/*
 * Posts the notification for an event reminder set by scheduleEventReminder. Title and message
 * come straight from the extras. The notification id recorded for the same event id is reused, so
 * a new reminder replaces the one shown. A tap opens the event in App, and each posted id is
 * appended to the static scheduledNotifications list.
 */
package com.renlavel.reminders;

import app.planner.UserEventsStore;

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
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.renlavel.App;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class EventReceiver extends BroadcastReceiver {

    /**
     * Pairs "event_id" with a notification id. The records are kept in memory only, so ids are
     * reused only while the process lives.
     */
    public static ArrayList<JSONObject> scheduledNotifications = new ArrayList<JSONObject>();
    private static boolean loggingEnabled = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (App.debugLogging && loggingEnabled) Log.d("EventReceiver", "onReceive");
        try {

            Bundle bundle = intent.getExtras();
            String contentMessage = bundle.getString("contentMessage");
            String contentTitle = bundle.getString("contentTitle");
            String eventId = bundle.getString("targetId");
            UserEventsStore.getCurrentEvent(context,eventId);
            int existingId = -1;

            // A null "targetId" skips the lookup and leaves id -1, so all such reminders share one
            // notification id.
            if (eventId != null) {

                Iterator<JSONObject> iter = scheduledNotifications.iterator();
                while (iter.hasNext()) {
                    JSONObject notification = iter.next();
                    // optString returns "" for a record without "event_id", so such a record never
                    // matches a non-null id. When several records match, the last one's id wins.
                    if (notification.optString("event_id").equals(eventId)) {
                        existingId = notification.getInt("id");
                        if (App.debugLogging && loggingEnabled) Log.d("EventReceiver", "update existing notification for event");
                    }
                }
                if (existingId == -1) {
                    // A new id is the low 28 bits of the current time: non-negative, so it never
                    // equals -1.
                    existingId = (int) (System.currentTimeMillis() & 268435455);
                    if (App.debugLogging && loggingEnabled) Log.d("EventReceiver", "new notification for event" );
                }

            }

            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id of the channel.
            String id = "renlavel_channel";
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
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

            // The tap always goes to "viewevent" with the event id. Using the notification id as
            // the request code keeps each event's tap intent separate.
            Intent notificationIntent = new Intent(context, App.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("place", "viewevent");
            notificationIntent.putExtra("id", eventId);
            notificationIntent.putExtra("notification_id",existingId);

            PendingIntent contentIntent = PendingIntent.getActivity(context, existingId,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            Bitmap r_icon = BitmapFactory.decodeResource(context.getResources(),com.renlavel.willowtree.androidapp.R.drawable.homework_icon_round);

            builder.setSmallIcon(com.renlavel.willowtree.androidapp.R.drawable.hw_logo_notification)
                    .setLargeIcon(r_icon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentMessage)
                    .setContentIntent(contentIntent)
                    .setDefaults(-1);






            if (App.debugLogging && loggingEnabled) Log.d("EventReceiver", "onReceive sending notification");

            // Posting with the id of a shown notification replaces it.
            notificationManager.notify(
                    existingId, builder.build());


            // A record is appended after each post, even when the id was reused.
            JSONObject json = new JSONObject();
            json.put("event_id", eventId);
            json.put("id",existingId);
            scheduledNotifications.add(json);
        }catch(Exception e) {
            // Any failure, such as absent extras, shows a toast and posts nothing.
            Toast.makeText(context, "There was an error setting your myHomework Reminder", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
}
