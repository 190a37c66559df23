/*
 * Shows an OAuth page in a WebView inside a full-screen translucent dialog, with JavaScript and
 * zoom enabled. The URL given to the constructor loads only after onCreate has inflated the layout
 * and configured the WebView. OAuthWebViewClient keeps http and https navigation inside the
 * WebView and hands tel:, smsto: and other schemes to system activities. The back key notifies the
 * listener before the dialog closes.
 */
package com.ixnotia.mobile.oauth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnotia.mobile.R;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
class OAuthDialog extends Dialog {

    /**
     * Assigned in initWebView, so loadUrl must not run before onCreate.
     */
    protected WebView webView;

    /**
     * Must be set before the user can press back, because onBackPressed calls it directly.
     */
    private OAuthListener listener;

    protected String url;

    private OAuthWebViewClient webViewClient = new OAuthWebViewClient();

    public static final String KEY_URL = "url";

    private static final String TAG = OAuthDialog.class.getSimpleName();

    public interface OAuthListener {
        public void onRedirect(String url);

        public void onTokenReceived(String token, Long expiresAt);

        void onCancel();
    }

    public void setListener(OAuthListener l) {
        this.listener = l;
    }

    class OAuthWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true for every URL stops the WebView from navigating on its own. http and
         * https pages are reloaded into it explicitly, and other schemes become dial, SMS or VIEW
         * intents. A VIEW link that no app can handle is ignored, and empty URLs are consumed
         * silently.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {

                Uri uri = Uri.parse(url);
                if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    view.loadUrl(url);
                } else if (url.toLowerCase(Locale.getDefault()).startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getContext().startActivity(intent);
                } else if (url.toLowerCase(Locale.getDefault()).startsWith("smsto:")) {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    getContext().startActivity(sendIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app can handle this link
                    }
                }

            }

            return true;
        }
    }

    public OAuthDialog(Context context, String url) {
        // The translucent, title-less theme lets the dialog cover the screen around the page.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.webview, and initWebView must run before loadUrl.
        setContentView(R.layout.activity_oauth);
        initWebView();
        loadUrl();
    }

    @Override
    public void onBackPressed() {
        listener.onCancel();
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    public void loadUrl() {
        // A null or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
