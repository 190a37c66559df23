/*
 * Lists downstream stores on top of BaseListActivity. getRequestParams supplies the list request,
 * and createItemView and createViewHolder inflate a row and cache its text views. bindViewHolder
 * fills those views from each DownstreamStoreListModel. Tapping a row opens
 * LandingShopMessageActivity with the shop id, the apply date and the location string as extras.
 */
package com.ixnotia.mobile.ui.landingShop;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.ui.landingShop.model.DownstreamStoreListModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的拓展落地店列表界面
 *
 */
public class MyDevelopLandingShopActivity extends BaseListActivity<DownstreamStoreListModel> {

    /**
     * Request parameter key for the status filter; getRequestParams sends -1 under it.
     */
    public static final String statusKey = "status";

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup root, DownstreamStoreListModel item) {
        return inflater.inflate(R.layout.item_mydevelop_landingshop, root, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.shopNameView = (TextView) view.findViewById(R.id.mydevelop_landing_dianname);
        holder.parentAgentView = (TextView) view.findViewById(R.id.develop_landingshop_textviewup);
        holder.rewardView = (TextView) view.findViewById(R.id.develop_money_textview);
        holder.applyTimeView = (TextView) view.findViewById(R.id.develop_message_textviewrecordtime);
        holder.stateView = (TextView) view.findViewById(R.id.develop_landingshop_textview);
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, DownstreamStoreListModel item) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.shopNameView.setText(item.getShopName());
        viewHolder.parentAgentView.setText(item.getParentAgentName());
        viewHolder.rewardView.setText("￥" + item.getRewardAmount());
        // Keeps only the text before the first "T", so "yyyy-MM-ddTHH:mm:ss" shows as
        // "yyyy-MM-dd". A value with no "T" is shown whole.
        viewHolder.applyTimeView.setText(item.getApplyTime().split("T")[0]);
        // Only 1 shows as paid; any other value, 0 included, shows the unpaid text and background.
        if (item.getIsPayReward() == 1) {
            viewHolder.stateView.setText(R.string.develop_landing_reward_state_yes);
            viewHolder.stateView.setBackgroundResource(R.drawable.bg_develop_landing_reward_state_yes);
        } else {
            viewHolder.stateView.setText(R.string.develop_landing_reward_state_no);
            viewHolder.stateView.setBackgroundResource(R.drawable.bg_develop_landing_reward_state_no);
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, DownstreamStoreListModel item) {
        Intent intent = new Intent(MyDevelopLandingShopActivity.this, LandingShopMessageActivity.class);
        intent.putExtra("shopId", item.getShopId());
        // The detail screen receives the date already trimmed the same way the row shows it.
        intent.putExtra("time", item.getApplyTime().split("T")[0]);
        // Sent under the key "location", which LandingShopMessageActivity puts in front of the
        // address.
        intent.putExtra("location", item.getLocationStr());
        startActivity(intent);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> paras = new HashMap<>();
        paras.put("tiket", AppContext.getInstance().getTicket());
        paras.put(statusKey, -1);
        // Sends the "tiket" session ticket and the status filter to the store-list URL.
        return new AQUtil.RequestModel(ApiUrls.DOWNSTREAM_STORE_LIST, paras);
    }

    /**
     * Holds a row's text views so that bindViewHolder can set them without looking them up by id
     * each time.
     */
    final class ViewHolder extends ItemListAdapter.Holder {
        TextView shopNameView;//店名称
        TextView parentAgentView;//所属上级
        TextView rewardView;//奖励金额
        TextView applyTimeView;//申请时间
        TextView stateView;//支付状态 1：已经支付  ，其他：未支付
    }
}
