/*
 * Static helpers that report a status string instead of throwing: "SUCCESS" when the work
 * finishes, "nonetwork" when the service cannot be reached, or an error message otherwise.
 * saveJson writes one string into private preferences. leaveClass records the leave and syncs, and
 * only after the sync succeeds does it remove the class and its homework locally. The two refresh
 * methods send an authorized JSON GET through the caller's DroidClient. On HTTP 200 they pass the
 * parsed body to the user, school and theme stores.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brasato.util.DroidClient;
import com.brasato.util.RestClient;
import com.renlavel.App;
import com.renlavel.MyHwApplication;
import com.renlavel.web.NeedsRenewalException;
import com.renlavel.web.Sync;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static final String LOG_TAG = "myhomwork:Util";
    
    
    
    /**
     * Stores jsonstr under key in a preferences file that is also named key, so each key gets its
     * own file. A null context falls back to the application context. commit writes synchronously,
     * so the value is on disk by the time this returns.
     */
    public static void saveJson(Context context, String key,
            String jsonstr) {
        if(context == null) {
            context = MyHwApplication.getAppContext();
        }
        final SharedPreferences data = context
                .getSharedPreferences(key, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = data.edit();
        edit.putString(key, jsonstr);
        edit.commit();
        if(App.isLocal) {
            Log.d(LOG_TAG, "saveJson wrote pref:"+key);
        }
        if(App.isLocal) {
            Log.d(LOG_TAG, "saveJson wrote val:"+jsonstr);
        }
    }

    /**
     * Runs the steps in order: queue the leave change, sync with the server, delete the local
     * homework and class, then refresh. If any step throws, the later steps are skipped, so a
     * failed sync leaves the class and its homework on the device.
     */
    public static String leaveClass(Context context, String classId) {
        String error_msg;
        try {
            ChangesToSync.leaveTeachersClass(context, classId);
            Sync.sync(context);
            MyHwStore.deleteHomeworkForClass(context, classId, true, true);
            MyHwStore.deleteClass(context, classId, true, true);
            MyHwStore.refreshData(context);
            error_msg = "SUCCESS";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            error_msg = e.getMessage();
        } catch (JSONException e) {
            e.printStackTrace();
            error_msg = e.getMessage();
        } catch (IOException e) {
            error_msg = "nonetwork";
        } catch (DroidClient.ServiceIssuesException e) {
            error_msg = "nonetwork";
        } catch (DroidClient.NoNetworkException e) {
            error_msg = "nonetwork";
        } catch (NeedsRenewalException e) {
            error_msg = e.getMessage();
        }
        return error_msg;
    }
    
    /**
     * Reloads the signed-in user's profile using the stored user token, and the caller's client
     * performs the request. Any status other than 200 returns the client's message, and a JSON
     * parse failure returns "Unknown issues.".
     */
    public static String refreshAccountInformation(Context context, DroidClient client) {
        String error_msg;
        try {
            RestClient httpclient = new RestClient();
            HttpGet httpost = new HttpGet(App.syncUri+"user-auth-info");
            httpost.setHeader("Authorization", "OAuth "
                    + UsersStore.getUserToken(context));
            httpost.setHeader("Accept", "application/json");
            httpost.setHeader("Content-type", "application/json");
            if (App.isDebug) {
                Log.d(LOG_TAG,
                        "sending request:" + httpost.getURI());
            }

            client.executeRequest(httpclient, httpost);

            if (httpclient.getStatusCode() == 200) {
                JSONObject jr = new JSONObject(httpclient
                        .getResponse());
                if (App.isDebug) {
                    Log.d(LOG_TAG, "Updating Info:"
                            + httpclient.getResponse());
                }
                // The stored token is passed back unchanged, and null fills the slot that the
                // Facebook login fills with its access token. Only "u" is required: if it is
                // absent, getString throws and the result is "Unknown issues.". optString turns
                // each other missing field into an empty string.
                UsersStore.loginUser(context,
                        jr.getString("u"), jr.optString("e"),
                        UsersStore.getUserToken(context),
                        jr.optString("rdt"),
                        null,
                        jr.optString("f"), 
                        jr.optString("l"), jr.optString("a"),
                        jr.optString("goog_i"),
                        jr.optString("fb_i"),
                        jr.optString("g"),
                        jr.optString("dob"));
                SchoolsStore.saveUserSchools(context,
                        jr.optJSONArray("sc"));
                ThemeStore.saveOnLogin(context,
                        jr.optJSONObject("thm"));
                error_msg = "SUCCESS";
            } else {
                error_msg = httpclient.getMessage();
            }
        } catch (JSONException e) {
            error_msg = "Unknown issues.";
            e.printStackTrace();
        } catch (IOException e) {
            error_msg = "nonetwork";
            e.printStackTrace();
        } catch (DroidClient.ServiceIssuesException e) {
            error_msg = "nonetwork";
            e.printStackTrace();
        } catch (DroidClient.NoNetworkException e) {
            error_msg = "nonetwork";
            e.printStackTrace();
        }
        return error_msg;
    }

    /**
     * Fetches one school's details and stores them under schoolSlug. For the slug "abc", the
     * request goes to App.syncUri + "schools/abc?lnk=t&fls=t&tchr=t&an=t", with the slug appended
     * as given. Stack traces print only in debug builds.
     */
    public static String refreshSchoolDetailInformation(Context context, DroidClient client,
            String schoolSlug) {
        String error_msg;
        try {
            String uri = App.syncUri+"schools/"+schoolSlug+"?lnk=t&fls=t&tchr=t&an=t";
            RestClient httpclient = new RestClient();
            HttpGet httpget = new HttpGet(uri);
            httpget.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(context));
            httpget.setHeader("Accept", "application/json");
            httpget.setHeader("Content-type", "application/json");
            if (App.isDebug) {
                Log.d(LOG_TAG, "sending request:" + httpget.getURI());
            }

            client.executeRequest(httpclient, httpget);

            if (httpclient.getStatusCode() == 200) {
                JSONObject jr = new JSONObject(httpclient.getResponse());
                if (App.isDebug) {
                    Log.d(LOG_TAG, "Updating Info:" + httpclient.getResponse());
                }
                SchoolsStore.saveUserSchoolDetails(context, schoolSlug, jr);
                error_msg = "SUCCESS";
            } else {
                error_msg = httpclient.getMessage();
            }
        } catch (JSONException e) {
            error_msg = "Unknown issues.";
            if(App.isDebug)
                e.printStackTrace();
        } catch (IOException e) {
            error_msg = "nonetwork";
            if(App.isDebug)
                e.printStackTrace();
        } catch (DroidClient.ServiceIssuesException e) {
            error_msg = "nonetwork";
            if(App.isDebug)
                e.printStackTrace();
        } catch (DroidClient.NoNetworkException e) {
            error_msg = "nonetwork";
            if(App.isDebug)
                e.printStackTrace();
        }
        return error_msg;
    }
}
