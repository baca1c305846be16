/*
 * Applies the change list in a sync reply to local stores: each entry's numeric "t" picks a
 * handler, which saves or removes the object in "o" through the store classes. Flags raised in the
 * loop defer the costly work, such as saving classes, homework and announcements, posting one
 * notification, or caching events, to a single step after the loop. Any JSONException ends the
 * pass early; store calls already made stay applied and the deferred saves are skipped.
 * SyncManager.sync builds one handler per reply and calls handleResponse once.
 */
package app.sync;

import app.event.view.EventCacheTask;
import app.planner.HomeworkStore;
import app.planner.SchoolStore;
import app.planner.TeacherStore;
import app.planner.ThemeStore;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renlavel.App;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumes response from data server after a sync call.
 */
public class SyncResponseHandler {

    /**
     * Context used for every store call and by notifyNewAnnouncement, which reads this field
     * rather than its own parameter.
     */
    Context context;
    /**
     * Starts true; a log line is written only when both this and App.debugLogging are true.
     */
    boolean loggingEnabled = true;

    public SyncResponseHandler(Context context) {
        this.context = context;
    }

    private void notifyNewAnnouncement(Context context) {
		NotificationManager nmgr = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Masking with 0xfffffff keeps the low 28 bits of the clock, so the id is a non-negative
		// int below 268,435,456; it also serves as the PendingIntent request code, so each
		// notification keeps its own pending intent instead of sharing one.
		int notiId = (int) (System.currentTimeMillis() & 0xfffffff);
		final Intent intent = new Intent(this.context, App.class);
		// The extras tell App to open the announcements place and which notification was tapped.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("place", "announcements");
		intent.putExtra("notification_id", notiId);
		final PendingIntent contentIntent = PendingIntent.getActivity(this.context, notiId, intent, PendingIntent.FLAG_IMMUTABLE);
		// setDefaults(-1) asks for all default sound, vibration and light behaviour.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this.context).setSmallIcon(2131231048).setContentTitle("New Announcement").setContentText("You have an unread announcement.").setContentIntent(contentIntent).setDefaults(-1);
		Notification n = builder.build();
		nmgr.notify(notiId,n);
    }

