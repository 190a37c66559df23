/*
 * Loads a paged list of shops from SHOP_LIST_URL and shows them in a horizontal RecyclerView.
 * getRequestInfo sends the inherited pageIndex and pageSize. createItemView and ShopViewHolder
 * prepare one item_shopping_store row, and bindViewHolder puts the shop image and name into it. A
 * tap builds a WeiShop from the tapped model and passes it as JSON to StoreActivity.
 */
package com.ixnotia.mobile.ui.shopping.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseRecyclerFragment;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.recyclerView.AutoMeasureLinearLayoutManager;
import com.ixnotia.mobile.ui.shopping.model.WeiShopModel;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopRecyclerFragment extends BaseRecyclerFragment<WeiShopModel> {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The AutoMeasureLinearLayoutManager is switched to horizontal so the shops scroll side by
        // side.
        LinearLayoutManager manager = new AutoMeasureLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return manager;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // The inflater is kept in the inherited inflater field before the container layout is
        // inflated.
        this.inflater=inflater;
        View view = inflater.inflate(R.layout.fragment_shopping_mainshop,container,false);
        return view;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, WeiShopModel weiShopModel) {
        return inflater.inflate(R.layout.item_shopping_store,parent,false);
    }

    /**
     * The view type is ignored, so every item gets a ShopViewHolder.
     */
    @Override
    protected ItemHolder createViewHolder(View view, int type) {
        return new ShopViewHolder(view);
    }

    @Override
    protected void bindViewHolder(View itemView, ItemHolder holder, WeiShopModel weiShopModel) {
        ShopViewHolder shopViewHolder= (ShopViewHolder) holder;
        // Loads the shop image through aQuery, passing 320 dp converted to pixels and
        // R.drawable.ic_product, then sets the shop name.
        aQuery.id(shopViewHolder.shopImage).image(weiShopModel.getShopImg(), true, true, DensityUtils.dipToPx(getActivity(), 320), R.drawable.ic_product);
        aQuery.id(shopViewHolder.shopName).text(weiShopModel.getShopName());
    }

    class ShopViewHolder extends ItemHolder{
        ImageView shopImage;
        TextView shopName;

        /**
         * Both views are found once at construction, so binding does no lookups.
         */
        public ShopViewHolder(View itemView) {
            super(itemView);
            shopImage= (ImageView) itemView.findViewById(R.id.iv_img);
            shopName= (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, WeiShopModel item) {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        // Only the user id, user name, shop name, image and identity type are copied into the
        // WeiShop. StoreActivity receives it as JSON under the weishop extra.
        WeiShop shop = new WeiShop();
        shop.setUserId(item.getUserId());
        shop.setUserName(item.getUserName());
        shop.setShopName(item.getShopName());
        shop.setPhoto(item.getShopImg());
        shop.setIdentityType(item.getIdentityType());
        intent.putExtra("weishop", JSON.toJSONString(shop));
        startActivity(intent);
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // pageIndex and pageSize are read on each call, so the request follows whatever page the
        // base class has set.
        Map<String,Object> map=new HashMap<>();
        map.put("pageIndex",pageIndex);
        map.put("pageSize",pageSize);
        return new AQUtil.RequestInfo(ApiUrls.SHOP_LIST_URL,map);
    }
}
