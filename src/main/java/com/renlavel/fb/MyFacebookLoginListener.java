/*
 * Handles the result of the Facebook login dialog and turns it into an app login. onComplete
 * starts an AsyncTask whose background step returns a result code string. When no user token was
 * given, that step exchanges the Facebook access token for an app session; otherwise it links
 * Facebook to the account that is already signed in. onPostExecute maps the code on the UI thread
 * to the next screen or dialog, and any unrecognized code ends in sendFbError, as the dialog's own
 * errors do. The constructors set the activity, Facebook client, user token and free-signup flag
 * that both steps read.
 */
package com.renlavel.fb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.account.FBNeedAccountActivity;
import com.renlavel.account.NeedRenewalDialogActivity;
import com.renlavel.activities.LoginActivity;
import com.renlavel.db.ChangesToSync;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.SchoolsStore;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.AlertDialogFragment;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Activity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFacebookLoginListener implements Facebook.DialogListener {
    protected static final String LOG_TAG = "MyHwFacebook";
    private Activity activity;
    private Facebook fb;
    private String userToken;
    private boolean isFreeAccountSignup;
 
    /**
     * The result strings form a contract with onPostExecute. A new code returned from
     * doInBackground shows the error dialog unless a matching branch is added there.
     */
    private class FBLoginUserOperation extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... params) {
            
            DroidClient client = new DroidClient(activity);
            // Starting at "ERROR" means that each caught exception below, which only logs or
            // prints, still ends in the error dialog.
            String error_msg = "ERROR";
            if(userToken == null) {
                RestClient httpclient = new RestClient();
 
                
                HttpPost httpost = new HttpPost(App.syncUri+"user-auths");
                
                // No user is signed in on this path, so the device token authorizes the call. The
                // body is {"f": <Facebook access token>}, encoded as UTF-8.
                httpost.setHeader("Authorization", "OAuth "
                        + UsersStore.getDeviceToken(activity));

                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("f", fb.getAccessToken());
                    StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
                    httpost.setEntity(se);

                    httpost.setHeader("Accept", "application/json");
                    httpost.setHeader("Content-type", "application/json");
                    try {
                        client.executeRequest(httpclient, httpost, false);
                        

                        if (httpclient.getStatusCode() == 200) {
                            JSONObject jr = new JSONObject(httpclient.getResponse());
                            // Fields u, e, t, f, l and a are read with getString, so a 200
                            // response that lacks any of them throws JSONException. In that case
                            // loginUser never runs and the result stays "ERROR". The server's "t"
                            // becomes the user token, and the Facebook access token is stored
                            // alongside it.
                            UsersStore.loginUser(activity,
                                    jr.getString("u"), jr.getString("e"),
                                    jr.getString("t"), jr
                                            .optString("rdt"), fb.getAccessToken(),
                                    jr.getString("f"), jr.getString("l"),
                                    jr.getString("a"),
                                    jr.optString("goog_i"),
                                    jr.optString("fb_i"),
                                    jr.optString("g"),
                                    jr.optString("dob"));
                            if (App.isDebug) {
                                Log.d(LOG_TAG, "Logged In");
                            }
                            SchoolsStore.saveUserSchools(activity,
                                    jr.optJSONArray("sc"));
                            UsersStore.clearAdInfo(activity);
                            
                            ChangesToSync.initChangesFromLocal(activity);
                            ThemeStore.saveOnLogin(activity,
                                    jr.optJSONObject("thm"));
                            
                            error_msg = "SUCCESS";
                        } else if (httpclient.getStatusCode() == 404) {
                            // A 404 saves the response with "t" overwritten by the Facebook access
                            // token, so the later account screens can use it. Free signup
                            // continues directly. Otherwise, "fa" true chooses
                            // NOACCOUNTFREEAVAILABLE over NOACCOUNT, and optBoolean gives false
                            // when "fa" is missing.
                            JSONObject jr = new JSONObject(httpclient.getResponse());
                            jr.put("t", fb.getAccessToken());
                            MyHwStore.saveTempFacebookInfo(activity, jr);
                            if(isFreeAccountSignup) {
                                error_msg = "CONTINUEFREESIGNUP";
                            } else {
                                if(jr.optBoolean("fa")) {
                                    error_msg = "NOACCOUNTFREEAVAILABLE";
                                } else {
                                    error_msg = "NOACCOUNT";
                                }
                            }
                        } else if (httpclient.getStatusCode() == 400) {
                            error_msg = "ERROR";
                        } else if (httpclient.getStatusCode() == 402) {
                            // 402 maps to the renewal prompt, while 400 and every other status
                            // fall back to "ERROR".
                            error_msg = "NEEDS_RENEWAL";
                        } else {
                            error_msg = "ERROR";
                        }

                    } catch (DroidClient.ServiceIssuesException e) {
                        e.printStackTrace();
                    } catch (DroidClient.NoNetworkException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {

                    
                    Log.e(LOG_TAG, "facebook login auth call failed", e);

                } catch (UnsupportedEncodingException e) {

                    Log.e(LOG_TAG, "facebook login auth call failed", e);

                } catch (HttpHostConnectException e) {
                    
                    // HttpHostConnectException is the IOException raised when the host refuses the
                    // connection, and like the others it is only logged.
                    Log.e(LOG_TAG, "facebook login auth call failed", e);

                }
            } else {
                // With a user token, the Facebook access token is linked using the static username
                // and email in UsersStore. Whatever code connectUserToFb returns is mapped by
                // onPostExecute in the same way as the codes above.
                error_msg = LoginActivity.connectUserToFb(activity, client, UsersStore.username, UsersStore.email, userToken, null, fb.getAccessToken());
                
            }
            return error_msg;                      
        }

        @Override
        protected void onPostExecute(String result) {
            

            if("SUCCESS".equals(result)) {
                
                BrasatoUtils.showDefaultAfterLogin(activity);
            } else if("NOACCOUNTFREEAVAILABLE".equals(result)) {
                
                Intent intent = new Intent(activity, FBNeedAccountActivity.class);
                intent.putExtra("fa", true);
                activity.startActivity(intent);
                activity.finish();
            } else if("NOACCOUNT".equals(result)) {
                Intent intent = new Intent(activity, FBNeedAccountActivity.class);
                intent.putExtra("fa", false);
                activity.startActivity(intent);
                activity.finish();
            } else if("CONTINUEFREESIGNUP".equals(result)) {
                
                NavDialogUtils.openCreateAccountForFree(activity);
            } else if("NEEDS_RENEWAL".equals(result)) {
                UsersStore.setExpirationWarning(activity, true);
                Intent i = new Intent(activity, NeedRenewalDialogActivity.class);
                NavDialogUtils.openActivity(activity, i);
            } else {
                
                sendFbError();
            }
        }
    }

    /**
     * userToken stays null here, so the background step takes the login path. isFreeAccountSignup
     * defaults to false in the first two constructors.
     */
    public MyFacebookLoginListener(Facebook fb, Activity activity) {
        this.fb = fb;
        this.activity = activity;
    }

    public MyFacebookLoginListener(Facebook fb, Activity activity, String ut) {
        this.fb = fb;
        this.activity = activity;
        this.userToken = ut;
    }
    
    public MyFacebookLoginListener(Facebook fb, Activity activity, String ut, boolean isFreeAccountSignup) {
        this.fb = fb;
        this.activity = activity;
        this.userToken = ut;
        this.isFreeAccountSignup = isFreeAccountSignup;
    }

    /**
     * The dialog's Bundle is ignored, because the background task reads the access token from fb
     * instead.
     */
    public void onComplete(Bundle values) {
        if (App.isLocal) {
            Log.d(LOG_TAG, "onComplete");
        }
        FBLoginUserOperation lco = new FBLoginUserOperation();
        lco.execute();
    }

    public void onFacebookError(FacebookError error) {
        if (App.isLocal) {
            Log.d(LOG_TAG, "onFacebookError", error);
        } 
        
        sendFbError();        
    }

    /**
     * Dismisses any fragment already tagged "dialog" before adding the alert under that same tag.
     * commitAllowingStateLoss lets this run after the activity has saved its state, where commit
     * would throw IllegalStateException.
     */
    private void sendFbError() {
        DialogFragment ft = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog");
        if(ft != null) {
            ft.dismiss();
        }
        AlertDialogFragment frag = AlertDialogFragment.newInstance(
                        "Facebook Error",
                        "There was a problem logging into facebook.  Try again.");
        FragmentTransaction transaction= activity.getSupportFragmentManager().beginTransaction();
        transaction.add(frag, "dialog");
        transaction.commitAllowingStateLoss();
    }

    public void onError(DialogError e) {
        if (App.isLocal) {
            Log.d(LOG_TAG, "onError", e);
        }
        
        sendFbError();
    }

    /**
     * Cancelling only logs, with no error dialog and no login attempt.
     */
    public void onCancel() {
        if (App.isLocal) {
            Log.d(LOG_TAG, "onCancel");
        }

    }

}
