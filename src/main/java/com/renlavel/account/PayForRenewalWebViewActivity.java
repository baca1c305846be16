/*
 * Hosts a web payment page for renewing or upgrading an account. onCreate reads the isRenewal
 * extra into renewing, sets up the toolbar with back navigation and the title extra, then starts
 * AuthTokenTask. That task posts for a temporary token typed "renew" or "upgrade". On success,
 * loadPaymentPage configures the WebView and POSTs the token as a form field to the matching auth
 * page. Its WebViewClient toggles the progress bar and forces a homework sync when a page URL ends
 * with the matching success path. renewing picks the token type, auth page and success path, so it
 * must be set before the task starts.
 */
package com.renlavel.account;

import app.planner.UserStore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brasato.widget.CustomToolbar;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;

import org.apache.http.client.methods.HttpPost;

import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.AppUtils;

import org.apache.http.entity.StringEntity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForRenewalWebViewActivity extends BaseActivity {
    private WebView webView;
    /**
     * False means upgrade, and only a true isRenewal extra switches it.
     */
    private boolean renewing = false;
    private ProgressBar progressBar;
    private static final String TAG = "PayForRenewalWebViewActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if ( getIntent().getBooleanExtra("isRenewal",false) ) {
            renewing = true;
        }
        // The cast requires the toolbar view in this layout to be a CustomToolbar.
        Toolbar toolbar = (CustomToolbar) this.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(AppUtils.getTintedDrawable(R.drawable.ic_arrow_back_24dp, this));
        applyToolbarStyle();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( App.debugLogging ) {
                    Log.d(TAG,"Finishing activity in setNavigationOnClickListener");
                }
                PayForRenewalWebViewActivity.this.finish();
                // The slide-out animation is set right after finish so that it applies to this
                // activity's exit.
                PayForRenewalWebViewActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
            }
        });

        // If the extra is absent, null is passed as the title.
        setToolbarTitle(getIntent().getStringExtra("title"));

        // Runs on the thread pool with an empty String array as its params, which doInBackground
        // casts back.
        new PayForRenewalWebViewActivity.AuthTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The case label and default share one branch, so every menu item closes the screen the
        // same way as the back arrow.
        switch(menuItem.getItemId()) {
            case 16908332:
            default:
                this.finish();
                this.overridePendingTransition(0, R.anim.slide_out_right);
                return true;
        }
    }

    public class AuthTokenTask extends AsyncTask {
        /**
         * Written in requestAuthToken on the worker thread and read in loadPaymentPage on the main
         * thread. AsyncTask makes doInBackground's writes visible to onPostExecute.
         */
        String authToken;
        protected String requestAuthToken(String... params) {
            try {
                ApiResponse response = new ApiResponse();
                HttpPost request = new HttpPost(App.syncBaseUrl + "temp-auth-tokens");
                request.addHeader("Authorization", "OAuth " + UserStore.getUserToken(PayForRenewalWebViewActivity.this));
                request.addHeader("Accept", "application/json");
                request.addHeader("Content-type", "application/json");
                JSONObject requestJson = new JSONObject();
                requestJson.put("av", AppUtils.getAppVersion(PayForRenewalWebViewActivity.this));
                requestJson.put("di", UserStore.getDeviceId(PayForRenewalWebViewActivity.this));

                // The token type follows renewing, the same field that later picks the auth page
                // and the success path.
                if ( renewing ) {
                    requestJson.put("t", "renew");
                } else {
                    requestJson.put("t", "upgrade");
                }

                request.setEntity(new StringEntity(requestJson.toString(), "UTF-8"));
                if (App.debugLogging) {
                    Log.d(TAG, "sending request:" + request.getURI());
                }
                ApiClient apiClient = new ApiClient(PayForRenewalWebViewActivity.this);
                apiClient.fetch(response, request);
                if (response.getStatusCode() == 200) {
                    JSONObject responseJson = new JSONObject(response.getResponseBody());

                    if (App.debugLogging) {
                        Log.d(TAG, "Updating Info:" + response.getResponseBody());
                    }

                    // optString gives a default instead of throwing when "t" is absent, so the
                    // result is still "SUCCESS".
                    authToken = responseJson.optString("t");
                    return "SUCCESS";
                } else
                    return response.getAccessToken();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiClient.ApiException e) {
                e.printStackTrace();
            } catch (ApiClient.NoConnectionException e) {
                e.printStackTrace();
            }

            // Every caught exception ends here with null, which makes loadPaymentPage show the
            // failure toast.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestAuthToken((String[])params);
        }

        void loadPaymentPage(String param)
        {
            // On any failure nothing loads and a short message is shown; the screen stays empty
            // apart from the toolbar.
            if(param != null && param.equals("SUCCESS")) {
                // The views are looked up only on success, so progressBar and webView stay null
                // after a failure.
                progressBar = (ProgressBar) PayForRenewalWebViewActivity.this.findViewById(R.id.progressBar);
                webView = (WebView) PayForRenewalWebViewActivity.this.findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                // The body is the form field "tat=<token>", sent as raw bytes in the platform
                // default charset.
                String addToScr = "tat=" + authToken;
                if ( renewing ) {
                    webView.postUrl("https://planner.example/renewal-in-app/auth", addToScr.getBytes());
                } else {
                    webView.postUrl("https://planner.example/upgrade-account-in-app/auth", addToScr.getBytes());
                }

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The progress bar shows at each page start and hides in onPageFinished.
                        progressBar.setVisibility(View.VISIBLE);
                        if (App.debugLogging) {
                            Log.d(TAG, "starting url:" + url);
                        }

                        String successPath;
                        if ( renewing ) {
                            successPath = "/renewal-in-app/success";
                        } else {
                            successPath = "/upgrade-account-in-app/success";
                        }

                        if (App.debugLogging) {
                            Log.d(TAG, "succesurl:" + successPath);
                        }

                        // The match is on the URL's ending. For example,
                        // ".../renewal-in-app/success" triggers the sync, but the same path
                        // followed by "?x=1" does not.
                        if (url.endsWith(successPath)) {
                            if (App.debugLogging) {
                                Log.d(TAG, "urls matched");
                            }

                            // The cast requires the WebView's context to be an Activity.
                            AppUtils.startHomeworkForceSync((Activity)view.getContext());
                        }

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading every link here and returning true keeps all navigation inside
                        // this WebView, so later pages still pass through onPageStarted's success
                        // check.
                        view.loadUrl(url);
                        return true;
                    }
                });
            } else {
                Toast.makeText(PayForRenewalWebViewActivity.this, "Unable to load the payment page. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Object s) {
            // onPostExecute runs on the main thread, so the view lookups and WebView calls in
            // loadPaymentPage happen on the UI thread.
            loadPaymentPage((String)s);
        }
    }
}
