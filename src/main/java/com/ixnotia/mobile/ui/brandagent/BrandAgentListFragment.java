/*
 * Shows a paged list of agent brands, each row showing logo, name, product and agent counts, and
 * up to three sample products. Taps open a product, a chat, the owner's store, or the brand's
 * agent web page. Without a keyword argument it shows the options menu, a header and a separately
 * loaded ad banner; with a keyword it only searches. setArguments stores the keyword, initFindView
 * picks the mode from it, and getRequestInfo adds it to the list request. setView attaches click
 * listeners once per row, and each listener reads its model from a view tag that bindViewHolder
 * resets on every bind, so a reused row acts on the item it currently shows.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.PictureAdFragment;
import com.ixnotia.mobile.ui.brandagent.model.BrandShopModel;
import com.ixnotia.mobile.ui.shopping.model.PictureAdModel;
import com.ixnotia.mobile.ui.shopping.model.ProductModel;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.RoundImageView;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandAgentListFragment extends BaseListFragment<BrandShopModel> {

    /**
     * Search text from the data argument; null or empty means the plain brand list, with header,
     * ads and menu.
     */
    private String keyword;
    private View headerView;
    /**
     * Banner child fragment, recreated each time ads load successfully.
     */
    private PictureAdFragment adFragment;
    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        // keyword must already have been set by setArguments, because it decides between search
        // mode and the full layout with header.
        if (!TextUtils.isEmpty(keyword)) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
            headerView = inflater.inflate(R.layout.fragment_agent_head, null);
            listView.addHeaderView(headerView);
            // Ads are requested only in the non-search branch, after the header has been attached
            // to the list.
            loadAds();
        }
    }
    public void loadAds() {
        Map<String, Object> params = new HashMap<String, Object>();
        AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.GET_AGENT_BRAND_ADS, params);
        // Items are parsed as PictureAdModel. On failure only a toast with the server message is
        // shown, and no banner is created.
        AQUtil.requestList(aQuery, requestInfo, PictureAdModel.class, new AQUtil.ListCallback() {
            @Override
            public void onSuccess(List list, PagingInfo paging) {
                showAdFragment(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAdFragment(List<PictureAdModel> list) {
        adFragment = new PictureAdFragment();
        Bundle args = new Bundle();
        // The banner gets the ads as one JSON string under the model key, the same format
        // BrandShopFragment builds for shop ads.
        args.putString("model", JSON.toJSONString(list));
        adFragment.setArguments(args);
        // replace swaps out any earlier banner in that container, so loading ads again does not
        // stack fragments.
        getChildFragmentManager().beginTransaction().replace(R.id.ll_top_img, adFragment).commit();
    }

    /**
     * Views of one row. productViews holds the three fixed product slots in the order one, two,
     * three, matching the first three entries of the brand's product list by index.
     */
    class BrandAgentViewHolder extends ItemListAdapter.Holder {
        ImageView logoView;
        TextView nameView;
        TextView productNumView;
        TextView personNumView;
        ImageView chatView;
        CardView selectCard;
        LinearLayout productsLayout;
        List<View> productViews = new ArrayList<>();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null. Without a data key, keyword keeps its previous value.
        if (args.containsKey("data")) {
            keyword = args.getString("data");
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, BrandShopModel brandShopModel) {
        return inflater.inflate(R.layout.item_brand_agent, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View v) {
        BrandAgentViewHolder holder = new BrandAgentViewHolder();
        holder.logoView = (ImageView) v.findViewById(R.id.iv_logo);
        holder.nameView = (TextView) v.findViewById(R.id.tv_name);
        holder.productNumView = (TextView) v.findViewById(R.id.tv_product_num);
        holder.personNumView = (TextView) v.findViewById(R.id.tv_person_num);
        holder.chatView = (ImageView) v.findViewById(R.id.iv_im);
        holder.selectCard = (CardView) v.findViewById(R.id.cv_select);
        holder.productsLayout = (LinearLayout) v.findViewById(R.id.ll_products);
        View one = v.findViewById(R.id.one);
        View two = v.findViewById(R.id.two);
        View three = v.findViewById(R.id.three);
        holder.productViews.add(one);
        holder.productViews.add(two);
        holder.productViews.add(three);
        // Each slot listener reads the ProductModel that bindViewHolder stored as the slot's tag,
        // then opens its detail page with the product id, seller id and source 0.
        for (int i = 0; i < holder.productViews.size(); i++) {
            holder.productViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductModel model = (ProductModel) v.getTag();
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("extra_proid", model.getProductId());
                    intent.putExtra("extra_pro_weino", model.getSellerWid());
                    intent.putExtra("extra_source_from", 0);
                    startActivity(intent);
                }
            });
        }

        holder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row's BrandShopModel set in bindViewHolder. Its user id is passed
                // to the chat as a string.
                BrandShopModel model = (BrandShopModel) v.getTag();
                ImManager.getInstance().openChat(getActivity(), String.valueOf(model.getUserId()));
            }
        });
        holder.selectCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUser user = AppContext.getInstance().getLoginUser();
                // A user with any of these five supplier roles gets a notice dialog whose only
                // button dismisses it, instead of the brand page.
                if (user.isBrandSupplier() || user.isPlatformSupplier() || user.isBatchSupplier() || user.isFactorySupplier() || user.isAgentBrandSupplier()) {
                    CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                    builder.setMessage("抱歉！供应商不能参加竞选城主！");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    BrandShopModel model = (BrandShopModel) v.getTag();
                    Intent intent = new Intent(getActivity(), WebExActivity.class);
                    // Every literal {brandId} in the configured URL template is replaced with the
                    // brand id, so a template ending in brand/{brandId} and id 42 gives brand/42.
                    // change_href goes along as an extra set to true.
                    intent.putExtra("url", UrlConfig.getUrl(getActivity(), "OKWWAPURL_AGENT_BRAND").replaceAll("\\{brandId\\}", String.valueOf(model.getBrandId())));
                    intent.putExtra("change_href", true);
                    startActivity(intent);

                }
            }
        });
        return holder;
    }

    @Override
    protected void bindViewHolder(View view, ItemListAdapter.Holder holder, BrandShopModel brandShopModel) {
        BrandAgentViewHolder newsHolder = (BrandAgentViewHolder) holder;
        newsHolder.chatView.setTag(brandShopModel);
        newsHolder.selectCard.setTag(brandShopModel);
        // The logo is loaded with 120 dp converted to pixels, and ic_avatar is passed as the
        // fallback image.
        aQuery.id(newsHolder.logoView).image(brandShopModel.getBrandLogo(), true, true, DensityUtils.dpToPx(getActivity(), 120), R.drawable.ic_avatar);
        newsHolder.nameView.setText(brandShopModel.getBrandName());
        newsHolder.productNumView.setText(String.valueOf(brandShopModel.getSaleProductsNum()));
        newsHolder.personNumView.setText(String.valueOf(brandShopModel.getAgentPeopleNum()));
        // A row with a null or empty product list hides the whole products strip.
        if (brandShopModel.getProductList() != null && brandShopModel.getProductList().size() > 0) {
            newsHolder.productsLayout.setVisibility(View.VISIBLE);
            // Exactly three slots are walked, whatever the list size. With two products, slots 0
            // and 1 are filled and slot 2 becomes INVISIBLE, so it keeps its space. Both branches
            // set visibility, so a slot hidden for one brand shows again when the row is bound to
            // another.
            for(int i = 0; i < 3; i++) {
                if (i < brandShopModel.getProductList().size()) {
                    newsHolder.productViews.get(i).setVisibility(View.VISIBLE);
                    newsHolder.productViews.get(i).findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                    ProductModel model = brandShopModel.getProductList().get(i);
                    if (model != null) {
                        View v = newsHolder.productViews.get(i);
                        v.setTag(model);
                        RoundImageView productImage = (RoundImageView) v.findViewById(R.id.iv_img);
                        TextView productName = (TextView) v.findViewById(R.id.tv_title);
                        TextView productPrice = (TextView) v.findViewById(R.id.tv_price);
                        aQuery.id(productImage).image(model.getProductPicture(), true, true, DensityUtils.dpToPx(getActivity(), 120), R.drawable.ic_product);
                        // Shows a currency sign followed by the retail price exactly as the model
                        // returns it.
                        productPrice.setText("￥" + model.getRetailPrice());
                        productName.setText(model.getProductName());
                    }
                } else {
                    newsHolder.productViews.get(i).setVisibility(View.INVISIBLE);
                    newsHolder.productViews.get(i).findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            newsHolder.productsLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void openStore(AdapterView<?> parent, View itemView, BrandShopModel item) {
        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("extra_weino", item.getUserId() + "");
        startActivity(intent);
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        // keyword is added only when it is non-empty, so the plain list request carries no
        // parameters.
        if (!TextUtils.isEmpty(keyword))
            params.put("keyword", keyword);
        return new AQUtil.RequestInfo(ApiUrls.GET_AGENT_BRAND_LIST, params);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_shopping_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the same scan menu as the web fragment: the scan item starts the SCAN_QRCODE
        // action, and any other item is left to the parent.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_scan_qrcode:
                startActivity(new Intent("com.ixnotia.mobile.action.SCAN_QRCODE"));
                handled = true;
                break;
        }
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }
}
