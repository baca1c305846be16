/*
 * Keeps theme state in the private "themes" SharedPreferences: "pur" holds a JSON array of
 * purchased theme ids and "cur" holds the current theme as a JSON object. Login fills both from
 * the server's theme info, and logout resets them to an empty array and an empty object. The
 * getters parse them back with those same empty defaults.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStore {
	
	/**
	 * Replaces the whole stored list; a null ctx makes this a no-op.
	 */
	public static void savePurchased(Context ctx, JSONArray purchased) {
		if (ctx!=null) {
			SharedPreferences rewardsstuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = rewardsstuff.edit();
	        editor.putString("pur", purchased.toString());
	        editor.commit();
		}
	}
	
	/**
	 * Reads, appends and rewrites the array only when isThemePurchased finds no equal id, so this
	 * method never adds the same id twice.
	 */
	public static void savePurchased(Context ctx, String id) {
		if (ctx!=null) {
			if (!isThemePurchased(ctx, id)) {
		        SharedPreferences stuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
		        try {
					JSONArray purchased = new JSONArray(stuff.getString("pur", "[]"));
					purchased.put(id);
			        SharedPreferences.Editor editor = stuff.edit();
			        editor.putString("pur", purchased.toString());
			        editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * "cur" is written only when the login info carries one, so an earlier current theme stays
	 * otherwise; "pur" is always replaced.
	 */
	public static void saveOnLogin(Context ctx, JSONObject thminfo) {
		if (ctx!=null && thminfo != null) {
			JSONArray purchased = thminfo.optJSONArray("pur");
			JSONObject cur = thminfo.optJSONObject("cur");
			SharedPreferences rewardsstuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = rewardsstuff.edit();
	        if (cur!=null) editor.putString("cur", cur.toString());
	        editor.putString("pur", purchased.toString());
	        editor.commit();
		}
	}
	
	public static void setCurrentTheme(Context ctx, JSONObject thm) {
		if (ctx!=null && thm != null) {
			SharedPreferences rewardsstuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = rewardsstuff.edit();
	        editor.putString("cur", thm.toString());
	        editor.commit();
		}
	}
	
	public static void clearOnLogout(Context ctx) {
		SharedPreferences rewardsstuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = rewardsstuff.edit();
        editor.putString("pur", "[]");
        editor.putString("cur", "{}");
        editor.commit();
	}
	
	/**
	 * Never returns null: a missing or unparsable value yields an empty object.
	 */
	public static JSONObject getCurrentTheme(Context ctx) {
		JSONObject cur = null;
		SharedPreferences rewardsstuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
		try {
			cur = new JSONObject(rewardsstuff.getString("cur", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
			cur = new JSONObject();
		}
		return cur;
	}

	/**
	 * Compares each stored id by exact string equality. An array that fails to parse counts as
	 * nothing purchased.
	 */
	public static boolean isThemePurchased(Context ctx, String id) {
		boolean purchased = false;
        SharedPreferences stuff = ctx.getSharedPreferences("themes", Context.MODE_PRIVATE);
        try {
			JSONArray ids = new JSONArray(stuff.getString("pur", "[]"));
			
			for (int ix=0; ix<ids.length(); ix++) {
				String curid = ids.getString(ix);
				if (curid.equals(id)) {
					purchased = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return purchased;
	}
	
}
