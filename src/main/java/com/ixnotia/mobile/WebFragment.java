/*
 * Hosts a WebView that loads the URL passed in arguments and keeps in-page navigation under
 * control. http and https links stay in the view, tel and smsto open dialing or messaging, and
 * other schemes go to outside apps, with the app's own okwp links pinned to this package. When
 * offline or after a load error the view is hidden and a network panel offers retry and settings.
 * File requests from pages are sent out for an activity result and answered back to the waiting
 * callback, while progress, title and close events go to an optional listener. initFindView must
 * have set mWebView before initData or loadUrl runs, which BaseFragment's onCreateView order
 * ensures.
 */
package com.ixnotia.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.ixnotia.mobile.base.R;

import java.io.File;
import java.util.Locale;

public class WebFragment extends BaseFragment {
    public static final String KEY_URL = "url";
    /**
     * Set in initFindView; loadUrl, refresh and the clients assume it is already assigned.
     */
    protected WebView mWebView;
    private OnWebViewListener listener;
    /**
     * Static, so one handler serves every WebFragment instance and the last one set wins.
     */
    private static OnReceivedErrorHandler errorHandler = null;

    private IxnotiaWebViewClient webViewClient = new IxnotiaWebViewClient();
    private IxnotiaChromeClient webChromeClient = new IxnotiaChromeClient();
    private View vgNetworkInfo;
    private Button btnNetworkSetting;
    /**
     * okwp links whose host equals OKW_HOST are delivered only to this app in
     * shouldOverrideUrlLoading.
     */
    public static final String OKW_SCHEME = "okwp";
    public static final String OKW_HOST = "com.ixnotia.mobile";

    @Override
    protected View getContentView(LayoutInflater inflater,
                                  ViewGroup container) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initFindView(View view) {
        super.initFindView(view);
        mWebView = (WebView) view.findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Added before any page loads, so the first page already sees any bridge a subclass
        // installs.
        addJavascriptInterface(mWebView);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);

