/*
 * Caches school lists and per-school details as JSON text in private SharedPreferences, and
 * refreshes the nearby list from the sync server. The user's schools live under "sc" in
 * "userschools". Nearby and Facebook-matched schools share the "nearbychools" file under "sc" and
 * "fb". Details go in "schooldetails", keyed by school slug. updateNearbySchools needs a device
 * token from UsersStore before it sends anything; on success it writes both lists through
 * saveNearbySchools, which the getters then read back.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.renlavel.App;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolsStore  {
	protected static final String LOG_TAG = "SchoolsStore";
	
	public SchoolsStore() {
	}
	
	/**
	 * Returns an empty array when nothing has been saved yet, and null if the stored text fails to
	 * parse.
	 */
	public static JSONArray getUserSchools(Context ctx) {
		JSONArray ret = null;
		SharedPreferences stuff = ctx.getSharedPreferences("userschools", Context.MODE_PRIVATE);
		try {
			ret = new JSONArray(stuff.getString("sc", "[]"));
		} catch (JSONException e) {
            e.printStackTrace();
        }
		return ret;
	}
	
	/**
	 * Entries are matched on their "s" field and the loop never stops early, so with duplicate
	 * slugs the last match is returned; when nothing matches the result is null.
	 */
	public static JSONObject getUserSchool(Context ctx, String schoolSlug) {
		JSONObject school=null;
		if (schoolSlug==null) return school;
		JSONArray schs = getUserSchools(ctx);
		for (int ix=0; ix<schs.length(); ix++) {
			JSONObject tsch = schs.optJSONObject(ix);
			if (tsch.optString("s").equals(schoolSlug)) {
				school = tsch;
			}
		}
		return school;
	}

	public static JSONArray getUserSchoolSlugs(Context ctx) {
		JSONArray schs = getUserSchools(ctx);
		JSONArray slugs = new JSONArray();
		for (int ix=0; ix<schs.length(); ix++) {
			JSONObject tsch = schs.optJSONObject(ix);
			slugs.put(tsch.optString("s"));
		}
		return slugs;
	}

	public static void saveUserSchools(Context ctx, JSONArray obj) {
		// A null list is saved as "[]", so it reads back as an empty array rather than null.
		if (obj==null) obj = new JSONArray();
		SharedPreferences stuff = ctx.getSharedPreferences("userschools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stuff.edit();
        editor.putString("sc", obj.toString());
        editor.commit();
	}

	public static JSONArray getNearbySchools(Context ctx) {
		JSONArray ret = null;
		SharedPreferences stuff = ctx.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
		try {
			ret = new JSONArray(stuff.getString("sc", "[]"));
		} catch (JSONException e) {
            e.printStackTrace();
        }
		return ret;
	}

	/**
	 * Reads the "fb" key that saveNearbySchools writes next to "sc" in the same "nearbychools"
	 * file.
	 */
	public static JSONArray getFacebookSchools(Context ctx) {
		JSONArray ret = null;
		SharedPreferences stuff = ctx.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
		try {
			ret = new JSONArray(stuff.getString("fb", "[]"));
		} catch (JSONException e) {
            e.printStackTrace();
        }
		return ret;
	}

	public static void saveUserSchoolDetails(Context ctx, String school_s, JSONObject sch) {
		SharedPreferences stuff = ctx.getSharedPreferences("schooldetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stuff.edit();
        
        try {
			// Stamps the time from BrasatoUtils.getUTCNow() into the caller's own object, not a
			// copy. If adding the stamp fails, the object is saved without it.
			sch.put("_lastupdt", BrasatoUtils.getUTCNow());
		} catch (JSONException e) {
		}
        editor.putString(school_s, sch.toString());
        editor.commit();
        	}

	
	/**
	 * Returns null when ctx is null, when no details were saved for that slug, or when the saved
	 * text fails to parse.
	 */
	public static JSONObject getUserSchoolDetails(Context ctx, String school_s) {
		JSONObject ret = null;
		if (ctx==null) return ret;
		SharedPreferences stuff = ctx.getSharedPreferences("schooldetails", Context.MODE_PRIVATE);
		String details = stuff.getString(school_s, null);
		if (details != null) {
			try {
				ret = new JSONObject(details);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * A null obj or fbobj is defaulted to an empty array.
	 */
	public static void saveNearbySchools(Context ctx, JSONArray obj, JSONArray fbobj) {
		if (obj==null) obj = new JSONArray();
		if (fbobj==null) fbobj = new JSONArray();
		SharedPreferences stuff = ctx.getSharedPreferences("nearbychools", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stuff.edit();
        editor.putString("sc", obj.toString());
        editor.putString("fb", fbobj.toString());
        editor.commit();
	}

	public static String updateNearbySchools(Context ctx, Location location) {
		return updateNearbySchools(ctx, location.getLatitude(), location.getLongitude());
	}
	
	public static String updateNearbySchools(Context ctx, double latitude, double longitude) {
		// Starts as "error", and that is what comes back when the reply fails to parse as JSON,
		// because that catch leaves the value unchanged.
		String ret = "error";
    	// Without a device token no request is made and "nonetwork" is returned at once.
    	// getDeviceToken may itself try to register the device first.
    	if (UsersStore.getDeviceToken(ctx) == null) return ret="nonetwork";
    	
    	try {
	    	
			// Coordinates are appended the way Java prints doubles; for example, latitude 40.5 and
			// longitude -3.25 give "l=40.5,-3.25".
			String http_url = App.syncUri + "schools/nearby?fb=t&l=" + latitude + "," + longitude;
			RestClient httpclient = new RestClient();
			HttpGet httpget = new HttpGet(http_url);
			httpget.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(ctx));
			httpget.setHeader("Accept", "application/json");
			httpget.setHeader("Content-type", "application/json");
			
			if (App.isDebug)
				Log.d(LOG_TAG, "sending request:" + httpget.getURI()); 

			DroidClient droidclient = new DroidClient(ctx);
			droidclient.executeRequest(httpclient, httpget);
			if ( httpclient.getStatusCode() == 200) {

				JSONObject resultObj = new JSONObject(httpclient.getResponse());
				// If either array is missing from the reply, saveNearbySchools stores it as empty.
				saveNearbySchools(ctx, resultObj.optJSONArray("nb"), resultObj.optJSONArray("fb"));
				ret = "success";
				
			} else {
				// Any status other than 200 leaves the cached lists as they were.
				ret = "unavailabe";
			}
		
    	} catch (JSONException e) {                
			
	    } catch (HttpHostConnectException ee) {
	    	ret = "nonetwork";
	    } catch (DroidClient.ServiceIssuesException e) {
	    	e.printStackTrace();
	    	ret = "nonetwork";
		} catch (DroidClient.NoNetworkException e) {
			ret = "nonetwork";
			e.printStackTrace();
		} 
    	
    	return ret;
	}




}
