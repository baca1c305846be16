/*
 * Stores theme state in the "themes" preferences file: "pur" is a JSON array of purchased theme
 * keys and "cur" is a JSON object for the current theme. Readers parse on each call and fall back
 * to empty values, while writers replace the whole string for a key. addPurchasedTheme checks
 * hasThemePurchased first, so that path stores a key at most once.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThemeStore {

    public static void resetThemes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes empty JSON rather than removing the keys, so readers see an empty list and an
        // empty object.
        editor.putString("pur", "[]");
        editor.putString("cur", "{}");
        editor.apply();
    }

    public static JSONObject loadCurrentTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
        JSONObject currentTheme = null;
        try {
            currentTheme = new JSONObject(prefs.getString("cur", "{}"));
        } catch (JSONException e) {
            // Never returns null; a stored value that fails to parse yields an empty object.
            currentTheme = new JSONObject();
            e.printStackTrace();
        }
        return currentTheme;
    }

    public static boolean hasThemePurchased(Context context, String themeKey) {
        SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);

        try {
            JSONArray purchasedThemes = new JSONArray(prefs.getString("pur", "[]"));
            for (int i = 0; i < purchasedThemes.length(); i++) {
                // Matching is exact and case-sensitive, and a parse failure reports false.
                if (purchasedThemes.getString(i).equals(themeKey)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveThemeState(Context context, JSONObject obj) {
        if (context == null)
            return;
        if (obj == null)
            return;

        JSONArray purchasedThemes = obj.optJSONArray("pur");
        JSONObject currentTheme = obj.optJSONObject("cur");

        SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A missing "cur" leaves the stored current theme as it was, while "pur" is always
        // overwritten.
        if (currentTheme != null) {
            editor.putString("cur", currentTheme.toString());
        }
        editor.putString("pur", purchasedThemes.toString());

        editor.apply();
    }

    public static void addPurchasedTheme(Context context, String themeKey) {
        if (context == null)
            return;

        // The stored array is read here and again below, and the new key goes on the end.
        if (!hasThemePurchased(context, themeKey)) {

            SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
            try {
                JSONArray purchasedThemes = new JSONArray(prefs.getString("pur", "[]"));
                purchasedThemes.put(themeKey);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pur", purchasedThemes.toString());
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void savePurchasedThemes(Context context, JSONArray purchasedThemes) {
        if (context == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Replaces the whole list, so keys added earlier by addPurchasedTheme stay only if they
        // are included here.
        editor.putString("pur", purchasedThemes.toString());
        editor.apply();
    }

    public static void saveCurrentTheme(Context context, JSONObject theme) {
        if (context == null)
            return;

        if (theme == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cur", theme.toString());
        editor.apply();
    }
}
