/*
 * Shows up to three wholesale price tiers for one product and opens the wholesale flow when
 * tapped. initFindView parses the product JSON from the arguments, sorts its batch prices by
 * ascending count and renders them. The same JSON string is passed unchanged to WholeSaleActivity.
 * A tap checks, in order, whether the product is on sale and whether it can be shelved. If either
 * check fails, it shows a one-button dialog with the server's reason, or a default string when the
 * reason is empty.
 */
package com.ixnotia.mobile.fragment;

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
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.ui.store.WholeSaleActivity;
import com.ixnotia.mobile.ui.store.model.BatchModel;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WholesaleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key used both for the fragment argument and for the extra passed to WholeSaleActivity, each
     * holding the product JSON.
     */
    public static final String EXTRA_PROPERTY = "extra_property";

    private LinearLayout wholesaleLayout;
    private LinearLayout priceContainer;
    private TextView wholesaleLabel;

    private GoodsDetailModel goodsDetail;
    /**
     * Replaced by the sorted batch list, or by null when the product has none; updatePriceViews
     * renders nothing while it is null.
     */
    private List<BatchModel> batchPrices = new ArrayList<BatchModel>();

    private LayoutInflater inflater;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // Inflated without a parent, so layout params on the XML root are not applied.
        return inflater.inflate(R.layout.fragment_goods_detail_wholesale, null);
    }

    @Override
    protected void initFindView(View root) {
        Bundle args = getArguments();
        if (null != args) {
            String json = args.getString(EXTRA_PROPERTY);
            if (!TextUtils.isEmpty(json)) {
                // goodsDetail stays null when the arguments carry no JSON.
                goodsDetail = JSON.parseObject(json, GoodsDetailModel.class);
                // The model's own list is sorted in place and then kept as batchPrices.
                batchPrices = null == goodsDetail.getBatchPrice() ? null : sortBatches(goodsDetail.getBatchPrice());
            }
        }

        wholesaleLayout = (LinearLayout) root.findViewById(R.id.ll_wholesale);
        priceContainer = (LinearLayout) root.findViewById(R.id.ll_price_container);

        wholesaleLayout.setOnClickListener(this);

        updatePriceViews();
    }

    private void updatePriceViews() {
        // 清除上次的价格视图
        priceContainer.removeAllViews();
        if (null != batchPrices) {
            // 最多显示三组批发价
            for (int i = 0; i < (batchPrices.size() > 3 ? 3 : batchPrices.size()); i++) {
                BatchModel batch = batchPrices.get(i);

                LinearLayout rowContainer = (LinearLayout) inflater.inflate(R.layout.item_goods_detail_wholesale_horiz, null);
                TextView price = (TextView) rowContainer.findViewById(R.id.tv_price);
                TextView amount = (TextView) rowContainer.findViewById(R.id.tv_num);

                // The first row, which has the lowest count after sorting, gets a different suffix
                // string from the others.
                if (i == 0) {
                    amount.setText(batch.getCount() + getActivity().getResources().getString(R.string.txt_piece_start));
                } else {
                    amount.setText(batch.getCount() + getActivity().getResources().getString(R.string.txt_piece));
                }
                // Two decimals after the currency sign, so a price of 12.5 shows as 12.50.
                price.setText("￥" + String.format("%.2f", batch.getPrice()));

                priceContainer.addView(rowContainer);
            }
        }
    }

    /**
     * 设置按钮样式
     */
    private void setButtonBackground(View button, int mode) {
        if (1 != mode) {
            button.setBackgroundResource(R.drawable.btn_deep_grey);
        }
    }

    @Override
    protected void initData() {
        if (null == goodsDetail) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wholesale:
                startWholesale();
                break;
            default:
                break;
        }
    }

    private void startWholesale() {
        // The dialog is built up front but only shown when a check fails.
        final ConfirmDialog dlg = new ConfirmDialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only a value of 1 counts as on sale; anything else goes to the not-on-sale dialog.
        if (1 == goodsDetail.getIsOnSale()) {
            if (1 == goodsDetail.getIsCanShevles()) {
                Intent intent = new Intent(getActivity(), WholeSaleActivity.class);
                intent.putExtra(EXTRA_PROPERTY, getArguments().getString(EXTRA_PROPERTY));
                startActivity(intent);
            } else {
                // The dialog is shown first, then its header and cancel button are hidden and its
                // callback is disabled, leaving only the body text.
                dlg.show();
                dlg.setHeaderVisible(false);
                dlg.setCancelVisible(false);
                dlg.setCallbackEnabled(false);
                String canShelf = goodsDetail.getIsCanShevlesMsg();
                // A non-empty server message is used; otherwise the default cannot-shelve string
                // is shown.
                dlg.setBodyText(TextUtils.isEmpty(canShelf) ? getResources().getString(R.string.cant_on_shelf) : canShelf);
            }
        } else {
            dlg.show();
            dlg.setHeaderVisible(false);
            dlg.setCancelVisible(false);
            dlg.setCallbackEnabled(false);
            String onsale = goodsDetail.getNoSaleReason();
            dlg.setBodyText(TextUtils.isEmpty(onsale) ? getResources().getString(R.string.cant_on_sale) : onsale);
        }
    }

    /**
     * Sorts the given list in place by ascending count and returns that same list. Equal counts
     * compare as 0, and Collections.sort is stable, so ties keep their input order. Counts 10, 1,
     * 5 become 1, 5, 10.
     */
    public List<BatchModel> sortBatches(List<BatchModel> batches) {
        Collections.sort(batches, new Comparator<Object>() {
            @Override
            public int compare(Object ob1, Object ob2) {
                int flag = 0;
                BatchModel batchLeft = (BatchModel) ob1;
                BatchModel batchRight = (BatchModel) ob2;
                if (batchLeft.getCount() < batchRight.getCount()) {
                    flag = -1;
                } else if ((batchLeft.getCount()) == (batchRight.getCount())) {
                    flag = 0;
                } else if (batchLeft.getCount() > batchRight.getCount()) {
                    flag = 1;
                }
                return flag;
            }
        });
        return batches;
    }

    class WholesaleViewHolder extends ItemListAdapter.Holder {
        TextView titleView;
        TextView countView;
    }
}
