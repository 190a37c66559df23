/*
 * Shows a paged list of downstream agent applications from the downstream agent list endpoint, one
 * row per DownstreamAgent, by overriding the hooks of BaseListFragment. createItemView inflates a
 * row, setView looks up its views into a holder, and bindViewHolder casts that holder back and
 * fills it with the status, intention, apply time, shop name and follow-up flag. getRequestInfo
 * supplies the URL, the page size and an optional status filter taken from the fragment arguments.
 * Tapping a row opens MyDevelopMessageActivity with the item serialized as JSON.
 */
package com.ixnotia.mobile.ui.verifier;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.ui.MyDevelopMessageActivity;
import com.ixnotia.mobile.ui.verifier.model.DownstreamAgent;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Map;

public class DevelopAgentListFragment extends BaseListFragment<DownstreamAgent> {
    /**
     * The argument key the activity uses to pass the status filter; the same string is also the
     * name of the request parameter.
     */
    public static final String STATUS_KEY = "status";

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, DownstreamAgent item) {
        return inflater.inflate(R.layout.item_develop_all, parent, false);
    }

    /**
     * Each id looked up here must exist in item_develop_all, and bindViewHolder relies on this
     * exact holder type in its cast.
     */
    @Override
    protected ItemListAdapter.Holder setView(View convertView) {
        DevelopAgentViewHolder holder = new DevelopAgentViewHolder();
        holder.nameText = (TextView) convertView.findViewById(R.id.develop_all_name);
        holder.stateText = (TextView) convertView.findViewById(R.id.develop_all_state);
        holder.intentionText = (TextView) convertView.findViewById(R.id.develop_all_intention);
        holder.timeText = (TextView) convertView.findViewById(R.id.develop_all_time);
        holder.followUpText = (TextView) convertView.findViewById(R.id.develop_all_followup);
        holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
        return holder;
    }

    @Override
    protected void bindViewHolder(View convertView, ItemListAdapter.Holder holderBase, DownstreamAgent item) {
        DevelopAgentViewHolder holder = (DevelopAgentViewHolder) holderBase;
        int status = item.getStatus();
        // Each bind sets the color in both branches so no earlier row's color carries over; status
        // 1 turns green and every other status turns red.
        if (status == 1) {
            holder.stateText.setTextColor(getActivity().getResources().getColor(R.color.green));
            holder.stateText.setText("已通过");
        } else {
            // A status other than 0, 2 or 3 sets no text here, leaving the label untouched and
            // only recoloring it.
            if (status == 0) {
                holder.stateText.setText("待审核");
            } else if (status == 2) {
                holder.stateText.setText("未通过");
            } else if (status == 3) {
                holder.stateText.setText("已取消");
            }
            holder.stateText.setTextColor(getActivity().getResources().getColor(R.color.red));
        }
        holder.intentionText.setText("代理意向：" + item.getDemands().getInvestmentDemandName());
        String applyTime = item.getApplyTime();
        // keep only the date part, cutting off the hour before the first ':'
        int index = applyTime.indexOf(':');
        // Requires a ':' at index 2 or later, or substring fails; for "X 12:30" the colon is at 4,
        // so substring(0, 2) keeps "X " along with the space before the hour.
        applyTime = applyTime.substring(0, index - 2);
        holder.timeText.setText("申请时间：" + applyTime);
        holder.timeText.setTextColor(getActivity().getResources().getColor(R.color.back));
        holder.nameText.setText(item.getShopName());
        // A value of 0 hides the follow-up label and any other value shows it; both branches run
        // so that visibility is always set explicitly.
        if (item.getIsFollowVerifier() == 0) {
            holder.followUpText.setVisibility(View.GONE);
        } else {
            holder.followUpText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // Sets the inherited page size to 10 each time the request is built.
        pageSize = 10;
        Map<String, Object> params = new HashMap<>();
        // Without arguments no status parameter is sent; each tab in DevelopMyAgentActivity
        // supplies one, using -1 for its all tab.
        if (getArguments() != null) {
            params.put(STATUS_KEY, getArguments().getInt(STATUS_KEY));
        }
        return new AQUtil.RequestInfo(ApiUrls.DOWNSTREAM_AGENT_LIST, params);
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, DownstreamAgent item) {
        Intent intent = new Intent(getActivity(), MyDevelopMessageActivity.class);
        // The receiver gets the agent as a fastjson string under the key model and has to parse it
        // back into a DownstreamAgent.
        intent.putExtra("model", JSON.toJSONString(item));
        startActivity(intent);
    }

    final class DevelopAgentViewHolder extends ItemListAdapter.Holder {
        TextView nameText; //代理商店铺名称
        TextView stateText; //代理商申请状态
        TextView intentionText; //代理商代理意向
        TextView timeText; //申请时间
        TextView followUpText; //是否一跟到底
        LinearLayout container;
    }
}
