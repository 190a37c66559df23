/*
 * Shows a web page on the home screen, built on ExternalWebFragment, and registers itself for that
 * fragment's web view callbacks. Each title the page reports becomes the activity title and is
 * kept for getTitle. The options menu adds the home-page action, which opens
 * HomePageCloudGoodsActivity, and passes other items to the superclass.
 */
package com.ixnotia.mobile.ui.mainpage.fragment;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.ixnotia.mobile.ExternalWebFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebFragment;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;

/**
 * 主页中的web页面
 */
public class HomeWebFragment extends ExternalWebFragment implements WebFragment.OnWebViewListener {
    private String title;


    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        setHasOptionsMenu(true);
        // Registers this fragment so that its onReceivedTitle receives page titles.
        setOnWebViewListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home_page:
                Intent intent = new Intent(getActivity(), HomePageCloudGoodsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public String getTitle() {
        // Null until the first page title arrives.
        return title;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {

    }

    @Override
    public void onCloseWindow(WebView webView) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String pageTitle) {
        getActivity().setTitle(pageTitle);
        title = pageTitle;
    }
}
