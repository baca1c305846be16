/*
 * Shows a renewal prompt with two buttons. One opens a payment screen. The other shows a progress
 * dialog and posts a renewal request to the sync server in the background, then restarts the
 * homework task. onCreate installs the layout before it looks up either button. The background
 * task uses the apiClient field that onCreate creates, and its result string goes to
 * onRenewalResult.
 */
package com.renlavel.account;

import app.planner.UserStore;

import app.dialog.IndeterminateProgressDialogFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;

import org.apache.http.client.methods.HttpPost;

import org.apache.http.entity.StringEntity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedRenewalDialogActivity extends BaseActivity {
    public static String TAG = "NeedRenewalDialogActivity";
    ApiClient apiClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setupLayout calls setContentView, because
        // Android rejects a feature requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The findViewById calls below depend on this layout being installed first.
        setupLayout(savedInstanceState);

        // Created here on the main thread and used later by RenewalTask on a worker thread.
        apiClient = new ApiClient(this);
        Button renewButton = (Button) findViewById(R.id.btnRenewal);
        ThemeColors.styleLightButton(renewButton);
        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRenewalFlow();
            }
        });
        Button switchToStandardButton = (Button) findViewById(R.id.btnSwitchToStandard);
        ThemeColors.styleButton(switchToStandardButton);

        switchToStandardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                IndeterminateProgressDialogFragment dialog = IndeterminateProgressDialogFragment.newInstance(null, "Switching to Standard");
                dialog.show(ft, "dialog");
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of queuing behind them. The empty String array becomes the params that
                // doInBackground casts back to String[].
                new RenewalTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        });
    }

    /**
     * If either flag is set, the user goes to the in-app web payment page marked as a renewal.
     * Otherwise AccountActivity opens with a flag saying the user came here wanting to pay.
     */
    void startRenewalFlow() {
        if (App.webPurchaseOnly || App.billingUnsupported) {
            Intent newIntent = new Intent(this, PayForRenewalWebViewActivity.class);
            // PayForRenewalWebViewActivity reads this flag to choose the renew token type, the
            // auth page and the success path instead of the upgrade ones.
            newIntent.putExtra("isRenewal", true);
            newIntent.putExtra("title", "planner.example/renew-premium-account");
            ActivityNavigator.startActivityWithFadeIn(this, newIntent);
            App.getTracker(this).trackScreen(this, "/purchaseRenewal/web");
        }
        else {
            Intent newIntent = new Intent(this, AccountActivity.class);
            newIntent.putExtra("fromrenewalwantstopay",true);
            ActivityNavigator.startActivityWithTransition(this,newIntent);
        }
    }
    void setupLayout(Bundle savedInstanceState) {
        setToolbarTitle("Renew your Account");
        setContentView(R.layout.activity_need_renewal_dialog);
    }

    /**
     * A raw AsyncTask, so params and results pass through as Object and are cast back by hand.
     */
    private class RenewalTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] params) {
            // The cast succeeds because the caller passes new String[0] as the varargs array
            // itself, so its runtime type is String[].
            return requestRenewal((String[]) params);
        }

        protected String requestRenewal(String... params) {
            try {
                ApiResponse response = new ApiResponse();
                HttpPost request = new HttpPost(App.syncBaseUrl + "renewals");
                // The OAuth header carries the stored user token, and the JSON body carries the
                // app version, the device id and the rwa flag.
                request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(NeedRenewalDialogActivity.this));
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-type", "application/json");
                JSONObject requestJson = new JSONObject();
                requestJson.put("av", AppUtils.getAppVersion(NeedRenewalDialogActivity.this));
                requestJson.put("di", UserStore.getDeviceId(NeedRenewalDialogActivity.this));
                requestJson.put("rwa", true);
                request.setEntity(new StringEntity(requestJson.toString(), "UTF-8"));
                if (App.debugLogging) {
                    Log.d(TAG, "sending request:" + request.getURI());
                }

                apiClient.fetch(response, request);

                // Only status 200 counts as success, and only then is the expiration-warned flag
                // set in UserStore.
                if (response.getStatusCode() == 200) {
                    // parsed only to make sure the body is valid JSON
                    JSONObject responseJson = new JSONObject(response.getResponseBody());
                    if (App.debugLogging) {
                        Log.d(TAG, "Updating Info:" + response.getResponseBody());
                    }
                    UserStore.setExpirationWarned(NeedRenewalDialogActivity.this, true);
                    return "SUCCESS";
                } else {
                    // Any non-200 reply returns the response's access token, which is never
                    // compared with "SUCCESS" here.
                    return response.getAccessToken();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object param) {
            onRenewalResult((String) param);
        }

        void onRenewalResult(String result) {
            // The result string is not inspected, so the homework task restarts after success,
            // failure and null alike.
            AppUtils.restartHomeworkTask(NeedRenewalDialogActivity.this);
        }
    }
}
