/*
 * Caches the user's guardians as a JSON array under key "grds" in the "userGuardians" preferences.
 * syncGuardians fetches the list from the sync server, saves it through saveGuardians, and returns
 * a status string. The status is "success", "error", "nonetwork" or the value set after the fetch.
 * loadGuardians reads back whatever was last saved.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlavel.App;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuardiansStore {

    /**
     * Loads up guardians from local storage
     * @param ctx Application Context
     * @return JSON array of guardian JSON
     */
    public static JSONArray loadGuardians(Context ctx) {
        final SharedPreferences gp = ctx.getSharedPreferences("userGuardians", Context.MODE_PRIVATE);
        JSONArray rVal = null;
        try {
            // The "[]" default makes a never-synced device return an empty array; a stored value
            // that fails to parse returns null.
            String tval = gp.getString("grds", "[]");
            rVal = new JSONArray(tval);
        } catch(JSONException jse){
            jse.printStackTrace();
        }
        return rVal;
    }

    /**
     * Saves guardians to local storage
     * @param ctx Application Context
     * @param g Guardian array
     */
    public static void saveGuardians(Context ctx, JSONArray g) {
        // A null argument is stored as an empty array, so a later loadGuardians parses it rather
        // than hitting a missing value.
        if(g == null){
            g = new JSONArray();
        }
        SharedPreferences gp = ctx.getSharedPreferences("userGuardians", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = gp.edit();
        ed.putString("grds", g.toString());
        ed.apply();
    }

    /**
     * Synchronizes guardians from the remote location to local storage
     * @param ctx App Context
     * @return String indicating import status
     */
    public static String syncGuardians(Context ctx){
        String rVal = "nonetwork";
        // Without a device token no request is sent and "nonetwork" is returned. The request
        // itself is authorised with the user token, not the device token.
        String keyVal = UserStore.getDeviceToken(ctx);
        if(keyVal == null){
            return rVal;
        }
        try {
            // The app version is sent as the "av" query parameter on the sync base URL.
            String hwUrl = App.syncBaseUrl + "guardians?av=" + AppUtils.getAppVersion(ctx);
            ApiResponse apiResponse = new ApiResponse();
            HttpGet httpRequest = new HttpGet(hwUrl);
            httpRequest.setHeader("Authorization", "OAuth " + UserStore.getUserToken(ctx));
            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-type", "application/json");
            if (App.debugLogging) {
                Log.d("GuardiansStore", "sending request:" + httpRequest.getURI());
            }
            ApiClient apiClient = new ApiClient(ctx);
            apiClient.fetch(apiResponse, httpRequest);
            // Set only after fetch returns, so any non-200 status reports this value. Exceptions
            // thrown by fetch skip this line and set their own status.
            rVal = "unavailabe";
            if (apiResponse.getStatusCode() == 200) {
                JSONObject respObj = new JSONObject(apiResponse.getResponseBody());
                // getJSONArray throws if the body has no "grds" array. That gives "error" and
                // leaves the cached list unchanged.
                JSONArray guarArray = respObj.getJSONArray("grds");
                GuardiansStore.saveGuardians(ctx, guarArray);
                rVal = "success";
            }
        }catch (HttpHostConnectException rfe) {
            rVal = "nonetwork";
            rfe.printStackTrace();
        } catch(JSONException jse) {
            rVal = "error";
        } catch (ApiClient.NoConnectionException nce) {
            rVal = "nonetwork";
            nce.printStackTrace();
        } catch (ApiClient.ApiException e) {
            rVal = "nonetwork";
        }
        return rVal;
    }

}
