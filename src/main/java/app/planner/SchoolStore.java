/*
 * Caches school data from the sync server in three SharedPreferences files. "nearbychools" holds
 * the nearby choices, feature banners and premium schools under "sc", "fb" and "ps". "userschools"
 * holds the user's own schools under "sc", and "schooldetails" keeps one JSON string per school
 * id. fetchNearbySchools requests schools near a location, then saveNearbySchools replaces all
 * three nearby lists together. Lookups such as findUserSchool, listUserSchoolIds and
 * isPremiumSchool read the user's list back and match entries by their "s" id.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;

import com.renlavel.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SchoolStore {

    /**
     * Returns an empty array when nothing was saved, and null only if the stored text fails to
     * parse.
     */
    public static JSONArray loadFeaturedSchools(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
        JSONArray ja = null;
        try {
            ja = new JSONArray(prefs.getString("fb", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    public static JSONObject findHallPassSchool(JSONArray arr) {
        // Only entries already marked "isprem" are searched, so a school with hall passes on but
        // no premium mark is never returned.
        JSONArray hallPassSchools = filterPremiumSchools(arr);
        if (hallPassSchools == null || hallPassSchools.length() <= 0) {
            return null;
        }
        for (int i = 0; i < hallPassSchools.length(); i++) {
            JSONObject schoolObj = hallPassSchools.optJSONObject(i);
            // Returns the first match in array order.
            if (schoolObj.has("hall_passes_on") && schoolObj.optBoolean("hall_passes_on")) {
                return schoolObj;
            }
        }
        return null;
    }

    public static JSONArray loadSchoolChoices(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
        JSONArray ja = null;
        try {
            ja = new JSONArray(prefs.getString("sc", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    public static JSONArray loadPremiumSchools(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
        JSONArray ja = null;
        try {
            ja = new JSONArray(prefs.getString("ps", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * Never returns null: a null or empty source yields a new empty array.
     */
    public static JSONArray filterPremiumSchools(JSONArray sourceArray) {
        JSONArray newArr = new JSONArray();
        if (sourceArray == null || sourceArray.length() <= 0)
            return newArr;

        for (int i = 0; i < sourceArray.length(); i++) {
            JSONObject wrapperObj = sourceArray.optJSONObject(i);
            // has() plus optBoolean() means a missing "isprem" counts as false.
            if (wrapperObj.has("isprem") && wrapperObj.optBoolean("isprem")) {
                newArr.put(wrapperObj);
            }
        }
        return newArr;
    }

    public static JSONObject findUserSchool(Context context, String schoolId) {
        if (schoolId == null) {
            return null;
        } else {
            JSONObject selectedObj = null;
            JSONArray arr = loadUserSchools(context);
            // The loop does not stop at a match, so when ids repeat the last entry wins.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject schoolObj = arr.optJSONObject(i);
                if (schoolObj.optString("s").equals(schoolId))
                    selectedObj = schoolObj;
            }
            return selectedObj;
        }
    }

    public static JSONObject loadSchoolDetails(Context context, String schoolId) {
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences("schooldetails", Context.MODE_PRIVATE);

        // The school id is the preference key itself, the same key that saveSchoolDetails writes.
        String schoolJson = prefs.getString(schoolId, null);
        // No cached entry gives null, and so does unparseable text below.
        if (schoolJson == null) return null;

        JSONObject jo = null;
        try {
            jo = new JSONObject(schoolJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jo;
    }

    public static JSONArray listUserSchoolIds(Context context) {
        JSONArray arr = loadUserSchools(context);
        JSONArray ids = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject schoolObj = arr.optJSONObject(i);
            // An entry without "s" adds an empty string, so there is one id per school in the same
            // order.
            ids.put(schoolObj.optString("s"));
        }
        return ids;
    }

    public static JSONArray loadUserSchools(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("userschools", Context.MODE_PRIVATE);
        JSONArray ja = null;
        try {
            ja = new JSONArray(prefs.getString("sc", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja;
    }

    public static boolean isPremiumSchool(Context context, JSONObject schoolObj) {
        // A school counts as premium only when it carries a true "isprem" and its "s" id also
        // appears in the user's saved schools.
        return schoolObj != null && findUserSchool(context, schoolObj.optString("s")) != null && schoolObj.has("isprem") && schoolObj.optBoolean("isprem");
    }

    public static void saveNearbySchools(
            Context context,
            JSONArray schoolChoices,
            JSONArray featureBanners,
            JSONArray premiumSchools) {

        // A null array is stored as an empty one.
        if (schoolChoices == null)
            schoolChoices = new JSONArray();
        if (featureBanners == null)
            featureBanners = new JSONArray();
        if (premiumSchools == null)
            premiumSchools = new JSONArray();

        // All three keys are written in one editor, so the lists are replaced together.
        SharedPreferences prefs = context.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sc", schoolChoices.toString());
        editor.putString("fb", featureBanners.toString());
        editor.putString("ps", premiumSchools.toString());
        editor.apply();
    }

    public static void saveSchoolDetails(Context context, String schoolId, JSONObject schoolObj) {
        SharedPreferences prefs = context.getSharedPreferences("schooldetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // Stamps the current UTC time into the caller's object before serialising, so the
            // object passed in now carries "_lastupdt" too.
            schoolObj.put("_lastupdt", AppUtils.currentUtcTimestamp());
        } catch (JSONException ex) { }

        editor.putString(schoolId, schoolObj.toString());
        editor.apply();
    }

    public static void saveUserSchools(Context context, JSONArray schools) {
        if (schools == null)
            schools = new JSONArray();

        SharedPreferences prefs = context.getSharedPreferences("userschools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sc", schools.toString());
        editor.apply();
    }

    public static String fetchNearbySchools(Context context, double latitude, double longitude) {
        // Without a device token no request is made and the caller gets "nonetwork".
        if (UserStore.getDeviceToken(context) == null)
            return "nonetwork";
        ApiResponse apiResponse;
        try {
            // Sends ps=t and fb=t with the coordinates; the reply is read for "nb", "fb" and "ps".
            String url = App.syncBaseUrl + "schools/nearby?ps=t&fb=t&l=" + latitude + "," + longitude;
            apiResponse = new ApiResponse();
            HttpGet client = new HttpGet(url);
            // Each request carries the user token in an OAuth Authorization header and asks for
            // JSON.
            client.setHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
            client.setHeader("Accept", "application/json");
            client.setHeader("Content-type", "application/json");

            if (App.debugLogging)
                Log.d("SchoolsStore", "sending request:" + client.getURI());
            new ApiClient(context).fetch(apiResponse, client);

            if (apiResponse.getStatusCode() == 200) {
                JSONObject resultObj = new JSONObject(apiResponse.getResponseBody());
                // The server's "nb" array is stored under the local "sc" key, and a missing array
                // is stored as empty rather than leaving the old list.
                saveNearbySchools(context,
                        resultObj.optJSONArray("nb"),
                        resultObj.optJSONArray("fb"),
                        resultObj.optJSONArray("ps"));

                return "success";
            } else
                return "unavailabe";

        } catch (JSONException e) {
            // A body that is not valid JSON reports "error" without touching the cache.
            return "error";
        } catch (HttpHostConnectException e) {
            return "nonetwork";
        } catch (ApiClient.ApiException | ApiClient.NoConnectionException e) {
            // ApiClient failures fall through to the final "nonetwork".
            e.printStackTrace();
        }

        return "nonetwork";
    }
}
