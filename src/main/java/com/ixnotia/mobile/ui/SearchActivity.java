/*
 * Lets the user type a query, pick one of three search types from a spinner, and submit it from
 * the action bar's search item. submitSearch saves the query in the search history under the
 * chosen type, opens the matching result screen with the text in EXTRA_DETAILS, and finishes this
 * screen. The spinner listener keeps searchType equal to the selected position and reloads the
 * recent-search fragment for that type.
 */
package com.ixnotia.mobile.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.fragment.RecentlySearchFragment;
import com.ixnotia.mobile.util.DisplayUtils;

/**
 * 搜索页面
 */
@SuppressLint("ResourceAsColor")
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These values equal spinner positions because the selected position is stored straight into
     * searchType. Reordering R.array.spinnername means changing them too.
     */
    private static final int TYPE_SUPPLIERS = 1;
    private static final int TYPE_SHOP = 2;
    private static final int TYPE_CLOUD_PRODUCT = 0;
    public static final String EXTRA_DETAILS = "details";
    public static final String EXTRA_TYPE = "type";
    public EditText searchInput;
    private Spinner typeSpinner;
    protected LayoutInflater inflater;
    private CartCountManager searchHistory;
    /**
     * Defaults to the product search, position 0, until the spinner reports a selection.
     */
    public int searchType = TYPE_CLOUD_PRODUCT;//商品分类查询种类 默认为商平在售商品


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Submitting does not consume the event; it still passes on to the superclass.
            submitSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initLayout() {

        // The action bar is set up before setContentView. Its title and home parts are hidden, and
        // the custom title_search view takes their place.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.color.transparent);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_search);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        super.initView();
        typeSpinner = (Spinner) findViewById(R.id.spin_serach);
        String spinName[] = getResources().getStringArray(R.array.spinnername);
        SearchTypeSpinnerAdapter spinAdapter = new SearchTypeSpinnerAdapter(this, this, R.layout.support_simple_spinner_dropdown_item, spinName);
        spinAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinAdapter);
        typeSpinner.setOnItemSelectedListener(new SearchTypeSelectedListener(this));
        searchInput = (EditText) findViewById(R.id.et_search_input);
        // Gives the input the action-bar title text style, taken from the bar's themed context.
        searchInput.setTextAppearance(getSupportActionBar().getThemedContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
    }

    private View createTabView(int resId) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.item_tab_indicator_top, null);
        ((TextView) tabView.findViewById(R.id.tv_tab)).setText(resId);
        return tabView;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 提交搜索内容
     */
    public void submitSearch() {
        // A blank or all-space query only shows the message, because each branch below also
        // requires non-empty trimmed text.
        if (searchInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.value_inavailable), 2000).show();
        }
        // The history store is opened for the current user key.
        searchHistory = new CartCountManager(this, DisplayUtils.getUserKey());
        if (searchType == TYPE_SUPPLIERS && !searchInput.getText().toString().trim().equals("")) {
            // Trimming is used only to test for blankness; the untrimmed text is saved and sent.
            // For example, " shoes " passes the test and is passed on with its spaces.
            searchHistory.saveSearch(searchType, searchInput.getText().toString());
            Intent searchSuppliesIntent = new Intent(this, SearchSuppliersActivity.class);
            searchSuppliesIntent.putExtra(EXTRA_DETAILS, searchInput.getText().toString());
            startActivity(searchSuppliesIntent);
            // Finishing takes the search form off the back stack, so going back from the results
            // does not return to it.
            finish();
        } else if (searchType == TYPE_SHOP && !searchInput.getText().toString().trim().equals("")) {
            searchHistory.saveSearch(searchType, searchInput.getText().toString());
            Intent searchShopIntent = new Intent(this, SearchShopActivity.class);
            searchShopIntent.putExtra(EXTRA_DETAILS, searchInput.getText().toString());
            startActivity(searchShopIntent);
            finish();
        } else if (searchType == TYPE_CLOUD_PRODUCT && !searchInput.getText().toString().trim().equals("")) {
            searchHistory.saveSearch(searchType, searchInput.getText().toString());
            Intent searchCloudProductIntent = new Intent(this, SearchCloudProductActivity.class);
            searchCloudProductIntent.putExtra(EXTRA_DETAILS, searchInput.getText().toString());
            startActivity(searchCloudProductIntent);
            finish();
        }

    }


    /**
     * 搜索类型下拉框（R.array.spinnername：0 云产品，1 供应商，2 店铺）
     */
    static class SearchTypeSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Behaves as a plain ArrayAdapter over the given labels.
         */
        SearchTypeSpinnerAdapter(Context context, SearchActivity activity, int resource, String[] objects) {
            super(context, resource, objects);
        }
    }

    /**
     * 选中的位置即搜索类型
     */
    static class SearchTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        private final SearchActivity activity;

        SearchTypeSelectedListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0, 1 or 2 becomes the search type directly.
            activity.searchType = position;
            // the history under the input follows the chosen type
            RecentlySearchFragment history = (RecentlySearchFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_recently_search);
            // The history is reloaded only when the fragment is found and its view exists. The
            // second argument is passed as null.
            if (history != null && history.getView() != null) {
                history.loadHistory(position, null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
