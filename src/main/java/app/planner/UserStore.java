/*
 * Keeps the signed-in user's session in static fields and mirrors them in the JSON settings object
 * that HomeworkStore loads and saves. Getters such as getUserToken and getUserId call loadSession
 * when their field is null, saveLogin writes new values to both the fields and the settings, and
 * logout clears them while keeping the device token. The device id is created once and kept in the
 * "deviceId" preferences. The device token comes from the server through registerDeviceToken and
 * is stored as settings "dt". Location, ad info, the expiration-warning flag and free-form local
 * settings each live in their own preferences file.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.renlavel.App;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import app.sync.SyncManager;

public abstract class UserStore {
	/**
	 * Server-issued token for this install; logout writes it back into the fresh settings, so it
	 * survives sign-out.
	 */
	public static String deviceToken;
	/**
	 * JSON user object from the last login or settings load; null until loadSession or saveLogin
	 * sets it.
	 */
	public static JSONObject userObj;
	private static String userToken;
	private static String deviceId;
	public static String username;
	public static String email;
	public static String firstName;
	public static String lastName;
	public static String accountType;
	public static String fbToken;
	public static String fbId;
	public static String googleId;
	public static String expirationDate;
	public static String gender;
	public static String birthDate;
	public static String userId;
	public static JSONObject adInfo;
	/**
	 * Both coordinates start at the noGeoValue sentinel, meaning no known position.
	 */
	public static double latitude = -9999;
	public static double longitude = -9999;
	public static double noGeoValue = -9999;

	public static long geoTime = (Long) (long) noGeoValue;

	public static final Map genderNames = new HashMap() {{
		put("M", "Male");
		put("F", "Female");
	}};

	public static void clearAdInfo(Context context) {
		UserStore.saveAdInfo(context, null);
	}

	public static JSONObject getUserObject(Context context) {
		if (userObj == null) {
			if (App.debugLogging) {
				Log.d("myhw:UsersStore", "userObj null...initializing...");
			}
			UserStore.loadSession(context);
		}
		return userObj;
	}

	/**
	 * Returns 1000000000 when no expiration date is set or the date has passed; otherwise whole
	 * days left, rounded up.
	 */
	public static int getDaysRemaining() {
		if (AppUtils.isBlank(UserStore.expirationDate)) {
			return 1000000000;
		}
		Date d = AppUtils.parseUtcDate(UserStore.expirationDate);

		long diff = d.getTime() - System.currentTimeMillis();
		if (diff < 0) {
			return 1000000000;
		}

		// For example, 36 hours left is 1.5 days, which ceil turns into 2.
		return (int) Math.ceil(diff / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * Looks in four places in turn: the cached field, key "di" in the "deviceId" preferences, "di"
	 * in the user settings, and finally a new random 26-character string. A value found in the
	 * settings or newly generated is written to the preferences, so later calls and later launches
	 * read it from there.
	 */
	public static String getDeviceId(Context context) {

		if (UserStore.deviceId == null) {
			if (App.debugLogging) {
				Log.d("myhw:UsersStore", "getDeviceId null...initializing...");
			}
			SharedPreferences deviceIdSettings = context.getSharedPreferences("deviceId", Context.MODE_PRIVATE);
			UserStore.deviceId = deviceIdSettings.getString("di", null);
			if (UserStore.deviceId == null) {
				UserStore.deviceId = HomeworkStore.getUserSettings(context).optString("di", null);
				if (UserStore.deviceId == null || "".equals(UserStore.deviceId)) {
					UserStore.deviceId = AppUtils.generateRandomString(26);
				}

				SharedPreferences.Editor editor = deviceIdSettings.edit();
				editor.putString("di", UserStore.deviceId);
				editor.apply();
			}
			UserStore.deviceId.toString();
		}
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "getDeviceId returning:" + UserStore.deviceId);
		}

		return UserStore.deviceId;
	}

	/**
	 * The token is read through loadDeviceToken before registration is tried, so this call returns
	 * the value read up front. Registration runs whenever the static deviceToken is blank.
	 */
	public static String getDeviceToken(Context context) {
		String dt = loadDeviceToken(context);
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "Get Device Token:" + dt + " DeviceId:" + UserStore.getDeviceId(context));
		}
		if (AppUtils.isBlank(deviceToken)) {
			// register a device token if none is known yet.
			UserStore.registerDeviceToken(context);
		}
		return dt;
	}

	/**
	 * Maps the user object's "jcc" value "teachers" or "nosearching" to itself; a null user object
	 * or any other value gives "all".
	 */
	public static String getSearchMode(Context context) {
		JSONObject userObj = UserStore.getUserObject(context);
		if (userObj == null) {
			return "all";
		}

		if (userObj.has("jcc") && "teachers".equals(userObj.optString("jcc"))) {
			return "teachers";
		}

		if (userObj.has("jcc") && "nosearching".equals(userObj.optString("jcc"))) {
			return "nosearching";
		}

		return "all";
	}

	/**
	 * Reloads the static location fields from the "tracking" preferences on every call. Stored
	 * floats are compared with the double sentinel; -9999 converts to float exactly, so an unset
	 * value still equals noGeoValue.
	 */
	public static JSONObject getGeoJson(Context context) {
		SharedPreferences spref = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);

		latitude = spref.getFloat("lat", (float) noGeoValue);
		longitude = spref.getFloat("lng", (float) noGeoValue);

		// saveGeo writes "tm" as a decimal string, which parseLong reads back; "0" is used when
		// none was saved.
		geoTime = Long.parseLong(spref.getString("tm", "0"));
		if (latitude != noGeoValue && longitude != noGeoValue) {
			JSONObject locObj = new JSONObject();
			try {
				locObj.put("lat", latitude);
				locObj.put("lng", longitude);
				return locObj;
			} catch (JSONException je) {
				je.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getLocalSetting(Context context, String settingName) {
		SharedPreferences spf = context.getSharedPreferences("localstuff", Context.MODE_PRIVATE);
		return spf.getString(settingName, null);
	}

	public static String getAuthToken(Context context) {
		return UserStore.getUserToken(context);
	}

	/**
	 * loadSession fills fields with optString, which gives "" rather than null for missing keys,
	 * so the lazy load runs again only after logout or before the first load.
	 */
	public static String getUserId(Context context) {
		if (UserStore.userId == null) {
			if (App.debugLogging) {
				Log.d("myhw:UsersStore", "myhwuserid null...initializing...");
			}
			UserStore.loadSession(context);
		}
		return UserStore.userId;
	}

	public static String getUserToken(Context context) {
		if (UserStore.userToken == null) {
			if (App.debugLogging) {
				Log.d("myhw:UsersStore", "getUserToken null...initializing...");
			}
			UserStore.loadSession(context);
		}
		return UserStore.userToken;
	}

	public static boolean isExpirationWarned(Context context) {
		SharedPreferences spf = context.getSharedPreferences("expiration", Context.MODE_PRIVATE);

		return spf.getBoolean("havewarned", false);
	}

	/**
	 * Copies the saved settings keys into the static fields. "" stands for missing keys, while an
	 * explicit JSON null in "userobj" clears firstName or lastName. It then reads the ad info and
	 * updates tracking.
	 */
	public static void loadSession(Context context) {
		JSONObject settings = HomeworkStore.getUserSettings(context);
		UserStore.deviceToken = settings.optString("dt");
		UserStore.userToken = settings.optString("ut");
		UserStore.username = settings.optString("u");
		UserStore.email = settings.optString("e");
		UserStore.fbToken = settings.optString("fbtoken");
		UserStore.firstName = settings.optString("f");
		UserStore.lastName = settings.optString("l");
		UserStore.accountType = settings.optString("a");
		UserStore.expirationDate = settings.optString("rdt");
		UserStore.fbId = settings.optString("fb_i");
		UserStore.gender = settings.optString("g");
		UserStore.birthDate = settings.optString("dob");
		UserStore.userId = settings.optString("ui");
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "initialized settings into memory:" + settings);
		}

		// Names inside "userobj" take precedence over the top-level "f" and "l" copies.
		UserStore.userObj = settings.optJSONObject("userobj");
		if (UserStore.userObj != null) {

			if (UserStore.userObj.has("f")) {
				if (UserStore.userObj.isNull("f")) {
					UserStore.firstName = null;
				} else {
					UserStore.firstName = UserStore.userObj.optString("f");
				}
			}

			if (UserStore.userObj.has("l")) {
				if (UserStore.userObj.isNull("l")) {
					UserStore.lastName = null;
				} else {
					UserStore.lastName = UserStore.userObj.optString("l");
				}
			}
		}

		SharedPreferences adpref = context.getSharedPreferences("ad_info", Context.MODE_PRIVATE);

		try {
			// Defaults to "{}" when nothing was saved; if parsing fails, the earlier adInfo is
			// kept.
			UserStore.adInfo = new JSONObject(adpref.getString("ad_info", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// update tracker here
		App.getTracker(context).setTrackingEnabled(context);
	}

	/**
	 * Returns the cached token. When none is cached, the stored token is taken, but only when
	 * both the stored token and the device id are non-blank.
	 */
	public static String loadDeviceToken(Context context) {
		String retVal = UserStore.deviceToken;
		if (retVal == null) {
			retVal = null;
		}
		// getDeviceId can create and persist a device id as a side effect of this check.
		if (UserStore.deviceToken == null) {
			JSONObject appSettings = HomeworkStore.getUserSettings(context);
			String storedToken = appSettings.optString("dt");
			String devId = UserStore.getDeviceId(context);

			// take the stored token only when both it and the device id are present
			if (storedToken != null && !"".equals(storedToken) && devId != null && !"".equals(devId)) {
				UserStore.deviceToken = storedToken;
				retVal = storedToken;
			}
		}

		return retVal;
	}

	/**
	 * Fields are set before the settings are written, so a JSONException leaves memory updated but
	 * the settings and tracker unchanged. userObj must be non-null, because has is called on it.
	 */
	public static void saveLogin(Context context, String username, String userid, String email, String userAccessToken, String expDate,
			String fbAccessToken, String firstName, String lastName, String accountType, String googleId, String fbId, String gender,
			String birthDate, JSONObject userObj) {
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "login user:" + username);
		}

		UserStore.userToken = userAccessToken;
		UserStore.username = username;
		UserStore.email = email;
		UserStore.fbToken = fbAccessToken;
		UserStore.firstName = firstName;
		UserStore.lastName = lastName;
		UserStore.accountType = accountType;
		UserStore.fbId = fbId;
		UserStore.googleId = googleId;
		UserStore.gender = gender;
		UserStore.birthDate = birthDate;
		UserStore.userId = userid;
		try {
			JSONObject settings = HomeworkStore.getUserSettings(context);

			settings.put("ut", userAccessToken);
			settings.put("u", UserStore.username);
			settings.put("ui", UserStore.userId);
			settings.put("e", UserStore.email);
			if (fbAccessToken != null) {
				settings.put("fbtoken", fbAccessToken);
			}
			settings.put("l", UserStore.lastName);
			settings.put("f", UserStore.firstName);
			settings.put("a", UserStore.accountType);

			// Putting null with org.json removes the key. A blank expDate therefore deletes "rdt"
			// from the settings but leaves the in-memory expirationDate as it was.
			if (!AppUtils.isBlank(expDate)) {
				UserStore.expirationDate = expDate;
				settings.put("rdt", expDate);
			} else {
				settings.put("rdt", null);
			}

			settings.put("fb_i", fbId);
			settings.put("goog_i", googleId);
			settings.put("g", gender);
			settings.put("dob", birthDate);

			// loadSession reads the whole object back from "userobj", and its "f" and "l" override
			// the names.
			settings.put("userobj", userObj);

			if (userObj.has("f")) {
				if (userObj.isNull("f")) {
					UserStore.firstName = null;
				} else {
					UserStore.firstName = userObj.optString("f");
				}
			}

			if (userObj.has("l")) {
				if (userObj.isNull("l")) {
					UserStore.lastName = null;
				} else {
					UserStore.lastName = userObj.optString("l");
				}
			}

			HomeworkStore.saveUserSettings(context, settings);

			// update tracker here

			App.getTracker(context).setTrackingEnabled(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The settings are replaced by an object holding only "dt", or an empty one when deviceToken
	 * is null, so device registration outlives the session. The device id in its own preferences
	 * is left alone. Ad info is reset to {}, BradaLorStore is emptied, and widgets are refreshed.
	 */
	public static void logout(Context context) {
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "logout user");
		}

		UserStore.userToken = null;
		UserStore.username = null;
		UserStore.email = null;
		UserStore.fbToken = null;
		UserStore.firstName = null;
		UserStore.lastName = null;
		UserStore.accountType = null;
		UserStore.expirationDate = null;
		UserStore.fbId = null;
		UserStore.googleId = null;
		UserStore.gender = null;
		UserStore.birthDate = null;
		UserStore.userId = null;
		UserStore.userObj = null;

		JSONObject settings = new JSONObject();
		try {
			settings.put("dt", UserStore.deviceToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HomeworkStore.saveUserSettings(context, settings);
		clearAdInfo(context);

		BradaLorStore.saveBradaLor(context, new JSONObject());
		SyncManager.forceWidgetUpdate(context);
		App.getTracker(context).setTrackingEnabled(context);

	}

	/**
	 * A null argument is stored as an empty object, so loadSession always finds valid JSON under
	 * "ad_info".
	 */
	public static void saveAdInfo(Context context, JSONObject aInfo) {
		adInfo = aInfo;
		if (adInfo == null) {
			adInfo = new JSONObject();
		}
		ServerSync.saveStringPref(context, "ad_info", adInfo.toString());
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "Saving ad info:" + adInfo);
		}
	}

	/**
	 * Updates the static fields right away; the preferences are written asynchronously by apply.
	 */
	public static void saveGeo(Context context, float lat, float lng, long tm) {
		latitude = lat;
		longitude = lng;
		geoTime = tm;
		SharedPreferences spf = context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putFloat("lat", lat);
		ed.putFloat("lng", lng);
		ed.putString("tm", "" + geoTime);
		ed.apply();
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "Saving geo:" + lat + "," + lng);
		}
	}

	/**
	 * Does nothing when deviceToken is already set. On success the server's "t" goes to both the
	 * field and settings "dt". Any other status is only logged, and errors are swallowed, so the
	 * token stays blank and the next getDeviceToken call tries again.
	 */
	public static void registerDeviceToken(Context context) {
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "starting setDeviceToken");
		}
		if (AppUtils.isBlank(deviceToken)) {
			// ask the server for a device token for this device
			JSONObject devObj = new JSONObject();
			try {
				devObj.put("i", App.clientId);
				devObj.put("x", App.clientSecret);
				devObj.put("z", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				devObj.put("av", AppUtils.getAppVersion(context));
				devObj.put("v", Build.VERSION.SDK_INT + "");
				devObj.put("p", Build.MANUFACTURER + Build.PRODUCT + Build.MODEL + Build.DEVICE);
				// The strict comparison leaves out the -9999 sentinel, so a location is sent only
				// when both coordinates have been saved.
				if (latitude > noGeoValue && longitude > noGeoValue) {
					JSONArray la = new JSONArray();
					la.put(0, latitude);
					la.put(1, longitude);
					devObj.put("l", la);
				}
			} catch (JSONException x) {
				x.printStackTrace();
			}
			try {
				ApiResponse apiResponse = new ApiResponse();
				HttpPost httpReq = new HttpPost(App.syncBaseUrl + "dt");
				if (App.debugLogging) {
					Log.d("myhw:UsersStore", "Set Device Token Payload:" + devObj.names());
				}
				// Unlike the ServerSync fetches, this POST carries no Authorization header; the
				// client id and secret travel in the body instead.
				httpReq.setEntity(new StringEntity(devObj.toString(), "UTF-8"));
				httpReq.addHeader("Accept", "application/json");
				httpReq.addHeader("Content-type", "application/json");
				new ApiClient(context).fetch(apiResponse, httpReq);
				// Only 201 counts as success here; a 200 takes the failure branch.
				if (apiResponse.getStatusCode() == 201) {
					JSONObject devInfo = new JSONObject(apiResponse.getResponseBody());
					UserStore.deviceToken = devInfo.optString("t");
					JSONObject settings = HomeworkStore.getUserSettings(context);
					settings.put("dt", devInfo.opt("t"));
					HomeworkStore.saveUserSettings(context, settings);

				} else {
					Log.e("myhw:UsersStore", "Failed to get token:" + apiResponse.getResponseBody());
				}
			} catch (HttpHostConnectException re) {
				re.printStackTrace();
			} catch (ApiClient.ApiException ae) {
				ae.printStackTrace();
			} catch (ApiClient.NoConnectionException nce) {
				nce.printStackTrace();
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		if (App.debugLogging) {
			Log.d("myhw:UsersStore", "exiting setDeviceToken:" + UserStore.deviceToken);
		}
	}

	/**
	 * isExpirationWarned reads this flag and returns false until it is first set.
	 */
	public static void setExpirationWarned(Context context, boolean warned) {
		SharedPreferences spf = context.getSharedPreferences("expiration", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putBoolean("havewarned", warned);
		ed.apply();
	}

	/**
	 * getLocalSetting returns null for a name that was never saved.
	 */
	public static void saveLocalSetting(Context context, String settingName, String settingValue) {
		SharedPreferences spf = context.getSharedPreferences("localstuff", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString(settingName, settingValue);
		ed.apply();
	}

	/**
	 * getJSONObject throws when "upts" is missing, and a fresh object is used instead. userObj
	 * here is the same object as the static field, so the points written into it are what gets
	 * persisted as "userobj".
	 */
	public static void savePoints(Context context, int points) {
		JSONObject userObj = UserStore.getUserObject(context);
		JSONObject userPoints;
		try {
			userPoints = userObj.getJSONObject("upts");
		} catch (JSONException je) {
			je.printStackTrace();
			userPoints = new JSONObject();
		}

		try {
			userPoints.put("p", points);
			userObj.put("upts", userPoints);

			JSONObject settings = HomeworkStore.getUserSettings(context);
			settings.put("userobj", UserStore.userObj);
			HomeworkStore.saveUserSettings(context, settings);

		} catch (JSONException je) {
			je.printStackTrace();
		}
	}
}
