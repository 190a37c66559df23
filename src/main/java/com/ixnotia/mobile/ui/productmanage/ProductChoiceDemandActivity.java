/*
 * Lets the user pick one merchant investment demand from a server list and returns it to the
 * caller as a JSON string. The request asks the demand list endpoint for status 1. createItemView
 * inflates each row, createViewHolder caches the row's views in a DemandViewHolder, and bindItem
 * fills them from the model. initViews customizes the empty state and shows a hint banner that can
 * be closed. Tapping a row sets RESULT_OK with the serialized item and finishes, so callers start
 * this screen for a result and read DEMAND_EXTRA.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.ui.productmanage.model.MerchantInvestmentDemandModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

public class ProductChoiceDemandActivity extends BaseListActivity<MerchantInvestmentDemandModel> {
    public static final String DEMAND_EXTRA = "demand";
    /**
     * Kept as a field because the close button's listener hides it after initViews has returned.
     */
    private ViewGroup hintView;

    @Override
    protected void initViews() {
        // Super runs first so the base layout, including the empty view and the hint views, exists
        // before it is looked up.
        super.initViews();
        ViewGroup emptyView = (ViewGroup) findViewById(android.R.id.empty);
        // The empty view may be absent from the layout. When present, its children are replaced by
        // the warning layout, centered horizontally, with a message that no demand has been
        // published yet.
        if (emptyView != null) {
            ((FrameLayout.LayoutParams)emptyView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            emptyView.removeAllViews();
            getLayoutInflater().inflate(R.layout.widget_list_empty_warning, emptyView, true);
            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.emptyTextView1);
            emptyTextView.setText("你还没有发布招商需求!");
        }
        hintView=(ViewGroup) findViewById(R.id.vg_hint);
        TextView tv_hint=(TextView)findViewById(R.id.tv_hint);
        tv_hint.setText(Html.fromHtml("发布<b>招商需求</b>请到电脑端操作:www.shop.example" +
                "电脑操作更强大！"));
        // The banner is shown each time the screen starts; the close icon only hides it for this
        // activity instance.
        hintView.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // Only demands with status 1 are requested.
        params.put("status", 1);
        return new AQUtil.RequestInfo(ApiUrls.DEMAND_LIST_URL, params);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup container, MerchantInvestmentDemandModel item) {
        return inflater.inflate(R.layout.item_product_select_demand, container, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View itemView) {
        DemandViewHolder holder = new DemandViewHolder();
        holder.image = (ImageView) itemView.findViewById(R.id.img_produce_select_demand);
        holder.nameView = (TextView) itemView.findViewById(R.id.txt_product_select_demand_name);
        holder.areaView = (TextView) itemView.findViewById(R.id.txt_product_select_demand_area);
        holder.agentCountView = (TextView) itemView.findViewById(R.id.txt_product_select_demand_agent_count);
        holder.storeCountView = (TextView) itemView.findViewById(R.id.txt_product_select_demand_store_count);
        return holder;
    }

    @Override
    protected void bindItem(View itemView, ItemListAdapter.Holder viewHolder, MerchantInvestmentDemandModel item) {
        DemandViewHolder holder = (DemandViewHolder) viewHolder;
        aQuery.id(holder.image).image(item.getImg());
        aQuery.id(holder.nameView).text(item.getDemandName());
        aQuery.id(holder.areaView).text("招商地区：" + item.getAreaStr());
        // The store and agent count lines are shown only for counts above zero. For example,
        // storeCount 0 hides the store line, while storeCount 5 shows the label followed by 5.
        aQuery.id(holder.storeCountView).text("已经加盟的落地店：" + item.getStoreCount());
        aQuery.id(holder.storeCountView).visibility(item.getStoreCount() > 0 ? View.VISIBLE : View.GONE);
        aQuery.id(holder.agentCountView).text("已加盟的代理商：" + item.getAgentCount());
        aQuery.id(holder.agentCountView).visibility(item.getAgentCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, MerchantInvestmentDemandModel data) {
        Intent intent = new Intent();
        // The whole model is sent as JSON text, so the receiver must parse it back into
        // MerchantInvestmentDemandModel.
        intent.putExtra(DEMAND_EXTRA, JSON.toJSONString(data));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds the row's image and text views so bindItem can fill them without looking them up
     * again.
     */
    class DemandViewHolder extends ItemListAdapter.Holder {
        public ImageView image;
        public TextView nameView;
        public TextView areaView;
        public TextView agentCountView;
        public TextView storeCountView;
    }
}
