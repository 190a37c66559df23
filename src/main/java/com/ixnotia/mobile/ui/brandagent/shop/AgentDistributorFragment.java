/*
 * Shows a paged list of distributor shops for a brand agency on top of BaseListFragment, which
 * supplies the request through getPageRequest and builds each row with createItemView,
 * createHolder and bindViewHolder. getPageRequest copies the "scope" argument into the scope field
 * and, when present, the "brand_wid" argument into the request. bindViewHolder later reads that
 * same field to decide whether rows show the superior label and parent name. Each row shows the
 * shop image, name, phone, address, one of two agent-type labels, and an IM icon that opens a chat
 * with the row's user id.
 */
package com.ixnotia.mobile.ui.brandagent.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.ui.brandagent.model.AgentShopModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 品牌代理-经销商
 */
public class AgentDistributorFragment extends BaseListFragment<AgentShopModel> {
    protected LoadingDialog progressDialog;
    /**
     * Stays -1 when the "scope" argument is missing, so -1 is sent to the server and every row
     * keeps its superior fields visible.
     */
    private int scope = -1;
    public static final String SCOPE_KEY = "scope";
    public static final String BRAND_WID_KEY = "brand_wid";

    @Override
    protected AQUtil.RequestInfo getPageRequest() {
        Bundle args = getArguments();
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // Re-read on every page request, so a missing key keeps whatever value the field already
        // holds.
        if (args != null && args.containsKey(SCOPE_KEY)) {
            scope = args.getInt(SCOPE_KEY, -1);
        }
        params.put("scope", scope);
        // brandWid is added only when the argument exists; without it the parameter is left out
        // rather than sent as -1.
        if (args != null && args.containsKey(BRAND_WID_KEY)) {
            params.put("brandWid", args.getInt(BRAND_WID_KEY, -1));
        }
        return new AQUtil.RequestInfo(ApiUrls.BRAND_AGENT_SHOP_LIST, params);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // The loading dialog is created here with the current activity each time the content view
        // is built.
        progressDialog = new LoadingDialog(getActivity());
        return inflater.inflate(R.layout.fragment_no_data, container, false);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, AgentShopModel model) {
        View itemView = inflater.inflate(R.layout.fragment_brand_distributors, parent, false);
        return itemView;
    }

    @Override
    protected ItemListAdapter.Holder createHolder(View itemView) {
        DistributorViewHolder holder = new DistributorViewHolder();
        holder.avatar = (ImageView) itemView.findViewById(R.id.icon);
        holder.shopName = (TextView) itemView.findViewById(R.id.shopName);
        holder.phone = (TextView) itemView.findViewById(R.id.phone);
        holder.address = (TextView) itemView.findViewById(R.id.address);
        holder.superior = (TextView) itemView.findViewById(R.id.superior);
        holder.parentName = (TextView) itemView.findViewById(R.id.parentName);
        holder.agentType = (TextView) itemView.findViewById(R.id.agentType);
        holder.imIcon = (ImageView) itemView.findViewById(R.id.icon_gd);
        return holder;
    }

    @Override
    protected void bindViewHolder(final View view, ItemListAdapter.Holder holder, final AgentShopModel model) {
        DistributorViewHolder viewHolder = (DistributorViewHolder) holder;
        // Loads the shop image with both cache flags on, a target size of 80dp converted to
        // pixels, and ic_avatar as the fallback image.
        aQuery.id(viewHolder.avatar).image(model.getShopImg(), true, true, DensityUtils.dpToPx(getActivity(), 80.0F), R.drawable.ic_avatar);
        viewHolder.shopName.setText(model.getShopName());
        viewHolder.phone.setText(model.getPhone());
        viewHolder.address.setText(model.getAddress());
        //代理类型
        if (model.getAgentType() == 0) {
            //编外
            viewHolder.agentType.setText("编外");
        } else {
            //编内
            viewHolder.agentType.setText("编内");
        }
        // The IM icon uses the same local drawable on every row; only its click target depends on
        // the model.
        aQuery.id(viewHolder.imIcon).image(R.drawable.icon_im_new);

        // scope is one value for the whole fragment, so every row takes the same branch. With
        // scope 8, both the label and the parent name are hidden.
        if (scope == 8) {
            viewHolder.superior.setVisibility(View.GONE);
            viewHolder.parentName.setVisibility(View.GONE);
        } else {
            viewHolder.superior.setText("所属上级:");
            viewHolder.parentName.setText(model.getParentName());
        }
        // The listener captures this row's model, so rebinding a recycled row replaces the
        // listener with one for the new user id.
        viewHolder.imIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImManager.getInstance().openChat(getActivity(), String.valueOf(model.getUserId()));
            }
        });
    }

    /**
     * Caches the row's child views, found once in createHolder and reused on each bind.
     */
    final class DistributorViewHolder extends ItemListAdapter.Holder {
        ImageView avatar;
        TextView shopName;
        TextView phone;
        TextView address;
        TextView parentName;
        TextView superior;
        TextView agentType;
        ImageView imIcon;
    }


}
