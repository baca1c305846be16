/*
 * Keeps one JSON configuration object in the private preferences file "hh". saveBradaLor writes
 * the whole object under key "hh" and copies any nested "hhp" object on its own under key "hhp".
 * loadBradaLor reads the whole object back. loadPendingBradaLor returns the separate "hhp" copy,
 * and clearPendingBradaLor blanks it so later pending loads return null.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlavel.App;

import app.common.AppUtils;
import app.bradalor.BradaLorConstants;
import app.bradalor.TestHelpConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BradaLorStore {

    public static JSONObject loadPendingBradaLor(Context ctx){
        JSONObject rVal = null;
        SharedPreferences sp = ctx.getSharedPreferences("hh", Context.MODE_PRIVATE);
        try {
            String pItem = sp.getString("hhp", null);
            // A blank value, as written by clearPendingBradaLor, or a value without an "i" field
            // returns null. Malformed JSON is logged and also returns null.
            if (!AppUtils.isBlank(pItem)) {
                JSONObject chk = new JSONObject(pItem);
                if (chk.has("i")) {
                    rVal = chk;
                }
            }
        } catch(JSONException jse){
            jse.printStackTrace();
        }
        return rVal;
    }

    public static void clearPendingBradaLor(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("hh", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // An empty string is enough to clear the key, because loadPendingBradaLor treats a blank
        // value as nothing pending.
        ed.putString("hhp", "");
        ed.apply();

    }

    public static JSONObject loadBradaLor(Context ctx){
        SharedPreferences sp = ctx.getSharedPreferences("hh", Context.MODE_PRIVATE);
        JSONObject tVal = null;
        try {
            // Nothing saved yet gives an empty object; a stored value that fails to parse gives
            // null.
            tVal = new JSONObject(sp.getString("hh", "{}"));
        } catch(JSONException jse){
            jse.printStackTrace();
        }
        return tVal;
    }

    public static void saveBradaLor(Context ctx, JSONObject json) {
        SharedPreferences sp = ctx.getSharedPreferences("hh", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // With debug logging and the flag both on, the caller's object is replaced by the
        // TestHelpConfig one, so that object is what gets stored and logged.
        if(App.debugLogging && BradaLorConstants.isFlagSet){
            final TestHelpConfig thc = new TestHelpConfig();
            json = thc.helpButtonConfig;
            Log.d("BradaLorStore", "using DEBUG hh:"+thc.helpButtonConfig.toString());
        }
        ed.putString("hh", json.toString());
        if(App.debugLogging && BradaLorConstants.isDefaultEnabled){
            Log.d("BradaLorStore", "saving hh:"+json);
        }
        // An absent or null "hhp" leaves the earlier pending copy in place. A non-object "hhp"
        // makes getJSONObject throw; the exception is logged and only this key is skipped.
        if(json.has("hhp") && !json.isNull("hhp")){
            try {
                ed.putString("hhp", json.getJSONObject("hhp").toString());
            } catch(JSONException jse){
                jse.printStackTrace();
            }
        }
        ed.apply();
    }
}
