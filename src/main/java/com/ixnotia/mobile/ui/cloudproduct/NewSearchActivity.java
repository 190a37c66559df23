/*
 * Runs a search screen. A search field in the toolbar passes every text change to an embedded
 * SearchHotWordFragment. Submitting opens a result screen chosen by the caller's EXTRA_FROM value.
 * A search can be submitted from the action_search menu item, the tv_search view, the keyboard
 * search action or Enter key, and callBack. afterTextChanged uses searchFragment, which is only
 * set at the end of initViews.
 */
package com.ixnotia.mobile.ui.cloudproduct;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.NewSearchMarketActivity;
import com.ixnotia.mobile.ui.brandagent.SearchBrandResultActivity;
import com.ixnotia.mobile.ui.circle.activity.SearchFriendsActivity;
import com.ixnotia.mobile.ui.cloudproduct.fragment.SearchHotWordFragment;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.ToastUtils;

/**************************************************
 @description 搜索页面
 *************************************************/

public class NewSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText searchEditText;
    private TextView searchTextView;
    private TextView friendsSearchView;

    private SearchHotWordFragment searchFragment;
    /**
     * Used both to add the hot-word fragment and to look it up again, so the two calls must use
     * the same tag.
     */
    private String fragmentTag = "tag_searchhotword_fragment";

    /**
     * Only FROM_MARKET and FROM_AGENT get their own target in startSearch; FROM_SHOPPING and any
     * other value go to SearchResultActivity.
     */
    public static final String EXTRA_FROM = "extra_from";
    public static final String FROM_MARKET = "market";// 市场
    public static final String FROM_SHOPPING = "shopping";// 购物中心
    public static final String FROM_AGENT = "agent";// 品牌代理

    /**
     * Read from EXTRA_FROM in initViews; "" when the caller passes none, so the equals checks in
     * startSearch need no null guard and such searches open SearchResultActivity.
     */
    private String searchFrom = "";

    /**
     * Set in createContentView and reused by initViews to inflate the toolbar widget, so initViews
     * depends on createContentView having run first.
     */
    protected LayoutInflater inflater;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startSearch();
        }
        // Passes every item on to the base class, including the search item handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_new_search, container, false);
    }

    @Override
    protected void initViews() {
        // Inflated with attachToRoot false and then added by hand; it is attached before the
        // findViewById calls below, so views inside it can be found through the activity.
        View view = inflater.inflate(R.layout.widget_toolbar_search, toolbar, false);
        toolbar.addView(view);

        friendsSearchView = (TextView)findViewById(R.id.tv_search_friends);
        friendsSearchView.setOnClickListener(this);
        searchTextView = (TextView)findViewById(R.id.tv_search);
        searchTextView.setOnClickListener(this);
        searchEditText = (EditText)findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null for plain IME actions, so it is checked before reading the key
                // code; returning true marks the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        // Overwrites the default only when the extra is present, so searchFrom is never null.
        if (getIntent().getStringExtra(EXTRA_FROM) != null) {
            searchFrom = getIntent().getStringExtra(EXTRA_FROM);
        }
        // Passes the origin and the caller's filters on to the hot-word fragment; type_select
        // defaults to 0 and smallType may be null.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FROM, searchFrom);
        bundle.putInt("type_select", getIntent().getIntExtra("type_select", 0));
        bundle.putString("smallType", getIntent().getStringExtra("smallType"));
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.ll_content, SearchHotWordFragment.class, bundle, fragmentTag);
        // Looked up by tag right after being shown, so later text changes can be forwarded to it.
        searchFragment = (SearchHotWordFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }


    /**
     * Takes a View so it can serve as a click handler; it submits the same way as the other
     * triggers.
     */
    public void callBack(View view) {
        startSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_friends:
                //点击搜索好友按钮,去到好友搜索页面
                Intent intent = new Intent(this, SearchFriendsActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_search:
                startSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        String keyword = searchEditText.getText().toString();
        // TextUtils.isEmpty only rejects null or zero length, so a keyword of two spaces is not
        // rejected and is searched as typed.
        if (TextUtils.isEmpty(keyword)) {

            ToastUtils.show(this, "请输入搜索关键字");
        } else {
            // For example, EXTRA_FROM "agent" opens SearchBrandResultActivity with the keyword in
            // "data".
            if (searchFrom.equals(FROM_MARKET)) {
                Intent intent = new Intent(this, NewSearchMarketActivity.class);
                intent.putExtra("data", keyword);
                startActivity(intent);
            } else if (searchFrom.equals(FROM_AGENT)) {
                Intent intent = new Intent(this, SearchBrandResultActivity.class);
                intent.putExtra("data", keyword);
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, SearchResultActivity.class);
                // Forwards type_select and smallType from this activity's own intent, so the
                // result screen gets the same filters the hot-word fragment received.
                intent.putExtra("type_select", getIntent().getIntExtra("type_select", 0));
                intent.putExtra("data", keyword);
                intent.putExtra("smallType", getIntent().getStringExtra("smallType"));
                startActivity(intent);

            }
        }
    }


    /**
     * @description ###########################TextWatcher###########################
     **************************************************/

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = searchEditText.getText().toString();
        // Runs on every edit, including deletions down to an empty string, which is also passed to
        // the fragment.
        searchFragment.search(text);
    }
}
