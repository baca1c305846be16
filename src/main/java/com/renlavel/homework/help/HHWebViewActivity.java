/*
 * Shows a web page named by the intent's "url" extra in a WebView with JavaScript enabled. The
 * toolbar title comes from the "title" extra. A progress bar shows while each page loads, each
 * loaded page is reported to the app tracker, and the app's own link closes the screen.
 */
package com.renlavel.homework.help;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;

public class HHWebViewActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hh_web_view);
        // The framework action bar is null under the AppCompat theme, so the support one is used,
        // and only when one has been set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setToolbarTitle(getIntent().getStringExtra("title"));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        // The client is set right after the load starts; the load runs asynchronously, so it still
        // receives this page's callbacks.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(App.debugLogging)
                   Log.d("HHWebViewActivity loading:",url);
                // The part after "#" is dropped so anchors on one page count as one view;
                // "a/page#part" is tracked as "a/page".
                String dpUrl = url.contains("#")? url.substring(0,url.indexOf("#")) : url;
                App.getTracker(view.getContext()).trackPageView(view.getContext(),"HHWebView - "+ dpUrl);


                // the app's own link closes this screen
                if(url.equals("myhomework://mentored")){
                    finish();
                }

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView instead of leaving for another app, and
                // returning true stops the default handling.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