    /**
     * Consume a response from the data server and update local data store to support it.
     * @param json data server response
     */
    public void handleResponse(JSONObject json) {
        HashSet<String> teacherHwks = new HashSet<String>();
        try {
            // A reply without "c" throws here, so nothing is applied and none of the batch saves
            // below run.
            JSONArray changes = json.getJSONArray("c");
            boolean hasClsChanges = false;
            boolean hasHwkChanges = false;
            boolean hasAnnChanges = false;
            boolean eventChanges = false;
            boolean notify = false;
            // Entries are applied in array order, so a later entry for the same id overrides an
            // earlier one.
            for(int i=0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                // Types 1 and 6 share one path; "t" is read again in each branch, and a missing
                // "t" throws and ends the whole pass.
                if (change.getInt("t") == 1 || change.getInt("t") == 6) {
                    hasClsChanges = true;
                    if(App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse","Updating Class:" + change);
                    JSONObject clazz = change.getJSONObject("o");
                    // Set false so this class is distinguished from the teacher classes of type
                    // 13, which get true.
                    clazz.put("_isTeacher",false);
                    HomeworkStore.saveClassNoSync(context, clazz);
                } else if (change.getInt("t") == 2 || change.getInt("t") == 7) {
                    hasHwkChanges = true;
                    if(App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse","Updating Homework:" + change);
                    JSONObject homework = change.getJSONObject("o");
                    homework.put("_isTeacher",false);
                    HomeworkStore.saveHomeworkNoNotify(context, homework);
                } else if (change.getInt("t") == 3) {
                    if(App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse","Deleting Class:" + change);
                    hasClsChanges = true;
                    HomeworkStore.removeClassLocal(context, change.getJSONObject("o").getString("i"));
                } else if (change.getInt("t") == 4) {
                    if (App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse", "Deleting Homework:" + change);
                    hasHwkChanges = true;
                    HomeworkStore.removeHomeworkQuietly(context, change.getJSONObject("o").getString("i"));
                } else if (change.getInt("t") == 8) {
                    if (App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse", "Updating Settings:" + change);
                    // Each missing setting falls back to the opt* default, 0 for ints and "" for
                    // strings, rather than failing the change.
                    HomeworkStore.saveScheduleSettingsInternal(
                            context,
                            change.getJSONObject("o").optInt("bd"),
                            change.getJSONObject("o").optInt("lb"),
                            change.getJSONObject("o").optJSONArray("b"),
                            null,
                            change.getJSONObject("o").optInt("pp"),
                            change.getJSONObject("o").optInt("lp"),
                            true,
                            change.getJSONObject("o").optJSONArray("exbd"),
                            change.getJSONObject("o").optString("bn"),
                            change.getJSONObject("o").optString("bpn")
                    );
                    // The stored flags for "hc" and "dkr" are the inverse of what the server sent,
                    // so a missing key is saved as true.
                    HomeworkStore.saveRefreshSettingsInternal(
                            context,
                            change.getJSONObject("o").optJSONObject("rm"),
                            change.getJSONObject("o").optInt("q"),
                            change.getJSONObject("o").optString("das"),
                            !change.getJSONObject("o").optBoolean("hc"),
                            !change.getJSONObject("o").optBoolean("dkr"),
                            change.getJSONObject("o").optBoolean("hhh"),
                            change.getJSONObject("o").optBoolean("ocal"),
                            true
                    );
                    // The "ocal" flag also picks the screen the app opens on: calendar when true,
                    // homework otherwise.
                    if(change.getJSONObject("o").optBoolean("ocal")) {
                        HomeworkStore.setAppOpenPref(context,"calendar");
                    } else {
                        HomeworkStore.setAppOpenPref(context,"homework");
                    }
                } else if (change.getInt("t") == 9) {
                    if(App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse", "Left Teachers.io class:" + change);
                    // The class's homework is removed before the class itself, then the teacher
                    // list is synced again; both flags are set so class and homework lists are
                    // both saved.
                    HomeworkStore.removeHomeworkForClass(context, change.getJSONObject("o").optString("i"), false, true);
                    HomeworkStore.removeClass(context, change.getJSONObject("o").optString("i"),false,true);
                    TeacherStore.syncTeachers(context);
                    hasClsChanges = true;
                    hasHwkChanges = true;
                } else if (change.getInt("t") == 12) {
                    if (App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse", "Updating Announcement:" + change);
                    hasAnnChanges = true;
                    //store announcement
                    HomeworkStore.addAnnouncement(context, change.getJSONObject("o"));
                    // An announcement without "r" counts as unread; any number of unread
                    // announcements in one reply still yields a single notification.
                    if(!change.getJSONObject("o").optBoolean("r",false)) {
                        notify = true;
                    }
                } else if (change.getInt("t") == 16) {
                    if(App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse","Deleted Teachers Announcement:" + change);
                    hasAnnChanges = true;
                    HomeworkStore.deleteAnnouncementById(context, change.getJSONObject("o").getString("i"));
                } else if (change.getInt("t") == 13) {
                    if(App.debugLogging && loggingEnabled) Log.d("myhw:SyncResponse","New or Edited Teachers Class:" + change);
                    hasClsChanges = true;
                    JSONObject clazz = change.getJSONObject("o");
                    clazz.put("_isTeacher",true);
                    HomeworkStore.saveClassNoSync(context, clazz);
                    // School details are stored only when the class carries a "schl" object, keyed
                    // by that object's "s" value.
                    JSONObject school = clazz.optJSONObject("schl");
                    if(school != null) {
                        SchoolStore.saveSchoolDetails(context,school.optString("s"),school);
                    }
                    // The teacher object is passed as is, so it may be null when the class has no
                    // "tchr".
                    TeacherStore.saveTeacher(context, clazz.optJSONObject("tchr"));
                } else if (change.getInt("t") == 14) {
                    if (App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse", "New or Edited Teachers Hwk:" + change);
                    hasHwkChanges = true;
                    // Same saving path as types 2 and 7, but marked as teacher homework.
                    JSONObject homework = change.getJSONObject("o");
                    homework.put("_isTeacher",true);
                    HomeworkStore.saveHomeworkNoNotify(context, homework);
                    //track where teachers hwk exists
                    teacherHwks.add(homework.optString("i"));
                } else if (change.getInt("t") == 15) {
                    if (App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse", "Deleted Teachers Hwk:" + change);
                    hasHwkChanges = true;
                    HomeworkStore.removeHomeworkQuietly(context, change.getJSONObject("o").getString("i"));
                } else if (change.getInt("t") == 18) {
                    if (App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse", "Changing Theme:" + change);
                    //store theme details
                    ThemeStore.saveCurrentTheme(context, change.getJSONObject("o"));
                    // Only themes flagged "ispur" are added to the purchased list; the current
                    // theme is saved either way.
                    if(change.getJSONObject("o").optBoolean("ispur")) {
                        ThemeStore.addPurchasedTheme(context, change.getJSONObject("o").optString("i"));
                    }
                } else if (change.getInt("t") == 19) {
                    if (App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse", "Changing Event:" + change);
                    //store event details
                    eventChanges = true;
                    // Uses optJSONObject, so a missing "o" passes null to the store instead of
                    // throwing.
                    UserEventsStore.saveEventSilently(context, UserStore.getAuthToken(context),change.optJSONObject("o"));
                } else if (change.getInt("t") == 20) {
                    if(App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse","Deleting Event:" + change);
                    //delete event
                    eventChanges = true;
                    // Unlike the other deletions, the event id is read from the change itself, not
                    // from its "o" object.
                    UserEventsStore.removeUserEventSilently(context,UserStore.getAuthToken(context),change.optString("i"));
                } else {
                    if (App.debugLogging && loggingEnabled)
                        Log.d("myhw:SyncResponse", "Unhandled type:" + change);
                }
            }

            // Classes are written once per reply rather than once per change.
            if(hasClsChanges) {
                if (App.debugLogging && loggingEnabled)
                    Log.d("myhw:SyncResponse", "Saving classes");
                HomeworkStore.saveClasses(context);
            }

            if(hasHwkChanges) {
                if (App.debugLogging && loggingEnabled)
                    Log.d("myhw:SyncResponse", "Saving homeworks");
                HomeworkStore.saveHomework(context);
            }

            if(hasAnnChanges) {
                if (App.debugLogging && loggingEnabled)
                    Log.d("myhw:SyncResponse", "Saving announcements");
                HomeworkStore.saveAnnouncements(context);
            }

            // Notification is posted only after announcements have been saved.
            if(notify) {
                if (App.debugLogging && loggingEnabled)
                    Log.d("myhw:SyncResponse", "New Unread announcements -- drop a notification!");
                notifyNewAnnouncement(context);
            }

            if(eventChanges) {
                if (App.debugLogging && loggingEnabled)
                    Log.d("myhw:SyncResponse", "Caching events off days");
                // The thread pool executor lets the caching run alongside other AsyncTasks rather
                // than queuing behind them.
                new EventCacheTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (JSONException e) {
            // The error is only printed, so SyncManager.sync still goes on to mark the sent
            // changes as synced.
            e.printStackTrace();
        }
    }

}
