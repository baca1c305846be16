package app.common;

import android.content.ActivityNotFoundException;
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
        // Needs an activity context or a new-task flag; a URL that nothing handles is ignored.
        try {
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this URL; the page stays where it is.
        }
        return true;
    }
}
