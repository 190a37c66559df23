/*
 * Search input screen for a seller's store. It hosts a hot-word fragment that receives the typed
 * text after every edit, and it starts StoreSearchResultActivity when the user searches. The
 * "type_select" and "weishop" extras it was started with are passed on unchanged, both to the
 * fragment's arguments and to the result screen. initViews must run before any text change,
 * because afterTextChanged uses the fragment reference that initViews looks up.
 */
package com.ixnotia.mobile.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.store.fragment.SearchHotWordFragment;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.ToastUtils;

/**
 * 搜索页搜索界面(卖家店铺)
 */
public class StoreSearchActivity extends BaseActivity implements TextWatcher {

    public static final String EXTRA_FROM = "extra_from";

    protected LayoutInflater inflater;

    private EditText searchEdit;

    private SearchHotWordFragment hotwordFragment;
    private String fragmentTag = "tag_store_hotword_fragment";

    @Override
    protected void initViews() {
        super.initViews();

        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(this);
        // The search key on the soft keyboard and a hardware Enter key both run the search. Any
        // other action returns false, so the system handles it as usual.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();

                    handled = true;
                }
                return handled;
            }
        });

        Bundle bundle = new Bundle();
        bundle.putInt("type_select", getIntent().getIntExtra("type_select", 0));
        bundle.putString("weishop", getIntent().getStringExtra("weishop"));
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.ll_content,
                SearchHotWordFragment.class, bundle, fragmentTag);

        // The fragment is looked up by the same tag passed to showFragmentByClass, and
        // afterTextChanged uses this reference.
        hotwordFragment = (SearchHotWordFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * Public handler that takes a View and runs the same search as the keyboard action.
     */
    public void callBack(View view) {
        performSearch();
    }

    private void performSearch() {
        String keyword = searchEdit.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length. Empty text shows a toast and
        // keeps the user on this screen, while text of only spaces is still searched as typed.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(StoreSearchActivity.this, "请输入搜索关键字");
        } else {
            Intent i = new Intent(this, StoreSearchResultActivity.class);
            i.putExtra("type_select", getIntent().getIntExtra("type_select", 0));
            // The raw keyword goes under "data", which the result screen reads as its keyword.
            i.putExtra("data", keyword);
            i.putExtra("weishop", getIntent().getStringExtra("weishop"));
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_store_search, container,
                false);
    }

    // 修改热点词
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The method reads the whole field rather than the Editable argument, so the fragment
        // always filters on the full current text. When the field is cleared, that text is the
        // empty string.
        String keyword = searchEdit.getText().toString();
        hotwordFragment.searchHotWords(keyword);
    }
}
