/*
 * Pages through the stores linked to one demand in one city and shows each as a read-only card.
 * initViews reads "demandID" and "cityCode" from the launching intent. getRequestParams sends both
 * to the demand-store-list URL with a page size of 10. Each row is inflated from the store-card
 * layout, its views are gathered once into a ViewHolder, and bindViewHolder fills in text and
 * picture with the option buttons hidden.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamStoreListModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

public class MyDownstreamAgentStoreListActivity extends BaseListActivity<DownstreamStoreListModel> {
    /**
     * Read from the extra "demandID" (capital ID) and defaults to 0 when absent; cityCode is null
     * when its extra is missing and is sent as it is.
     */
    private int demandId;
    private String cityCode;

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        demandId=intent.getIntExtra("demandID",0);
        cityCode=intent.getStringExtra("cityCode");
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup group, DownstreamStoreListModel item) {
        // Inflated against group without attaching it, so the parent's layout params apply; the
        // item is not consulted, so every row uses the same layout.
        return inflater.inflate(R.layout.item_my_store_fragment, group, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View v) {
        // Looks up each row view once so that binding a reused row needs no further findViewById
        // calls.
        ViewHolder holder = new ViewHolder();
        holder.ivShopPic = (ImageView) v.findViewById(R.id.iv_shop_pic);
        holder.txtShopName = (TextView) v.findViewById(R.id.txt_shop_name);
        holder.txtParentName = (TextView) v.findViewById(R.id.txt_parent_name);
        holder.txtLinkName = (TextView) v.findViewById(R.id.txt_link_name);
        holder.txtLinkPhone = (TextView) v.findViewById(R.id.txt_link_phone);
        holder.txtAreaStr = (TextView) v.findViewById(R.id.txt_area_str);
        holder.llOption = (LinearLayout) v.findViewById(R.id.ll_option);
        holder.llButton1 = (LinearLayout) v.findViewById(R.id.ll_button1);
        holder.llButton2 = (LinearLayout) v.findViewById(R.id.ll_button2);
        holder.tvButton1 = (TextView) v.findViewById(R.id.tv_button1);
        holder.tvButton2 = (TextView) v.findViewById(R.id.tv_button2);
        return holder;
    }

    @Override
    protected void bindViewHolder(View v, ItemListAdapter.Holder holder, final DownstreamStoreListModel item) {
        item.getShopId();
        // Reads the holder back from the view's tag, so the tag must hold the ViewHolder built in
        // createViewHolder or this cast fails.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // Hidden on every bind because rows may be reused and this list offers no per-store
        // actions.
        viewHolder.llOption.setVisibility(View.GONE);
        aQuery.id(viewHolder.ivShopPic).image(item.getWeiPicture());
        aQuery.id(viewHolder.txtShopName).text(item.getShopName());
        // Each label is a fixed prefix (name, phone, address, parent) followed by the raw value,
        // and Java string concatenation turns a null value into the text "null".
        aQuery.id(viewHolder.txtLinkName).text("姓名：" + item.getLinkName());
        aQuery.id(viewHolder.txtLinkPhone).text("联系电话：" + item.getPhone());
        aQuery.id(viewHolder.txtAreaStr).text("地址：" + item.getAddress());
        aQuery.id(viewHolder.txtParentName).text("上级：" + item.getParentAgentName());
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Sets the inherited pageSize each time the request is built, so every page asks for 10
        // stores.
        pageSize = 10;
        String requestUrl = ApiUrls.DEMAND_STORE_LIST;
        Map<String,Object> params = new HashMap<>();
        params.put("demandId",demandId);
        params.put("cityCode",cityCode);
        return new AQUtil.RequestInfo(requestUrl, params);
    }

    private class ViewHolder extends ItemListAdapter.Holder {
        public ImageView ivShopPic;
        public TextView txtShopName;
        public TextView txtParentName;
        public TextView txtLinkName;
        public TextView txtLinkPhone;
        public TextView txtAreaStr;
        public LinearLayout llOption;
        public LinearLayout llButton1;
        public LinearLayout llButton2;
        public TextView tvButton1;
        public TextView tvButton2;
    }
}
