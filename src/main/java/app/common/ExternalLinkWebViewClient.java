package app.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends every link the page navigates to into an external viewer instead of loading it in the
 * WebView.
 */
public class ExternalLinkWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        // Throws ActivityNotFoundException if nothing handles the URL, and needs an activity
        // context or a new-task flag.
        webView.getContext().startActivity(intent);
        return true;
    }
}
