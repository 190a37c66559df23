/*
 * Base for the blocks of the order detail page. setData stores the order and builds the view once,
 * only if isShown allows it, so getView returns null for a hidden block and keeps the old view
 * until setData is called again. Subclasses supply their position, visibility test and view, and
 * they use the helpers here for containers, label rows, money text and dp sizes. Button clicks go
 * through fireAction to the page's listener.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;

/**
 * 订单详情的一块内容。setData 后按订单重建视图；getOrder 给出它在页面中的位置（1 到 6），
 * getView 为 null 时该块不显示。按钮通过 ActionListener.onAction(v, 状态, isSell, 订单类型, 按钮) 回调页面。
 */
public abstract class SectionView {
    protected static final int TEXT_DARK = Color.parseColor("#333333");
    protected static final int TEXT_GRAY = Color.parseColor("#999999");

    protected final Activity activity;
    protected final OrderListDetailActivity.ActionListener listener;
    /**
     * Null until setData is called; isShown, createView and the helpers that read it must not run
     * before that.
     */
    protected OrderListDetailModel order;
    private View view;

    public SectionView(Activity activity, OrderListDetailActivity.ActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(OrderListDetailModel order) {
        this.order = order;
        // isShown runs first; LogisticsSection relies on this to prepare the code that its
        // createView uses.
        this.view = isShown() ? createView() : null;
    }

    public View getView() {
        return view;
    }

    /**
     * 在页面中的位置，1 到 6。
     */
    public abstract int getOrder();

    /**
     * By default the block is shown for every order.
     */
    protected boolean isShown() {
        return true;
    }

    protected abstract View createView();

    /** isSell 为 1 时是买家在看订单 */
    protected boolean isBuyer() {
        return order.isSell == 1;
    }

    protected boolean isBookOrder() {
        return order.orderType == OrderListDetailActivity.TYPE_BOOK_FIRST
                || order.orderType == OrderListDetailActivity.TYPE_BOOK_SECOND;
    }

    protected void fireAction(View v, int action) {
        // Sends the order's current state, isSell and orderType with the button code, because a
        // code alone does not identify an operation.
        listener.onAction(v, order.state, order.isSell, order.orderType, action);
    }

    protected LinearLayout newContainer() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = dp(12);
        layout.setPadding(padding, dp(6), padding, dp(6));
        // Full width with height wrapping the content; the padding is 12 dp on the sides and 6 dp
        // on top and bottom.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    protected TextView addText(LinearLayout container, String text) {
        TextView textView = new TextView(activity);
        textView.setTextColor(TEXT_DARK);
        textView.setTextSize(14);
        textView.setPadding(0, dp(4), 0, dp(4));
        textView.setText(text == null ? "" : text);
        container.addView(textView);
        return textView;
    }

    /**
     * 一行：左边标签，右边内容。返回内容的 TextView。
     */
    protected TextView addRow(LinearLayout container, String label, String value) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dp(4), 0, dp(4));
        TextView labelView = new TextView(activity);
        labelView.setTextColor(TEXT_GRAY);
        labelView.setTextSize(14);
        labelView.setText(label);
        // With zero width and weights 1 and 2, the label takes one third of the row and the value
        // two thirds, whatever the text lengths.
        row.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(activity);
        valueView.setTextColor(TEXT_DARK);
        valueView.setTextSize(14);
        valueView.setGravity(Gravity.RIGHT);
        valueView.setText(value == null ? "" : value);
        row.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        container.addView(row);
        return valueView;
    }

    protected static String money(double value) {
        // Two decimals in the default locale: 12.5 gives ¥12.50, and a locale with a decimal comma
        // gives a comma.
        return "¥" + String.format("%.2f", value);
    }

    protected static boolean isEmpty(String text) {
        // Only null and zero length count as empty; a string of spaces does not.
        return text == null || text.length() == 0;
    }

    protected int dp(int value) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 gives 18 + 0.5, truncated to 18.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
