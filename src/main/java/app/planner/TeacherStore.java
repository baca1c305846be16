/*
 * Keeps the user's teachers as one JSON array under "teachers" in the "userteachers" preferences
 * file, with each entry identified by its "i" string. saveTeacher replaces the entry with the same
 * id or appends a new one, and both fetchTeacher and syncTeachers feed it. fetchTeacher downloads
 * one teacher from the sync server, caches it and returns a short status string. syncTeachers
 * rebuilds the whole list from the teacher objects embedded in the class map.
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

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TeacherStore {

    public static void saveTeacher(Context context, JSONObject teacherObj) {
        SharedPreferences prefs = context.getSharedPreferences("userteachers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // findTeacher and loadTeachers each read and parse the stored array, so the array is
        // parsed twice per save.
        JSONObject existingTeacher = findTeacher(context, teacherObj.optString("i"));
        JSONArray arr = loadTeachers(context);
        if (existingTeacher != null) {
            JSONArray newTeachers = new JSONArray();
            for (int i=0; i<arr.length(); i++) {
                JSONObject currentTeacher = arr.optJSONObject(i);
                // Every entry with the same id is replaced in place by the new object and keeps
                // its position.
                if (currentTeacher.optString("i").equals(teacherObj.optString("i"))) {
                    newTeachers.put(teacherObj);
                } else {
                    newTeachers.put(currentTeacher);
                }
            }
            editor.putString("teachers", newTeachers.toString());
        } else {
            // A new id is appended at the end.
            arr.put(teacherObj);
            editor.putString("teachers", arr.toString());
        }
        editor.apply();
    }

    public static void clearTeachers(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("userteachers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static JSONObject findTeacher(Context context, String teacherId) {
        if (teacherId == null) {
            return null;
        } else {
            JSONObject selectedObj = null;
            JSONArray teachers = loadTeachers(context);
            for (int i = 0; i <teachers.length(); i++) {
                JSONObject teacherObj = teachers.optJSONObject(i);
                // No break, so if ids repeat the last match is returned.
                if (teacherObj.optString("i").equals(teacherId))
                    selectedObj = teacherObj;
            }
            return selectedObj;
        }
    }

    public static JSONArray loadTeachers(Context context) {
        // Starting from an empty array means a parse failure still returns an empty list rather
        // than null.
        JSONArray teachers = new JSONArray();
        SharedPreferences prefs = context.getSharedPreferences("userteachers", Context.MODE_PRIVATE);
        try {
            teachers = new JSONArray(prefs.getString("teachers", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teachers;
    }

    public static String fetchTeacher(Context context, String teacherId) {
        if (UserStore.getDeviceToken(context) == null)
            return "nonetwork";

        ApiResponse apiResponse;
        try {
            // The teacher id goes into the path as given, with the app version added as "av".
            String url = App.syncBaseUrl + "teachers/" + teacherId + "?av=" + AppUtils.getAppVersion(context);
            apiResponse = new ApiResponse();
            HttpGet client = new HttpGet(url);
            client.setHeader("Authorization", "OAuth "+UserStore.getUserToken(context));
            client.setHeader("Accept","application/json");
            client.setHeader("Content-type","application/json");

            if (App.debugLogging)
                Log.d("TeachersStore", "sending request:" + client.getURI());
            new ApiClient(context).fetch(apiResponse,client);

            if (apiResponse.getStatusCode() == 200) {
                JSONObject resultObj = new JSONObject(apiResponse.getResponseBody());
                // The whole reply object is cached, so its own "i" field decides which stored
                // entry it replaces.
                saveTeacher(context, resultObj);
                return "success";

            } else return "unavailabe";

        } catch (JSONException e) {
            return "error";
        } catch (HttpHostConnectException e) {
            return "nonetwork";
        } catch (ApiClient.NoConnectionException | ApiClient.ApiException e) {
            // These failures fall through to the final "nonetwork".
            e.printStackTrace();
        }

        return "nonetwork";
    }

    public static void syncTeachers(Context context) {
        // Clearing first drops teachers that no class references, and a teacher shared by several
        // classes is stored once because saveTeacher matches by id.
        clearTeachers(context);
        Map<String,JSONObject> classes = HomeworkStore.getClassMap(context);
        for (JSONObject classObj : classes.values()) {
            if (classObj.optJSONObject("tchr") != null) {
                saveTeacher(context, classObj.optJSONObject("tchr"));
            }
        }
    }
}
