/*
 * Read-only summary of a booking order's terms. It shows the send date when present, the deposit
 * as a percent or as money depending on pay type, and the balance when positive. It appears
 * whenever BookAssistSection does not: for buyers, or for sellers outside state 8.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;
import com.ixnotia.mobile.ui.order.model.BookAssistContent;

/**
 * 预订订单的约定：预计发货时间、定金（按比例或金额）和尾款。卖家待确认时由 BookAssistSection 编辑。
 */
public class BookSection extends SectionView {

    public BookSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    protected boolean isShown() {
        return isBookOrder() && order.bookAssistContent != null
                && !(!isBuyer() && order.state == 8);
    }

    @Override
    protected View createView() {
        BookAssistContent book = order.bookAssistContent;
        LinearLayout container = newContainer();
        if (!isEmpty(book.preSendTime)) {
            addRow(container, "预计发货时间", book.preSendTime);
        }
        // Pay types other than 1 and 2 show no deposit row, and an empty percent shows as 0%.
        if (book.bookPayType == 1) {
            addRow(container, "定金", (isEmpty(book.percent) ? "0" : book.percent) + "%");
        } else if (book.bookPayType == 2) {
            addRow(container, "定金", money(book.amount));
        }
        if (book.balancepayment > 0) {
            addRow(container, "尾款", money(book.balancepayment));
        }
        return container;
    }
}
