/*
 * Wraps calls to the sync server and reports each outcome as a status string: "SUCCESS",
 * "nonetwork", "Unknown issues." or a message taken from the failure or the response. refreshAll
 * queues a timestamped delete for a class and pushes it with a sync before dropping that class and
 * its homework locally. fetchUserInfo and fetchSchool send authenticated JSON GET requests and, on
 * a 200 reply, hand the parsed body to UserStore, SchoolStore and ThemeStore. saveStringPref
 * writes one string into a private preferences file, which UserStore uses for ad info.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlavel.App;
import com.renlavel.MyHwApplication;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.sync.PaymentRequiredException;
import app.sync.SyncManager;

public abstract class ServerSync {
	/**
	 * The delete is queued before syncNow so that this sync carries it to the server. Local
	 * removal only runs after syncNow returns, so any exception from the sync leaves the class and
	 * its homework in place. Connection, IO and API failures give "nonetwork"; JSON and payment
	 * errors give their own message.
	 */
	public static String refreshAll(Context context, String className) {
		try {
			ChangeTracker.enqueueTimestampedDelete(context, className);
			SyncManager.syncNow(context);
			HomeworkStore.removeHomeworkForClass(context, className, true, true);
			HomeworkStore.removeClass(context, className, true, true);
			HomeworkStore.ensureLoaded(context);
		} catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			return "nonetwork";
		} catch (JSONException e2) {
			e2.printStackTrace();
			return e2.getMessage();
		} catch (IOException | ApiClient.ApiException | ApiClient.NoConnectionException e) {
			return "nonetwork";
		} catch (PaymentRequiredException e4) {
			return e4.getMessage();
		}
		return "SUCCESS";
	}

	/**
	 * result starts as "nonetwork" and only a JSONException replaces it, with "Unknown issues.";
	 * IO, API and no-connection errors fall through with the default. A null apiClient is replaced
	 * by a new one built from the context.
	 */
	public static String fetchUserInfo(Context context, ApiClient apiClient) {
		String result = "nonetwork";
		try {
			ApiResponse apiResponse = new ApiResponse();
			HttpGet httpReq = new HttpGet(App.syncBaseUrl + "user-auth-info?av=" + AppUtils.getAppVersion(context));
			httpReq.addHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
			httpReq.addHeader("Accept", "application/json");
			httpReq.addHeader("Content-type", "application/json");
			if (App.debugLogging) {
				Log.d("myhomwork:Util", "sending request:" + httpReq.getURI());
			}
			if (apiClient == null) {
				apiClient = new ApiClient(context);
			}
			apiClient.fetch(apiResponse, httpReq);
			// "u" and "ui" are read with getString, so a body missing either throws before
			// anything is saved. The other fields use optString and become "" when absent. The
			// current token is passed back so it is kept, and fbAccessToken is null so saveLogin
			// leaves any stored "fbtoken" as it was.
			if (apiResponse.getStatusCode() == 200) {
				JSONObject jsonResponse = new JSONObject(apiResponse.getResponseBody());
				if (App.debugLogging) {
					Log.d("myhomwork:Util", "Updating Info:" + apiResponse.getResponseBody());
				}

				UserStore.saveLogin(context, jsonResponse.getString("u"), jsonResponse.getString("ui"), jsonResponse.optString("e"),
						UserStore.getUserToken(context), jsonResponse.optString("rdt"), null, jsonResponse.optString("f"),
						jsonResponse.optString("l"), jsonResponse.optString("a"), jsonResponse.optString("goog_i"),
						jsonResponse.optString("fb_i"), jsonResponse.optString("g"), jsonResponse.optString("dob"), jsonResponse);

				// optJSONArray and optJSONObject give null when "sc" or "thm" is missing, and that
				// null is passed on to the store unchanged.
				JSONArray schoolsArray = jsonResponse.optJSONArray("sc");
				SchoolStore.saveUserSchools(context, schoolsArray);
				JSONObject themeState = jsonResponse.optJSONObject("thm");
				ThemeStore.saveThemeState(context, themeState);
				return "SUCCESS";
			}
			else {
				// Any status other than 200 returns whatever getAccessToken holds on the response
				// instead of "SUCCESS".
				return apiResponse.getAccessToken();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			result = "Unknown issues.";
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (ApiClient.ApiException ae) {
			ae.printStackTrace();
		} catch (ApiClient.NoConnectionException e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same flow as fetchUserInfo, but apiClient is used as given, so callers must pass a non-null
	 * client. Stack traces are printed only when debug logging is on.
	 */
	public static String fetchSchool(Context context, ApiClient apiClient, String schoolId) {
		String result = "nonetwork";
		try {
			String url = App.syncBaseUrl + "schools/" + schoolId + "?lnk=t&fls=t&tchr=t&an=t";
			ApiResponse apiResponse = new ApiResponse();
			HttpGet httpReq = new HttpGet(url);
			httpReq.addHeader("Authorization", "OAuth " + UserStore.getUserToken(context));
			httpReq.addHeader("Accept", "application/json");
			httpReq.addHeader("Content-type", "application/json");
			if (App.debugLogging) {
				Log.d("myhomwork:Util", "sending request:" + httpReq.getURI());
			}
			apiClient.fetch(apiResponse, httpReq);
			if (apiResponse.getStatusCode() == 200) {
				JSONObject jsonResponse = new JSONObject(apiResponse.getResponseBody());
				if (App.debugLogging) {
					Log.d("myhomwork:Util", "Updating Info:" + apiResponse.getResponseBody());
				}

				// The whole response body is stored under schoolId, including the linked data that
				// the fixed query flags ask for.
				SchoolStore.saveSchoolDetails(context, schoolId, jsonResponse);

				return "SUCCESS";
			}
			else {
				return apiResponse.getAccessToken();
			}
		} catch (JSONException e1) {
			if (App.debugLogging) {
				e1.printStackTrace();
			}
			result = "Unknown issues.";
		} catch (IOException e2) {
			if (App.debugLogging) {
				e2.printStackTrace();
			}
		} catch (ApiClient.ApiException ae) {
			if (App.debugLogging) {
				ae.printStackTrace();
			}
		} catch (ApiClient.NoConnectionException e) {
			if (App.debugLogging) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A null context falls back to the application context. The value is stored under a key equal
	 * to the file name, so "ad_info" is written as key "ad_info" in file "ad_info", which is where
	 * UserStore.loadSession reads it back.
	 */
	public static void saveStringPref(Context context, String prefFile, String valueString) {
		context = context == null ? MyHwApplication.getAppContext() : context;
		SharedPreferences spf = context.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString(prefFile, valueString);
		ed.apply();
	}
}
