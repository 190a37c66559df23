/*
 * Shows a customer search screen, with a keyword box and button in the toolbar and a history
 * fragment filling the body. A non-empty keyword is handed back to the calling screen as the
 * activity result. It is also moved to the front of the keyword history in JsonPreferences under
 * SearchHistoryFragment.HISTORY_KEY. The history fragment reads that list and can send a keyword
 * back through returnKeyword.
 */
package com.ixnotia.mobile.ui.rebate;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.ui.rebate.search.CustomerListFragment;
import com.ixnotia.mobile.ui.rebate.search.SearchHistoryFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.ArrayList;
import java.util.List;

public class SearchMyCustomerActivity extends BaseAQActivity {
    public static final String EXTRA_TYPE = "extra_type";

    private View toolbarView;

    private EditText searchInput;
    private TextView searchButton;

    private SearchHistoryFragment historyFragment;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup contentView) {
        return inflater.inflate(R.layout.activity_my_customer, contentView, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initViews() {
        super.initViews();
        // The custom toolbar layout is inflated against the base class's toolbar without attaching
        // it, then added by hand after the default title is blanked.
        toolbarView = getLayoutInflater().inflate(R.layout.toolbar_my_customer, toolbar, false);
        setTitle("");
        toolbar.addView(toolbarView);

        searchInput = (EditText) findViewById(R.id.et_text);
        searchButton = (TextView) findViewById(R.id.tv_search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchInput.getText().toString();
                // An empty box only shows a toast; nothing is returned or saved.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(SearchMyCustomerActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    // finish() inside returnKeyword only schedules the close, so the history
                    // update below still runs.
                    returnKeyword(keyword);
                    List<String> historyKeywords = JsonPreferences.getList(SearchMyCustomerActivity.this, SearchHistoryFragment.HISTORY_KEY, String.class);
                    if (historyKeywords == null)
                        historyKeywords = new ArrayList<>();
                    // Removing an earlier copy first keeps each keyword once, most recent first:
                    // with history [a, b] and keyword b, the saved list becomes [b, a].
                    if (historyKeywords.contains(keyword))
                        historyKeywords.remove(keyword);
                    historyKeywords.add(0, keyword);
                    JsonPreferences.putObject(SearchMyCustomerActivity.this, SearchHistoryFragment.HISTORY_KEY, historyKeywords);
                }
            }
        });

        historyFragment = new SearchHistoryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_root, historyFragment).commit();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    /**
     * Shared exit for the search button and the history list: puts the keyword under
     * CustomerListFragment.EXTRA_KEYWORD, sets result code MyCustomerActivity.REQUEST_SEARCH and
     * closes the screen.
     */
    public void returnKeyword(String keyword) {
        Intent intent = new Intent();
        intent.putExtra(CustomerListFragment.EXTRA_KEYWORD, keyword);
        setResult(MyCustomerActivity.REQUEST_SEARCH, intent);
        finish();
    }
}
