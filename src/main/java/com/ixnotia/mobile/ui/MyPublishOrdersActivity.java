/*
 * Shows the procurement order list as a web page inside a pull-to-refresh layout, with a native
 * menu action for publishing a new order. initViews adds a WebContentFragment for the URL from
 * UrlConfig and shows a loading dialog. The fragment's progress callback later closes that dialog
 * and stops the refresh spinner. Pulling to refresh is allowed only while the page is scrolled to
 * the top, and Back steps through the page history before leaving the screen.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

public class MyPublishOrdersActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private WebContentFragment webFragment;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_my_publish_orders);
    }

    @Override
    protected void initViews() {
        super.initViews();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        // This listener uses webFragment, which is assigned further down; it only fires on
        // scrolls, which happen after that assignment.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // 仅当网页滚动到顶部时允许下拉刷新
                if(webFragment.getScrollOffset() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // Reloads the page; the spinner is stopped by the progress callback once loading reaches
        // 100.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webFragment.refresh();
            }
        });

        // commit is asynchronous, so the fragment's WebView does not exist yet when this method
        // returns.
        webFragment = new WebContentFragment();
        Bundle args = new Bundle();
        args.putString("url", UrlConfig.getUrl(this, "OKWWAPURL_MYPROCUREMENTORDERLISTURL"));
        webFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_content, webFragment);
        transaction.commit();
        webFragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Progress 100 ends both the first load and any pull-to-refresh reload, so both
                // indicators are cleared here.
                if(newProgress >= 100) {
                    loadingDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {

            }

            @Override
            public void onCloseWindow(WebView webView) {

            }
        });

        // The dialog cannot be closed by tapping outside it; in this class only the progress
        // callback dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish_new_orders, menu);

        MenuItem item = menu.findItem(R.id.action_publish_new_orders);
        // The menu item uses a custom action view, so the click is attached to its tv_publish
        // child rather than through onOptionsItemSelected.
        View root = MenuItemCompat.getActionView(item);
        View tvPublish = root.findViewById(R.id.tv_publish);
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyPublishOrdersActivity.this, PublishPurchaseOrderActivity.class));
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        // Goes back within the page history while there is any, and only then closes the activity.
        if(webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static so the framework can re-create the fragment from its class without an outer activity
     * instance.
     */
    public static class WebContentFragment extends WebFragment {
        @Override
        protected void initFindView(View rootView) {
            super.initFindView(rootView);

            WebSettings settings = mWebView.getSettings();
            // LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they exist, even expired
            // ones, and goes to the network only otherwise.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        public boolean canGoBack() {
            return mWebView.canGoBack();
        }

        public void goBack() {
            mWebView.goBack();
        }

        /**
         * Returns 0 exactly when the page is at the top, which is what enables pull-to-refresh.
         */
        public int getScrollOffset() {
            return mWebView.getScrollY();
        }
    }
}
