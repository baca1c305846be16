package app.sync;

import app.planner.ChangeTracker;
import app.planner.BradaLorStore;
import app.planner.HomeworkStore;
import app.planner.UserStuffStore;
import app.planner.UserStore;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlavel.App;
import com.renlavel.widgets.ClassesSimpleWidget;
import com.renlavel.widgets.HomeworkSimpleWidget;

import app.homework.HomeworkUtils;

import org.apache.http.client.methods.HttpPost;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;

import org.apache.http.conn.HttpHostConnectException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.entity.StringEntity;

/**
 *  Keeps local data in sync with the remote datastore.
 */
public abstract class SyncManager {

    public static void handleReminder(Context context, JSONObject homework) {
        if(App.debugLogging) Log.d("myhw:Sync","homework entered with a reminder:" + homework);
        if(homework != null) {
            try {
                HomeworkStore.setDueDateFields(context,homework);
                new Date(homework.getLong("_java_dd_tm"));
                HomeworkStore.getDueStatusCode(context,homework);
                //schedule a reminder for this hwk
                HomeworkUtils.scheduleReminder(context, homework);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Post json to given url on a background thread.
     * @param context Android context
     * @param url target url
     * @param authHeader token to authorize with, or null to use the logged in user
     * @param json data to post
     */
    private static void postAsync(final Context context, final String url, final String authHeader, final JSONObject json) {
        // Fire-and-forget: failures are only printed, never reported to the caller or retried
        // later.
        new Thread() {
            public void run() {
                try {
                    postRequest(context,url,authHeader,json);
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ApiClient.ApiException e) {
                    e.printStackTrace();
                } catch (ApiClient.NoConnectionException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }


    /**
     * Posts json with the given or logged-in token and retries up to twice on 503 or 420, blocking
     * the calling thread up to about 30 seconds plus request time.
     */
    private static void postRequest(Context context, String url, String authHeader, JSONObject json) throws ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException, UnsupportedEncodingException {
        ApiResponse resp = new ApiResponse();
        //post a bunch of post click tracking data
        HttpPost req = new HttpPost(url);
        if(App.debugLogging) Log.d("myhw:Sync", url + ":" + json);

        req.setHeader("Accept", "application/json");
        req.setHeader("Content-type", "application/json");
        if(authHeader == null) {
            // if no auth header was passed in, use logged in user
            req.setHeader(
                    "Authorization", "OAuth " + UserStore.getUserToken(context));
            // Added only when using the logged-in user's token.
            json.put("di",UserStore.getUserId(context));
        } else {
            // use auth header
            req.setHeader(
                    "Authorization", "OAuth " + authHeader);
        }
        req.setEntity(
                new StringEntity(json.toString(), "UTF-8"));
        ApiClient client = new ApiClient(context);
        client.fetch(resp, req);
        // 200 and 204 count as success; any other status apart from 400, 503 and 420 is dropped
        // without a log.
        if (resp.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT && resp.getStatusCode() != HttpURLConnection.HTTP_OK) {
            if (resp.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                if (App.debugLogging) Log.d("myhw:Sync", "400 on "+url+" call:" + resp.getResponseBody());
            } else if (resp.getStatusCode() == 503 || resp.getStatusCode() == 420) {
                // server not ready - wait and try again
                waitSeconds(10);
                // The same request object is sent again, so the retry carries the same body and
                // headers.
                client.fetch(resp, req);
                if (resp.getStatusCode() == 503 || resp.getStatusCode() == 420) {
                    waitSeconds(20);
                    // The third attempt's status is not checked; a last 503 or 420 ends the call
                    // without a log.
                    client.fetch(resp, req);
                }
            }
        }
    }

    /**
     *
     * Helper method to attempt to force refresh widgets.
     */
    public static void forceWidgetUpdate(final Context context) {
        if(App.debugLogging) {
            Log.d("myhw:Sync","force widget update - data now marked dirty");
        }
        // Set before the delayed refresh so that widget code reading this flag sees the change
        // once it redraws.
        HomeworkSimpleWidget.dataDirty = true;
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName homeworkWidget = new ComponentName(context, HomeworkSimpleWidget.class);
        final ComponentName classesWidget = new ComponentName(context, ClassesSimpleWidget.class);
        try {
            // wait a bit before refreshing
            new Thread() {
                public void run() {
                    try {
                        // Delays the refresh by 1.2 seconds on a separate thread, so the caller
                        // never blocks on it.
                        Thread.sleep(1200);
                    } catch (InterruptedException ignored) {
                        //intentionally ignore
                    }
                    // both widgets are notified for the same list view id
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(homeworkWidget), 2131296708);
                    // Both widget types are notified with the same view id; a change to either
                    // layout's list id must be made here too.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(classesWidget), 2131296708);

                    // After the list data notice, a full update broadcast is sent to each widget
                    // type's ids so that non-list views redraw as well.
                    ComponentName cn = new ComponentName(context, HomeworkSimpleWidget.class);
                    int[] ids = appWidgetManager.getAppWidgetIds(cn);
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setComponent(cn);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent);

                    cn = new ComponentName(context, ClassesSimpleWidget.class);
                    ids = appWidgetManager.getAppWidgetIds(cn);
                    intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setComponent(cn);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent);
                }
            }.start();
        } catch(NoSuchMethodError ignored) {
        }


    }

    /**
     * Post any local changes to remote server.
     * @param context Android context
     */
    public static JSONObject sync(Context context, boolean firstSyncOfLogin, boolean noResponse, JSONObject contextData, boolean backgroundSync) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {

        // Without a sync token no request is made and null is returned, with pending changes left
        // in place.
        String authToken = UserStore.getUserToken(context);

        if(AppUtils.isBlank(authToken)) {
            // no authToken found
            return null;
        }

        ApiResponse resp = new ApiResponse();
        JSONObject syncData = new JSONObject();


        //version info
        syncData.put("av", AppUtils.getAppVersion(context));

        //user id - client side info for troubleshooting
        syncData.put("di", UserStore.getUserId(context));

        //extra device and sync details
        syncData.put("fs",firstSyncOfLogin);
        syncData.put("dvt",AppUtils.getLayoutColumns(context));
        syncData.put("dua", AppUtils.getDeviceInfo(context));
        syncData.put("bg",backgroundSync);

        //last sync id
        SharedPreferences prefs = context.getSharedPreferences("lastsync",Context.MODE_PRIVATE);
        // The last sync id from the previous successful reply is sent so the server can send only
        // what changed since then.
        String lastSyncId = prefs.getString("syi",null);
        if(lastSyncId != null) {
            syncData.put("lsi",lastSyncId);
        }

        //send no response bool
        syncData.put("noresp",noResponse);

        //add location if we have it
        if(UserStore.latitude != UserStore.noGeoValue && UserStore.longitude != UserStore.noGeoValue) {
            JSONArray latlong = new JSONArray();
            latlong.put(0,UserStore.latitude);
            latlong.put(1,UserStore.longitude);
            syncData.put("l", latlong);
        }

        //add any help data of user
        if(contextData != null) {
            //homework help data passed in by the caller
            syncData.put("hh",contextData);
        }

        //array of changes
        JSONArray changes = ChangeTracker.getChangesToSync(context);
        // Pending changes are read once here; this same array is marked synced later, so changes
        // recorded during the request stay pending.
        if(changes.length() > 0) {
            syncData.put("c", changes);
        } else {

            // A no-response sync with nothing to send would do nothing useful, so it is skipped.
            if(noResponse) {
                //no data to sync, no point in calling with no response
                return null;
            }

        }

        HttpPost req;
        // The login-sync url is used only for a first sync with no local changes; otherwise
        // pending changes go to the normal sync url.
        if(firstSyncOfLogin && changes.length() == 0) {
            //use first sync url
            req = new HttpPost(App.syncBaseUrl+"login-sync");
        } else {
            //use regular url
            req = new HttpPost(App.syncBaseUrl+"sync");
        }

        if(App.debugLogging) Log.d("myhw:Sync","sync request:" + syncData);
        req.setEntity(
                new StringEntity(syncData.toString(), "UTF-8"));

        req.setHeader(
                "Accept", "application/json");
        req.setHeader(
                "Content-type", "application/json");
        req.setHeader(
                "Authorization", "OAuth " + authToken);

        new ApiClient(context).fetch(resp,req);
        // Only 200 and 204 go on; 402 throws, and every other status returns null, leaving changes
        // pending and the store not marked synced.
        if(resp.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT || resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
            if(App.debugLogging) Log.d("myhw:Sync","sync success:" + resp.getStatusCode());
        } else if(resp.getStatusCode() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
            //feature requiring payment requested
            throw new PaymentRequiredException();
        } else if (resp.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            //400 invalid request
            if(App.debugLogging) Log.d("myhw:Sync",resp.getResponseBody());
            return null;
        } else {
            return null;
        }

        JSONObject jsonResponse = null;
        // A 204 has no body, so the reply handling below is skipped; its changes are marked synced
        // all the same.
        if(resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
            jsonResponse = new JSONObject(resp.getResponseBody());
            jsonResponse.toString();
            //apply all changes locally
            if (App.debugLogging) Log.d("myhw:Sync", "sync response:" + jsonResponse.toString());

            SyncResponseHandler driver = new SyncResponseHandler(context);
            // Server changes are applied before local changes are marked synced, so a failure here
            // leaves them pending to be sent again.
            driver.handleResponse(jsonResponse);

            //handle server side user settings as we've received them
            if(jsonResponse.optJSONObject("ss") != null) {
                UserStore.saveAdInfo(context,jsonResponse.optJSONObject("ss"));
            } else {
                //no sync settings received
                UserStore.clearAdInfo(context);
            }

            //all changes making it to here are fine to mark as synced
            ChangeTracker.removeSynced(context, changes);

            //handle any user helper data
            if(jsonResponse.optJSONObject("hh") != null) {
                 BradaLorStore.saveBradaLor(context, jsonResponse.optJSONObject("hh"));
            }

            //handle any server side user settings we've received
            if(!"".equals(jsonResponse.optString("pfs"))) {
                UserStuffStore.setUserMessage(context,"pfs",jsonResponse.optString("pfs"));
            }

            //handle any server side user settings we've received
            if(!"".equals(jsonResponse.optString("gpi"))) {
                // Tested with optString but read with optJSONObject, so a non-object value is
                // saved as null.
                UserStuffStore.setUserObject(context,"gpi",jsonResponse.optJSONObject("gpi"));
            }

            //last sync id
            String lastSyncIdResponse = jsonResponse.optString("syi");
            // The sync id is stored only when the server returns one; otherwise the previous id is
            // kept.
            if(!"".equals(lastSyncIdResponse)) {
                SharedPreferences.Editor ed =  context.getSharedPreferences("lastsync", Context.MODE_PRIVATE).edit();
                ed.putString("syi", lastSyncIdResponse);
                ed.apply();
            }

        } else {
            ChangeTracker.removeSynced(context, changes);
        }

        // Runs for both 200 and 204.
        HomeworkStore.markSynced(context);

        if(jsonResponse != null) {
            if(jsonResponse.optJSONObject("hhs") != null) {
                // Returns the help data for the user to be sent to, if any; otherwise null.
                return jsonResponse.optJSONObject("hhs");
            }
        }

        return null;

    }

    /**
     * Sync now in the foreground.
     * @param context Android context
     */
    public static void syncNow(Context context) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        // A normal foreground sync: not the first after login, and the response is wanted.
        syncWithFlags(context, false, false);
    }

    /**
     * Sync now as specified in the foreground.
     * @param firstSyncOfLogin true if this is the first sync of a login
     * @param noResponse true if no data should be sent back in response
     * @param context Android context
     */
    public static void syncWithFlags(Context context, boolean firstSyncOfLogin, boolean noResponse) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        sync(context, firstSyncOfLogin,noResponse,null,false);
    }

    /**
     * Sync in the foreground also sending the passed in helper data to the app.
     * @param context Android context
     * @param contextData data with helper data
     * @return any help data to navigate user to
     */
    public static JSONObject syncWithData(Context context, JSONObject contextData) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        return sync(context, false,  false,  contextData, false);
    }

