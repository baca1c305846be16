package com.renlavel.web;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.ThemeStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a batch of server sync changes to the local store, then writes each affected store to
 * disk once.
 */
public class SyncResponse {
	boolean printDebugs = true;
	private static final String LOG_TAG = "myhw:SyncResponse";
	Context context = null;
	public SyncResponse(Context app) {
		context = app;
	}
	/**
	 * Expects an array under "c". Each entry has an int type "t" and a payload "o". A
	 * JSONException anywhere stops the rest of the batch and skips every disk save below, so
	 * changes already applied in memory are not persisted by this call.
	 */
	public void processResponse(JSONObject rejson) {
		try {
			// These flags defer disk writes until all changes are applied, so a batch of 50
			// homework edits triggers one save instead of 50.
			boolean saveClasses = false;
			boolean saveHomeworks = false;
			boolean saveAnnouncements = false;
			boolean newUnreadAnnouncements = false;
			JSONArray changeList = rejson.getJSONArray("c");
			for (int i = 0; i < changeList.length(); i++) {
				JSONObject change = changeList.getJSONObject(i);
				// Types 1 and 6 are handled the same way. The payload is tagged as non-teacher
				// before it is stored.
				if (change.getInt("t") == 1 || change.getInt("t") == 6) { //updated class
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Updating Class:"+change);
					JSONObject o = change.getJSONObject("o");
					o.put("_isTeacher", false);
					MyHwStore.updateClassFromSync(context, o);
					saveClasses = true;
				}else if (change.getInt("t") == 2 || change.getInt("t") == 7) { //updated homework
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Updating Homework:"+change);
					JSONObject o = change.getJSONObject("o");
					o.put("_isTeacher", false);
					MyHwStore.updateHomeworkFromSync(context, o);
					saveHomeworks = true;
				}else if (change.getInt("t") == 3) { //deleted class
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Deleting Class:"+change);
					MyHwStore.deleteClassFromSync(context, change.getJSONObject("o").getString("i"));
					saveClasses = true;
				}else if (change.getInt("t") == 4) { //deleted homework
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Deleting Homework:"+change);
					MyHwStore.deleteHomeworkFromSync(context, change.getJSONObject("o").getString("i"));
					saveHomeworks = true;
				}else if (change.getInt("t") == 8) { //changed settings
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Updating Settings:"+change);
					// Missing keys fall back to optInt's 0 and optJSONArray's null. The trailing
					// true is passed through unchanged in both settings calls.
					MyHwStore.saveScheduleSettings(context, change.getJSONObject("o").optInt("bd"), 
							change.getJSONObject("o").optJSONArray("b"), null, 
							change.getJSONObject("o").optInt("pp"), true);
					MyHwStore.setDefaultPrefs(context, change.getJSONObject("o").optJSONObject("rm"),
							change.getJSONObject("o").optInt("q"),
									!change.getJSONObject("o").optBoolean("hc"),
									!change.getJSONObject("o").optBoolean("dkr"),
							true);
				}else if (change.getInt("t") == 9) { //left teacher's class
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Left Teachers.io class:"+change);
					// Homework is removed before its class. Uses optString, so a missing id passes
					// an empty string instead of throwing like the delete cases above.
					MyHwStore.deleteHomeworkForClass(context, change.getJSONObject("o").optString("i"), false, true);
					MyHwStore.deleteClass(context, change.getJSONObject("o").optString("i"), false, true);
					saveHomeworks = true;
					saveClasses = true;
				}else if (change.getInt("t") == 12) { //updated announcement
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Updating Announcement:"+change);
					MyHwStore.ensureAnnouncementFromSync(context, change.getJSONObject("o"));
					saveAnnouncements = true;
					// An announcement counts as unread unless "r" is explicitly true. A single
					// unread one in the batch is enough to post a notification.
					boolean hazBeenRead = change.getJSONObject("o").optBoolean("r", false);
					if (hazBeenRead == false) {
						newUnreadAnnouncements = true;
					}
				}else if (change.getInt("t") == 13) { //new or edited Teachers area class
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "New or Edited Teachers Class:"+change);
					JSONObject o = change.getJSONObject("o");
					// Same path as types 1 and 6, but the payload is tagged as a teacher item.
					o.put("_isTeacher", true);
					MyHwStore.updateClassFromSync(context, o);
					saveClasses = true;
				}else if (change.getInt("t") == 14) { //new or edited Teachers area homework
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "New or Edited Teachers Hwk:"+change);
					JSONObject o = change.getJSONObject("o");
					o.put("_isTeacher", true);
					MyHwStore.updateHomeworkFromSync(context, o);
					saveHomeworks = true;
				}else if (change.getInt("t") == 15) { //deleted Teachers area homework
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Deleted Teachers Hwk:"+change);
					MyHwStore.deleteHomeworkFromSync(context, change.getJSONObject("o").getString("i"));
					saveHomeworks = true;
				}else if (change.getInt("t") == 16) { //deleted Teachers area announcement
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Deleted Teachers Announcement:"+change);
					MyHwStore.deleteAnnouncement(context, change.getJSONObject("o").getString("i"));
					saveAnnouncements = true;
				}else if (change.getInt("t") == 18) { //theme changes
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Changing Theme:"+change);
					ThemeStore.setCurrentTheme(context, change.getJSONObject("o"));
					if (change.getJSONObject("o").optBoolean("ispur")) {
						ThemeStore.savePurchased(context, change.getJSONObject("o").optString("i"));
					}
				}else {
					if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Unhandled type:"+change);
				}
				
			}
			
			// Saves run only after the whole loop finishes, and the notification is posted only
			// after announcements are written.
			if (saveClasses) {
				if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Saving classes");
				MyHwStore.saveClassesToDisk(context);
			}
			if (saveHomeworks) {
				if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Saving homeworks");
				MyHwStore.saveHomeworkToDisk(context);
			}
			if (saveAnnouncements) {
				if (App.isDebug && printDebugs) Log.d(LOG_TAG, "Saving announcements");
				MyHwStore.saveAnnouncementsToDisk(context);
			}
			if (newUnreadAnnouncements) {
				if (App.isDebug && printDebugs) Log.d(LOG_TAG, "New Unread announcements -- drop a notification!");
				postNotificationOfNewAnnouncements(context);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	private void postNotificationOfNewAnnouncements(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.notification_icon;
		CharSequence tickerText = "You have an unread announcement.";

		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

		// Masking to 28 bits keeps the cast int non-negative. The value serves as both the
		// notification id and the PendingIntent request code, so notifications posted at different
		// times get separate intents instead of overwriting each other's extras.
		int notification_id = (int)(System.currentTimeMillis() & 0xfffffff);
		Intent pintent = new Intent(context, App.class);
		pintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pintent.putExtra("place", "announcements");
		pintent.putExtra("notification_id", notification_id);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

		CharSequence contentTitle = "New Announcements";
		CharSequence contentText = "New unread announcements";

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.defaults |= Notification.DEFAULT_LIGHTS; //flash light.
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		if (App.isLocal) {
			Log.d(LOG_TAG, "onReceive sending notification");
		}

		mNotificationManager.notify(notification_id, notification);
	}
}
