/*
 * Sets an ExpandableListView's layout height to the summed measured height of its current rows
 * plus the dividers between them.
 */
package com.ixnotia.mobile.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * 提供关于ExpandableListView操作的工具类
 * <p/>
 */
public class ExpandableListUtil {

    /**
     * 计算ExpandableListView高度
     *
     * @param view
     */
    public static void setExpandableListHeight(ExpandableListView view) {
        ListAdapter listAdapter = view.getAdapter();
        int count = listAdapter.getCount();
        int totalHeight = 0;
        // Each row view is created fresh and measured with no size limit in either direction
        // (measure(0, 0)), so its natural height is used.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, view);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Dividers sit only between rows. Three rows of 40px with a 2px divider give 120 + 2*2 =
        // 124, and an empty adapter gives 0.
        params.height = totalHeight + (view.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        view.setLayoutParams(params);
        view.requestLayout();
    }

}