        vgNetworkInfo = view.findViewById(R.id.ll_network_info);
        if (vgNetworkInfo != null) {
            // Tapping the network panel retries the argument URL.
            vgNetworkInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initData();
                }
            });
        }
        btnNetworkSetting = (Button) view.findViewById(R.id.btn_network_setting);
        if (btnNetworkSetting != null) {
            btnNetworkSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSetting();
                }
            });
        }
    }


    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_URL)) {
            String url = args.getString(KEY_URL);
            Uri uri = Uri.parse(url);
            if (uri != null && TextUtils.isEmpty(uri.getScheme())) {
                url = "http://" + url;
            }
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
        }
    }

    public void setOnWebViewListener(OnWebViewListener l) {
        listener = l;
    }

    /**
     * Callback of the older single-file chooser path, set by openFileChooser; null when no such
     * request is pending.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Callback of onShowFileChooser, which can take several files; null when no such request is
     * pending.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    private final static int RESULTCODE_FILECHOOSER = 1;
    /**
     * Output file the camera intent writes to; chosen anew each time the default chooser is built.
     */
    private String mCameraFilePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RESULTCODE_FILECHOOSER) {
            // A result with no pending callback has nothing to answer and is ignored.
            if (mUploadMessage == null && mUploadMessages == null) {
                return;
            }

            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                // A picker returns its URI in the intent; a camera given EXTRA_OUTPUT may return
                // no intent, so the planned camera file is used if it now exists.
                if (intent != null) {
                    result = intent.getData();
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        File cameraFile = new File(mCameraFilePath);
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile);
                            // Asks the media scanner to index the new photo.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                            sendBroadcast(mediaScanIntent);
                        }
                    }
                }
            }

            // openFileChooser 的回调
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
            }
            // onShowFileChooser 的回调
            if (mUploadMessages != null) {
                // Clip data, present when several items were picked, is read only on success with
                // an intent. Two picked images give a two-element array, a single result becomes a
                // one-element array, and a cancel answers null.
                ClipData clip = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getClipData() : null;
                if (clip != null && clip.getItemCount() > 0) {
                    Uri[] uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clip.getItemAt(i).getUri();
                    }
                    mUploadMessages.onReceiveValue(uris);
                } else if (result != null) {
                    mUploadMessages.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessages.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared so the next chooser request can start; openFileChooser
            // waits for its field to be null.
            mUploadMessage = null;
            mUploadMessages = null;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public static void setOnReceivedErrorHandler(OnReceivedErrorHandler handler) {
        errorHandler = handler;
    }

    private Intent createDefaultOpenableIntent(String acceptType) {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder options.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);

        // Camera, camcorder and sound recorder appear as extra choices beside the content picker;
        // building the list runs createCameraIntent, which also picks the camera file path.
        Intent chooser = createChooserIntent(createCameraIntent(),
                createCamcorderIntent(), createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * EXTRA_INITIAL_INTENTS adds the given intents as extra entries in the chooser.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // A timestamped name in DCIM/browser-photos, whose directory is created just before, keeps
        // successive captures from overwriting each other.
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    public void loadUrl(String url) {
        // Offline hides the web view as INVISIBLE, keeping its layout space, and shows the panel;
        // nothing is loaded until a later tap on the panel retries.
        if (!isNetworkConnected()) {
            mWebView.setVisibility(View.INVISIBLE);
            if (vgNetworkInfo != null) {
                vgNetworkInfo.setVisibility(View.VISIBLE);
            }
        } else {
            mWebView.setVisibility(View.VISIBLE);
            if (vgNetworkInfo != null) {
                vgNetworkInfo.setVisibility(View.INVISIBLE);
            }
            Uri uri = Uri.parse(url);
            if (uri != null && TextUtils.isEmpty(uri.getScheme())) {
                url = "http://" + url;
            }
            if (TextUtils.isEmpty(url))
                return;
            mWebView.loadUrl(url);
        }
    }

    public void refresh() {
        mWebView.reload();
    }

    /**
     * Receives progress from the chrome client, plus 0 on page start and 100 on page finish from
     * the view client.
     */
    public interface OnWebViewListener {
        public void onProgressChanged(WebView view, int newProgress);

        public void onCloseWindow(WebView window);

        public void onReceivedTitle(WebView view, String title);
    }

    public interface OnWebViewJsListener {

    }

    /**
     * onErrorCheck returns a non-zero code when a page title signals an error; onReceivedTitle
     * then reports it through onReceivedError.
     */
    public interface OnReceivedErrorHandler {
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        public int onErrorCheck(WebView view, String title);
    }

    class IxnotiaWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onLoadFinished runs after super here, while onLoadStarted in onPageStarted runs
            // before super.
            onLoadFinished();
            if (listener != null) {
                listener.onProgressChanged(mWebView, 100);
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onLoadStarted();
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onProgressChanged(mWebView, 0);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if ("http".equalsIgnoreCase(uri.getScheme())
                        || "https".equalsIgnoreCase(uri.getScheme())) {
                    view.loadUrl(url);
                } else if (url.toLowerCase(Locale.getDefault()).startsWith(
                        "tel:")) {
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(call);
                } else if (url.toLowerCase(Locale.getDefault()).startsWith(
                        "smsto:")) {
                    if (isAdded()) {
                        Intent call = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(call);
                    }
                } else if (!url.equalsIgnoreCase("about:blank")) {
                    if (isAdded()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (OKW_SCHEME.equalsIgnoreCase(uri.getScheme()) && OKW_HOST.equalsIgnoreCase(uri.getHost())) {
                            intent.setPackage(getActivity().getPackageName());
                        }
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app can handle this link
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Hides the view and shows the panel before passing the error on to the static handler, if
         * one is set.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mWebView.setVisibility(View.INVISIBLE);
            if (vgNetworkInfo != null) {
                vgNetworkInfo.setVisibility(View.VISIBLE);
            }
            if (errorHandler != null) {
                errorHandler.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    class IxnotiaChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onReceivedTitle(view, title);
            }
            if (errorHandler != null) {
                // A non-zero code is reported with the title as description and the argument URL,
                // or null without one, as the failing URL.
                int errorCode = errorHandler.onErrorCheck(view, title);
                if (errorCode != 0) {
                    Bundle args = getArguments();
                    String url = (args != null && args.containsKey(KEY_URL)) ? args.getString(KEY_URL) : null;
                    errorHandler.onReceivedError(view, errorCode, title, url);
                }
            }
        }


        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // While a single-file request is pending, a new one is not started and its callback is
            // not kept.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                startActivityForResult(createDefaultOpenableIntent(acceptType), WebFragment.RESULTCODE_FILECHOOSER);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }


        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> uploadMsg,
                                         FileChooserParams fileChooserParams) {
            boolean success = true;
            // A pending multi-file request is answered with null first so it is not left waiting
            // when the new one replaces it.
            if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }

            mUploadMessages = uploadMsg;
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = fileChooserParams.createIntent();
            }
            try {
                startActivityForResult(intent, WebFragment.RESULTCODE_FILECHOOSER);
            } catch (ActivityNotFoundException e) {
                // Returning false tells the WebView the callback will not be called, so the field
                // is cleared and the next request starts fresh.
                mUploadMessages = null;
                if (isAdded()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                }
                success = false;
            }

            return success;
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Shows the alert as a toast and confirms at once, so the page script resumes without
            // waiting for the user.
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG)
                    .show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }


        @Override
        public void onCloseWindow(WebView window) {
            if (listener != null) {
                listener.onCloseWindow(window);
            }
        }
    }


    /**
     * Hook called from onPageStarted before the WebView's default handling; SwipeWebFragment shows
     * its spinner here.
     */
    protected void onLoadStarted() {

    }

    /**
     * Hook called from onPageFinished once the WebView reports a page done.
     */
    protected void onLoadFinished() {

    }

    /**
     * Hook for subclasses to install JavaScript bridges; called once from initFindView, before the
     * clients are attached and before any load.
     */
    protected void addJavascriptInterface(WebView webView) {

    }

    private boolean isNetworkConnected() {
        // A detached fragment and a missing active network both count as offline.
        if (isAdded()) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null) {
                return network.isAvailable();
            }
        }
        return false;
    }

    private void openSetting() {
        // Opens the general system settings screen from the network panel's button.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        startActivity(intent);
    }
}
