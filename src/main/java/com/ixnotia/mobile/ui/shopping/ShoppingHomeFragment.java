/*
 * Shows the shopping home screen as a paged product list. The base recycler fragment drives the
 * loading and calls getRequestInfo for each page; this class supplies the row layout, binds each
 * ProductModel and adds two header views above the rows. initFindView needs headerView, which
 * setupItemDecoration sets, because the four shortcut buttons are looked up inside it. One click
 * handler serves the floating buttons and the header shortcuts, and sends users who are not signed
 * in to the login screen. A pull to refresh also asks two child fragments, found by tag, to
 * reload.
 */
package com.ixnotia.mobile.ui.shopping;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseRecyclerFragment;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.shopping.fragment.ShopRecyclerFragment;
import com.ixnotia.mobile.ui.shopping.fragment.ShoppingPrefectureFragment;
import com.ixnotia.mobile.ui.shopping.model.ProductModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.RoundImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 购物首页
 */
public class ShoppingHomeFragment extends BaseRecyclerFragment<ProductModel> implements View.OnClickListener {

    /**
     * Floating button that jumps the list back to the top; both the scroll listener and its own
     * click change its visibility.
     */
    private ImageView goTopButton;
    private ImageView personButton;
    private ImageView cartButton;
    private ImageView collectButton;
    /**
     * Second header row, kept in a field so initFindView can find the shortcut buttons inside it;
     * it stays null until setupItemDecoration has run.
     */
    private View headerView;
    private LinearLayout flashSaleButton;
    private LinearLayout everydaySpecialButton;
    private LinearLayout productLibraryButton;
    private LinearLayout wholesaleMarketButton;
    /**
     * Child fragment found under the "prefectureFragment" tag; it is assigned only in onRefresh,
     * so until a refresh has run the daily-special button does nothing.
     */
    private ShoppingPrefectureFragment prefectureFragment;

