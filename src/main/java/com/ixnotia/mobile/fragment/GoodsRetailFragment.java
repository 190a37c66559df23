/*
 * Shows one goods item's retail price or price range, stock, postage, struck-through display
 * price, agent price and any active promotion price, and handles the buy button. initData parses
 * the goods from a JSON argument and calls bindPrices. onClick sends users with an empty ticket to
 * LoginActivity. Otherwise exchangeable off-shelf goods go straight to RetailPurchaseActivity, and
 * on-sale goods go through purchase(), which adds promotion and stock checks. Every branch reads
 * the goods field, so the buy button depends on initData having parsed it.
 */
package com.ixnotia.mobile.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.store.RetailPurchaseActivity;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

public class GoodsRetailFragment extends BaseFragment implements
        View.OnClickListener {


    private TextView retailLowPriceView;
    private TextView stockCountView;
    private TextView retailLowCommissionView;
    private TextView extraView;
    private TextView freightView;
    private LinearLayout buyLayout;
    /**
     * Source value passed on as extra_source_from, and only on the exchange path; purchase() does
     * not forward it.
     */
    private int sourceFrom;

    /**
     * Argument key for the goods as a GoodsDetailModel JSON string.
     */
    public static final String extraProperty = "extra_property";
    private GoodsDetailModel goods;
    private TextView displayPriceView;
    private TextView nameView;
    private LinearLayout agentLayout;
    private TextView agentPriceView;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goods_detail_retail, null);
    }


    @Override
    protected void initFindView(View parentView) {
        super.initFindView(parentView);
        retailLowPriceView = (TextView) parentView.findViewById(R.id.tv_retail_low_price);
        stockCountView = (TextView) parentView.findViewById(R.id.tv_stock_count);
        retailLowCommissionView = (TextView) parentView.findViewById(R.id.tv_retail_low_commission);
        displayPriceView = (TextView) parentView.findViewById(R.id.tv_retail_display_price);
        freightView = (TextView) parentView.findViewById(R.id.tv_freight);
        buyLayout = (LinearLayout) parentView.findViewById(R.id.ll_buy);
        nameView = (TextView) parentView.findViewById(R.id.tv_goods_detail_name);
        agentLayout = (LinearLayout) parentView.findViewById(R.id.ll_agent);
        agentPriceView = (TextView) parentView.findViewById(R.id.tv_agent_price);
        buyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            String property = arguments.getString(extraProperty);
            goods = JSON.parseObject(property, GoodsDetailModel.class);
            // Bundle.getInt returns 0 when the extra is absent.
            sourceFrom = arguments.getInt("extra_source_from");
        }
        if (goods != null) {
            bindPrices();
        }
    }

    private void bindPrices() {
        //零售底价
        if (goods.getStartPrice() == goods.getEndPrice()) {
            retailLowPriceView.setText(String.format(getString(R.string.added_pro_price),
                    goods.getStartPrice()));
        } else {
            retailLowPriceView.setText(String.format(getString(R.string.pro_manage_retail_price),
                    goods.getStartPrice(), goods.getEndPrice()));
        }
        //剩余库存
        stockCountView.setText(goods.inventory + "");
        //邮费
        freightView.setText(String.format("%.2f", goods.getCustomPostFee()));
        // The display price shows only when it is positive, struck through and grey as a reference
        // price; otherwise the view keeps its layout text.
        if (goods.displayPrice > 0) {
            displayPriceView.getPaint().setFlags(displayPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            displayPriceView.setText("￥" + goods.displayPrice);
            displayPriceView.setTextColor(getResources().getColor(R.color.grey2));
        }
        // The agent row is made visible only when the goods have the agent-price flag and a
        // positive agent price.
        if (goods.isHasAgentPrice() && goods.getAgentPrice() > 0) {
            agentLayout.setVisibility(View.VISIBLE);
            agentPriceView.setText("￥" + String.format("%.2f", goods.getAgentPrice()));
        }

        //存在活动价
        if (goods.activityModel != null && goods.activityModel.getActId() > 0) {
            // An active promotion (state 1) replaces the retail price text and relabels the name
            // view, overriding the price set at the top of this method, so this block has to stay
            // last.
            if (goods.activityModel.getState() == 1) {
                nameView.setText("活动价：");
                retailLowPriceView.setText("￥" + String.format("%.2f", goods.activityModel.getActPrice()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_buy:
                // An empty ticket sends the user to LoginActivity instead of starting a purchase.
                if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    //1：可兑换 0：不可兑换
                    if (goods.getIsCanExchange() == 1 && goods.getIsOnSale() == 0) { //是可兑换，但是下架
                        // This path skips purchase()'s checks and sets IS_CAN_EXCHANGE to 1. It
                        // adds the promotion price whenever a promotion id exists, whatever the
                        // promotion's state.
                        Intent intent = new Intent(getActivity(), RetailPurchaseActivity.class);
                        intent.putExtra("extra_source_from", sourceFrom);
                        intent.putExtra("extra_property", JSON.toJSONString(goods));
                        intent.putExtra("IS_CAN_EXCHANGE", 1);
                        if (goods.activityModel != null && goods.activityModel.getActId() > 0) {
                            intent.putExtra("actprice", goods.activityModel.getActPrice());
                        }
                        startActivity(intent);
                    } else if (goods.getIsOnSale() == 1) { //在架（可兑换或不可兑换）：零售购买
                        // Goods on sale are bought at retail, exchangeable or not. Goods that are
                        // neither exchangeable nor on sale get no action.
                        purchase();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For goods not on sale, shows a one-button notice with the goods' no-sale reason, or
     * cant_on_sale when that is empty; otherwise opens RetailPurchaseActivity with the goods as
     * JSON.
     */
    private void purchase() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (goods.getIsOnSale() != 1) {
            dialog.show();
            dialog.setHeaderVisible(false);
            dialog.setCancelVisible(false);
            dialog.setCallbackEnabled(false);
            String content = goods.getNoSaleReason();
            if (TextUtils.isEmpty(content)) {
                content = getResources().getString(R.string.cant_on_sale);
            }
            dialog.setBodyText(content);
        } else {
            // A promotion item with zero stock does nothing, and no message is shown.
            if (goods.activityModel != null && goods.activityModel.getActId() > 0
                    && goods.inventory == 0) {
                // 活动商品无库存时不跳转
            } else {
                Intent intent = new Intent(getActivity(), RetailPurchaseActivity.class);
                intent.putExtra("extra_property", JSON.toJSONString(goods));
                if (goods.activityModel != null && goods.activityModel.getActId() > 0) {
                    // Unlike the exchange path, the promotion price is passed only while the
                    // promotion's state is 1.
                    if (goods.activityModel.getState() == 1) {
                        intent.putExtra("actprice", goods.activityModel.getActPrice());
                    }
                }
                startActivity(intent);
            }
        }
    }

}
