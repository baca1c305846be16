/*
 * Signs a user in to the planner's sync API by three routes: an email and password posted to
 * user-auths, Google sign-in through an AppAuth authorization-code flow, and a Google Play
 * services callback path that fetches a token with GoogleAuthUtil. The Google routes all end by
 * filling googleAccessToken, and sometimes googleEmail, which the background tasks read to build
 * their JSON payloads. GoogleLoginTask logs in, a 404 from it can lead to GoogleSignupTask, and
 * googleConnectMode sends the token to ConnectGoogleAccountTask instead. Each task returns a
 * status string from doInBackground that its onPostExecute handler turns into navigation or an
 * alert. authServiceConfig must be loaded before startAuthorization runs, and the handlers close
 * progress spinners through the static progressDialog or the "dialog" fragment tag.
 */
package com.renlavel.activities;

import app.planner.UserStore;
import app.planner.ChangeTracker;
import app.planner.HomeworkStore;
import app.planner.RewardStore;
import app.planner.SchoolStore;
import app.planner.ThemeStore;

import app.dialog.AlertDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.brasato.widget.Button;
import com.brasato.widget.EditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.account.AccountActivity;
import com.renlavel.account.NeedRenewalDialogActivity;
import com.renlavel.ui.UIUtils;
import com.renlavel.homework.help.HHWebViewActivity;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;
import app.common.ColoredTitleBuilder;

import java.util.TimeZone;

import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login activity for email/password, facebook, google sign in, and google play signup flow
 */
public class LoginActivity extends BaseActivity implements
    // These callbacks are required with GooglePlayServices
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener

