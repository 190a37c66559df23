/*
 * Builds the row of action buttons at the bottom of an order detail page from a fixed table keyed
 * by order state, by viewer side and by whether the order is a booking order. actions(order) is
 * the single table: isShown and createView both read it and skip the logistics entries, which
 * LogisticsSection picks from the same table. A button code is only meaningful together with the
 * order's state, isSell and type, which fireAction sends along to the page's ActionListener.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixnotia.mobile.ui.order.OrderListDetailActivity;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单操作按钮。按钮编号与 OrderListDetailActivity 的 ActionListener 一致（按状态、买卖方、是否预订订单）；
 * 查看物流的按钮由 LogisticsSection 显示。
 */
public class ActionSection extends SectionView {

    /**
     * Marks the logistics entries. It is matched with equals, so changing this text changes which
     * entries both this section and LogisticsSection pick out.
     */
    static final String LOGISTICS = "查看物流";

    public ActionSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 6;
    }

    @Override
    protected boolean isShown() {
        // Shown only if at least one entry besides logistics exists. For example, a buyer viewing
        // a booking order in state 4 gets only a logistics entry, so the section is hidden.
        for (Action action : actions(order)) {
            if (!LOGISTICS.equals(action.label)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.RIGHT);
        // Buttons are added in table order inside a right-aligned row, so the last entry in the
        // list ends up at the right edge.
        for (final Action action : actions(order)) {
            if (LOGISTICS.equals(action.label)) {
                continue;
            }
            Button button = new Button(activity);
            button.setText(action.label);
            button.setTextColor(Color.parseColor("#333333"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // action is final, so each listener keeps its own entry's code; fireAction
                    // adds the order's state, isSell and orderType when the click happens.
                    fireAction(v, action.code);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // dp(8) converts to pixels; at density 2.0 this gives 8 * 2 + 0.5 = 16.5, truncated to
            // 16 px.
            params.leftMargin = dp(8);
            container.addView(button, params);
        }
        return container;
    }

    /**
     * Pair of button code and label. The same code stands for different operations in different
     * states and order kinds.
     */
    static class Action {
        final int code;
        final String label;

        Action(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    /**
     * 订单当前状态下可用的按钮。
     */
    static List<Action> actions(OrderListDetailModel order) {
        int state = order.state;
        // True when isSell is 1, the same test as SectionView.isBuyer.
        boolean buyer = order.isSell == 1;
        boolean book = order.orderType == OrderListDetailActivity.TYPE_BOOK_FIRST
                || order.orderType == OrderListDetailActivity.TYPE_BOOK_SECOND;
        List<Action> list = new ArrayList<>();
        // Booking orders use their own table and return early, so the ordinary table below never
        // applies to them; an unlisted state gives an empty list.
        if (book) {
            switch (state) {
                case 1:
                    if (!buyer) list.add(new Action(3, "发货"));
                    break;
                case 2:
                    // In booking state 2 the buyer gets confirm receipt as code 3 and logistics as
                    // code 4, while the seller gets only logistics as code 6.
                    if (buyer) {
                        list.add(new Action(3, "确认收货"));
                        list.add(new Action(4, LOGISTICS));
                    } else {
                        list.add(new Action(6, LOGISTICS));
                    }
                    break;
                case 3:
                    if (buyer) {
                        list.add(new Action(1, "支付尾款"));
                        list.add(new Action(2, LOGISTICS));
                    } else {
                        list.add(new Action(3, LOGISTICS));
                        list.add(new Action(4, "确认已付尾款"));
                    }
                    break;
                case 4:
                    // Logistics only, with a code that depends on the side: the buyer gets 2 and
                    // the seller gets 3.
                    list.add(buyer ? new Action(2, LOGISTICS) : new Action(3, LOGISTICS));
                    break;
                case 8:
                    if (buyer) {
                        list.add(new Action(3, "取消订单"));
                    } else {
                        list.add(new Action(2, "拒绝订单"));
                        list.add(new Action(1, "确认订单"));
                    }
                    break;
                case 10:
                    if (buyer) {
                        list.add(new Action(2, "支付定金"));
                        list.add(new Action(1, "立即付款"));
                    }
                    break;
                case 12:
                    list.add(buyer ? new Action(1, "支付尾款") : new Action(2, "发货"));
                    break;
                default:
                    break;
            }
            return list;
        }
        // Ordinary orders: states outside 0 to 6 produce no buttons, and a seller gets none in
        // states 4 and 6.
        switch (state) {
            case 0:
                if (buyer) {
                    list.add(new Action(2, "取消订单"));
                    list.add(new Action(1, "立即付款"));
                } else {
                    list.add(new Action(3, "修改价格"));
                }
                break;
            case 1:
                list.add(buyer ? new Action(1, "申请退款") : new Action(2, "发货"));
                break;
            case 2:
                if (buyer) {
                    list.add(new Action(2, LOGISTICS));
                    list.add(new Action(1, "确认收货"));
                } else {
                    list.add(new Action(5, LOGISTICS));
                }
                break;
            case 3:
                if (buyer) {
                    list.add(new Action(5, LOGISTICS));
                    list.add(new Action(7, "申请退款"));
                } else {
                    list.add(new Action(6, LOGISTICS));
                }
                break;
            case 4:
                if (buyer) list.add(new Action(1, LOGISTICS));
                break;
            case 5:
                // 取消退款只在 isShow 为 1 时提供
                if (buyer) {
                    if (order.isShow == 1) list.add(new Action(3, "取消退款"));
                } else {
                    list.add(new Action(4, "发货"));
                }
                break;
            case 6:
                if (buyer) list.add(new Action(1, "查看钱包"));
                break;
            default:
                break;
        }
        return list;
    }
}
