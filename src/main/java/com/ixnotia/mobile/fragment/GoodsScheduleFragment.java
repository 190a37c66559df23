/*
 * Shows a goods item's store or agent price together with its retail range, commission range,
 * postage and stock, and handles the buy button. sourceFrom 2 shows the store price and coupon and
 * buys through AreaPurchaseActivity; any other value shows the agent price and buys through
 * AgentPurchaseActivity. initData parses the goods from the JSON argument and fills the views.
 * openPurchase then either explains in a dialog why the goods can't be sold or passes the original
 * JSON string and source to the chosen activity.
 */
package com.ixnotia.mobile.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.ui.store.AgentPurchaseActivity;
import com.ixnotia.mobile.ui.store.AreaPurchaseActivity;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

public class GoodsScheduleFragment extends BaseFragment implements
        View.OnClickListener {

    private TextView priceTypeView;
    private TextView priceView;
    private TextView retailLowPriceView;
    private TextView retailLowCommissionView;
    private TextView freightView;
    private TextView stockCountView;
    private TextView couponView;
    private LinearLayout buyLayout;
    /**
     * 2 selects the store path; a missing extra defaults to 0, which selects the agent path.
     */
    private int sourceFrom;

    private Bundle arguments;
    public static final String extraProperty = "extra_property";
    /**
     * The raw JSON is kept so the purchase screen receives exactly the argument string, not a
     * re-serialized model.
     */
    private String property;
    private GoodsDetailModel goods;
    private TextView scheduleView;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goods_detail_schedule, null);
    }

    @Override
    protected void initFindView(View parentView) {
        priceTypeView = (TextView) parentView.findViewById(R.id.tv_price_type);
        priceView = (TextView) parentView.findViewById(R.id.tv_price);
        retailLowPriceView = (TextView) parentView.findViewById(R.id.tv_retail_low_price);
        retailLowCommissionView = (TextView) parentView.findViewById(R.id.tv_retail_low_commission);
        freightView = (TextView) parentView.findViewById(R.id.tv_freight);
        stockCountView = (TextView) parentView.findViewById(R.id.tv_stock_count);
        couponView = (TextView) parentView.findViewById(R.id.tv_coupon);
        buyLayout = (LinearLayout) parentView.findViewById(R.id.ll_buy);
        buyLayout.setOnClickListener(this);
        scheduleView = (TextView) parentView.findViewById(R.id.tv_schedule_text);
    }
    @Override
    protected void initData() {
        arguments = getArguments();
        if (arguments != null) {
            property = arguments.getString(extraProperty);
            sourceFrom = arguments.getInt("extra_source_from", 0);
            // An empty or missing property leaves goods null, so initData binds none of the views.
            if (!TextUtils.isEmpty(property)) {
                goods = JSON.parseObject(property, GoodsDetailModel.class);
            }
        }
        if (goods != null) {
            if (sourceFrom == 2) {
                priceTypeView.setText("落地价：");
                // The store price shows only when the goods carry the isHasStorePrice flag;
                // otherwise the price slot shows a visibility notice in blue.
                if (goods.isHasStorePrice) {
                    if (TextUtils.isEmpty(String.valueOf(goods.storePrice))) {
                        priceView.setText(String.format(getString(R.string.added_pro_price), 0.0));
                    } else {
                        priceView.setText(String.format(getString(R.string.added_pro_price),
                                goods.storePrice));
                    }
                } else {
                    priceView.setText("落地店可见");
                    priceView.setTextColor(getResources().getColor(R.color.textcolor_blue));
                }

                // Coupon text shows only on the store path, and only when it is not empty.
                if (!TextUtils.isEmpty(goods.couponsPrice)) {
                    couponView.setText(goods.couponsPrice);
                }
            } else {
                priceTypeView.setText("代理价：");

                // The agent path works like the store path: the price shows when isHasAgentPrice
                // is set, and a blue notice shows otherwise.
                if (goods.isHasAgentPrice) {
                    if (TextUtils.isEmpty(String.valueOf(goods.agentPrice))) {
                        priceView.setText(String.format(getString(R.string.added_pro_price), 0.0));
                    } else {
                        priceView.setText(String.format(getString(R.string.added_pro_price),
                                goods.agentPrice));
                    }
                } else {
                    priceView.setText("代理商可见");
                    priceView.setTextColor(getResources().getColor(R.color.textcolor_blue));
                }
            }

            // Equal start and end prices show one figure through added_pro_price, and different
            // ones show both ends through pro_manage_retail_price.
            if (goods.getStartPrice() == goods.getEndPrice()) {
                retailLowPriceView.setText(String.format(getString(R.string.added_pro_price),
                        goods.getStartPrice()));
            } else {
                retailLowPriceView.setText(String.format(getString(R.string.pro_manage_retail_price),
                        goods.getStartPrice(), goods.getEndPrice()));
            }

            // The commission uses the same two formats as the retail price: one figure when start
            // equals end, otherwise a range.
            if (goods.getStartCommision() == goods.getEndCommision()) {
                retailLowCommissionView.setText(String.format(getString(R.string.added_pro_price),
                        goods.getStartCommision()));
            } else {
                retailLowCommissionView.setText(String.format(getString(R.string.pro_manage_retail_price),
                        goods.getStartCommision(),
                        goods.getEndCommision()));
            }

            freightView.setText(String.format("%.2f", goods.getCustomPostFee()));
            stockCountView.setText(goods.inventory + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_buy:
                if (sourceFrom == 2) {
                    openPurchase(AreaPurchaseActivity.class);
                } else {
                    openPurchase(AgentPurchaseActivity.class);
                }
                break;
            default:
                break;
        }
    }

    private void openPurchase(Class activityClass) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Goods not on sale get a titled dialog with the goods' reason, or cant_on_sale when the
        // reason is empty, and no purchase screen opens.
        if (goods.getIsOnSale() != 1) {
            String content = TextUtils.isEmpty(goods.getNoSaleReason()) ? getResources().getString(R.string.cant_on_sale)
                    : goods.getNoSaleReason();
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
            builder.setMessage(content);
            builder.setTitle("提示");
            // The single button only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else {
            Intent intent = new Intent(getActivity(), activityClass);
            // The purchase activity receives the same source value and JSON string this fragment
            // was given, and decodes the goods itself.
            intent.putExtra("extra_source_from", sourceFrom);
            intent.putExtra("extra_property", property);
            startActivity(intent);
        }
    }

}
