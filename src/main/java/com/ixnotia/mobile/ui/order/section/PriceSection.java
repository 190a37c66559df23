/*
 * Price breakdown that is always shown. Postage appears as money, or as free-shipping text when it
 * is 0 or less. Coupon and coin deductions appear only when positive, prefixed with a minus,
 * followed by the total.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 运费、现金券与微店币抵扣、合计。
 */
public class PriceSection extends SectionView {

    public PriceSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        addRow(container, "运费", order.postage > 0 ? money(order.postage) : "包邮");
        if (order.cashCoupon > 0) {
            addRow(container, "现金券", "-" + money(order.cashCoupon));
        }
        if (order.ixnotiaCoin > 0) {
            addRow(container, "微店币", "-" + money(order.ixnotiaCoin));
        }
        // totalPrice is shown as stored; nothing here sums the rows above it.
        addRow(container, "合计（含运费）", money(order.totalPrice));
        return container;
    }
}
