/*
 * Lists the user's store applications, ten per page, through the list machinery of
 * BaseListActivity. This subclass supplies the page layout, the row layout, a holder with four
 * text views, the way a row is bound from MyStoreApplyListModel, and the request for
 * MY_STORE_APPLY_LIST. Tapping the empty-state link opens the cloud-goods home screen, and tapping
 * a merchant name opens that merchant's store.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.ui.channelManagement.model.MyStoreApplyListModel;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DateFormatter;

/**
 * Description: 我的入驻申请列表
 */
public class MyApplyForStoreListActivity extends BaseListActivity<MyStoreApplyListModel> {

    private TextView emptyLinkView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {

        // Stores the inflater in the inherited field, then inflates the page without attaching it
        // to the parent.
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_ch_my_store_apply, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The empty-state link sends type_select 1 to the cloud-goods screen; the
        // agent-application list sends 2.
        emptyLinkView = (TextView) findViewById(R.id.tv_empty_link);
        emptyLinkView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplyForStoreListActivity.this, HomePageCloudGoodsActivity.class);
                intent.putExtra("type_select", 1);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData3() {
        super.initData3();

    }

    /**
     * Holds the four text views of one row so that binding does not search the row again.
     */
    private class ViewHolder extends ItemListAdapter.Holder {

        TextView merchantNameView;
        TextView demandNameView;
        TextView orderAmountView;
        TextView firstOrderTimeView;
    }

    @Override
    protected View createItemView(final LayoutInflater inflater, ViewGroup parent, MyStoreApplyListModel model) {
        return inflater.inflate(R.layout.item_my_store_apply, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View convertView) {
        final ViewHolder holder = new ViewHolder();
        holder.merchantNameView = (TextView) convertView.findViewById(R.id.tv_merchant_name);
        holder.demandNameView = (TextView) convertView.findViewById(R.id.tv_demand_name);
        holder.orderAmountView = (TextView) convertView.findViewById(R.id.tv_first_order_amount);
        holder.firstOrderTimeView = (TextView) convertView.findViewById(R.id.tv_first_order_time);

        return holder;
    }

    @Override
    protected void bindItemView(View convertView, ItemListAdapter.Holder mholder, final MyStoreApplyListModel model) {

        // The holder is taken from the row's tag rather than from the mholder parameter, so the
        // row must carry a ViewHolder of this class as its tag.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        aQuery.id(holder.merchantNameView).text(model.getMerchantName());
        aQuery.id(holder.demandNameView).text(model.getInvestmentDemandName());
        // The minimum order amount is shown through String.valueOf with no number formatting, and
        // the first order time is shown in the yyyy-MM-dd pattern.
        aQuery.id(holder.orderAmountView).text(String.valueOf(model.getMinOrderTrans()));
        aQuery.id(holder.firstOrderTimeView).text(DateFormatter.format("yyyy-MM-dd", model.getFirstOrderTime()));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Parsed during binding, so a merchantWeiId that is not a decimal int throws
        // NumberFormatException here. The round trip normalises the id: "0042" becomes 42 and is
        // sent as "42".
        final int weiId = Integer.parseInt(model.getMerchantWeiId());
        holder.merchantNameView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplyForStoreListActivity.this, StoreActivity.class);
                intent.putExtra("extra_weino", "" + weiId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Sets the inherited page size to ten before the request is built; the request carries no
        // parameters of its own.
        pageSize = 10;
        AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.MY_STORE_APPLY_LIST);

        return model;
    }
}
