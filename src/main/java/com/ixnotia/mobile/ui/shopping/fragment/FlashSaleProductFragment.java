/*
 * Shows the products of one flash-sale activity as a list. The activity arrives as a JSON string
 * under MODEL_KEY in the fragment arguments. getRequestInfo parses it into activityModel and asks
 * SALE_ACTIVITY_PRODUCTS_URL for that activity's products by actId. setView caches each row's
 * views in a FlashSaleViewHolder, and bindItemView fills them from one product, choosing the buy
 * button's look from the activity state and the remaining stock. Tapping a row opens
 * GoodsDetailActivity for that product.
 */
package com.ixnotia.mobile.ui.shopping.fragment;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.ui.shopping.model.SaleActivityModel;
import com.ixnotia.mobile.ui.shopping.model.SaleActivityProductModel;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.HashMap;

public class FlashSaleProductFragment extends BaseListFragment<SaleActivityProductModel> {
    /**
     * Argument key whose value must be a JSON string that parses into SaleActivityModel;
     * getRequestInfo reads it with no fallback.
     */
    public static final String MODEL_KEY = "model";
    /**
     * Only getRequestInfo assigns this and bindItemView reads it, so rows must be bound after the
     * request info has been built.
     */
    private SaleActivityModel activityModel;

    /**
     * The item is not consulted, so every row uses the same item_product_flashsale layout.
     */
    @Override
    protected View inflateItemView(LayoutInflater inflater, ViewGroup parent, SaleActivityProductModel item) {
        View convertView = inflater.inflate(R.layout.item_product_flashsale, parent, false);
        return convertView;
    }
    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // The arguments are parsed again on each call, so activityModel follows the current
        // MODEL_KEY value.
        activityModel = JSON.parseObject(getArguments().getString(MODEL_KEY), SaleActivityModel.class);
        HashMap<String, Object> params =new HashMap<String, Object>();
        // The product list is selected by the activity's actId, the only parameter sent.
        params.put("actId",activityModel.getActId());
        AQUtil.RequestInfo info=new AQUtil.RequestInfo(ApiUrls.SALE_ACTIVITY_PRODUCTS_URL,params);
        return info;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, SaleActivityProductModel product) {
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        // The product id and seller id travel as extras, and extra_source_from is fixed at 0 for
        // this screen.
        intent.putExtra("extra_proid", product.getProductId());
        intent.putExtra("extra_pro_weino", product.getSellerWid());
        intent.putExtra("extra_source_from", 0);
        startActivity(intent);
    }

    @Override
    protected void bindItemView(View convertView, ItemListAdapter.Holder holder, SaleActivityProductModel model) {
        // setView always builds a FlashSaleViewHolder, so this cast holds for holders it created.
        FlashSaleViewHolder viewHolder = (FlashSaleViewHolder) holder;
        aQuery.id(viewHolder.icon).image(model.getActPictureUrl(),true,true, DensityUtils.dipToPx(getActivity(),80), R.drawable.ic_avatar);
        viewHolder.nameText.setText(model.getProductName());

        // Only a flag of exactly 1 shows the limit and sold counts. Each branch sets the
        // visibility of both views, so a row never keeps the other state.
        if(model.getActCountVisiable()==1){
            viewHolder.limitedText.setText("限量" + model.getActLimitCount() + "件，");
            viewHolder.soldText.setText("已抢" + model.getActSaledCount() + "件");
            viewHolder.limitedText.setVisibility(View.VISIBLE);
            viewHolder.soldText.setVisibility(View.VISIBLE);
        }else{
            viewHolder.limitedText.setVisibility(View.GONE);
            viewHolder.soldText.setVisibility(View.GONE);
        }
        viewHolder.priceText.setText("￥" + model.getActPrice());
        viewHolder.displayPriceText.setText("￥" + model.getDisplayPrice());
        // Buying is offered only in state 1. Any other state shows the gray not-started label,
        // whatever the stock.
        if(activityModel.getState()==1){
            // Remaining stock is the limit minus the sold count. A limit of 50 with 12 sold leaves
            // 38, so the button stays enabled. With 50 sold, 0 remains, and the button turns gray
            // and is disabled.
            if(model.getActLimitCount()-model.getActSaledCount()>0){
                viewHolder.buyButton.setText("马上抢");
                viewHolder.buyButton.setEnabled(true);
                viewHolder.buyButton.setBackgroundColor(getResources().getColor(R.color.shopping_buy));
                viewHolder.buyButton.setTextColor(getResources().getColor(R.color.white));
            }else{
                viewHolder.buyButton.setText("已抢光");
                viewHolder.buyButton.setBackgroundColor(getResources().getColor(R.color.gray));
                viewHolder.buyButton.setTextColor(getResources().getColor(R.color.white));
                viewHolder.buyButton.setEnabled(false);
            }
        }else{
            viewHolder.buyButton.setText("未开始");
            viewHolder.buyButton.setBackgroundColor(getResources().getColor(R.color.gray));
            viewHolder.buyButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Every row view is looked up once here, so bindItemView can reach each one through the
     * holder.
     */
    @Override
    protected ItemListAdapter.Holder setView(View convertView) {
        FlashSaleViewHolder holder = new FlashSaleViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.flash_icon);
        holder.nameText = (TextView) convertView.findViewById(R.id.flash_name);
        holder.limitedText = (TextView) convertView.findViewById(R.id.limited);
        holder.soldText = (TextView) convertView.findViewById(R.id.sell);
        holder.priceText = (TextView) convertView.findViewById(R.id.flash_price);
        holder.displayPriceText= (TextView) convertView.findViewById(R.id.displayPrice);
        holder.buyCard = (CardView) convertView.findViewById(R.id.cv_buy);
        holder.buyButton = (TextView) convertView.findViewById(R.id.buy_away);
        return holder;
    }

    /**
     * Plain field holder that setView fills and bindItemView reads.
     */
    final class FlashSaleViewHolder extends ItemListAdapter.Holder {
        ImageView icon;
        TextView nameText;
        TextView limitedText;
        TextView soldText;
        TextView priceText;
        TextView displayPriceText;
        TextView buyButton;
        CardView buyCard;
    }
}
