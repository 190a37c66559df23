/*
 * Shows the order number, the order time when present and the order type name. It is never hidden,
 * because isShown is not overridden.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 订单编号、下单时间和订单类型。
 */
public class OrderInfoSection extends SectionView {

    public OrderInfoSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        addRow(container, "订单编号", order.supplierOrderId);
        if (!isEmpty(order.orderTime)) {
            addRow(container, "下单时间", order.orderTime);
        }
        String[] styles = OrderListDetailActivity.orderStyles;
        // orderType indexes the activity's static orderStyles array; a missing array or an
        // out-of-range type skips the row instead of throwing.
        if (styles != null && order.orderType >= 0 && order.orderType < styles.length) {
            addRow(container, "订单类型", styles[order.orderType]);
        }
        return container;
    }
}
