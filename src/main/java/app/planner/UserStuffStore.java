/*
 * Keeps per-user flags in the "userstuff" preferences file. Each flag name is a boolean key and
 * may have a companion string under "<flag>_message" or JSON under "<flag>_object". Setting a
 * message or an object also sets its flag to true in the same write.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserStuffStore {
    public static void clearUserFlag(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("userstuff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the flag turns false; the stored message or object stays.
        editor.putBoolean(flag, false);
        editor.apply();
    }

    public static String getUserMessage(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("userstuff", Context.MODE_PRIVATE);
        return prefs.getString(flag + "_message", "");
    }

    public static JSONObject getUserObject(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("userstuff", Context.MODE_PRIVATE);
        JSONObject messageObj = null;
        try {
            // An unset object reads as an empty string, which fails to parse, so the result is
            // null.
            messageObj = new JSONObject(prefs.getString(flag + "_object", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageObj;
    }

    public static boolean isUserFlagSet(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("userstuff", Context.MODE_PRIVATE);
        return prefs.getBoolean(flag, false);
    }

    public static void setUserMessage(Context context, String flag, String message) {
        SharedPreferences prefs = context.getSharedPreferences("userstuff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, true);
        // The flag and the message go in one apply, so readers see both or neither.
        editor.putString(flag + "_message", message);
        editor.apply();
    }

    public static void setUserObject(Context context, String flag, JSONObject messageObj) {
        SharedPreferences prefs = context.getSharedPreferences("userstuff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, true);
        editor.putString(flag + "_object", messageObj.toString());
        editor.apply();
    }
}