{
    /**
     * Static, so it outlives any single activity instance and always points at the progress
     * fragment created most recently. handleLoginResult and onSaveInstanceState dismiss whatever
     * it references, so each place that shows a new spinner reassigns it first.
     */
    public static androidx.fragment.app.DialogFragment progressDialog;
    @SuppressWarnings("checkstyle:SeparatorWrap") Button   loginButton, signUpButton, googleButton;
    TextView                                               headerText, hintText;
    EditText                                               emailField, passwordField;
    /**
     * Created in initViews and shared by every background task and by connectFacebook. It must
     * exist before any task starts, which holds because the tasks are only started after onCreate
     * has run.
     */
    ApiClient                                              networkClient;
    /**
     * Issuer used for the OpenID discovery fetch. Each fetchFromIssuer call in initViews passes
     * it, and the resulting configuration is stored in authServiceConfig.
     */
    final Uri                                              googleAccountsUri = Uri.parse(
        "https://accounts.google.com");
    private GoogleApiClient googleApiClient;
    @SuppressWarnings("checkstyle:SeparatorWrap")
    boolean facebookConnectMode = false, googleSignupMode = false, googleConnectMode = false;
    /**
     * Client id placed in the AppAuth authorization request built by startAuthorization.
     */
    private static String authClientId = "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Redirect target of the authorization request. The response comes back through
     * onActivityResult, or through handleAuthResponseIntent when an intent with the matching
     * action arrives.
     */
    private static String redirectUri = "com.renlavel:/oauth2callback";
    /**
     * Scope requested in the AppAuth authorization request.
     */
    private static String authScope = "profile email";
    /**
     * Appended after "api_scope:" in the scope string that FetchGoogleTokenTask passes to
     * GoogleAuthUtil.getToken.
     */
    private static String apiScope = "profile email";
    /**
     * Stays null until a discovery fetch succeeds. startAuthorization passes it to the request
     * builder, so each caller either checks it first or sets it in the fetch callback.
     */
    AuthorizationServiceConfiguration authServiceConfig = null;

    private int googleSignInState;
    /**
     * Filled together with playServicesResolution by onConnectionFailed. onCreateDialog reads this
     * code to pick a Play services error dialog or a plain message.
     */
    private int playServicesErrorCode;
    /**
     * Resolution saved from the last connection failure. startGooglePlaySignIn sends it when
     * present and otherwise falls back to showDialog(0).
     */
    private PendingIntent playServicesResolution;
    /**
     * Non-null only after onConnected reads the account name. Every Google payload checks it: with
     * an email the token is sent as type "auth" together with "e", and without one as type
     * "access". The AppAuth route never sets it, so its payloads use "access".
     */
    String googleEmail = null;
    /**
     * Written by the AppAuth token exchange callbacks or by FetchGoogleTokenTask, then read on
     * background threads by the login, signup and connect tasks.
     */
    String googleAccessToken = null;

    /**
     * Only incremented and logged by onConnected. No decision in this class reads it.
     */
    int connectedCallbackCount = 0;
    /**
     * Set before FetchGoogleTokenTask starts, so repeated onConnected callbacks within one
     * activity instance start the token fetch at most once.
     */
    boolean offlineTokenFetched = false;


    /**
     * Builds an authorization-code request ("code" response type) from the discovery
     * configuration, client id, redirect and scope, then launches the AppAuth browser intent. The
     * result comes back through onActivityResult.
     */
    private void startAuthorization () {

        net.openid.appauth.AuthorizationRequest.Builder builder = new net.openid.appauth.AuthorizationRequest.Builder(
            this.authServiceConfig,
            authClientId,
            "code",
            Uri.parse(redirectUri));
        builder.setScope(authScope);
        net.openid.appauth.AuthorizationRequest mAuthRequest =
            builder.build();
        // On a null request the method only sends a tracking event and returns, so no browser step
        // starts and any spinner already shown stays up.
        if (mAuthRequest == null){
            App.getTracker(this).sendEvent(this, "Goog-Login-Failed", "AuthReq=null");
            return;
        }
        net.openid.appauth.AuthorizationService authService = new net.openid.appauth.AuthorizationService(this);
        Intent authIntent = new Intent("com.renlavel.HANDLE_GOOGLE_AUTHORIZATION_RESPONSE");
        // Uses the request's hashCode as the request code. onActivityResult does not branch on the
        // code and parses any returned data as an AppAuth response.
        startActivityForResult(authService.getAuthorizationRequestIntent(mAuthRequest), mAuthRequest.hashCode());

    }

    /**
     * Back-end call to send myHomework login and facebook access token to mdc api server
     * @param context
     * @param networkClient
     * @param username
     * @param email
     * @param deviceToken
     * @param fbMessageToken
     * @param fbId
     * @return
     */
    public static String connectFacebook (Context context, ApiClient networkClient, String username, String email,
                                          String deviceToken, String fbMessageToken, String fbId) {
        // Runs on the caller's thread and blocks on the network. MyHomeworkLoginTask calls it from
        // doInBackground after a successful password login. It returns one of three strings that
        // handleLoginResult understands: SUCCESS, MYHOMEWORK_CONNECTED or ERROR.
        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "connecting user to facebook");
        ApiResponse response = new ApiResponse();
        // Posts to users/fb and authorizes the call with the deviceToken argument. At the call
        // site in performLogin that argument is the "t" value from the password-login response.
        HttpPost request = new HttpPost(App.syncBaseUrl + "users/fb");
        request.setHeader("Authorization", "OAuth " + deviceToken);

        //  put the facebook id into the payload
        JSONObject payload = new JSONObject();
        try {
            // The payload carries only "f", taken from the fbId argument. The call site passes
            // UserStore.fbToken in that position.
            payload.put("f", fbId);
            request.setEntity(new StringEntity(payload.toString(), "UTF-8"));
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");
            // Any exception from building or sending the request is swallowed by the empty catch.
            // The status checks below then decide, and unless a 200 or 400 status was recorded the
            // method returns ERROR.
            networkClient.fetch(response, request);
        } catch (HttpHostConnectException | JSONException | ApiClient.ApiException
            | ApiClient.NoConnectionException ex) {
        }
        // On 200 the stored login is built from the response fields plus the caller's username,
        // email, device token and Facebook values. After that the call is tracked and reported as
        // SUCCESS.
        if (response.getStatusCode() == 200) {
            try {
                JSONObject jsObj = new JSONObject(response.getResponseBody());
                UserStore
                    .saveLogin(context, username, jsObj.optString("ui"), email,
                        deviceToken, fbMessageToken,
                        fbId, jsObj.optString("f"),
                        jsObj.optString("l"), jsObj.optString("a"), jsObj.optString("fb_i") //
                        , jsObj.optString("goog_i"), jsObj.optString("g"),
                        jsObj.optString("dob"), jsObj);

                if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Logged In:" + jsObj.toString());
                App.getTracker(context).trackPageView(context, "/facebook/connect/success");

                // A JSONException while parsing the 200 body drops into the empty catch and ends
                // in ERROR, even though the server accepted the request.
                return "SUCCESS";
            } catch (JSONException e) {

            }

        } else if (response.getStatusCode() == 400) {

            // Only a 400 whose "error" field equals fb_already_connected maps to
            // MYHOMEWORK_CONNECTED. Any other error code, or a body that is not JSON, falls
            // through to ERROR.
            try {
                JSONObject jsObj = new JSONObject(response.getResponseBody());
                String error = jsObj.optString("error", "unknown");
                if (error.equals("fb_already_connected")) {
                    return "MYHOMEWORK_CONNECTED";
                }

            } catch (JSONException e1) {

            }
        }
        return "ERROR";
    }

    /**
     * Spins for at most 100000 iterations while authServiceConfig is null, then calls
     * startAuthorization whether or not the configuration arrived. Every caller in this class
     * reaches it only after checking the configuration is non-null or right after assigning it in
     * a fetch callback.
     */
    private void awaitConfigThenAuthorize() {
            for (int i = 0; authServiceConfig == null && i < 100000; i++) {
                // wait for configuration to load
            }
            startAuthorization();
    }

    /**
     * Worker thread to call the api to connect the google account to the logged in user
     * @return connect status
     */
    private class ConnectGoogleAccountTask extends AsyncTask {

        /**
         * Default text for the error dialog. The catch blocks replace it with the exception
         * message, and handleConnectResult replaces it for nonetwork.
         */
        String errorMessage = "Please try again";

        @Override
        protected Object doInBackground (Object... params) {
            // Each task is started with executeOnExecutor(..., new String[0]). That String[]
            // becomes the params array itself, so this cast succeeds. The parameters are never
            // read, because the payload comes from activity fields.
            String result = connectGoogleAccount((String[]) params);
            return result;
        }

        /**
         * Blocking call made on the pool thread. Unlike the login calls, it authorizes with
         * UserStore.getUserToken, so an account must already be signed in, and it posts the Google
         * token to users/google.
         */
        protected String connectGoogleAccount (String... params) {
            ApiResponse response = new ApiResponse();
            try {
                //  build up the request and push it up
                HttpPost request = new HttpPost(App.syncBaseUrl + "users/google");
                request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(LoginActivity.this));

                if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Try to connect the google user");

                //  put the google login into the payload
                JSONObject payload = new JSONObject();
                try {
                    // The payload rule shared with the login and signup tasks: when an email is
                    // known, "e" is added and the token is sent with goog_t "auth". Otherwise only
                    // the token is sent with goog_t "access".
                    if (googleEmail != null) {
                        payload.put("e", googleEmail);
                        payload.put("goog_t", "auth");
                        payload.put("goog", googleAccessToken);
                    } else {
                        payload.put("goog_t", "access");
                        payload.put("goog", googleAccessToken);

                    };
                    // "av" carries the app version from AppUtils.
                    payload.put("av", AppUtils.getAppVersion(LoginActivity.this));
                    request.setEntity(new StringEntity(payload.toString(), "UTF-8"));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "sending request:" + request.getURI());
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "payload=" + payload.toString());

                    networkClient.fetch(response, request);
                    // Status mapping: 200 gives SUCCESS. 400 gives the server's "error" string,
                    // defaulting to goog_prob, which handleConnectResult matches against
                    // goog_prob, goog_bad, goog_already_connected and goog_found.
                    if (response.getStatusCode() == 200) {
                        return "SUCCESS";
                    } else if (response.getStatusCode() == 400) {
                        JSONObject jsObj = new JSONObject(response.getResponseBody());
                        return jsObj.optString("error", "goog_prob");
                    }
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Unhandled status:"
                        + response.getStatusCode());
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "reponse:"
                        + response.getResponseBody());

                    // Any other status returns response.getAccessToken(). handleConnectResult
                    // treats a value that matches none of its tokens as a generic failure and
                    // shows errorMessage.
                    return response.getAccessToken();

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMessage = ex.getMessage();
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return "nonetwork";
            }
            App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/googleconnect/failed");
            return "ERROR";
        }

        /**
         * Runs on the main thread. Each branch touches the "dialog" fragment only when it exists,
         * fragments can still be committed and the activity is not finishing, so a result that
         * arrives after the activity is stopped does not change fragments.
         */
        @SuppressWarnings("deprecation")
        protected void handleConnectResult (String responseToken) {

            androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");

            if ("SUCCESS".equals(responseToken)) {

                // spin the progress dialog to show success
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    // The cast expects the "dialog" fragment to be the progress spinner shown
                    // before the request, so its dialog can switch from spinning to a "Success"
                    // message.
                    ProgressDialog dialog = (ProgressDialog) dialogFragment.getDialog();
                    dialog.setIndeterminate(false);
                    dialog.setMessage("Success");
                }

                //  based on the login result - decide which activity to launch
                if (SchoolStore.findHallPassSchool(SchoolStore.loadUserSchools(LoginActivity.this)) != null) {
                    AppUtils.startHomeworkSyncAndSchool(LoginActivity.this);
                } else {
                    AppUtils.startHomeworkWithSyncAndLogin(LoginActivity.this);
                }

                // The spinner is dismissed only after the next screen has been started, so it
                // covers the handoff.
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }

            } else if ("goog_prob".equals(responseToken) || "goog_bad".equals(responseToken)) {
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }
                // showErrorDialog's Ok button opens AccountActivity, so every connect failure
                // leads back to the account screen.
                showErrorDialog("Google Problems", "We had trouble connecting to google. Try again later.");
            } else if ("goog_already_connected".equals(responseToken)) {
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }
                showErrorDialog("Already Connected", "This myHomework account is already connected to a different myHomework account.  Use planner.example if you want to disconnect.");

            } else if ("goog_found".equals(responseToken)) {
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }
                showErrorDialog("Google Account Found", "This google account is already connected to a different myHomework account.  Use planner.example if you want to disconnect.");

            } else {
                //  throw up your hands!!
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }
                // nonetwork comes only from the NoConnectionException path. Every other unmatched
                // token shows the message captured in doInBackground or the default text.
                if ("nonetwork".equals(responseToken)) {
                    errorMessage = "Check your internet connection.";
                }
                showErrorDialog("Error Connecting Google", errorMessage);
            }
        }

        @Override
        protected void onPostExecute (Object responseToken) {
            // Runs on the main thread once doInBackground returns. The cast holds because every
            // return in connectGoogleAccount is a String or null.
            handleConnectResult((String) responseToken);
        }

    }
    /**
     * Attempts to do the google account signup async.
     */
    private class GoogleSignupTask extends AsyncTask {

        /**
         * Has no default. Each failure path in createGoogleAccount assigns it before returning.
         */
        String errorMessage;

        @Override
        protected Object doInBackground (Object... params) {
            String result = createGoogleAccount((String[]) params);

            return result;
        }

        protected String createGoogleAccount (String... params) {
            // Without a device token no request is sent and ERROR is returned at once.
            if (UserStore.getDeviceToken(LoginActivity.this) == null) {
                errorMessage = "Internet failed.  Do you have a wifi or network signal?";
                return "ERROR";
            }
            //  build up signup request and push it up
            JSONObject payload = new JSONObject();

            //  check if we have a location record stored up:
            JSONObject geo = UserStore.getGeoJson(LoginActivity.this);

            // 9999 is the optDouble fallback, so location is sent only when both coordinates are
            // present. For example, {"lat":40.1} with no "lng" sends no "l" field, while
            // {"lat":40.1,"lng":-74.0} sends "l":[40.1,-74.0].
            if (geo != null && geo.optDouble("lat", 9999) != 9999 && geo.optDouble("lng", 9999) != 9999) {

                //  build the aray for posting location to the api.
                JSONArray locJs = new JSONArray();

                try {
                    locJs.put(geo.getDouble("lat"));
                    locJs.put(geo.getDouble("lng"));
                    payload.put("l", locJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // "ss" is a fixed literal and "v" is the app version.
                payload.put("ss", "brasato");
                payload.put("v", AppUtils.getAppVersion(LoginActivity.this));
                if (googleEmail != null) {
                    payload.put("e", googleEmail);
                    payload.put("goog_t", "auth");
                    payload.put("goog", googleAccessToken);
                } else {
                    payload.put("goog_t", "access");
                    payload.put("goog", googleAccessToken);

                };
                //  now send the timezone
                JSONObject tz = new JSONObject();
                // "t" is the device's default time zone ID, for example "Europe/Paris". "b" copies
                // the class-block array from the existing user settings, so blocks set up before
                // signup carry over to the new account.
                tz.put("t", TimeZone.getDefault().getID());
                tz.put("b", HomeworkStore.getUserSettings(LoginActivity.this).optJSONArray("b")); //  keep the existing class blocks
                payload.put("s", tz);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            //  post up the signup and ensure it was ok
            ApiResponse response = new ApiResponse();
            try {
                HttpPost request = new HttpPost(App.syncBaseUrl + "users");
                request.setHeader("Authorization", "OAuth " + UserStore.deviceToken);
                request.setEntity(new StringEntity(payload.toString(), "UTF-8"));
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "sending request:" + request.getURI() + "-dt:"
                    + UserStore.getDeviceToken(LoginActivity.this));
                if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "payload=" + payload.toString());
                // Runs on the pool thread. The response status and body are written into the
                // ApiResponse passed in.
                networkClient.fetch(response, request);
                // Only 201 counts as created. A 400 returns "MYHOMEWORK_EXISTS", so the handler
                // shows the account-exists dialog. Every other status returns "ERROR".
                if (response.getStatusCode() == 201) {
                    // Stores the new account from the 201 body together with googleEmail and the
                    // current UserStore.fbToken.
                    JSONObject jsObj = new JSONObject(response.getResponseBody());
                    UserStore
                        .saveLogin(LoginActivity.this, jsObj.optString("u"), jsObj.optString("ui"), googleEmail,
                            jsObj.optString("t"), jsObj.optString("rdt"),
                            UserStore.fbToken, jsObj.optString("f"),
                            jsObj.optString("l"), jsObj.optString("a"), jsObj.optString("goog_i"),
                            jsObj.optString("fb_i"), jsObj.optString("g"), jsObj.optString("dob"), jsObj);

                    // Runs after saveLogin, so clearing payment data and starting change tracking
                    // both apply to the newly stored account.
                    HomeworkStore.clearPayment(LoginActivity.this);
                    ChangeTracker.initChangesFromLocal(LoginActivity.this);

                    //  give the signup reward here
                    RewardStore.setRewardEarned(LoginActivity.this, "creating your account!");

                    return "SUCCESS";
                } else if (response.getStatusCode() == 400) {
                    JSONObject jsObj = new JSONObject(response.getResponseBody());
                    errorMessage = jsObj.optString("error_description", "Please try again later.");
                    return "MYHOMEWORK_EXISTS";
                } else {
                    errorMessage = "Please try again later";
                    return "ERROR";
                }
            } catch (JSONException ex) {
                errorMessage = ex.getMessage();
            } catch (HttpHostConnectException e) {
                errorMessage = e.getMessage();
            } catch (ApiClient.ApiException e) {
                errorMessage = e.getMessage();
            } catch (ApiClient.NoConnectionException e) {
                errorMessage = e.getMessage();
            }
            return "ERROR";
        }

        /**
         * Dismisses the "dialog" spinner before acting on the result, so none of the outcomes
         * below leaves it on screen.
         */
        protected void handleSignupResult (String responseToken) {

            androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                dialogFragment.dismiss();
            }

            //  if the sign up went ok - take the user in, and remember the token
            if ("SUCCESS".equals(responseToken)) {
                App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/signup/google/success");
                // A fresh account starts through the force-sync entry point rather than the school
                // or login variants the login handlers use.
                AppUtils.startHomeworkForceSync(LoginActivity.this);
            } else if ("MYHOMEWORK_EXISTS".equals(responseToken)) {

                //  show the alert that they should go to their settings and connect
                //  their google account.
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment dialog = AlertDialogFragment
                        .newInstance("myHomework Account Exists",
                            "This google email already has a myHomework account.  Go to your settings at planner.example to connect your existing account.");
                    dialog.show(ft, "dialog");
                }

            } else {
                // Other failures are only tracked, and no alert is shown.
                App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/signup/google/failed");

            }
        }

        @Override
        protected void onPostExecute (Object responseToken) {
            handleSignupResult((String) responseToken);
        }
    }

    /**
     * Attempts to do the google account login
     */
    private class GoogleLoginTask extends AsyncTask {

        /**
         * Same role as in the connect task: a default message that catch blocks and nonetwork
         * handling replace.
         */
        String errorMessage = "Please try again";

        @Override
        protected Object doInBackground (Object... params) {
            String result = loginWithGoogle((String[]) params);
            return result;
        }

        /**
         * Blocking Google login on the pool thread. It posts the token to user-auths, the same
         * endpoint the password login uses, and authorizes with the device token.
         */
        protected String loginWithGoogle (String... params) {
            ApiResponse response = new ApiResponse();
            try {
                //  build up the request and push it up
                HttpPost request = new HttpPost(App.syncBaseUrl + "user-auths");
                request.setHeader("Authorization", "OAuth " + UserStore.getDeviceToken(LoginActivity.this));

                if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Try to log the google user in");

                //  put the google login into the payload
                JSONObject payload = new JSONObject();
                try {
                    if (googleEmail != null) {
                        payload.put("e", googleEmail);
                        payload.put("goog_t", "auth");
                        payload.put("goog", googleAccessToken);
                    } else {
                        payload.put("goog_t", "access");
                        payload.put("goog", googleAccessToken);

                    };
                    payload.put("av", AppUtils.getAppVersion(LoginActivity.this));
                    request.setEntity(new StringEntity(payload.toString(), "UTF-8"));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "sending request:" + request.getURI() + "-dt:"
                        + UserStore.getDeviceToken(LoginActivity.this));
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "payload=" + payload.toString());

                    networkClient.fetch(response, request);
                    // On 200, u, ui, e and t are read with getString, so a response missing any of
                    // them throws JSONException and the login ends as ERROR. The stored Facebook
                    // token argument is null.
                    if (response.getStatusCode() == 200) {
                        JSONObject jsObj = new JSONObject(response.getResponseBody());
                        UserStore
                            .saveLogin(LoginActivity.this, jsObj.getString("u"),
                                jsObj.getString("ui"), jsObj.getString("e"), jsObj.getString("t"), jsObj.optString("rdt"), //
                                null, jsObj.optString("f"), jsObj.optString("l"), jsObj.optString("a"), //
                                jsObj.optString("goog_i"), jsObj.optString("fb_i"), jsObj.optString("g"), jsObj.optString("dob"), jsObj);

                        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Logged In:" + response.getResponseBody());
                        // After saving, ad info is cleared and the schools and theme from the
                        // response are stored, so later screens read this user's values.
                        UserStore.clearAdInfo(LoginActivity.this);
                        SchoolStore.saveUserSchools(LoginActivity.this, jsObj.optJSONArray("sc"));
                        ThemeStore.saveThemeState(LoginActivity.this, jsObj.optJSONObject("thm"));
                        App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework/success");
                        // Change tracking starts only on the full-success path. The 402 branch
                        // below skips it.
                        ChangeTracker.initChangesFromLocal(LoginActivity.this);
                        return "SUCCESS";
                    } else if (response.getStatusCode() == 402) {
                        JSONObject jsObj = new JSONObject(response.getResponseBody());
                        UserStore
                            .saveLogin(LoginActivity.this, jsObj.getString("u"),
                                jsObj.getString("ui"), jsObj.getString("e"), jsObj.getString("t"), jsObj.optString("rdt"), //
                                null, jsObj.optString("f"), jsObj.optString("l"), jsObj.optString("a"), //
                                jsObj.optString("goog_i"), jsObj.optString("fb_i"), jsObj.optString("g"), jsObj.optString("dob"), jsObj);

                        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Logged In:" + response.getResponseBody());
                        UserStore.clearAdInfo(LoginActivity.this);
                        SchoolStore.saveUserSchools(LoginActivity.this, jsObj.optJSONArray("sc"));
                        ThemeStore.saveThemeState(LoginActivity.this, jsObj.optJSONObject("thm"));
                        App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework/success");
                        return "NEEDSRENEWAL";
                    } else if (response.getStatusCode() == 404) {
                        return "NEEDACCOUNT";
                    }
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Unhandled status:"
                        + response.getStatusCode());
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "reponse:"
                        + response.getResponseBody());

                    // Any other status returns response.getAccessToken(). The handler's final
                    // branch shows errorMessage for any value it does not recognise.
                    return response.getAccessToken();

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMessage = ex.getMessage();
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return "nonetwork";
            }
            App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework/failed");
            return "ERROR";
        }

        /**
         * Main-thread mapping from the login status to navigation or dialogs. The "dialog"
         * fragment is looked up once and reused by every branch.
         */
        protected void handleGoogleLoginResult (String responseToken) {
            androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            if ("SUCCESS".equals(responseToken)) {

                // spin the progress dialog to show success
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    // Switches the spinner to a finished "Success" state before the next activity
                    // starts. The cast expects the progress fragment.
                    ProgressDialog dialog = (ProgressDialog) dialogFragment.getDialog();
                    dialog.setIndeterminate(false);
                    dialog.setMessage("Success");
                }

                //  based on the login result - decide which activity to launch
                if (SchoolStore.findHallPassSchool(SchoolStore.loadUserSchools(LoginActivity.this)) != null) {
                    AppUtils.startHomeworkSyncAndSchool(LoginActivity.this);
                } else {
                    AppUtils.startHomeworkWithSyncAndLogin(LoginActivity.this);
                }

                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }

            } else if ("MYHOMEWORK_CONNECTED".equals(responseToken)) {

                //  show your alert for connected
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment dialog = AlertDialogFragment
                        .newInstance("myHomework In Use",
                            "This myHomework account is already connected to a Google account.  Use planner.example if you want to disconnect.");
                    dialog.show(ft, "dialog");
                }

            } else if ("NEEDSRENEWAL".equals(responseToken)) {
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }

                //  expired account
                UserStore.setExpirationWarned(LoginActivity.this, true);
                Intent it = new Intent(LoginActivity.this, NeedRenewalDialogActivity.class);
                ActivityNavigator.startActivityWithTransition(LoginActivity.this, it);

            } else if ("NEEDACCOUNT".equals(responseToken)) {

                //  need to make the account - but first check if we want a sign up
                if (googleSignupMode) {

                    //  try to create the account::
                    new GoogleSignupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                } else {
                    // Outside signup mode the user decides. The builder's dialog is shown
                    // directly, not as a fragment, so the guard only checks whether fragments can
                    // still be committed and the activity is still alive.
                    if (canCommitFragments && !isFinishing()) {
                        ColoredTitleBuilder alertDialogBuilder = new ColoredTitleBuilder(
                            LoginActivity.this);
                        alertDialogBuilder.setTitle("No myHomework account");
                        alertDialogBuilder
                            .setMessage(
                                "There is not a myHomework account for this google login.  Would you like to create one?");

                        // set negative button: just close the dialog
                        alertDialogBuilder.setNegativeButton("I already have an account", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

                        // Accepting runs the same signup task that signup mode starts
                        // automatically.
                        alertDialogBuilder.setPositiveButton("Yes", //
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int whichButton) {

                                //  create the account
                                new GoogleSignupTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        });

                        // create alert dialog and show it
                        alertDialogBuilder.create().show();

                    }

                }
            } else {
                // Remaining statuses, including ERROR, nonetwork and unrecognised strings, dismiss
                // the spinner first.
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    dialogFragment.dismiss();
                }
                if ("nonetwork".equals(responseToken)) {
                    errorMessage = "Check your internet connection.";
                }

                // The alert reuses the "dialog" tag and is shown only if a spinner fragment was
                // found earlier.
                if (dialogFragment != null && canCommitFragments && !isFinishing()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    AlertDialogFragment dialog = AlertDialogFragment
                        .newInstance("Error Logging In", errorMessage);
                    dialog.show(ft, "dialog");
                }

            }
        }

        @Override
        protected void onPostExecute (Object responseToken) {
            handleGoogleLoginResult((String) responseToken);
        }

    }


    /**
     * Attempt to get an offline access token for the user, so we can connect their google login
     * for syncing and authentication.  On success the google login is attempted.
     */
    private class FetchGoogleTokenTask extends AsyncTask {

        /**
         * Runs on the pool thread and asks GoogleAuthUtil for a server-side token for googleEmail.
         * With the values in this file the scope string reads "oauth2:server:client_id:" +
         * serverClientId + ":api_scope:profile email".
         */
        protected String fetchAccessToken(String... mEmails) {
            // Cleared first, so a stale intent from an earlier run is never replayed.
            recoveryIntent = null;
            try {
                String scopes = "oauth2:server:client_id:" + serverClientId + ":api_scope:" + apiScope;
                googleAccessToken = GoogleAuthUtil.getToken(LoginActivity.this, googleEmail, scopes);

                return "SUCCESS";
            } catch (UserRecoverableAuthException e) {
                // A consent problem the user can fix returns the intent that asks for it and
                // reports NEEDPERMS.
                recoveryIntent = e.getIntent();
                return "NEEDPERMS";
            } catch (Exception ex) {
                // Any other failure reports ERROR, and handleTokenResult does nothing for it.
                ex.printStackTrace();
                return "ERROR";
            }
        }

        @SuppressWarnings({"checkstyle:UnnecessaryParentheses", "checkstyle:RedundantModifier"})
        protected void handleTokenResult(String responseToken) {
            // Only a SUCCESS with a non-null token starts GoogleLoginTask. This path never checks
            // googleConnectMode.
            if (responseToken.equals("SUCCESS") && googleAccessToken != null) {

                // try a login with the google access token
                new GoogleLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            } else if (responseToken.equals("NEEDPERMS")) {
                if (recoveryIntent != null) {
                    // Launches the consent screen with request code 21. onActivityResult does not
                    // branch on the request code.
                    startActivityForResult(recoveryIntent, 21);
                }
            }
        }

        @Override
        protected Object doInBackground(Object... mEmails) {
            // The cast holds because onConnected starts this task with new String[0].
            String result = fetchAccessToken((String[]) mEmails);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleTokenResult((String) result);
        }
    }
    /**
     * Client id embedded in the GoogleAuthUtil scope string.
     */
    String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    /**
     * Shared between fetchAccessToken on the pool thread and handleTokenResult on the main thread.
     */
    Intent recoveryIntent = null;

    /**
     * Starts the Google Play services sign in resolution, or shows the error dialog
     * when there is none.
     */
    private void startGooglePlaySignIn() {
        // Called from onConnectionFailed when googleSignInState is 1, with playServicesResolution
        // already updated.
        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "trying to google play services sign in");
        if (playServicesResolution != null) {
            try {
                // googleSignInState holds 0, 1 or 2. 0 means the Google button has not been used,
                // or a resolution was cancelled or could not be resolved. 1 means a connect is
                // pending and should start resolution when it fails. 2 means a resolution activity
                // is in progress, and onConnectionFailed then ignores new failures.
                googleSignInState = 2;
                // Request code 20 matches the one passed to the Play services error dialog in
                // onCreateDialog.
                startIntentSenderForResult(playServicesResolution.getIntentSender(),
                    20, null, 0, 0, 0);

            } catch (IntentSender.SendIntentException e) {
                // If the stored intent was already cancelled, state goes back to 1 and a reconnect
                // runs, so the next failure callback brings a fresh resolution.
                Log.i("LoginActivity", "Sign in intent could not be sent: "
                    + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an up to date connection result.
                googleSignInState = 1;
                googleApiClient.connect();
            }
        } else {
            // No resolution intent, so show the error dialog
            showDialog(0);
        }
    }

    @SuppressWarnings("deprecation")
    private void showErrorDialog (String title, String message) {
        if (canCommitFragments && !isFinishing()) {
            ColoredTitleBuilder alertDialogBuilder = new ColoredTitleBuilder(this);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message);

            // set positive button: open the account screen
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int id) {

                    //  launch the account activity
                    Intent it = new Intent(LoginActivity.this, AccountActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Opens the account screen with request code 0. onActivityResult returns early
                    // when no data comes back.
                    startActivityForResult(it, 0);
                    // Called right after the start to suppress the transition animation, together
                    // with the NO_ANIMATION flag.
                    overridePendingTransition(0, 0);
                }
            });

            // create alert dialog and show it
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Connection to the google api client was suspended
     */
    @Override
    public void onConnectionSuspended (int arg0) {
        // Try to reconnect the Google client.
        googleApiClient.connect();

    }
    /**
     * Called back when the connection to google play services failed.  Stores the error
     * and, if a sign in is pending, starts the sign in resolution.
     */
    @Override
    public void onConnectionFailed (ConnectionResult arg0) {
        // Google Play services calls this when a connection attempt fails.
        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "onConnectionFailed: ConnectionResult.getErrorCode() = "
            + arg0.getErrorCode());

        // While a resolution activity is running (state 2), new failures are ignored so the saved
        // resolution is not replaced mid-flow.
        if (googleSignInState != 2) {
            // User is not in the process of signing in, so store this error and resolve it when
            // the user clicks the sign in button.
            playServicesResolution = arg0.getResolution();
            playServicesErrorCode = arg0.getErrorCode();

            // State 1 means a sign-in is pending, so the resolution starts now and does not wait
            // for another button press.
            if (googleSignInState == 1) {   //  trying async call
                startGooglePlaySignIn();
            }

        }

    }
    /**
     * Success callback if we manage to connect the google API.  Information is stored in
     * a separate thread that gets the offline auth token, then in that thread if needed
     * it will do the login or account creation thread.
     */
    @Override
    public void onConnected (Bundle arg0) {
        // The counter is only logged and never decides anything.
        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Connected callback:" + connectedCallbackCount);
        connectedCallbackCount++;
        //  try a login attempt if necessary
        if (googleSignInState == 0) {
            // State 0 means the Google button was not used.
            if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "log out since they haven't even pressed google sign in button yet");
            // The google sign in button wasn't pressed yet, so log out
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            // Disconnect and connect run back to back, so the client starts a fresh connection
            // after the default account is cleared. Its outcome comes back through these same
            // callbacks.
            googleApiClient.disconnect();

            googleApiClient.connect();

        } else {
            // A sign-in is in progress, so the account name is read and the token fetch may start.
            if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "get the offline token!!!");

            //  fetch the server token directly
            googleEmail = Plus.AccountApi.getAccountName(googleApiClient);

            // googleEmail is set just above, so the Google payloads built later send it with
            // goog_t "auth".
            if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Authed email=..." + googleEmail);
            // Guards against starting a second token fetch when onConnected fires again.
            if (!offlineTokenFetched) {
                //  now you fetch offline
                if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Fetch offline token");
                offlineTokenFetched = true;
                // Runs on the thread pool. On success its handler starts GoogleLoginTask.
                new FetchGoogleTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    /**
     * attempt password login
     */
    void attemptPasswordLogin () {
        // An empty field gives a prompt and sends no request. Both checks read the live field
        // text.
        if ("".equals(emailField.getText().toString()) || "".equals(passwordField.getText().toString())) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AlertDialogFragment dialog = AlertDialogFragment
                .newInstance(null, "Enter your email/username and password.");
            dialog.show(ft, "dialog");
        } else if (passwordField.getText().toString().length() < 6) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AlertDialogFragment dialog = AlertDialogFragment
                .newInstance(null, "Hint: Your password is at least 6 characters long.");
            dialog.show(ft, "dialog");

        } else {
            // The spinner is stored in the static field and also tagged "dialog", so
            // handleLoginResult can reach it by either route.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            progressDialog = IndeterminateProgressDialogFragment
                .newInstance(null, "Logging In");
            progressDialog.show(ft, "dialog");
            // The request itself runs on the thread pool. onPreExecute captures the field values
            // on the main thread first.
            App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework");

            //  execute the async stuff
            new MyHomeworkLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * View init's and bindings
     */
    @SuppressWarnings("deprecation")
    void initViews (final Bundle stateInfo) {

        // Called from onCreate. Every view field and the network client are set here before any
        // listener can fire.
        setContentView(R.layout.activity_login);
        applyToolbarStyle();
        setToolbarTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before any listener is attached, so no task can run without a client.
        networkClient = new ApiClient(this);

        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        loginButton = (Button) findViewById(R.id.loginButton);

        headerText = (TextView) findViewById(R.id.headerText);
        signUpButton = (Button) findViewById(R.id.redirectSignUpButton);
        hintText = (TextView) findViewById(R.id.loginHintText);

        this.googleButton = (Button)findViewById(R.id.googleButton);
        // With the configuration already loaded, a click authorizes at once. Otherwise it fetches
        // discovery first and authorizes in the callback.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show loading progress since auth request kickoff may take time
                if (authServiceConfig != null) {
                    progressDialog = IndeterminateProgressDialogFragment
                            .newInstance(null, "Redirecting to Google");
                    // This spinner is tagged "spinner", not "dialog", so the handlers that look up
                    // "dialog" do not find it by tag.
                    getSupportFragmentManager().beginTransaction().add(progressDialog, "spinner");
                    awaitConfigThenAuthorize();
                } else {
                    // retrieve the discovery document
                    FragmentTransaction  tx = getSupportFragmentManager().beginTransaction();
                    progressDialog = IndeterminateProgressDialogFragment
                        .newInstance(null, "Waiting for Google");
                    tx.add(progressDialog, "spinner");
                    tx.commit();
                    // The fetch is asynchronous. On failure a simple dialog asks about
                    // connectivity, and on success the configuration is stored before authorizing.
                    AuthorizationServiceConfiguration.fetchFromIssuer(googleAccountsUri, new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                        @Override
                        public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration,
                                                            net.openid.appauth.AuthorizationException ex) {
                            if (ex != null) {
                                UIUtils.showSimpleDialog(LoginActivity.this, getSupportFragmentManager(), "Error Contacting Google.", "Do you have Internet?", "Ok.");
                                Log.w("LoginActivity", "Failed to retrieve configuration for " + googleAccountsUri, ex);
                            } else {
                                authServiceConfig = serviceConfiguration;
                                awaitConfigThenAuthorize();
                            }
                        }
                    });
                }
            }
        });

        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey (View v, int keyCode, KeyEvent event) {
                // Only the key-down event with the Enter key code submits, and returning true
                // keeps both Enter events from reaching the field.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

                    //  perform the password validation in the background
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Calls the same validation the login button uses.
                        attemptPasswordLogin();
                    }
                    return true;
                }

                return false;
            }
        });

        // Loads the forgot-password link text from an HTML string resource so its markup renders.
        TextView pWahtTxt = (TextView) findViewById(R.id.forgotPasswordText);
        // This local hintText shadows the field of the same name, which keeps the loginHintText
        // view.
        CharSequence hintText = Html.fromHtml(getResources().getString(R.string.pWhat));
        pWahtTxt.setText(hintText);

        pWahtTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  load the forgot password page
                Intent intent = new Intent(v.getContext(), HHWebViewActivity.class);
                intent.putExtra("title", "Forgot Password");
                // The isapp=t query is part of the URL loaded in the in-app web view.
                intent.putExtra("url", "https://planner.example/forgot-password?isapp=t");
                v.getContext().startActivity(intent);
                App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/forgot-password");

            }
        });

        // Launched for Google signup: signup mode is set, a spinner tagged "dialog" is shown and
        // authorization starts as soon as discovery loads, without a button press.
        if (getIntent().getBooleanExtra("googleSignup", false)) {
            googleSignupMode = true;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            progressDialog = IndeterminateProgressDialogFragment
                .newInstance(null, "Waiting for Google");
            ft.add(progressDialog, "dialog");
            // commitAllowingStateLoss lets the spinner be added even if the activity state was
            // already saved, where commit would throw.
            ft.commitAllowingStateLoss();
            AuthorizationServiceConfiguration.fetchFromIssuer(googleAccountsUri, new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                @Override
                public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration,
                                                    net.openid.appauth.AuthorizationException ex) {
                    if (ex != null) {
                        // On failure only a log entry is written, so the "Waiting for Google"
                        // spinner stays until onSaveInstanceState or a later handler dismisses it.
                        Log.w("LoginActivity", "Failed to retrieve configuration for " + googleAccountsUri, ex);
                    } else {
                        authServiceConfig = serviceConfiguration;
                        awaitConfigThenAuthorize();
                    }
                }
            });

        } else if (getIntent().getBooleanExtra("googConnectlogin", false)) {
            googleConnectMode = true;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            progressDialog = IndeterminateProgressDialogFragment
                .newInstance(null, "Waiting for Google");
            ft.add(progressDialog, "dialog");
            ft.commitAllowingStateLoss();
            AuthorizationServiceConfiguration.fetchFromIssuer(googleAccountsUri, new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                @Override
                public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration,
                                                    net.openid.appauth.AuthorizationException ex) {
                    if (ex != null) {
                        Log.w("LoginActivity", "Failed to retrieve configuration for " + googleAccountsUri, ex);
                    } else {
                        authServiceConfig = serviceConfiguration;
                        awaitConfigThenAuthorize();
                    }
                }
            });
        } else {
            // Normal launch: discovery is fetched in advance but authorization is not started, so
            // a later Google button press finds authServiceConfig ready.
            AuthorizationServiceConfiguration.fetchFromIssuer(googleAccountsUri, new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                @Override
                public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration,
                                                    net.openid.appauth.AuthorizationException ex) {
                    if (ex != null) {
                                Log.w("LoginActivity", "Failed to retrieve configuration for " + googleAccountsUri, ex);
                            } else {
                        authServiceConfig = serviceConfiguration;
                    }
                }
            });

            // Only the normal launch records the /login page view.
            App.getTracker(this).trackPageView(this, "/login");
        }
    }

    /**
     * Try to do the password login
     * @param view
     */
    public void login (View view) {
        // Same entry point as pressing Enter in the password field.
        attemptPasswordLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that return no data, such as the account screen closing without a result, are
        // ignored.
        if (data == null) {
            Log.w("LoginActivity", "Activity result has no data");
            return;
        }
        // ... process the response or exception ...
        final net.openid.appauth.AuthorizationResponse resp = net.openid.appauth.AuthorizationResponse.fromIntent(data);
        final net.openid.appauth.AuthorizationException  ex = net.openid.appauth.AuthorizationException.fromIntent(data);

        if (resp != null) {
            // exchange authorization code
            final net.openid.appauth.AuthorizationService authService = new net.openid.appauth.AuthorizationService(this);
            // Exchanges the authorization code for tokens without blocking. The callback runs once
            // the exchange finishes.
            authService.performTokenRequest(
                resp.createTokenExchangeRequest(),
                new net.openid.appauth.AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse,
                                                 net.openid.appauth.AuthorizationException exception) {
                        if (exception != null) {
                            Log.w("LoginActivity", "Token Exchange failed", exception);
                        } else {
                            if (tokenResponse != null) {
                                // The access token is stored before a task is started, since the
                                // tasks read it from the field on their own thread.
                                googleAccessToken = tokenResponse.accessToken;
                                Log.i("LoginActivity", "Token Response received");
                                // Connect mode links Google to the signed-in account, and every
                                // other mode logs in with Google.
                                if (googleConnectMode) {
                                    new ConnectGoogleAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                } else {
                                    new GoogleLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                }
                            } else {
                                Log.w("LoginActivity", "Token response is null"); }
                        }
                                // The service is disposed after every outcome of the callback,
                                // including failure and a null response.
                                authService.dispose();
                    }
                });
        } else if (ex != null) {
            // Authorization errors are only logged, and no dialog is shown.
            Log.e("LoginActivity", "Authorization response error", ex);
        } else {
            Log.w("LoginActivity", "Authorization response and error are both null");
        }
    }

    @Override
    public void onBackPressed () {
        // Leaves through the app navigator instead of the default back handling.
        ActivityNavigator.closeActivity(this);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is passed to initViews, which sets up the views, the network client and
        // the launch-mode Google flows.
        initViews(savedInstanceState);

        //  Style the activity:
        applyToolbarStyle();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog (int id) {
        if (id == 0) {
            // A recoverable Play services error shows Google's own dialog, sharing request code 20
            // with startGooglePlaySignIn. Cancelling sets state to 0 so the next button press
            // begins again.
            if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(playServicesErrorCode)) {
                // This error can be resolved. Return the corresponding dialog, if it exists.
                return com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(playServicesErrorCode, this, 20, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // The user canceled the Google Play services resolution request.
                        Log.e("LoginActivity", "Google Play services resolution cancelled");
                        googleSignInState = 0;
                    }
                });
            } else {
                // No default Google Play Services error, display a message to the user.
                return new ColoredTitleBuilder(this)
                    .setMessage("There was an error signin in.")
                    .setPositiveButton("Error", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An error that cannot be resolved logs the code and resets the state
                            // to 0 when the button is pressed.
                            Log.e("LoginActivity", "Google Play services error could not be resolved: " + playServicesErrorCode);
                            googleSignInState = 0;
                        }
                    }).create();
            }
        } else {
            // Other ids go to the framework default.
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Adds no items of its own.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled directly and is not stored with setIntent, so onStart keeps
        // reading the launch intent.
        handleAuthResponseIntent(intent);
    }

    private void handleAuthResponseIntent(Intent intent) {
        // was the activity launched due to an authorization response?
        if (intent != null) {
            String action = intent.getAction();
            // Only intents carrying the HANDLE_GOOGLE_AUTHORIZATION_RESPONSE action are treated as
            // authorization responses. Every other intent is ignored.
            if (action != null && action.equals("com.renlavel.HANDLE_GOOGLE_AUTHORIZATION_RESPONSE")) {
                // was this intent already used to create an auth response, if so do nothing
                // (prevents duplicate requests if the activity is restarted)
                if (!intent.hasExtra("USED_INTENT")) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Replaces the static spinner reference, so handleLoginResult and
                    // onSaveInstanceState act on this new fragment.
                    progressDialog = IndeterminateProgressDialogFragment
                            .newInstance(null, "Logging you Into myHomework");
                    ft.show(progressDialog);

                    handleAuthorizationResponse(intent);
                    // Set only after the response has been handed off. onStart calls this method
                    // on every start with the same intent object, and the marker stops a second
                    // token exchange.
                    intent.putExtra("USED_INTENT", true);
                    ft.commit();
                }
            }
        }
    }

    private void handleAuthorizationResponse(Intent intent) {
        // Same exchange flow as onActivityResult, but reads the response from the intent delivered
        // to the activity.
        net.openid.appauth.AuthorizationResponse response = net.openid.appauth.AuthorizationResponse.fromIntent(intent);
        net.openid.appauth.AuthorizationException error = net.openid.appauth.AuthorizationException.fromIntent(intent);

        if (response != null) {
            final net.openid.appauth.AuthorizationService authService = new net.openid.appauth.AuthorizationService(this);
            authService
                .performTokenRequest(
                    response.createTokenExchangeRequest(),
                    new net.openid.appauth.AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(TokenResponse tokenResponse,
                                                     net.openid.appauth.AuthorizationException exception) {
                            if (exception != null) {
                                Log.w("LoginActivity", "Token Exchange failed", exception);
                            } else {
                                if (tokenResponse != null) {
                                    // Stored before the login or connect task starts, because both
                                    // read googleAccessToken on their own thread.
                                    googleAccessToken = tokenResponse.accessToken;
                                    Log.i("LoginActivity", "Token Response received");
                                // exchange succeeded
                                    if (googleConnectMode) {
                                        new ConnectGoogleAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    } else {
                                        new GoogleLoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                    }
                                } else {
                                    Log.w("LoginActivity", "Token response is null");
                                }
                            }
                            // Disposed after every callback outcome, matching onActivityResult.
                            authService.dispose();
                        }
                    });
        } else if (error != null){
            Log.e("LoginActivity", "Authorization response error", error);
        } else {
            Log.w("LoginActivity", "Authorization response and error are both null");
        }
   }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        // Dismisses the "dialog" fragment and the static spinner before super saves state, so the
        // saved state does not include them. The allowing-state-loss variants avoid the exception
        // a normal dismiss can throw at this point.
        final androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Runs on every start, and the USED_INTENT marker keeps a handled response from being
        // exchanged twice.
        handleAuthResponseIntent(this.getIntent());
        // The client is connected only when it has been created. Connection results come back
        // through onConnectionSuspended, onConnectionFailed and onConnected.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Disconnects only a client that exists and is connected. onStart reconnects it on the
        // next start.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Launch the sign up activity
     * @param view
     */
    public void openSignUp (View view) {
        // Hands off to the app navigator's signup screen.
        ActivityNavigator.openSignup(this);
    }

    private class MyHomeworkLoginTask extends AsyncTask {
        /**
         * Default message for the login error dialog. The catch blocks and the 404 path replace
         * it.
         */
        String        errorMessage = "Please try again";
        JSONObject    payload      = null;

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            // Field text is read here on the main thread, because views should not be touched from
            // doInBackground. The finished payload is then posted on the pool thread.
            payload = new JSONObject();
            try {
                payload.put("u", emailField.getText().toString());
                payload.put("p", passwordField.getText().toString());
                payload.put("av", AppUtils.getAppVersion(LoginActivity.this));

            } catch (JSONException e) {
            }

        }

        @Override
        protected Object doInBackground (Object ... params) {
            // Params are unused. The payload was prepared in onPreExecute.
            String result = performLogin((String[]) params);
            return result;
        }

        /**
         * See if we're good or not.  Optionally connect the facebook account if we're in connect mode
         * @return login status
         */
        protected String performLogin (String ... params) {
            // Blocking password login against user-auths, authorized with the device token.
            ApiResponse response = new ApiResponse();
            try {
                //  build up the request and push it up
                HttpPost request = new HttpPost(App.syncBaseUrl + "user-auths");
                request.setHeader("Authorization", "OAuth " + UserStore.getDeviceToken(LoginActivity.this));
                try {
                    request.setEntity(new StringEntity(payload.toString(), "UTF-8"));
                    request.setHeader("Accept", "application/json");
                    request.setHeader("Content-type", "application/json");
                    if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "sending request:" + request.getURI() + "-dt:"
                        + UserStore.getDeviceToken(LoginActivity.this));

                    networkClient.fetch(response, request);
                    // On 200 the body holds the user record. Connect mode hands it to
                    // connectFacebook, and otherwise it is saved as a normal login.
                    if (response.getStatusCode() == 200) {
                        JSONObject jsObj = new JSONObject(response.getResponseBody());
                        //  facebook activity
                        if (facebookConnectMode) {            //  if we have any fb stuff, use it
                            // Falls back to the "t" value from the stored Facebook info when no
                            // Facebook token is held in memory.
                            if (UserStore.fbToken == null) {
                                JSONObject fbInfo = HomeworkStore.getFacebookInfo(LoginActivity.this);
                                UserStore.fbToken = fbInfo.optString("t");
                            }

                            //  call the helper function to connect up the facebook and then login
                            return connectFacebook(LoginActivity.this, networkClient, jsObj.getString("u"),
                                jsObj.getString("e"), jsObj.getString("t"),
                                jsObj.optString("rdt"), UserStore.fbToken);
                        } else {
                            //  non facebook login activity
                            UserStore
                                .saveLogin(LoginActivity.this, jsObj.getString("u"),
                                    jsObj.getString("ui"), jsObj.getString("e"),
                                    jsObj.getString("t"), jsObj.optString("rdt"), //
                                    null, jsObj.optString("f"), jsObj.optString("l"), jsObj.optString("a"), //
                                    jsObj.optString("goog_i"), jsObj.optString("fb_i"), jsObj.optString("g"), jsObj.optString("dob"), jsObj);

                            if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Logged In:" + response.getResponseBody());
                            UserStore.clearAdInfo(LoginActivity.this);
                            SchoolStore.saveUserSchools(LoginActivity.this, jsObj.optJSONArray("sc"));
                            ThemeStore.saveThemeState(LoginActivity.this, jsObj.optJSONObject("thm"));
                            App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework/success");
                            ChangeTracker.initChangesFromLocal(LoginActivity.this);
                            return "SUCCESS";
                        }

                    } else if (response.getStatusCode() == 402) {
                        // 402 saves the login, schools and theme but skips change tracking, and
                        // reports NEEDSRENEWAL.
                        JSONObject jsObj = new JSONObject(response.getResponseBody());
                        UserStore
                            .saveLogin(LoginActivity.this, jsObj.getString("u"),
                                jsObj.getString("ui"), jsObj.getString("e"),
                                jsObj.getString("t"), jsObj.optString("rdt"), //
                                null, jsObj.optString("f"), jsObj.optString("l"), jsObj.optString("a"), //
                                jsObj.optString("goog_i"), jsObj.optString("fb_i"), jsObj.optString("g"), jsObj.optString("dob"), jsObj);

                        if (App.debugLogging) Log.d(LoginActivity.class.getSimpleName(), "Logged In:" + response.getResponseBody());
                        UserStore.clearAdInfo(LoginActivity.this);
                        SchoolStore.saveUserSchools(LoginActivity.this, jsObj.optJSONArray("sc"));
                        ThemeStore.saveThemeState(LoginActivity.this, jsObj.optJSONObject("thm"));
                        App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework/success");
                        return "NEEDSRENEWAL";
                    } else if (response.getStatusCode() == 404) {
                        //  user/password wrong
                        errorMessage = "A myHomework user with that name and password could not be found";
                    }
                    return response.getAccessToken();

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMessage = ex.getMessage();
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            } catch (ApiClient.NoConnectionException e) {
                // A missing connection returns nonetwork early, so the failure page view is not
                // tracked.
                e.printStackTrace();
                errorMessage = e.getMessage();
                return "nonetwork";
            }
            App.getTracker(LoginActivity.this).trackPageView(LoginActivity.this, "/login/myhomework/failed");
            return "ERROR";
        }

        protected void handleLoginResult (String responseToken) {

            // Falls back to the "dialog" tag when the static reference is null, so the spinner is
            // still found if the field was cleared.
            if (progressDialog == null) {
                progressDialog = (androidx.fragment.app.DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
            }
            if (progressDialog != null) {
                // dismissAllowingStateLoss lets a result that arrives after state is saved still
                // close the spinner without throwing.
                progressDialog.dismissAllowingStateLoss();
            }

            if ("SUCCESS".equals(responseToken)) {
                //  based on the login result - decide which activity to launch
                if (SchoolStore.findHallPassSchool(SchoolStore.loadUserSchools(LoginActivity.this)) != null) {
                    AppUtils.startHomeworkSyncAndSchool(LoginActivity.this);
                } else {
                    AppUtils.startHomeworkWithSyncAndLogin(LoginActivity.this);
                }

            } else if ("MYHOMEWORK_CONNECTED".equals(responseToken)) {
                //  show your alert for connected
                AlertDialogFragment dialog = AlertDialogFragment
                    .newInstance("myHomework In Use",
                        "This myHomework account is already connected to a Facebook account.  Use planner.example if you want to disconnect.");
                showDialogSafely(getSupportFragmentManager(), dialog);

            } else if ("FACEBOOK_CONNECTED".equals(responseToken)) {
                //  show your alert for connected
                AlertDialogFragment dialog = AlertDialogFragment
                    .newInstance("Facebook In Use", "This Facebook account is already syncing to a different myHomework account.");
                showDialogSafely(getSupportFragmentManager(), dialog);
            } else if ("NEEDSRENEWAL".equals(responseToken)) {

                //  expired account
                UserStore.setExpirationWarned(LoginActivity.this, true);
                Intent it = new Intent(LoginActivity.this, NeedRenewalDialogActivity.class);
                ActivityNavigator.startActivityWithTransition(LoginActivity.this, it);

            } else {
                // Every other status shows errorMessage, which is replaced with a connectivity
                // hint for nonetwork.
                if ("nonetwork".equals(responseToken)) {
                    errorMessage = "Check your internet connection.";
                }
                AlertDialogFragment dialog = AlertDialogFragment
                    .newInstance("Error Logging In", errorMessage);

                showDialogSafely(getSupportFragmentManager(), dialog);
            }
        }

        @Override
        protected void onPostExecute (Object responseToken) {
            handleLoginResult((String) responseToken);
        }
    }
}
