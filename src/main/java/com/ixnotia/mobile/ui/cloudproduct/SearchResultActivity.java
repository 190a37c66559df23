/*
 * Shows results for a keyword passed in "data". The keyword fills a disabled EditText and the
 * title. A CloudProductResultFragment is embedded in android.R.id.tabcontent with the keyword,
 * bigType, smallType and search_content. Tapping ll_linearlayout closes the screen. Helpers build
 * tab label views, toggle their bold text and build search URLs from a store key.
 */
package com.ixnotia.mobile.ui.cloudproduct;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.cloudproduct.fragment.CloudProductResultFragment;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.UrlConfig;

/**************************************************
 @description 搜索结果界面
 *************************************************/

public class SearchResultActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * TAB_RETAIL also serves as the tag of the embedded result fragment.
     */
    public static final String TAB_RETAIL = "tab_retail";// 零售分销区
    public static final String TAB_AREA = "tab_area";// 落地店区
    public static final String TAB_AGENT = "tab_agent";// 品牌代理区

    /**
     * These three are assigned only by createTabView, one per matching title.
     */
    private TextView retailTab;// 零售标题
    private TextView areaTab;// 落地店区标题
    private TextView agentTab;// 品牌代理标题

    private LinearLayout resultContainer;
    private CloudProductResultFragment tabFragment;

    private EditText searchEditText;
    private String keyword;// 传递过来的搜索关键字
    private String searchContent;
    private int typeSelect = 0;// 位于哪一个tab


    protected LayoutInflater inflater;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_search_result, container, false);
    }

    @Override
    protected void initViews() {
        typeSelect = getIntent().getIntExtra("type_select", 0);
        keyword = getIntent().getStringExtra("data");
        searchContent = getIntent().getStringExtra("search_content");

        // For example, data "shirt" with no search_content gives searchContent "shirt"; if both
        // are missing, it stays null.
        if (TextUtils.isEmpty(searchContent) && !TextUtils.isEmpty(keyword)) {
            searchContent = keyword;
        }

        resultContainer = (LinearLayout) findViewById(R.id.ll_linearlayout);

        searchEditText = (EditText) findViewById(R.id.et_search);
        searchEditText.setText(keyword);
        // The field only displays the keyword; it cannot be edited on this screen.
        searchEditText.setEnabled(false);
        setTitle(keyword);
        // Tapping the container closes this activity and returns to the screen that started it.
        resultContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("data", keyword);
        bundle.putString("bigType", getIntent().getStringExtra("bigType"));
        bundle.putString("smallType", getIntent().getStringExtra("smallType"));
        bundle.putString("search_content", searchContent);
        // Receives both the raw keyword and searchContent, which may differ when the caller sent
        // search_content.
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), android.R.id.tabcontent, CloudProductResultFragment.class, bundle, SearchResultActivity.TAB_RETAIL);

    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Inflated with a null parent, so the layout's root params are not applied. The field is
     * picked by exact title; any title other than the first two fills agentTab. For example,
     * "落地店进货区" fills areaTab.
     */
    private View createTabView(String title) {
        View retailTabView = LayoutInflater.from(this).inflate(R.layout.item_cloud_product_tag, null);
        if (title.equals("零售分销区")) {
            retailTab = (TextView) retailTabView.findViewById(R.id.tv_tab);
            retailTab.setText(title);
        } else if (title.equals("落地店进货区")) {
            areaTab = (TextView) retailTabView.findViewById(R.id.tv_tab);
            areaTab.setText(title);
        } else {
            agentTab = (TextView) retailTabView.findViewById(R.id.tv_tab);
            agentTab.setText(title);
        }
        return retailTabView;
    }


    private void setTabBold(boolean tab1, boolean tab2, boolean tab3) {

        // retailTab is used without a null check, so a retail tab must have been created first;
        // the other two are optional.
        retailTab.getPaint().setFakeBoldText(tab1);
        if (areaTab != null) {
            areaTab.getPaint().setFakeBoldText(tab2);
        }
        if (agentTab != null) {
            agentTab.getPaint().setFakeBoldText(tab3);
        }
    }


    /**
     * 构建搜索Url
     */
    private String buildSearchUrl(String storeName) {
        // Only the two store keys below are handled; any other key returns "". For example,
        // "OKWWAPURL_CLOUD_AGENT" gives the agent search template with searchContent placed at
        // {keyword}.
        String url = "";
        if (storeName.equals("OKWWAPURL_CLOUD_STORE")) {
            url = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_STORE_SEARCH");
            url = url.replaceAll("\\{keyword\\}", searchContent);
        } else if (storeName.equals("OKWWAPURL_CLOUD_AGENT")) {
            url = UrlConfig.getUrl(this, "OKWWAPURL_CLOUD_AGENT_SEARCH");
            url = url.replaceAll("\\{keyword\\}", searchContent);
        }
        return url;
    }

}
