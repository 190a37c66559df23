/*
 * Hosts a SearchResultFragment driven by a SearchView in the options menu. loadData runs an
 * empty-keyword search, which creates the fragment; later submitted queries are trimmed and passed
 * to that same fragment through setKeyword.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.fragment.SearchResultFragment;

public class CloudProductActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "fragment";
    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cloud_product, menu);
        // The action view can be null, in which case no query listener is attached.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));


        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_cloud_product);

    }


    @Override
    protected void initViews() {
        super.initViews();

    }

    private SearchResultFragment searchFragment;

    @Override
    protected void loadData() {
        super.loadData();
        // searchView may still be null if the menu has not been built yet, which search checks
        // before hiding the keyboard.
        search("");
    }


    private void search(String keyword) {
        if (searchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard whenever a search is made.
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        // Only the first call creates the fragment; later calls reuse it and just change the
        // keyword.
        if (searchFragment != null) {
            searchFragment.setKeyword(keyword);
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("search_keyword", keyword);
            searchFragment = (SearchResultFragment) FragmentUtil.showFragmentByClass(this,
                    getFragmentHelper(), R.id.fragment_container,
                    SearchResultFragment.class, bundle, FRAGMENT_TAG
            );
        }
    }

    /**
     * 提交搜索时按关键字重新搜索
     */
    static class SearchQueryListener implements SearchView.OnQueryTextListener {
        private final CloudProductActivity activity;

        SearchQueryListener(CloudProductActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A null query is treated as an empty keyword.
            activity.search(query == null ? "" : query.trim());
            // Returning true marks the submit as handled.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false means typing alone never triggers a search.
            return false;
        }
    }
}