    @Override
    protected void setupItemDecoration() {
        super.setupItemDecoration();
        // Passing recyclerView as the parent with attach set to false gives the inflated root its
        // layout params without adding it to the list directly; the adapter places it as a header.
        adapter.addHeaderView(inflater.inflate(R.layout.widget_main_top_flag,recyclerView,false));  //第一个item的位置上占位
        // Kept in a field rather than added inline, because initFindView later looks up the
        // header's buttons in this view.
        headerView = inflater.inflate(R.layout.fragment_shopping_header,recyclerView,false);
        adapter.addHeaderView(headerView);   //添加头部
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        setHasOptionsMenu(true);  //显示标题栏上的菜单项
        goTopButton = (ImageView) view.findViewById(R.id.iv_go_top);
        personButton = (ImageView) view.findViewById(R.id.iv_person);
        cartButton = (ImageView) view.findViewById(R.id.iv_cart);
        collectButton = (ImageView) view.findViewById(R.id.iv_collect);
        // These four lookups go through headerView, not the fragment view, because the shortcut
        // buttons belong to the list header layout.
        flashSaleButton = (LinearLayout) headerView.findViewById(R.id.ll_flash_sale_btn);
        everydaySpecialButton = (LinearLayout) headerView.findViewById(R.id.ll_everyday_special_btn);
        productLibraryButton = (LinearLayout) headerView.findViewById(R.id.ll_product_library_btn);
        wholesaleMarketButton = (LinearLayout) headerView.findViewById(R.id.ll_wholesale_market_btn);
        // All eight buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        goTopButton.setOnClickListener(this);
        personButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        flashSaleButton.setOnClickListener(this);
        everydaySpecialButton.setOnClickListener(this);
        productLibraryButton.setOnClickListener(this);
        wholesaleMarketButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requires the base class's layoutManager to be a LinearLayoutManager or a
                // subclass of it; any other manager makes this cast throw.
                int firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // The button is hidden only when findFirstVisibleItemPosition() gives 0; every other value shows it, and this
                // runs on every scroll step.
                if(firstPosition == 0)//第一个赋值的position
                {
                    goTopButton.setVisibility(View.GONE);
                }
                else
                {
                    goTopButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The lookup runs again on each refresh, so the field follows whichever child is attached
        // under that tag; when none is attached, findFragmentByTag returns null and the refresh is
        // skipped.
        prefectureFragment = (ShoppingPrefectureFragment) getChildFragmentManager().findFragmentByTag("prefectureFragment");
        if(prefectureFragment != null)
            prefectureFragment.refresh();
        // The main shop child reloads through its own onRefresh, while the prefecture child uses
        // refresh(); either call is skipped when that child is absent.
        ShopRecyclerFragment fragment= (ShopRecyclerFragment) getChildFragmentManager().findFragmentByTag("mainShopFragment");
        if(fragment != null)
            fragment.onRefresh();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        setHasOptionsMenu(true);
        // Stores the inflater in the inherited field because setupItemDecoration inflates both
        // headers with it.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_shopping_recycler,container,false);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent,ProductModel model) {
        // Every row uses the same layout, so the model argument is not consulted.
        return inflater.inflate(R.layout.item_shopping_product,parent,false);
    }

    @Override
    protected BaseRecyclerFragment.ItemHolder createViewHolder(View itemView,int viewType) {
        // viewType is ignored; every row gets the same holder type.
        return new ProductViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(View itemView, ItemHolder holder, ProductModel model) {
        ProductViewHolder viewHolder = (ProductViewHolder)holder;

        // Stores the bound model in the buy card's tag; when a recycled row is rebound, the tag is
        // overwritten with the new model.
        viewHolder.buyCard.setTag(model);
        viewHolder.nameText.setText(model.getProductName());
        // Loads the picture through AQuery with memory and file caching on, a target width of
        // 200dp converted by DensityUtils.dip2px, and ic_product as the fallback image.
        aQuery.id(viewHolder.productImage).image(model.getProductPicture(), true, true, DensityUtils.dip2px(getActivity(), 200.0F), R.drawable.ic_product);
        // Prices show the ￥ sign followed by the raw value with no formatting; for example, a
        // retail price of 12.5 shows as ￥12.5.
        viewHolder.priceNowText.setText("￥"+ model.getRetailPrice());
        viewHolder.priceBeforeText.setText("￥"+model.getDisplayPrice());
    }

    /**
     * Looks up the row's child views once per inflated item, so bindViewHolder only sets their
     * content.
     */
    class ProductViewHolder extends BaseRecyclerFragment.ItemHolder{

        RoundImageView productImage;
        TextView priceNowText;
        TextView priceBeforeText;
        TextView nameText;
        CardView buyCard;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = (RoundImageView) itemView.findViewById(R.id.iv_img);
            priceNowText = (TextView) itemView.findViewById(R.id.tv_price_now);
            priceBeforeText = (TextView) itemView.findViewById(R.id.tv_price_before);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            buyCard = (CardView) itemView.findViewById(R.id.cv_buy);
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestInfo() {
        // pageIndex and pageSize come from the base class's paging state, so each call builds the
        // request for whichever page the base is loading.
        Map<String,Object> param = new HashMap<>();
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        return new AQUtil.RequestInfo(ApiUrls.SHOPPING_PRODUCT_LIST, param);
    }


    /*******************************menu 菜单栏*******************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the shopping menu items to those already in the menu; they appear only because
        // setHasOptionsMenu(true) was called.
        inflater.inflate(R.menu.menu_shopping_page,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId())
        {
            case R.id.action_scan_qrcode:
                // Launched by action string rather than by class, so any activity that declares
                // this action handles the scan; if none does, startActivity throws
                // ActivityNotFoundException.
                Intent qrIntent = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
                startActivity(qrIntent);
                result = true;
                break;
            default:
                // Items not handled here go to the super implementation, so other menu handlers
                // still receive them.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, ProductModel model) {

        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        // The detail screen receives the product id, the seller id and a source-from value of 0
        // under these extra keys.
        intent.putExtra("extra_proid", model.getProductId());
        intent.putExtra("extra_pro_weino", model.getSellerWid());
        intent.putExtra("extra_source_from",0);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_go_top:
                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(0, 0);
                // Hidden right away because a scroll to position 0 with offset 0 puts the first
                // item at the top, where the scroll listener would hide it anyway.
                goTopButton.setVisibility(View.GONE);
                break;
            case R.id.iv_person:
                // This case treats a non-empty ticket as signed in; the cart and collect cases
                // below test getLoginUser() for null instead.
                if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    //点击进入个人首页
                    startActivity(new Intent(this.getActivity(), MineActivity.class));
                } else {
                    //登录组件
                    startActivity(new Intent(this.getActivity(), LoginActivity.class));
                }
                break;
            case R.id.iv_cart:
                // With no logged-in user the cart is not opened, and the login screen is shown in
                // its place.
                if (AppContext.getInstance().getLoginUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                }
                break;
            case R.id.iv_collect:
                if (AppContext.getInstance().getLoginUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), NewCollectActivity.class));
                }
                break;
            case R.id.ll_flash_sale_btn:
                startActivity(new Intent(getActivity(), FlashSaleActivity.class));
                break;
            case R.id.ll_everyday_special_btn:
                // Opens only after a refresh has found the prefecture child and that child has
                // special-sale JSON to pass; otherwise the click is ignored.
                if(prefectureFragment != null && prefectureFragment.getSpecialSaleJson() != null) {
                    Intent intent = new Intent(getActivity(), DailySaleActivity.class);
                    intent.putExtra("model", prefectureFragment.getSpecialSaleJson());
                    startActivity(intent);
                }
                break;
            case R.id.ll_product_library_btn:
                startActivity(new Intent(getActivity(), HomePageCloudGoodsActivity.class));
                break;
            case R.id.ll_wholesale_market_btn:
                Intent intent = new Intent(getActivity(),MarketActivity.class);
                // The market page address is read from UrlConfig under this key and handed to
                // MarketActivity as "url", with change_href set to true.
                String url = UrlConfig.getUrl(getActivity(),"OKWWAPURL_MARKET_V5");
                intent.putExtra("url",url);
                intent.putExtra("change_href",true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
