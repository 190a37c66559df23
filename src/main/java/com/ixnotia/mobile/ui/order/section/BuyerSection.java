/*
 * Shows the other party of the order: labelled as the seller when the buyer is viewing and as the
 * buyer otherwise, with a shop name and an optional contact row. Hidden when both names are null
 * or empty.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 卖家查看订单时显示买家（店铺名与联系人）；买家查看时显示卖家。
 */
public class BuyerSection extends SectionView {

    public BuyerSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    protected boolean isShown() {
        return !isEmpty(order.weiName) || !isEmpty(order.linkName);
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        String label = isBuyer() ? "卖家" : "买家";
        // Falls back to linkName when weiName is empty. The contact row is added only when both
        // names are present, so the same name is never shown twice.
        addRow(container, label, isEmpty(order.weiName) ? order.linkName : order.weiName);
        if (!isEmpty(order.linkName) && !isEmpty(order.weiName)) {
            addRow(container, "联系人", order.linkName);
        }
        return container;
    }
}
