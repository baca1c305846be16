/*
 * Sends the app's data to the sync server and applies what comes back, and also posts ad
 * impression and click events and refreshes home-screen widgets. The central sync builds a JSON
 * body from device info, the last sync id, location, queued local changes and an optional extra
 * object, then posts it with the user token. On success it hands the reply to SyncResponse, marks
 * the changes synced and saves the new sync id for the next call. The thinner sync overloads only
 * fix its flags. Ad events go through a fire-and-forget thread that posts with either the user
 * token or, when none is given, the device token.
 */
package com.renlavel.web;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.ChangesToSync;
import com.renlavel.db.BradaLorStore;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.UsersStore;
import com.renlavel.reminders.AlarmReceiver;
import com.renlavel.reminders.ScheduleRemindersAndNextPollService;
import com.renlavel.widgets.ClassesSimpleWidget;
import com.renlavel.widgets.HomeworkSimpleWidget;
import com.renlavel.widgets.OldHomeworkSimpleWidget;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync {
	
	protected static final String LOG_TAG = "myhw:Sync";

	/**
	 * Marks widget data dirty, then on a new thread after a 1.2 second pause asks the widgets to
	 * refresh; the caller returns at once. Devices below API 11 use only the older widget's update
	 * service, while newer ones also notify the list views of both widgets before starting both
	 * update services.
	 */
	public static void forceWidgetUpdate(final Context context)
	{
		if (App.isDebug) Log.d(LOG_TAG, "force widget update - data now marked dirty");

		if (Build.VERSION.SDK_INT < 11)
		{
			OldHomeworkSimpleWidget.dataDirty = true;
			
			new Thread() 
			{
			    public void run() 
			    {
			        try 
			        {
			            // An interrupted sleep is ignored and the update simply runs early.
			            sleep(1200);
			        } 
			        catch (InterruptedException e) {} 

			        if (App.isDebug) Log.d(LOG_TAG, "after sleep: starting widget updateService");
					Intent i = new Intent(context, OldHomeworkSimpleWidget.UpdateService.class);
					context.startService(i);			
			    }
			}.start();
		}
		else
		{
			HomeworkSimpleWidget.dataDirty = true;
			final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			final ComponentName cn = new ComponentName(context, HomeworkSimpleWidget.class);
			final ComponentName cn2 = new ComponentName(context, ClassesSimpleWidget.class);
			try
			{
				new Thread() 
				{
				    public void run() 
				    {
				        try 
				        {
				            sleep(1200);
				        } 
				        catch (InterruptedException e) {} 
	
						mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.hwklist);
						mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn2), R.id.hwklist);
						
	
				        if (App.isDebug) Log.d(LOG_TAG, "after sleep: starting widget updateService");
						
						Intent i = new Intent(context, HomeworkSimpleWidget.UpdateService.class);
						context.startService(i);
						
						Intent i2 = new Intent(context, ClassesSimpleWidget.UpdateService.class);
						context.startService(i2);
				    }
				}.start();
			}
			catch (NoSuchMethodError e) {}
			
		}
	}
	
	/**
	 * Authenticated event: the body carries app version, campaign id and ad id and is sent with
	 * the user token ut; a JSON failure while building it drops the event after printing the
	 * trace.
	 */
	public static void trackImpression(Context c, String ut, String campaign_id, String ad_id)
	{
		JSONObject body = new JSONObject();
		
		try {
			body.put("v", BrasatoUtils.getVersion(c));
			body.put("ci", campaign_id);
			body.put("ai", ad_id);
			
			if (App.isDebug) Log.d(LOG_TAG, "track impression:" + body);
			_make_async_request(c, App.syncUri + "ads/impressions", ut, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void trackClick(Context c, String ut, String campaign_id, String ad_id)
	{
		JSONObject body = new JSONObject();
		
		try {
			body.put("v", BrasatoUtils.getVersion(c));
			body.put("ci", campaign_id);
			body.put("ai", ad_id);
			
			if (App.isDebug) Log.d(LOG_TAG, "track click:" + body);
			_make_async_request(c, App.syncUri + "ads/clicks", ut, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Passing null as the token makes _make_request authorize with the device token and add the
	 * device id to the body.
	 */
	public static void trackImpressionUnauth(Context c, String campaign_id, String ad_id)
	{
		JSONObject body = new JSONObject();
		
		try {
			body.put("v", BrasatoUtils.getVersion(c));
			body.put("ci", campaign_id);
			body.put("ai", ad_id);
			
			if (App.isDebug) Log.d(LOG_TAG, "track unauth impression:" + body);
			_make_async_request(c, App.syncUri + "ads/impressions-unauth", null, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void trackClickUnauth(Context c, String campaign_id, String ad_id)
	{
		JSONObject body = new JSONObject();
		
		try {
			body.put("v", BrasatoUtils.getVersion(c));
			body.put("ci", campaign_id);
			body.put("ai", ad_id);
			
			if (App.isDebug) Log.d(LOG_TAG, "track unauth click:" + body);
			_make_async_request(c, App.syncUri + "ads/clicks-unauth", null, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}		
	
	/**
	 * Runs the post on its own thread so callers never block on the network or the retry waits;
	 * checked failures are printed and otherwise dropped, and nothing reaches the caller.
	 */
	private static void _make_async_request(final Context c, final String uri, final String ut, final JSONObject json)
	{
		new Thread()
		{
			public void run()
			{
				try
				{				
					_make_request(c, uri, ut, json);
				}
				catch (HttpHostConnectException hhce)
				{
					hhce.printStackTrace();
				}
				catch (UnsupportedEncodingException e) {
						e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DroidClient.ServiceIssuesException e) {
					e.printStackTrace();
				} catch (DroidClient.NoNetworkException e) {
					e.printStackTrace();
				}
			}			
		}.start();		
	}
	
	private static void _make_request(Context c, String uri, String ut, JSONObject json) throws JSONException, UnsupportedEncodingException, HttpHostConnectException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException
	{
		RestClient httpclient = new RestClient(); 
		
		HttpPost httpost = new HttpPost(uri);
		
		if (App.isDebug) Log.d(LOG_TAG, uri + ":" + json);
		
		StringEntity se = new StringEntity(json.toString(), "UTF-8");

		httpost.setEntity(se);
		httpost.setHeader("Accept", "application/json");
		httpost.setHeader("Content-type", "application/json");
		
		if (ut == null)
		{
			httpost.setHeader("Authorization", "OAuth " + UsersStore.getDeviceToken(c));
			json.put("di", UsersStore.getDeviceId(c));
			// body was serialized before the device id was added
			httpost.setEntity(new StringEntity(json.toString(), "UTF-8"));
		}
		
		else
		{
			httpost.setHeader("Authorization", "OAuth " + ut);
		}
	
		DroidClient client = new DroidClient(c);

		client.executeRequest(httpclient, httpost);

		// 200 and 204 need no further work, and the response body is not read.
		if (httpclient.getStatusCode() == 204 || httpclient.getStatusCode() == 200)
		{
		}
		else if (httpclient.getStatusCode() == 400)
		{
			if (App.isDebug) Log.d(LOG_TAG, "400 on " + uri + " call:" + httpclient.getResponse());
		}

		// service unavail; too many requests
		else if (httpclient.getStatusCode() == 503 || httpclient.getStatusCode() == 420)
		{
			// Retries at most twice, after 10 and then 20 seconds; the outcome of the last retry
			// is not checked, and statuses other than those listed are ignored.
			wait(10);
			client.executeRequest(httpclient, httpost); // try again
			
			// if still failing, wait again
			if (httpclient.getStatusCode() == 503 || httpclient.getStatusCode() == 420)
			{
				wait(20);
				client.executeRequest(httpclient, httpost); // try again
			}
		}
	}
		
	/**
	 * Waits by polling the wall clock until n seconds have passed, keeping the thread busy the
	 * whole time rather than sleeping; wait(10) returns once at least 10000 ms have elapsed, and n
	 * of zero or less returns after one reading.
	 */
	public static void wait(int n)
	{
	    long t0, t1;

	    t0 =  System.currentTimeMillis();

	    do
	    {
	        t1 = System.currentTimeMillis();
	    }
	    while (t1 - t0 < (n * 1000));
	}
	
	public static void clearNotifications(Context context) throws JSONException
	{
		if (App.isDebug) Log.d(LOG_TAG, "clearing all notifications");
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels each notification whose id is listed in AlarmReceiver's scheduled list; an entry
		// without an int id throws JSONException and stops the loop, leaving the later ones shown.
		for (JSONObject object : AlarmReceiver.scheduled_notifications)
		{
			mNotificationManager.cancel(object.getInt("id"));
		}
	}
	
	public static void HomeworkReminderUpdated(Context context, JSONObject h)
	{
		if (App.isDebug) Log.d(LOG_TAG, "homework entered with a reminder:" + h);
		if (h != null)
		{
			try {
				
				// Derived fields are added to h in this order, and the due-date time read next
				// comes from h after addDueDate; a missing or non-numeric value throws
				// JSONException, caught below, which skips the remaining steps.
				MyHwStore.addDueDate(context, h);
				Date dueDate = new Date(h.getLong("_java_dd_tm"));
				MyHwStore.addReminderTime(context, h, dueDate);
				MyHwStore.addDueUpcomingInfo(context, h);
				
				long rm = h.optLong("_reminder_tm", -1);
				
				// Only a reminder strictly between the previous and next poll times is scheduled
				// now; for example, with polls at 1000 and 5000, a reminder at 3000 is scheduled,
				// while one at 5000, or a missing one read as -1, is not.
				if (rm > 0 && rm > ScheduleRemindersAndNextPollService.getPreviousPoll() && rm < ScheduleRemindersAndNextPollService.getNextPoll())
				{
					if (App.isDebug)Log.d(LOG_TAG, "scheduled reminder before next poll");
					ScheduleRemindersAndNextPollService.scheduleHomework(context, h);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The overloads differ only in flags: isForce is sent as fs and picks login-sync when nothing
	 * is queued, noResp skips the request when nothing is queued, and isBackgroundSync is sent as
	 * bg.
	 */
	public static void sync(Context c) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{
		sync(c, false, false);
	}
	
	/**
	 * Sends bradalor as hh and returns the hhs object from a 200 reply, or null if the reply lacks
	 * it or sync stops early.
	 */
	public static JSONObject syncBradaLor(Context c, JSONObject bradalor) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{
		return sync(c, false, false, bradalor, false);
	}	
	
	public static void syncNoResponse(Context c) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{
		sync(c, false, true);
	}
	
	public static void syncOnLogin(Context c) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{
		sync(c, true, false);
	}
	
	public static void sync(Context c, boolean isForce, boolean noResp) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{
		sync(c, isForce, noResp, null, false);
	}
	
	public static void syncInBackground(Context c) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{
		sync(c, false, false, null, true);
	}
	
	public static JSONObject sync(Context c, boolean isForce, boolean noResp, JSONObject bradalor, boolean isBackgroundSync) throws JSONException, ClientProtocolException, IOException, DroidClient.ServiceIssuesException, DroidClient.NoNetworkException, NeedsRenewalException
	{		
		// Without a stored user token nothing is sent and null is returned.
		if (BrasatoUtils.isBlankString(UsersStore.getUserToken(c)))
		{
			return null;
		}
		
		RestClient httpclient = new RestClient(); 				
		
		JSONObject parms = new JSONObject();
		
		parms.put("av", BrasatoUtils.getVersion(c));
		parms.put("di", UsersStore.getDeviceId(c));
		parms.put("fs", isForce);
		parms.put("dvt", BrasatoUtils.isTabletForSync(c));
		parms.put("dua", BrasatoUtils.getDeviceUserAgent(c));
		parms.put("bg", isBackgroundSync);
		
		// The sync id saved from the previous successful 200 reply is echoed as lsi; it is absent
		// before the first such reply.
		SharedPreferences prefs = c.getSharedPreferences("lastsync", Context.MODE_PRIVATE);
		String last_sync_id = prefs.getString("syi", null);
		if (last_sync_id != null) parms.put("lsi", last_sync_id);
		
		parms.put("noresp", noResp);
		
		// Location is sent as a two-element [lat, lng] array only when both coordinates differ
		// from UsersStore.INVALID_GEO.
		if (UsersStore.lat != UsersStore.INVALID_GEO && UsersStore.lng != UsersStore.INVALID_GEO)
		{
			JSONArray obj = new JSONArray();
			obj.put(0, UsersStore.lat);
			obj.put(1, UsersStore.lng);
			parms.put("l", obj);
		}
		
		if (bradalor != null)
		{
			parms.put("hh", bradalor);
		}
				
		JSONArray changes = ChangesToSync.getChangesToSync(c);
		
		// With nothing queued, a noResp sync returns null without contacting the server, while the
		// other modes still post the body without c.
		if (changes.length() > 0)
		{
			parms.put("c", changes);
		}
		else if (noResp)
		{
			return null;
		}
		
		HttpPost httpost = null;
		
		// A forced sync uses login-sync only when there are no local changes; with changes it goes
		// to sync like any other call.
		if (isForce && changes.length() == 0 )
		{
			httpost = new HttpPost(App.syncUri + "login-sync");
		}
		else
		{
			httpost = new HttpPost(App.syncUri + "sync");
		}

		if (App.isDebug) Log.d(LOG_TAG, "sync request:" + parms);
	
		StringEntity se = new StringEntity(parms.toString(), "UTF-8");
				
	
		httpost.setEntity(se);
		httpost.setHeader("Accept", "application/json");
		httpost.setHeader("Content-type", "application/json");
		httpost.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(c));
		
		DroidClient client = new DroidClient(c);

		client.executeRequest(httpclient, httpost);
		
		String response = "";

		// Both 200 and 204 count as success and update the last-synced time.
		if (httpclient.getStatusCode() == 204 || httpclient.getStatusCode() == 200)
		{
			if (App.isDebug) Log.d(LOG_TAG, "sync success:" + httpclient.getStatusCode());
			
			JSONObject rejson = null;
			// A 204 has no body, so nothing is processed; pending changes are marked synced and the
			// last-synced time is updated.
			if (httpclient.getStatusCode() == 200)
			{
				rejson = new JSONObject(httpclient.getResponse());
				response += rejson.toString();
				
				if (App.isDebug) Log.d(LOG_TAG, "sync response:" + rejson.toString());
				
				SyncResponse sr = new SyncResponse(c);
				
				sr.processResponse(rejson);
				
				// Ad info is replaced by ss when present and cleared when the reply has none.
				if (rejson.optJSONObject("ss") != null)
				{
					UsersStore.saveAdInfo(c, rejson.optJSONObject("ss"));
				}
				else
				{
					UsersStore.clearAdInfo(c);
				}
				
				// Local changes are marked synced only after a success (a 200 once processed); on
				// any failure they stay queued for the next sync.
				if (changes != null)
				{
					ChangesToSync.changesSynced(c, changes);
				}
				
				if (rejson.optJSONObject("hh") != null)
				{
					BradaLorStore.saveHH(c, rejson.optJSONObject("hh"));					
				}
				
				// optString returns an empty string for a missing key, so only a non-empty id
				// overwrites the stored one.
				String sync_id = rejson.optString("syi");
				if (!"".equals(sync_id))
				{
					SharedPreferences.Editor editor = c.getSharedPreferences("lastsync", Context.MODE_PRIVATE).edit();
					editor.putString("syi", sync_id);
					editor.commit();
				}				
			}

			if (httpclient.getStatusCode() == 204 && changes != null)
			{
				ChangesToSync.changesSynced(c, changes);
			}

			MyHwStore.updateLastSynced(c);
			
			// Only a 200 reply sets rejson, so a 204 always returns null.
			if (rejson != null && rejson.optJSONObject("hhs") != null)
			{
				return rejson.optJSONObject("hhs");
			}
		}
		else if (httpclient.getStatusCode() == 402)
		{
			// 402 aborts with NeedsRenewalException, and the queued changes stay unsynced.
			throw new NeedsRenewalException();
		}
		else if (httpclient.getStatusCode() == 400)
		{
			if (App.isDebug) Log.d(LOG_TAG, httpclient.getResponse());
		}
		
		// A 400 or any other status returns null, leaving the changes queued for the next sync.
		return null;

	}
}
