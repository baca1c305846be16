/*
 * Holds the signed-in user's profile, device registration, last location and ad info in static
 * fields. These act as an in-memory cache of values kept in MyHwStore app settings and in several
 * private SharedPreferences files. init loads the profile from settings under short keys such as
 * "ut", "u" and "e"; getUserToken and networkInAdsInfo call it lazily when their field is still
 * null. loginUser and logout update both memory and storage. A device token comes from settings
 * or, failing that, from a POST to the sync server's "dt" endpoint, while the device id is kept in
 * its own "deviceId" preferences.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.renlavel.App;
import com.renlavel.web.Sync;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersStore {
	
    protected static final String LOG_TAG = "myhw:UsersStore";
        
    private static String userToken;
    public static String deviceToken, username, email, fbToken, firstName, lastName, avatar, fbId, googId, renewal_dt, dob, gender;
    public static JSONObject ad_info=null, theme_info=null;
    /**
     * INVALID_GEO (-9999) marks an unknown coordinate or time; lat and lng hold it until saveGeo
     * or getLastGeo sets them.
     */
    public static double INVALID_GEO = -9999, lat = INVALID_GEO, lng=INVALID_GEO;
    public static long locTm = (long)INVALID_GEO;
    private static String dId;

    public static final Map<String, String> GENDERS = new HashMap<String, String>() {{
        put("M", "Male");
        put("F", "Female");

    }};
    
    public static String getUserToken(Context ctx) {
	        	// After init, a missing "ut" becomes an empty string rather than null. So init
	        	// runs again only after logout sets userToken back to null.
	        	if (userToken == null) {
	        		if (App.isDebug)
	        			Log.d(LOG_TAG, "getUserToken null...initializing...");
					init(ctx);
				}
	        	return userToken;
	    }

    public static String getDeviceId(Context ctx) {
    	
    	// Lookup order is the cached value, then "di" in the "deviceId" preferences, then "di" in
    	// the app settings, and finally BrasatoUtils.simpleId(26). A value taken from the app
    	// settings or newly made is written to "deviceId", so later calls stop at the preferences
    	// lookup.
    	if (dId == null) {
    		if (App.isDebug)
    			Log.d(LOG_TAG, "getDeviceId null...initializing...");
    		SharedPreferences stuff = ctx.getSharedPreferences("deviceId", Context.MODE_PRIVATE);
    		dId = stuff.getString("di", null);
    		
    		if (dId==null) {
    			
    			// fall back to the id kept in the app settings
    			dId = MyHwStore.getAppSettings(ctx).optString("di",null);
    			
    			if (dId == null || "".equals(dId))
    				 dId = BrasatoUtils.simpleId(26);
    			
    			// persist with it's own, semi-random id's
    			SharedPreferences.Editor editor = stuff.edit();
 			   	editor.putString("di", dId);
    			editor.commit();
    		}
    		dId.toString();
    	}
    	if (App.isDebug)
			Log.d(LOG_TAG, "getDeviceId returning:" + dId);

    	return dId;
    }
    
    
	/**
	 * optString turns each missing key into an empty string, so every field loaded here is
	 * non-null afterwards. Ad info is parsed from the "ad_info" preferences; if that text fails to
	 * parse, the previous ad_info is kept.
	 */
	public static void init(Context ctx) {
        JSONObject settings = MyHwStore.getAppSettings(ctx);
        deviceToken = settings.optString("dt");
        userToken = settings.optString("ut");
        username = settings.optString("u");
        email = settings.optString("e");
        fbToken = settings.optString("fbtoken");
        firstName = settings.optString("f");
        lastName = settings.optString("l");
        avatar = settings.optString("a");
        renewal_dt = settings.optString("rdt");
        fbId = settings.optString("fb_i");
        gender = settings.optString("g");
        dob = settings.optString("dob");
        
        
        if (App.isDebug)
        	Log.d(LOG_TAG, "initialized settings into memory:" + settings);
        
        SharedPreferences stuff = ctx.getSharedPreferences("ad_info", Context.MODE_PRIVATE);
		try {
			String savedadinfo = stuff.getString("ad_info", "{}");
			ad_info = new JSONObject(savedadinfo);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
        App.getTracker(ctx).setupTracking(ctx);
    }	
    
    
	
	/**
	 * Returns deviceToken from memory. While that is blank it falls back to the stored "dt", but
	 * only while both "dt" and "di" in the settings are non-empty.
	 */
	public static String initDeviceTokenFromStorage(Context ctx) {
		String retval = null;
		
		if (deviceToken != null) 
			retval = deviceToken;
		
		if (BrasatoUtils.isBlankString(retval)) {
			JSONObject obj = MyHwStore.getAppSettings(ctx);
			String ret = obj.optString("dt");
			String did = obj.optString("di");
        	
			// Example: with "dt" set but "di" still empty, the stored token is ignored and a null
			// or empty value is returned. getDeviceToken then registers the device again.
			if (ret != null && !"".equals(ret) && did != null && !"".equals(did)) {
        		deviceToken = ret;
        		retval = deviceToken;
        	}
		}
		return retval;
	}
	
    
    /**
     * Returns the token registered by setDeviceToken here when none was available; can return an
     * empty value if that registration fails.
     */
    public static String getDeviceToken(Context ctx) {
    	
    	String retval = initDeviceTokenFromStorage(ctx);
    	
    	if (App.isDebug)
    		Log.d(LOG_TAG, "Get Device Token:" + retval + " DeviceId:" + getDeviceId(ctx));

    	// Tests the static field, not retval, because initDeviceTokenFromStorage copies any usable
    	// stored token into it. Registration is therefore attempted only when neither memory nor
    	// storage supplied a token.
    	if (BrasatoUtils.isBlankString(deviceToken)) {
    		setDeviceToken(ctx);
    		retval = deviceToken;
    	}
    	
    	return retval;
    }
    
	/**
	 * A null fbtoken leaves the stored "fbtoken" unchanged, and a blank renewal date leaves both
	 * "rdt" and the in-memory renewal_dt unchanged. The other arguments replace their fields in
	 * memory and in settings. A JSONException stops the save and skips the tracking setup.
	 */
	public static void loginUser(Context ctx,   String uname, String eml, String token, String trenewal_dt, String fbtoken,
										String first, String last, String avurl, String gid, String fbid, String sex, String birthday) {
		if (App.isDebug)
			Log.d(LOG_TAG, "login user:" + uname);
		userToken = token;
        username = uname;
        email = eml;
        fbToken = fbtoken;
        firstName = first;
        lastName = last;
        avatar=avurl;
        fbId = fbid;
        googId = gid;
        gender= sex;
        dob = birthday;
      
        try {
	        JSONObject sets = MyHwStore.getAppSettings(ctx);
	        sets.put("ut", token);
	        sets.put("u", username);
	        sets.put("e", email);
	        if (fbtoken!=null)
	        	sets.put("fbtoken", fbtoken);
	        sets.put("l", lastName);
	        sets.put("f", firstName);
	        sets.put("a", avatar);
	        if (!BrasatoUtils.isBlankString(trenewal_dt)) {
	        	renewal_dt = trenewal_dt;
	        	sets.put("rdt", renewal_dt);
	        }
	        
	        sets.put("fb_i", fbid);
	        sets.put("goog_i", gid);
	        sets.put("g", sex);
	        sets.put("dob", dob);
	        MyHwStore.saveAppSettings(ctx, sets);
	        
	        App.getTracker(ctx).setupTracking(ctx);
	        
        } catch (JSONException e) {
            e.printStackTrace();
        }
     }
    
    public static void setDeviceToken(Context ctx) {

    	if (App.isDebug)
    		Log.d(LOG_TAG, "starting setDeviceToken");
    	
    	// Registration is skipped when a token is already cached.
    	if (BrasatoUtils.isBlankString(deviceToken)) {
   		
    		JSONObject stuff = new JSONObject();
    		
    		try {
				stuff.put("i", App._i);
				stuff.put("x", App._x);
				String android_id = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
				stuff.put("z", android_id);
				stuff.put("av", BrasatoUtils.getVersion(ctx));
				stuff.put("v", "" + Build.VERSION.SDK_INT);
				// "p" joins the four build strings with no separators.
				stuff.put("p", Build.MANUFACTURER + Build.PRODUCT + Build.MODEL + Build.DEVICE);
				
				// Location is sent only when both coordinates are above INVALID_GEO, so at the
				// default -9999 the "l" key is left out.
				if (lat>INVALID_GEO && lng>INVALID_GEO){
					JSONArray obj = new JSONArray();
					obj.put(0,lat);
					obj.put(1, lng);
					stuff.put("l", obj);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		try {
    		
    			RestClient httpclient = new RestClient();
    			HttpPost httpost = new HttpPost(App.syncUri + "dt");
    			 if (App.isDebug)
    		        	Log.d(LOG_TAG, "Set Device Token Payload:" + stuff.toString());
    			StringEntity se = new StringEntity(stuff.toString(), "UTF-8");

    			httpost.setEntity(se);

    			httpost.setHeader("Accept", "application/json");
    			httpost.setHeader("Content-type", "application/json");

    			DroidClient droidclient = new DroidClient(ctx);
    			droidclient.executeRequest(httpclient, httpost);
    			
    			// Only status 201 counts as success: the "t" field becomes the in-memory token and
    			// is stored as "dt" in app settings. Any other status or exception leaves
    			// deviceToken blank, so a later getDeviceToken tries again.
    			if (httpclient.getStatusCode() == 201) {
    				JSONObject rejson = new JSONObject( httpclient.getResponse());
    				deviceToken = rejson.optString("t");
    				JSONObject sets = MyHwStore.getAppSettings(ctx);
    		        sets.put("dt", rejson.opt("t"));
    		        MyHwStore.saveAppSettings(ctx, sets);
    			} else {
    				Log.e(LOG_TAG, "Failed to get token:" + httpclient.getResponse());
    			}

    		} catch(UnsupportedEncodingException e) {
    				e.printStackTrace();
    		} catch (HttpHostConnectException ee) {
    				ee.printStackTrace();
    		} catch (DroidClient.ServiceIssuesException e) {
    				e.printStackTrace();
    		} catch (DroidClient.NoNetworkException e) {
    				e.printStackTrace();
    		} catch (JSONException e) {
    				e.printStackTrace();
    		}
    	}
    	 if (App.isDebug)
         	Log.d(LOG_TAG, "exiting setDeviceToken:" + deviceToken );

    }
    
    /**
     * Returns null for a null source, a missing key or an empty string, so callers need to test
     * only one condition.
     */
    public static String getStringKeyValueIfSet(JSONObject source, String sourceKey){
    	if (source != null){
	    	String s = source.optString(sourceKey);
	    	if (s!=null && !s.equals(""))
	    		return s;
    	}
    	return null;
    }
    
    public static void logout(Context ctx) {
    	if (App.isDebug)
         	Log.d(LOG_TAG, "logout user");
        
        userToken = null;
        username = null;
        email = null;
        fbToken = null;
        firstName = null;
        lastName = null;
        avatar = null;
        renewal_dt=null;
        fbId = null;
        
        
        // saveAppSettings gets a fresh object holding only "dt". The device token is kept for the
        // next login, while the profile keys are not written back.
        JSONObject deviceSettings = new JSONObject();
        try {
			deviceSettings.put("dt", deviceToken);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

        MyHwStore.saveAppSettings(ctx, deviceSettings);
        clearAdInfo(ctx);
        BradaLorStore.saveHH(ctx, new JSONObject());
        
        Sync.forceWidgetUpdate(ctx);

        App.getTracker(ctx).setupTracking(ctx);

    }
    
    /**
     * As a side effect, also refreshes the static lat, lng and locTm from the "tracking"
     * preferences. -9999 survives the float round trip exactly, so a location that was never saved
     * compares equal to INVALID_GEO and null is returned.
     */
    public static JSONObject getLastGeo(Context ctx) {
    	SharedPreferences settings = ctx.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    	lat = settings.getFloat("lat", (float)INVALID_GEO);
		lng = settings.getFloat("lng", (float)INVALID_GEO);
		// saveGeo stores the time as a decimal string, so it is parsed here; "0" is used when none
		// was saved.
		locTm = Long.parseLong(settings.getString("tm", "0"));
		if (lat != INVALID_GEO && lng != INVALID_GEO) {
			JSONObject object = new JSONObject();
			try {
				object.put("lat", lat);
				object.put("lng", lng);
				return object;
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return null;
    }
    
    public static void saveGeo(Context ctx, float latt, float lngt, long time) {
    	lat = latt;
    	lng=lngt;
    	locTm = time;
    	SharedPreferences settings = ctx.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putFloat("lat", latt);
		editor.putFloat("lng", lngt);
		editor.putString("tm", "" + time);
		editor.commit();
		if (App.isDebug)
	       	Log.d(LOG_TAG, "Saving geo:" + latt + "," + lngt);
    }
    
    /**
     * A null object is saved and cached as an empty one, so ad_info is not null after this call.
     */
    public static void saveAdInfo(Context ctx, JSONObject adobj) {
    	ad_info = adobj;
    	if (ad_info==null) ad_info = new JSONObject();
    	Util.saveJson(ctx, "ad_info", ad_info.toString());
    	if (App.isDebug)
          	Log.d(LOG_TAG, "Saving ad info:" + ad_info);
    }
    
    public static void clearAdInfo(Context ctx) {
    	saveAdInfo(ctx, null);    	
    }
	
    /**
     * Rounds up to whole days: 36 hours left gives 1.5, which is reported as 2. With no renewal
     * date, or one already passed, 1000000000 is returned.
     */
    public static int getDaysTilExpiration() {
    	int retval = 1000000000;
    	
    	if (!BrasatoUtils.isBlankString(renewal_dt)) {
    		Date expiration_dt = BrasatoUtils.getLocalFromStorage(renewal_dt);
    		long timetillexpires = expiration_dt.getTime() - System.currentTimeMillis();
    		if (timetillexpires>=0)  {
    			retval = (int)Math.ceil(((double)timetillexpires)/( 1000.0 * 60.0 * 60.0 * 24.0));
    		}
    	}
    	return retval;
    }
    
    public static void setExpirationWarning(Context ctx, boolean status) {
    	SharedPreferences settings = ctx.getSharedPreferences("expiration", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("havewarned", status);
		editor.commit();
    }
    
    public static boolean haveShownExpirationWarning(Context ctx) {
    	SharedPreferences settings = ctx.getSharedPreferences("expiration", Context.MODE_PRIVATE);
    	
		return settings.getBoolean("havewarned", false);
    }
    
    public static boolean networkInAdsInfo(Context ctx, String networkname) {
    	boolean retval = false;
    	// ad_info is loaded lazily through init, which also reloads the profile fields. The scan
    	// stops at the first entry equal to networkname.
    	if (ad_info==null) {
    		if (App.isDebug)
    			Log.d(LOG_TAG, "ad info null...initializing...");
				init(ctx);
			}
    	
    	JSONArray networks = ad_info.optJSONArray("ntwk");
    	if (networks != null && networks.length()>0) {
    		for (int ix=0; ix<networks.length(); ix++) {
    			try {
					String ntwk = networks.getString(ix);
					if (networkname.equals(ntwk)) {
						retval = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	return retval;
    }
}
