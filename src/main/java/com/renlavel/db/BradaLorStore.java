/*
 * Keeps help data in the private "hh" preferences file. saveHH writes the whole received JSON
 * under "hh" and copies its "hhp" object to a key of its own. getHomeworkDetailsHelpInfo reads the
 * whole object back, while getPromptForBradaLor and promptedForBradaLor read and blank that copied
 * prompt. A prompt stays readable until promptedForBradaLor blanks it, and a later saveHH whose
 * "hhp" is present and non-null writes a new one.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brasato.util.BrasatoUtils;
import com.renlavel.App;
import com.renlavel.homework.help.HHConsts;
import com.renlavel.homework.help.HHDebugData;

import org.json.JSONException;
import org.json.JSONObject;

public class BradaLorStore {

	protected static final String LOG_TAG = "BradaLorStore";


	/**
	 * Returns the stored "hhp" prompt only if it parses and has "i". Otherwise it returns null,
	 * including after promptedForBradaLor clears it to "".
	 */
	public static JSONObject getPromptForBradaLor(Context c) {
		JSONObject promptInfo = null;

		SharedPreferences sharedPreferences = c
				.getSharedPreferences("hh", Context.MODE_PRIVATE);
		try {
			String hhp = sharedPreferences.getString("hhp", null);
			// A missing key (null) and the "" left by promptedForBradaLor both skip parsing here;
			// text that fails to parse is logged by the catch and also yields null.
			if (!BrasatoUtils.isBlankString(hhp)) {
				JSONObject homeworkhelpprefs = new JSONObject(hhp);
				if (homeworkhelpprefs.has("i")) {
					promptInfo = homeworkhelpprefs;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return promptInfo;
	}
	
	public static void promptedForBradaLor(Context c) {
		SharedPreferences prefs = c.getSharedPreferences("hh", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Writes "" rather than removing the key; commit writes synchronously, so a read right
		// after sees the cleared value.
		editor.putString("hhp", "");
		editor.commit();
	}
	
	public static void saveHH(Context c, JSONObject hh) {
		SharedPreferences prefs = c.getSharedPreferences("hh", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// With both debug flags set, the caller's object is replaced by the fixed debug data
		// before anything is written.
		if (App.isDebug && HHConsts.USE_DEBUG_DATA) {
			HHDebugData dd = new HHDebugData();
			hh = dd.DEBUG_HH;
			Log.d(LOG_TAG, "using DEBUG hh:" + dd.DEBUG_HH.toString());
		}

		editor.putString("hh", hh.toString());

		if (App.isDebug && HHConsts.DEBUG_LOGS) {
			Log.d(LOG_TAG, "saving hh:" + hh);
		}
		
		// When "hhp" is absent or JSON null, the stored prompt copy is left as it was, so an
		// earlier unconsumed prompt survives. If "hhp" is not an object, getJSONObject throws, the
		// error is logged and "hh" is still committed.
		if (hh.has("hhp") && !hh.isNull("hhp")) {

			try {
				editor.putString("hhp", hh.getJSONObject("hhp").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}
	public static JSONObject getHomeworkDetailsHelpInfo(Context c) {
		JSONObject homeworkhelpprefs = null;
		SharedPreferences prefs = c.getSharedPreferences("hh", Context.MODE_PRIVATE);
		
		try {
			// The "{}" default makes a never-saved store return an empty object; null comes back
			// only when the stored text fails to parse.
			homeworkhelpprefs = new JSONObject(prefs.getString("hh", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeworkhelpprefs;
		
	}
}