    /**
     * Sync in the background.
     * @param context Android context
     */
    public static void syncInBackground(Context context) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        JSONObject settings = HomeworkStore.getUserSettings(context);
        // A missing background_sync_disabled flag reads as false, so background sync is on by
        // default.
        if(!settings.optBoolean("background_sync_disabled")) {
            //sync in background
            sync(context, false,  false,  null, false);
        } else {
            if(App.debugLogging) Log.d("myhw:Sync","Background sync disabled...not syncing...");
        }
    }

    /**
     * Sync in background, flagged to the server as a background sync.
     */
    public static void syncInBackgroundLowPriority(Context context) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        JSONObject settings = HomeworkStore.getUserSettings(context);
        if(!settings.optBoolean("background_sync_disabled")) {
            //sync in background
            sync(context, false,  false,  null, true);
        } else {
            if(App.debugLogging) Log.d("myhw:Sync","Background sync disabled...not syncing...");
        }
    }

    /**
     * Sync with no response in the foreground.
     * @param context Android context
     */
    public static void syncNoResponse(Context context) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        // Skipped inside sync when there are no pending changes.
        syncWithFlags(context, false,true);
    }

    /**
     * Sync first after login in the foreground.
     * @param context Android context
     */
    public static void syncFull(Context context) throws PaymentRequiredException, ApiClient.NoConnectionException, ApiClient.ApiException, HttpHostConnectException, JSONException {
        // Uses the login-sync url only when no local changes are pending.
        syncWithFlags(context,true,false);
    }

    /**
     * Posted on a new thread with the given token; the user id is not added because a token is
     * passed.
     */
    public static void trackClick(final Context context, final String authToken, final String campId, final String itemId) {
        JSONObject jsonClicks = new JSONObject();
        try {
            jsonClicks.put("v", AppUtils.getAppVersion(context));
            jsonClicks.put("ci",campId);
            jsonClicks.put("ai",itemId);
            if(App.debugLogging) Log.d("myhw:Sync", "track click:" + jsonClicks);
            postAsync(context,App.syncBaseUrl+"ads/clicks",authToken, jsonClicks);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * No token is passed, so the logged-in user's token and id are used.
     */
    public static void trackUnauthClick(final Context context, final String campId, final String itemId) {
        JSONObject jsonClicks = new JSONObject();
        try {
            jsonClicks.put("v", AppUtils.getAppVersion(context));
            jsonClicks.put("ci",campId);
            jsonClicks.put("ai",itemId);
            if(App.debugLogging) Log.d("myhw:Sync", "track unauth click:" + jsonClicks);
            postAsync(context,App.syncBaseUrl+"ads/clicks-unauth",null, jsonClicks);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public static void trackImpression(final Context context, final String authToken, final String campId, final String itemId) {
        JSONObject jsonImpressions = new JSONObject();
        try {
            jsonImpressions.put("v", AppUtils.getAppVersion(context));
            jsonImpressions.put("ci",campId);
            jsonImpressions.put("ai",itemId);
            if(App.debugLogging) Log.d("myhw:Sync", "track impression:" + jsonImpressions);
            postAsync(context,App.syncBaseUrl+"ads/impressions",authToken, jsonImpressions);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void trackUnauthImpression(final Context context, final String campId, final String itemId) {
        JSONObject jsonImpressions = new JSONObject();
        try {
            jsonImpressions.put("v", AppUtils.getAppVersion(context));
            jsonImpressions.put("ci",campId);
            jsonImpressions.put("ai",itemId);
            if(App.debugLogging) Log.d("myhw:Sync", "track unauth impression:" + jsonImpressions);
            postAsync(context,App.syncBaseUrl+"ads/impressions-unauth",null, jsonImpressions);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Busy-waits and holds a CPU core for the whole delay; for example 10 gives 10000 ms of
     * spinning.
     */
    public static void waitSeconds(int seconds) {
        final long odt = System.currentTimeMillis();
        while(System.currentTimeMillis() - odt < seconds*1000) {
            //busy-waits for the requested seconds
        }
    }
}
