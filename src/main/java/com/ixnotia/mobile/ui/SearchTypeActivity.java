/*
 * Lets the user pick a search type from a spinner, type a keyword and open the matching results
 * screen. The spinner position, kept in searchType, chooses both the target activity and the
 * extras sent to it, and the keyword is first saved to search history under that type. History
 * goes to a per-user CartCountManager when a login ticket exists, and otherwise to a CartStore
 * keyed by the device's Android ID.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.util.DisplayUtils;

public class SearchTypeActivity extends BaseActivity {

    protected LayoutInflater inflater;

    EditText searchInput;
    private Spinner typeSpinner;

    private CartCountManager cloudHistory;
    private CartStore localHistory;
    /**
     * Holds the position chosen in the spinner, from 0 to 3 in the order of R.array.searchname; it
     * defaults to 0.
     */
    public int searchType = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search action runs doSearch and then still falls through to the base class handling.
        if (id == R.id.action_search) {
            doSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupActionBar() {

        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Turning off the home and title and using a transparent icon leaves only the custom
        // search title view in the action bar.
        actionBar.setIcon(R.color.transparent);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_search);
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initViews() {

        super.initViews();

        typeSpinner = (Spinner) findViewById(R.id.spin_serach);
        typeSpinner.setAdapter(createTypeAdapter());
        typeSpinner.setOnItemSelectedListener(new SearchTypeSelectedListener(this));

        searchInput = (EditText) findViewById(R.id.et_search_input);
        searchInput.setTextAppearance(getSupportActionBar().getThemedContext(),
                R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
    }


    private SpinnerAdapter createTypeAdapter() {
        // The type names come from a string array, and their order defines the searchType values.
        String[] data = getResources().getStringArray(R.array.searchname);
        return new SearchTypeAdapter(this, getSupportActionBar().getThemedContext(),
                R.layout.support_simple_spinner_dropdown_item,
                data);

    }

    /**
     * Hides the keyboard and shows a toast if the text is empty, then picks the history store
     * based on login state. A trimmed non-empty keyword with type 0 to 3 saves history, starts the
     * target screen with the keyword as details and finishes this page; any other case leaves the
     * page open.
     */
    private void doSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(SearchTypeActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (searchInput.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.value_inavailable), 2000).show();
        }
        // Only one of the two stores is created per call, matching the same ticket check used when
        // saving below.
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            String androidId =Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            localHistory = new CartStore(this, androidId);
        } else {

            cloudHistory = new CartCountManager(this, DisplayUtils.getUserId());
        }
        // Type 0 opens cloud products with type 0 and searchtype 0. Type 1 opens suppliers with
        // type 2, and type 2 opens cloud products with searchtype 1. Type 3 opens suppliers with
        // type 2 and searchtype 1. For example, type 2 with tea opens SearchCloudProductActivity
        // with details tea, type 0 and searchtype 1.
        if (searchType == 0 && !searchInput.getText().toString().trim().equals("")) {

            if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                cloudHistory.addHistory(searchType, searchInput.getText().toString());
            } else {
                localHistory.addHistory(searchType, searchInput.getText().toString());
            }

            Intent intent = new Intent(SearchTypeActivity.this,
                    SearchCloudProductActivity.class);

            intent.putExtra("details", searchInput
                    .getText().toString());
            intent.putExtra("type", "0");
            intent.putExtra("searchtype", "0");
            startActivity(intent);
            // Finishing removes the search page, so Back from the results skips it.
            finish();

        } else if (searchType == 1 && !searchInput.getText().toString().trim().equals("")) {


            if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                cloudHistory.addHistory(searchType, searchInput.getText().toString());
            } else {
                localHistory.addHistory(searchType, searchInput.getText().toString());
            }

            Intent intent = new Intent(SearchTypeActivity.this,
                    SearchSuppliersDetailActivity.class);

            intent.putExtra("details", searchInput
                    .getText().toString());
            intent.putExtra("type", "2");

            startActivity(intent);
            finish();


        } else if (searchType == 2 && !searchInput.getText().toString().trim().equals("")) {

            if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                cloudHistory.addHistory(searchType, searchInput.getText().toString());
            } else {
                localHistory.addHistory(searchType, searchInput.getText().toString());
            }

            Intent intent = new Intent(SearchTypeActivity.this,
                    SearchCloudProductActivity.class);

            intent.putExtra("details", searchInput
                    .getText().toString());
            intent.putExtra("type", "0");
            intent.putExtra("searchtype", "1");

            startActivity(intent);
            finish();


        } else if (searchType == 3 && !searchInput.getText().toString().trim().equals("")) {

            if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                cloudHistory.addHistory(searchType, searchInput.getText().toString());
            } else {
                localHistory.addHistory(searchType, searchInput.getText().toString());
            }

            Intent intent = new Intent(SearchTypeActivity.this,
                    SearchSuppliersDetailActivity.class);

            intent.putExtra("details", searchInput
                    .getText().toString());
            intent.putExtra("type", "2");
            intent.putExtra("searchtype", "1");

            startActivity(intent);
            finish();


        }
    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(SearchTypeActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }



    /**
     * 搜索类型下拉框（R.array.searchname 的顺序即搜索类型 0..3），用 ActionBar 的主题显示
     */
    static class SearchTypeAdapter extends ArrayAdapter<String> {

        /**
         * The themed context makes the spinner text match the action bar. The same layout is used
         * for both the closed spinner and its drop-down list.
         */
        SearchTypeAdapter(SearchTypeActivity activity, Context themedContext, int resource, String[] objects) {
            super(themedContext, resource, objects);
            setDropDownViewResource(resource);
        }
    }

    /**
     * 选中的位置即搜索类型
     */
    static class SearchTypeSelectedListener implements AdapterView.OnItemSelectedListener {
        private final SearchTypeActivity activity;

        SearchTypeSelectedListener(SearchTypeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the raw position, so reordering the string array changes which screen each
            // name opens.
            activity.searchType = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
