/*
 * Shows three search suggestions for a keyword in a full-width list popup. Each row opens a
 * different search screen, and the keyword travels as the EXTRA_DETAILS extra. A row's list
 * position picks the screen class from TARGETS. The labels array and TARGETS therefore have to
 * stay in the same order.
 */
package com.ixnotia.mobile.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnotia.mobile.ui.SearchActivity;
import com.ixnotia.mobile.ui.SearchCloudProductActivity;
import com.ixnotia.mobile.ui.SearchShopActivity;
import com.ixnotia.mobile.ui.SearchSuppliersActivity;

/**
 * 输入关键字时的搜索建议：按云产品、供应商或店铺搜索该关键字。
 */
public class SuggestPopupWindow extends PopupWindow {

    /**
     * This array is indexed by the tapped list position. Entry 0, 1 or 2 must describe the same
     * search as the label at that index.
     */
    private static final Class<?>[] TARGETS = {SearchCloudProductActivity.class, SearchSuppliersActivity.class,
            SearchShopActivity.class};

    public SuggestPopupWindow(final Activity activity, final String keyword) {
        super(activity);
        // The keyword is placed in the labels as given. An empty keyword still yields three rows
        // with empty quotes.
        String[] labels = {"搜索“" + keyword + "”相关产品", "搜索“" + keyword + "”相关供应商",
                "搜索“" + keyword + "”相关店铺"};
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Worked example: tapping the second row gives position 1, which starts
                // SearchSuppliersActivity with the keyword attached.
                Intent intent = new Intent(activity, TARGETS[position]);
                intent.putExtra(SearchActivity.EXTRA_DETAILS, keyword);
                activity.startActivity(intent);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // setFocusable is never called, so the popup stays non-focusable and key input keeps going
        // to the activity window that holds the keyword field.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
