/*
 * Opens a theme purchase page in a WebView after getting a temporary token from the sync API.
 * onCreate parses the themeobj extra and starts PurchaseAuthTask. Its background step posts av,
 * di, t and tid to temp-auth-tokens and keeps the returned t value in authToken. Its main-thread
 * step posts that token as tat to the theme's in-app-purchase auth page. The WebView client checks
 * every page start, and on the theme's success path it saves the theme as current and opens the
 * homework screen.
 */
package com.renlavel.themes;

import app.planner.ThemeStore;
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

import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;

import http.HttpRequest2;

import app.common.AppUtils;
import app.common.ApiClient;
import common.HttpResponse;

import entity.StringBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayForThemeWebViewActivity extends BaseActivity {
    private static final String TAG = "PayForThemeWebViewActivity";

    private WebView webView;
    private ProgressBar progressBar;
    JSONObject themeObj;

    /**
     * Parses the themeobj intent extra once and caches it, so later calls do nothing. A
     * JSONException leaves themeObj null, which is why each use below calls this again first.
     */
    void loadThemeObject(){
        if (themeObj == null){
            try {
                themeObj = new JSONObject(getIntent().getStringExtra("themeobj"));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(AppUtils.getIconDrawable(R.drawable.ic_book, this));
        setContentView(R.layout.paytheme);
        loadThemeObject();
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        setToolbarTitle(getIntent().getStringExtra("title"));
        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other AsyncTasks. The empty String array is never read, but it makes params
        // a real String[], so the cast in doInBackground succeeds.
        new PurchaseAuthTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, home included, falls through to closing the screen with a
        // slide-out-to-the-right exit animation.
        switch (item.getItemId()) {
            default:
                break;
        }

        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
        return true;
    }

    public class PurchaseAuthTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAuthToken((String[]) params);
        }
        @Override
        protected void onPostExecute(Object values) {
            showPurchaseWebView((String) values);
        }

        /**
         * Set only on a 200 response; showPurchaseWebView reads it on the main thread after this
         * task finishes.
         */
        String authToken;
        /**
         * Returns SUCCESS on a 200, the response's getAccessToken value on any other status, and
         * null when building or parsing JSON, I/O or the API client fails.
         */
        protected String fetchAuthToken(String... params) {
            try {
                loadThemeObject();
                String url = App.syncBaseUrl + "temp-auth-tokens";
                HttpResponse response = new HttpResponse();
                HttpRequest2 request = new HttpRequest2(url);

                request.setHeader("Authorization", "OAuth " + UserStore.getUserToken(PayForThemeWebViewActivity.this));
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                JSONObject postData = new JSONObject();
                postData.put("av", AppUtils.getAppVersion(PayForThemeWebViewActivity.this));
                postData.put("di", UserStore.getDeviceId(PayForThemeWebViewActivity.this));
                postData.put("t", "theme");
                // A theme object without i gives an empty string here rather than an exception.
                postData.put("tid", themeObj.optString("i"));
                request.setEntity(new StringBody(postData.toString(), "UTF-8"));
                if (App.debugLogging)
                    Log.d(TAG, "sending request:" + request.getUri());

                // Fills response with status and body before returning, so both can be read on the
                // next lines.
                new ApiClient(PayForThemeWebViewActivity.this).fetch(response, request);
                if (response.getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getResponseBody());
                    if (App.debugLogging)
                        Log.d(TAG, "Updating Info:" + response.getResponseBody());
                    authToken = jsonObject.optString("t");
                    return "SUCCESS";
                }else {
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

        /**
         * The result argument is not read; the form body is always tat= followed by authToken.
         */
        protected void showPurchaseWebView(String result){
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            loadThemeObject();
            String s = "tat="+authToken;
            webView.postUrl("https://planner.example/settings/themes/"+themeObj.optString("i")+"/in-app-purchase/auth", s.getBytes());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                    loadThemeObject();

                    if (App.debugLogging)
                        Log.d(TAG, "starting url:" + url);
                    // Example: for a theme whose i is 42 this is
                    // /settings/themes/42/in-app-purchase/success, compared against the end of the
                    // started URL.
                    String successUrl = "/settings/themes/" + themeObj.optString("i") + "/in-app-purchase/success";
                    if (App.debugLogging)
                        Log.d(TAG, "succesurl:" + successUrl);
                    if (url.endsWith(successUrl)) {
                        if (App.debugLogging)
                            Log.d(TAG, "urls matched");
                        // Stores the whole theme object as current, then hands the hosting
                        // activity to openHomework.
                        ThemeStore.saveCurrentTheme(PayForThemeWebViewActivity.this, themeObj);
                        AppUtils.openHomework((Activity) (view.getContext()));
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Loads every followed link in this same WebView instead of passing it to
                    // another app; returning true marks the navigation as handled.
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }
}
