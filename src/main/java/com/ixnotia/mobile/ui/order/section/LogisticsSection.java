/*
 * Shows one clickable logistics row when ActionSection's table has a logistics entry for this
 * order, and sends that entry's code to the page on click.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;

/**
 * 物流信息入口：订单已发货后显示一行，点击打开物流页面（按钮编号取自 ActionSection 的表）。
 */
public class LogisticsSection extends SectionView {

    /**
     * Code of the logistics entry found by isShown, or -1 when there is none. setData calls
     * isShown before createView, so the click listener sees the current code.
     */
    private int logisticsAction = -1;

    public LogisticsSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    protected boolean isShown() {
        logisticsAction = -1;
        // If several entries matched, the last one would win; every branch of the table holds at
        // most one logistics entry.
        for (ActionSection.Action action : ActionSection.actions(order)) {
            if (ActionSection.LOGISTICS.equals(action.label)) {
                logisticsAction = action.code;
            }
        }
        return logisticsAction != -1;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        addRow(container, "物流信息", ActionSection.LOGISTICS + " >");
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireAction(v, logisticsAction);
            }
        });
        return container;
    }
}
