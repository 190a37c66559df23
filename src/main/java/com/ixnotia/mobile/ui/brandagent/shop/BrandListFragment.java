/*
 * Lists the brand shops linked to the current user, sending only the ticket to the server. Each
 * row shows the brand logo, brand name, address and relationship name.
 */
package com.ixnotia.mobile.ui.brandagent.shop;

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
import com.ixnotia.mobile.ui.brandagent.model.MyBrandShopModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.HashMap;

public class BrandListFragment extends BaseListFragment<MyBrandShopModel> {

    @Override
    protected AQUtil.RequestInfo getPageRequest() {
        // Only the ticket is sent, so the result depends on the logged-in user rather than on
        // fragment arguments.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        return new AQUtil.RequestInfo(ApiUrls.MY_BRAND_SHOP_LIST, params);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, MyBrandShopModel model) {
        // One row layout is used for every model; the model argument is not consulted.
        return inflater.inflate(R.layout.fragment_agent_brand, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder createHolder(View itemView) {
        BrandViewHolder viewHolder = new BrandViewHolder();
        viewHolder.logo = (ImageView) itemView.findViewById(R.id.icon);
        viewHolder.brandName = (TextView) itemView.findViewById(R.id.brand);
        viewHolder.address = (TextView) itemView.findViewById(R.id.address);
        viewHolder.identity = (TextView) itemView.findViewById(R.id.identity);
        return viewHolder;
    }

    @Override
    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, MyBrandShopModel model) {
        BrandViewHolder viewHolder = (BrandViewHolder) holder;
        // The logo loads with both cache flags, an 80dp target size converted to pixels, and
        // ic_avatar as the fallback.
        aQuery.id(viewHolder.logo).image(model.getBrandLogo(), true, true, DensityUtils.dpToPx(getActivity(), 80.0F), R.drawable.ic_avatar);
        viewHolder.brandName.setText(model.getBrandName());
        viewHolder.address.setText(model.getAddress());
        // The identity field shows the relationship name from the model as is.
        viewHolder.identity.setText(model.getRelationshipName());
    }

    /**
     * Holds the four row views found in createHolder for reuse on every bind.
     */
    final class BrandViewHolder extends ItemListAdapter.Holder {
        ImageView logo;
        TextView brandName;
        TextView address;
        TextView identity;
    }
}
