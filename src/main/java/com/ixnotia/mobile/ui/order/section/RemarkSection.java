/*
 * Shows the buyer's message in a single row, hidden when the message is null or empty.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 买家留言。
 */
public class RemarkSection extends SectionView {

    public RemarkSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    protected boolean isShown() {
        return !isEmpty(order.message);
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        addRow(container, "买家留言", order.message);
        return container;
    }
}
