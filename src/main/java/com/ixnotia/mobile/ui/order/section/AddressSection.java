/*
 * Shows the receiver's name with phone, and the delivery address, as two label rows; hidden when
 * both name and address are null or empty.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 收货人、电话和收货地址。
 */
public class AddressSection extends SectionView {

    public AddressSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    protected boolean isShown() {
        return !isEmpty(order.receiverName) || !isEmpty(order.address);
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        // Null parts become empty strings, so with no name but a phone the value is two spaces
        // followed by the phone.
        addRow(container, "收货人", (order.receiverName == null ? "" : order.receiverName)
                + "  " + (order.mobilePhone == null ? "" : order.mobilePhone));
        addRow(container, "收货地址", order.address);
        return container;
    }
}
