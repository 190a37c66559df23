/*
 * A full-width dropdown of fixed price ranges. Clicking a row dismisses the window and reports
 * that row's pair of strings from RANGES, where null means no bound on that side.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 按价格区间筛选的下拉列表；选中后回调区间的最低价和最高价（不限时为 null）。
 */
public class PricePopupWindow extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(String minPrice, String maxPrice);
    }

    /**
     * LABELS and RANGES are indexed together, so both must keep the same length and order.
     */
    private static final String[] LABELS = {"全部价格", "0-50元", "50-100元", "100-200元", "200-500元", "500元以上"};
    /**
     * Each entry is {min, max}: row 0 gives (null, null) for every price, and the last row gives
     * ("500", null).
     */
    private static final String[][] RANGES = {{null, null}, {"0", "50"}, {"50", "100"}, {"100", "200"},
            {"200", "500"}, {"500", null}};

    private OnSelectListener onSelectListener;

    public PricePopupWindow(Context context) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, LABELS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes even when no listener is set.
                dismiss();
                if (onSelectListener != null) {
                    // The row position indexes RANGES directly: the third row "50-100元" is
                    // position 2, which gives ("50", "100").
                    onSelectListener.onSelect(RANGES[position][0], RANGES[position][1]);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set together with focus and outside touch, so a touch outside
        // the window dismisses it.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }
}
