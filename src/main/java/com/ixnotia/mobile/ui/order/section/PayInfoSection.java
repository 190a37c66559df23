/*
 * Shows the payment number once an order has one and its state is not 0. Booking orders also get a
 * row for the balance payment method.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 支付信息：支付单号；预订订单另显示尾款支付方式（order_pay_type，按 tailPayType 下标）。
 */
public class PayInfoSection extends SectionView {

    public PayInfoSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    protected boolean isShown() {
        return !isEmpty(order.payOrderID) && order.state != 0;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        addRow(container, "支付单号", order.payOrderID);
        String[] payTypes = OrderListDetailActivity.payTypes;
        // tailPayType indexes the activity's static payTypes. The row is skipped when the order is
        // not a booking order, has no booking content, or the index falls outside the array.
        if (isBookOrder() && order.bookAssistContent != null && payTypes != null
                && order.bookAssistContent.tailPayType >= 0 && order.bookAssistContent.tailPayType < payTypes.length) {
            addRow(container, "尾款支付方式", payTypes[order.bookAssistContent.tailPayType]);
        }
        return container;
    }
}
