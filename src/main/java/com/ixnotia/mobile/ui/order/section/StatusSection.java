/*
 * Shows the order state text, coloured by state, from the activity's static orderStyleStates and
 * orderColors arrays, both indexed by state.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 订单状态（文字与颜色取自 order_style_state / order_color，按状态下标）。
 */
public class StatusSection extends SectionView {

    public StatusSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    protected boolean isShown() {
        String[] states = OrderListDetailActivity.orderStyleStates;
        // Hidden when the text array is missing or the state is out of range, which lets
        // createView index the array without checks.
        return states != null && order.state >= 0 && order.state < states.length;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        TextView stateView = addRow(container, "订单状态", OrderListDetailActivity.orderStyleStates[order.state]);
        int[] colors = OrderListDetailActivity.orderColors;
        // Colour is optional: a missing or shorter array leaves the default dark text.
        if (colors != null && order.state < colors.length) {
            stateView.setTextColor(colors[order.state]);
        }
        return container;
    }
}
