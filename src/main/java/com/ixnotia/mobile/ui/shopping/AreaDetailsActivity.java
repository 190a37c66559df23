/*
 * Shows a sale area's details: a title and top image, a horizontal list of products on sale, and a
 * paged grid of recommended products, each from its own request keyed by areaId. initViews
 * resolves areaId from the intent, wires the views and starts all three loads; onRefresh repeats
 * them with recommendations reset to the first page. Recommendation paging shares pageIndex,
 * hasMore, isLoading and recommendRequestId across loadRecommend, its callbacks, the scroll
 * listener and refreshGrid, so only the newest request's callback changes the grid. The header
 * icons open the profile screen, or, when a ticket exists, the collection and cart screens, and
 * otherwise the login screen.
 */
package com.ixnotia.mobile.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.recyclerView.AutoMeasureLinearLayoutManager;
import com.ixnotia.mobile.recyclerView.CustomGridView;
import com.ixnotia.mobile.recyclerView.CustomScrollView;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.shopping.model.ProductModel;
import com.ixnotia.mobile.ui.shopping.model.SaleAreaModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDetailsActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ImageView myIcon,collectionIcon,shoppingCarIcon,topImage;
    private View menuView;
    private TextView loadingText;
    private com.ixnotia.mobile.ui.shopping.adapter.ProductAdapter productAdapter;//正在销售分销商品适配器
    private RecommendAdapter gridAdapter;//推荐商品的适配器
    private CustomScrollView scrollView;

    private RecyclerView sellingRecyclerView;//正在销售的水平滚动条

    private CustomGridView recommendGrid;

    private SaleAreaModel area;//专区详情实体
    private List<ProductModel> sellingProducts = new ArrayList<ProductModel>(); //正在销售的分销商品列表
    private List<ProductModel> recommendProducts = new ArrayList<ProductModel>(); //推荐商品列表
    private boolean isLoading = false; //是否处于加载中
    /**
     * Incremented once per recommendation request; a callback whose captured id no longer equals
     * this value belongs to a superseded request and returns without touching any state.
     */
    private int recommendRequestId = 0;
    /**
     * Set false once the server reports the last page, which stops the scroll listener from
     * requesting more until a refresh sets it true again.
     */
    private boolean hasMore = true; //是否还有更多数据
    private int areaId; //专区id

    /**
     * Next recommendation page to request: starts at 1, is reset to 1 on refresh, and after each
     * successful page becomes the server's returned page index plus one.
     */
    private int  pageIndex= 1; //分页参数
    private int  pageSize = 10;


    @Override
    protected View createGuideView(LayoutInflater inflater, ViewGroup container) {
        // Kept in a field because initViews looks up the three header icons inside this view, so
        // it must already be inflated when initViews runs.
        menuView = inflater.inflate(R.layout.widget_mine_menu, container, false);
        return menuView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_area_details, container,false);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Built from the current areaId, which is 0 until initViews has read it from the intent.
        Map<String,Object> par = new HashMap<String,Object>();
        par.put("areaId",areaId);
        return new AQUtil.RequestInfo(ApiUrls.AREA_DETAIL,par);
    }

    @Override
    protected void initViews() {
        super.initViews();

        //判断当前模块的专区id
        if(getIntent().hasExtra("areaId")){
            areaId = getIntent().getIntExtra("areaId",0);
        }else
        {
           areaId = JSON.parseObject(getIntent().getStringExtra("model"),SaleAreaModel.class).getAreaId();
        }


        sellingRecyclerView = (RecyclerView) findViewById(R.id.rv_selling_shopping);
        recommendGrid = (CustomGridView) findViewById(R.id.gv_recommend);

        //水平方向
        AutoMeasureLinearLayoutManager autoMeasureLayoutManager = new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);

        //顶部图片
        topImage = (ImageView) findViewById(R.id.iv_top_big_img);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        scrollView = (CustomScrollView) findViewById(R.id.csv_area_details);
        loadingText = (TextView) findViewById(R.id.tv_loading);


        myIcon = (ImageView)menuView.findViewById(R.id.cloud_goods_my);
        collectionIcon = (ImageView)menuView.findViewById(R.id.cloud_goods_collection);
        shoppingCarIcon = (ImageView)menuView.findViewById(R.id.cloud_goods_shopping_car);

        refreshLayout.setOnRefreshListener(this);
        sellingRecyclerView.setLayoutManager(autoMeasureLayoutManager);

        myIcon.setOnClickListener(this);
        collectionIcon.setOnClickListener(this);
        shoppingCarIcon.setOnClickListener(this);

        // The three loads are independent, and their callbacks may arrive in any order because
        // each one updates only its own views.
        loadAreaInfo();
        loadSellingProducts();
        loadRecommend(true);

        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes recommendProducts directly; this lines up with the grid
                // because the adapter holds that same list instance, which is only cleared and
                // appended, never reassigned.
                ProductModel m=recommendProducts.get(position);
                Intent intent = new Intent(AreaDetailsActivity.this, GoodsDetailActivity.class);
                intent.putExtra("extra_proid",m.getProductId());
                intent.putExtra("extra_pro_weino",m.getSellerWid());
                intent.putExtra("extra_source_from",0);
                startActivity(intent);
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        // 滑动到顶部附近时开启下拉刷新,否则关闭
                        if(v.getScrollY() <= 5)
                        {
                            refreshLayout.setEnabled(true);
                        }
                        else
                        {
                            refreshLayout.setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The scroll view's single child is its content, so that child's measured
                        // height is the full scrollable height.
                        View child = scrollView.getChildAt(0);
                        if(null != child)
                        {
                            // The bottom is reached when content height is at most scroll offset
                            // plus visible height. For example, content 2000, view 800 and scrollY
                            // 1200 gives 2000 <= 2000, so the next page is requested.
                            if(child.getMeasuredHeight() <= v.getScrollY() + v.getHeight())
                            {
                                if(!isLoading&& hasMore)
                                {
                                    // A scroll-triggered load passes false so results are
                                    // appended; the loading text shown here is hidden again by
                                    // that request's callback.
                                    loadRecommend(false);
                                    isLoading = true;
                                    loadingText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the scroll view, so normal scrolling still
                // works alongside this check.
                return false;
            }
        });
    }

    @Override
    protected Object getProgressView() {
        return refreshLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cloud_goods_my:
                startActivity(new Intent(AreaDetailsActivity.this, MineActivity.class));
                break;
            case R.id.cloud_goods_collection:
                // A non-empty ticket counts as logged in; without one, the user is sent to
                // LoginActivity instead of the collection screen.
                if(!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(AreaDetailsActivity.this, NewCollectActivity.class));
                } else {
                    startActivity(new Intent(AreaDetailsActivity.this, LoginActivity.class));
                }
                break;
            case R.id.cloud_goods_shopping_car:
                if(!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(AreaDetailsActivity.this, ShoppingCartActivity.class));
                } else {
                    startActivity(new Intent(AreaDetailsActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * 加载专区信息(标题和顶部图片)
     */
    public void loadAreaInfo(){

        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                    if(area!=null){
                        area=null;
                    }
                    // The previous area model is replaced by the response. Its title and image URL
                    // drive the screen title and the top image, which is loaded with memory and
                    // file caching, a 200 dp target width converted to pixels, and ic_product as
                    // the fallback.
                    area = response.getResult(SaleAreaModel.class);
                    setTitle(area.getTitle());
                    aQuery.id(topImage).image(area.getImageUrl(),true,true, DensityUtils.dp2px(AreaDetailsActivity.this,200.0F),R.drawable.ic_product);

            }

            @Override
            public void onError(int errCode, String msg) {
                Toast.makeText(AreaDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 加载正在热销的分销商品
     */
    public void loadSellingProducts() {
        Map<String,Object> par = new HashMap<String,Object>();
        par.put("areaId",areaId);
        AQUtil.RequestInfo reqInfo = new AQUtil.RequestInfo(ApiUrls.AREA_SELLING_PRODUCTS, par);
        AQUtil.requestList(aQuery.progress(getProgressView()),reqInfo, ProductModel.class, new AQUtil.ListCallback<ProductModel>() {
            @Override
            public void onSuccess(List<ProductModel> dataList, PagingInfo page) {
                if(null!=sellingProducts)
                sellingProducts.clear();

                // The old list is cleared before the field is pointed at the response list. The
                // existing adapter is then handed the new list, or an adapter is created on the
                // first response that carries a list.
                sellingProducts=dataList;
                if (productAdapter != null) {
                    productAdapter.setProducts(sellingProducts);
                    productAdapter.notifyDataSetChanged();
                }else {
                    if(sellingProducts!=null) {
                        productAdapter = new com.ixnotia.mobile.ui.shopping.adapter.ProductAdapter(AreaDetailsActivity.this, sellingProducts, aQuery);
                        sellingRecyclerView.setAdapter(productAdapter);
                    }
                }
                // Attached after every response; each click reads whichever list sellingProducts
                // holds at that moment.
                productAdapter.setOnItemClickListener(new com.ixnotia.mobile.ui.shopping.adapter.ProductAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        ProductModel m=sellingProducts.get(position);
                        Intent intent = new Intent(AreaDetailsActivity.this, GoodsDetailActivity.class);
                        intent.putExtra("extra_proid",m.getProductId());
                        intent.putExtra("extra_pro_weino",m.getSellerWid());
                        intent.putExtra("extra_source_from",0);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(AreaDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 加载推荐商品
     * @param isRefresh 是否从第一页重新加载
     */
    public  void loadRecommend(final boolean isRefresh){

        // Prevents overlapping recommendation requests; onRefresh clears this flag first so that a
        // refresh still gets through.
        if(isLoading) return;

        if(isRefresh){
            pageIndex = 1;
            hasMore = true;
        }
        isLoading = true;
        // Captured by the callbacks below; once a newer request increments the counter, this
        // request's results are dropped.
        final int requestId = ++recommendRequestId;

        Map<String,Object> par = new HashMap<String,Object>();
        par.put("areaId",areaId);
        par.put("pageIndex",pageIndex);
        par.put("pageSize",pageSize);
        AQUtil.RequestInfo reqInfo = new AQUtil.RequestInfo(ApiUrls.AREA_RECOMMEND_PRODUCTS, par);
        AQUtil.requestList(aQuery.progress(getProgressView()),reqInfo, ProductModel.class, new AQUtil.ListCallback<ProductModel>() {
            @Override
            public void onSuccess(List<ProductModel> dataList, PagingInfo page) {
                if(requestId != recommendRequestId) return;
                // A pageIndex of 1 means this response is the first page, so earlier results are
                // discarded; later pages are appended.
                if(pageIndex<=1) {
                    recommendProducts.clear();
                }
                if(page !=null){
                    // With totalPage 3 and a returned page index of 1, pageIndex becomes 2, then
                    // 3. At 3, the comparison fails, hasMore turns false and the scroll listener
                    // stops requesting.
                    if(pageIndex<page.getTotalPage()){
                        pageIndex=page.getPageIndex()+1;
                    }else{
                        hasMore=false;
                    }
                }
                recommendProducts.addAll(dataList);
                refreshGrid();
                // Only scroll-triggered loads show the loading text, so only they hide it here.
                if(!isRefresh){
                    loadingText.setVisibility(View.GONE);
                }
                isLoading=false;
            }

            @Override
            public void onError(int errorCode, String msg) {
                if(requestId != recommendRequestId) return;
                if(!isRefresh){
                    loadingText.setVisibility(View.GONE);
                }
                isLoading=false;
                Toast.makeText(AreaDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Cleared so the refresh is not dropped by a load still in flight; that earlier load's
        // callback is ignored if it arrives afterwards.
        this.isLoading = false;
        // Hides any bottom loading text left by an in-flight scroll load whose callback will now
        // be ignored.
        loadingText.setVisibility(View.GONE);
        loadAreaInfo();
        loadSellingProducts();
        loadRecommend(true);
    }

    /**
     * 刷新GridView
     */
    private void refreshGrid(){
        // After the first page arrives, pageIndex is 1 (a single page) or 2, so the adapter is
        // created on that first response. Later calls find it already set and only notify it,
        // since it already shares recommendProducts.
        if (pageIndex<=2 && gridAdapter == null) {
            gridAdapter = new RecommendAdapter(this,recommendProducts);
            recommendGrid.setAdapter(gridAdapter);
        } else {
            gridAdapter.setProducts(recommendProducts);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 推荐 商品Adapter
     */
    class RecommendAdapter extends BaseAdapter {
        /**
         * After refreshGrid, this holds the same list instance as recommendProducts, so the
         * activity's clear and addAll calls appear here once notifyDataSetChanged runs.
         */
        private List<ProductModel> products;
        private LayoutInflater inflater;

        public RecommendAdapter(Context context, List<ProductModel> products) {
            this.products = products;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder productViewHolder;
            // The row is inflated and its child views looked up only when no recycled row is
            // offered; a recycled row carries its holder in the tag.
            if(convertView==null) {
                productViewHolder = new ProductViewHolder();
                convertView = inflater.inflate(R.layout.item_recommend_shopping, parent, false);
                productViewHolder.image = (ImageView) convertView.findViewById(R.id.iv_product);
                productViewHolder.title = (TextView) convertView.findViewById(R.id.tv_product_title);
                productViewHolder.presentPrice = (TextView) convertView.findViewById(R.id.tv_present_price);
                productViewHolder.originalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
                convertView.setTag(productViewHolder);
            }else{
                productViewHolder = (ProductViewHolder) convertView.getTag();
            }
            aQuery.id(productViewHolder.image).image(products.get(position).getProductPicture());
            productViewHolder.title.setText(products.get(position).getProductName());
            // Both prices are shown exactly as the model returns them, prefixed with ￥ and with no
            // number formatting.
            productViewHolder.presentPrice.setText("￥"+ products.get(position).getRetailPrice());
            productViewHolder.originalPrice.setText("￥" + products.get(position).getDisplayPrice());
            // Set on every bind. Strike-through is added to the paint's flags, keeping anti-alias.
            productViewHolder.originalPrice.getPaint().setFlags(productViewHolder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }

        public void setProducts(List<ProductModel> products) {
            this.products = products;
        }
    }

    /**
     * Caches one row's child views and is stored as that row's tag, so rebinding a recycled row
     * skips the findViewById lookups.
     */
    class ProductViewHolder{
        ImageView image;
        TextView title;
        TextView presentPrice;
        TextView originalPrice;
    }
}
