/*
 * Shows market search results for a keyword passed in the data extra by loading a search URL into
 * a WebFragment. initViews places the keyword in a toolbar title that closes the screen when
 * tapped. initData3 builds the URL, shows a loading dialog and adds the fragment, whose progress
 * callback dismisses the dialog.
 */
package com.ixnotia.mobile.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

public class NewSearchMarketActivity extends BaseAQActivity {
    protected LayoutInflater layoutInflater;
    private String keyword;
    private LoadingDialog loadingDialog;
    private TextView searchTitleView;
    private LinearLayout searchContainer;

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup container) {
        this.layoutInflater = layoutInflater;
        return layoutInflater.inflate(R.layout.activity_new_search, container,
                false);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The top text view is inflated into the toolbar before tv_search is looked up.
        toolbar.addView(getLayoutInflater().inflate(R.layout.widget_top_textview, toolbar, false));
        keyword = getIntent().getStringExtra("data");
        searchTitleView = (TextView) findViewById(R.id.tv_search);
        searchTitleView.setText(keyword);

        searchTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    protected void initData3() {
        loadingDialog = new LoadingDialog(this);
        // Shown before loading starts; it is dismissed only through onProgressChanged below.
        loadingDialog.show();
        searchContainer = (LinearLayout) findViewById(R.id.ll_search);
        searchContainer.setVisibility(View.GONE);
        WebFragment webFragment = new WebFragment();
        webFragment.setOnWebViewListener(new WebFragment.OnWebViewListener() {

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is dismissed once progress passes 90: 91 closes it, 90 does not, and
                // dismiss is called again on each later update.
                if (newProgress > 90) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onCloseWindow(WebView window) {

            }
        });

        // The {keystr} placeholder is replaced with the URI-encoded keyword, or with an empty
        // string when the extra is absent; for example, a space becomes %20.
        String url = UrlConfig.getUrl(this,
                "URL_NEW_MARKET_SEARCH").replace("{keystr}",
                keyword == null ? "" : Uri.encode(keyword));

        Bundle args = new Bundle();
        args.putString("url", url);
        webFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // The fragment goes into ll_content, while the ll_search container stays hidden.
        transaction.add(R.id.ll_content, webFragment);
        transaction.commit();
    }
}
