/*
 * Keeps simple true/false flags in the "sessionstuff" preferences file; a flag can only be set to
 * true one at a time and is cleared only by wiping the whole file.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SessionStore {

    public static void setSessionFlag(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("sessionstuff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(flag, true);
        editor.apply();
    }

    public static void clearSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sessionstuff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean getSessionFlag(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("sessionstuff", Context.MODE_PRIVATE);
        // A flag never set, or set before clearSession, reads as false.
        return prefs.getBoolean(flag, false);
    }
}
