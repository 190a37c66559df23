/*
 * Lists commission records with the base paged list. The type from the arguments is sent as a
 * request parameter. Each row is inflated from a layout, setView fills a BrokerageHolder with its
 * views, and bindItem fills them from the record.
 */
package com.ixnotia.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.PaymentDetailModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的小店财务中心的佣金记录：type 1 佣金交易，2 佣金凭证。
 */
public class BrokerageFragment extends BaseListFragment<PaymentDetailModel> {

    /**
     * Key for both the fragment argument and the request parameter.
     */
    public static final String TYPE_KEY = "type";

    /**
     * Per the class doc, type 1 is commission transactions and 2 is commission vouchers.
     */
    public static BrokerageFragment newInstance(int type) {
        BrokerageFragment fragment = new BrokerageFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, PaymentDetailModel item) {
        // Not attached to parent; the list attaches the row itself.
        return inflater.inflate(R.layout.item_payment_billing_details_listview, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View view) {
        // setView is the first holder hook tried, so this holder is always the one used.
        BrokerageHolder holder = new BrokerageHolder();
        holder.monthLayout = view.findViewById(R.id.ll_month);
        holder.typeIcon = (ImageView) view.findViewById(R.id.iv_payment_type);
        holder.orderNoView = (TextView) view.findViewById(R.id.tv_product_name);
        holder.timeView = (TextView) view.findViewById(R.id.tv_payment_time);
        holder.amountView = (TextView) view.findViewById(R.id.tv_amount);
        holder.stateView = (TextView) view.findViewById(R.id.tv_payment_state);
        return holder;
    }

    @Override
    protected void bindItem(View view, ItemListAdapter.Holder holder, PaymentDetailModel item) {
        // The cast relies on setView having created the holder.
        BrokerageHolder h = (BrokerageHolder) holder;
        // The month header is hidden on every row.
        h.monthLayout.setVisibility(View.GONE);
        h.orderNoView.setText(item.getOrderNo());
        h.timeView.setText(item.getDateName());
        h.amountView.setText(item.getAmount());
        h.stateView.setText(item.getStateName());
        // Loads the image with memory and file cache on, no target width, and ic_product as the
        // fallback.
        aQuery.id(h.typeIcon).image(item.getImg(), true, true, 0, R.drawable.ic_product);
    }

    static class BrokerageHolder extends ItemListAdapter.Holder {
        View monthLayout;
        ImageView typeIcon;
        TextView orderNoView;
        TextView timeView;
        TextView amountView;
        TextView stateView;
    }

    @Override
    protected AQUtil.RequestModel getPageRequest() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Without arguments, no type parameter is sent.
        if (getArguments() != null) {
            params.put(TYPE_KEY, getArguments().getInt(TYPE_KEY));
        }
        return new AQUtil.RequestModel(ApiUrls.BROKERAGE_LIST, params);
    }
}
