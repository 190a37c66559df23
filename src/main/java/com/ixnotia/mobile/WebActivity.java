/*
 * Hosts a web page in a fragment, taking the page address and an optional title from the launching
 * intent and passing the address to the fragment in a bundle. The activity registers itself as the
 * fragment's listener, so page progress, page title and window-close events come back here to
 * drive the window's progress bars, the title and finishing. A static reference to the running
 * activity lets the nested fragment class hand its WebView back, so subclasses can configure it in
 * configureWebView. That reference is set in onCreate and cleared in onDestroy.
 */
package com.ixnotia.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.ixnotia.mobile.utils.FragmentUtil;

public class WebActivity extends BaseActivity implements WebFragment.OnWebViewListener{
    protected WebFragment webFragment;
    protected WebView webView;
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";
    private String title;

    private static final String FRAGMENT_TAG = "web_fragment";

    /**
     * Holds only the most recently created activity; the fragment skips WebView configuration
     * while it is null.
     */
    private static WebActivity instance;

    @Override
    protected void preInit() {
        super.preInit();
        // Both progress features are requested so that the bar calls in onProgressChanged have
        // bars to drive.
        requestFeature(Window.FEATURE_PROGRESS);
        requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup materialGroup) {
        return inflater.inflate(com.ixnotia.mobile.base.R.layout.activity_web, materialGroup, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Kept in a field because a non-empty intent title blocks page titles in onReceivedTitle.
        title  = getIntent().getStringExtra(TITLE_KEY);
        if(!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        Bundle bundle = new Bundle();
        String url = getIntent().getStringExtra(URL_KEY);
        // Without a url extra the fragment still receives an empty bundle.
        if (url != null){
            bundle.putString(URL_KEY, url);
        }
        // The fragment class comes from getFragmentClass, so subclasses can swap it without
        // repeating this setup.
        webFragment = (WebFragment) FragmentUtil.showFragmentByClass(this,getSupportFragmentManager(),com.ixnotia.mobile.base.R.id.web_container,
                getFragmentClass(),bundle,FRAGMENT_TAG);
        webFragment.setOnWebViewListener(this);

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        setProgress(progress);
        // Progress 40 shows both bars; 100 hides them.
        if(progress>=100) {
            setProgressBarIndeterminateVisibility(false);
            setProgressBarVisibility(false);
        } else {
            setProgressBarIndeterminateVisibility(true);
            setProgressBarVisibility(true);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Only the fragment's own WebView closing finishes the activity; other windows are
        // ignored.
        if(webFragment!=null && window==webFragment.mWebView) {
            finish();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Uses view.getTitle() rather than the title parameter, and only when the intent supplied
        // no title.
        if(TextUtils.isEmpty(this.title)) {
            if(!TextUtils.isEmpty(view.getTitle())) {
                setTitle(view.getTitle());
            }
        }
    }

    /**
     * Empty hook; it is called with the fragment's WebView once the fragment reaches
     * addJavascriptInterface.
     */
    protected void configureWebView(WebView webView) {
    }

    protected Class<? extends WebFragment> getFragmentClass() {
        return WebWithJsFragment.class;
    }

    public void setRefreshing(boolean refreshing) {
        // Only swipe fragments have a refresh indicator; for other fragments this does nothing.
        if(webFragment!=null && webFragment instanceof SwipeWebFragment) {
            ((SwipeWebFragment)webFragment).setRefresh(refreshing);
        }
    }

    public static class WebWithJsFragment extends SwipeWebFragment{
        @Override
        protected void addJavascriptInterface(WebView webView) {
            // No activity alive means the WebView is neither stored nor configured.
            if(instance!=null) {
                instance.webView = webView;
                instance.configureWebView(webView);
            }
        }
    }
}
