/*
 * Shows a paged list of daily-sale products under a header image for one sale area, with
 * pull-to-refresh and a load-more that starts when the outer ScrollView is released at its bottom.
 * initViews reads the area from the intent, then starts the first product page and the area detail
 * request. Product pages flow from loadProducts through getRequestParams and back into the shared
 * products list, which the adapter reads directly. The loading flag, requestSeq counter, pageIndex
 * and hasMore together make sure only the newest page response changes the list and paging. Menu
 * icons and list rows open the account, favourites, cart, product and store screens, and send
 * users without a ticket to login.
 */
package com.ixnotia.mobile.ui.shopping;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.mainpage.MineActivity;
import com.ixnotia.mobile.ui.shopping.model.SaleActivityProductModel;
import com.ixnotia.mobile.ui.shopping.model.SaleAreaModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailySaleActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener {
    private ListView listView;
    private ImageView topImage;
    private SaleProductAdapter adapter;
    /**
     * Once the adapter exists it holds this same list object, so appending a page here and
     * notifying the adapter is enough to show it. The list is cleared only when a first page
     * arrives.
     */
    private List<SaleActivityProductModel> products = new ArrayList<>();
    /**
     * True while a product page request is outstanding. loadProducts returns at once while it is
     * set, and onRefresh clears it so a pending load-more never blocks a pull-to-refresh.
     */
    private boolean loading = false;
    /**
     * Incremented for each product request. A callback whose captured number no longer matches
     * this value was superseded, and it is ignored.
     */
    private int requestSeq = 0;
    /**
     * Becomes false once the server reports the last page, which stops any further load-more from
     * the scroll view.
     */
    private boolean hasMore = true;
    private TextView loadingText;
    /**
     * Page to request next, starting at 1. After each successful page it is advanced from the
     * server's paging info.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Sale area whose detail and header image are fetched. It comes either from an int extra or
     * from a JSON model extra.
     */
    private int areaId;
    private SaleAreaModel saleArea;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    /**
     * Header image URL from the launching intent, used only when the area detail has no image of
     * its own. It is empty when the screen is launched with a bare areaId.
     */
    private String imageUrl;
    private View menuView;
    private ImageView goodsMyIcon;
    private ImageView collectionIcon;
    private ImageView cartIcon;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_daily_sale, parent, false);
    }

    @Override
    protected View createGuideView(LayoutInflater inflater, ViewGroup parent) {
        // Kept in a field because initViews looks up the menu icons inside it, so initViews relies
        // on this view being inflated first.
        menuView = inflater.inflate(R.layout.widget_mine_menu, parent, false);
        return menuView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.lv_daily_sale);
        topImage = (ImageView) findViewById(R.id.iv_top_img);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        scrollView = (ScrollView) findViewById(R.id.sv_daily_sale);
        goodsMyIcon = (ImageView) menuView.findViewById(R.id.cloud_goods_my);
        collectionIcon = (ImageView) menuView.findViewById(R.id.cloud_goods_collection);
        cartIcon = (ImageView) menuView.findViewById(R.id.cloud_goods_shopping_car);
        goodsMyIcon.setOnClickListener(this);
        collectionIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // There are two launch forms: an int "areaId" extra alone, or a "model" extra holding a
        // JSON SaleAreaModel that also supplies the header image URL.
        if (getIntent().hasExtra("areaId")) {
            areaId = getIntent().getIntExtra("areaId", 0);
            imageUrl = "";
        } else {
            imageUrl = JSON.parseObject(getIntent().getStringExtra("model"), SaleAreaModel.class).getImageUrl();
            areaId = JSON.parseObject(getIntent().getStringExtra("model"), SaleAreaModel.class).getAreaId();
        }
        // Both requests start only after areaId is set, because loadSaleArea sends it to the
        // server.
        loadProducts(true);
        loadSaleArea();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one onto products, so the click position indexes the list
                // directly.
                SaleActivityProductModel responseModel = products.get(position);
                Intent intent = new Intent(DailySaleActivity.this, GoodsDetailActivity.class);
                intent.putExtra("extra_proid", responseModel.getProductId());
                intent.putExtra("extra_pro_weino", responseModel.getSellerWid());
                intent.putExtra("extra_source_from", 0);
                startActivity(intent);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Swipe-to-refresh stays enabled only while the ScrollView is within 5 px
                        // of its top. A downward drag in the middle of the page therefore scrolls
                        // instead of refreshing.
                        if (v.getScrollY() > 5) {
                            refreshLayout.setEnabled(false);
                        } else {
                            refreshLayout.setEnabled(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        View view = scrollView.getChildAt(0);
                        // The bottom is reached when the content height is no more than the scroll
                        // offset plus the viewport height. For example, content of 2000 px, a
                        // viewport of 800 px and scrollY of 1200 px give 2000 <= 2000, which loads
                        // the next page unless a load is already running or the last page was
                        // received.
                        if (view != null && view.getMeasuredHeight() <= v.getScrollY() + v.getHeight() && !loading && hasMore) {
                            // 加载更多
                            loadProducts(false);
                            loading = true;
                            loadingText.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });
    }

    @Override
    protected Object getProgressView() {
        // loadProducts passes this to aQuery.progress as the progress indicator for page requests.
        return refreshLayout;
    }

    /**
     * 获取产品列表
     *
     * @param refresh 是否从第一页重新加载
     */
    public void loadProducts(final boolean refresh) {
        // Guards against overlapping page requests. A refresh resets paging before the request is
        // built, because getRequestParams reads pageIndex.
        if (loading) return;
        if (refresh) {
            pageIndex = 1;
            hasMore = true;
        }
        loading = true;
        // Captured so that the callbacks can tell whether a newer request started after this one.
        final int seq = ++requestSeq;
        AQUtil.RequestModel requestInfo = getRequestParams();
        AQUtil.requestList(aQuery.progress(getProgressView()), requestInfo, SaleActivityProductModel.class, new AQUtil.ListCallback<SaleActivityProductModel>() {
            @Override
            public void onSuccess(List<SaleActivityProductModel> data, PagingInfo page) {
                // For a stale response, only the footer text is hidden and paging state is left
                // alone, since the newer request owns it.
                if (seq != requestSeq) {
                    loadingText.setVisibility(View.GONE);
                    return;
                }
                // pageIndex is still the page that was just requested, so a value of 1 means this
                // response is a first page and replaces the list.
                if (pageIndex <= 1)
                    products.clear();
                if (page != null) {
                    // The next page is taken from the server's own page number; for example, page
                    // 1 of 3 gives a next page of 2. Once the requested page reaches the total,
                    // paging stops. Without paging info, pageIndex and hasMore stay as they were.
                    if (pageIndex < page.getTotalPage()) {
                        pageIndex = page.getPageIndex() + 1;
                    } else {
                        hasMore = false;
                    }
                }
                products.addAll(data);
                // 刷新列表
                if (products != null) refreshList();
                // Only load-more shows the footer text, so only load-more hides it here.
                if (!refresh) {
                    loadingText.setVisibility(View.GONE);
                }
                loading = false;
            }

            @Override
            public void onError(int code, String error) {
                if (seq != requestSeq) {
                    loadingText.setVisibility(View.GONE);
                    return;
                }
                if (!refresh) {
                    loadingText.setVisibility(View.GONE);
                }
                loading = false;
                Toast.makeText(DailySaleActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadSaleArea() {
        Map<String, Object> params = new HashMap<>();
        // Uses the same ticket key as the product request, and areaType is fixed at 2 for this
        // screen.
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("areaId", areaId);
        params.put("areaType", 2);
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.SALE_AREA_DETAIL, params);
        request(requestModel, SaleAreaModel.class, new AQUtil.ObjectCallback<SaleAreaModel>() {
            @Override
            public void onSuccess(SaleAreaModel result) {
                saleArea = result;
                // The header image prefers the server's URL, then the URL from the launching
                // intent, and otherwise uses the placeholder drawable. Loaded images are cached in
                // memory and on file, downsampled to a 200 dp width, and fall back to ic_product.
                if (TextUtils.isEmpty(imageUrl) && saleArea.getImageUrl() == null) {
                    topImage.setImageResource(R.drawable.ic_product);
                } else {
                    if (saleArea.getImageUrl() == null) {
                        aQuery.id(topImage).image(imageUrl, true, true, DensityUtils.dp2px(DailySaleActivity.this, 200.0F), R.drawable.ic_product);
                    } else {
                        aQuery.id(topImage).image(saleArea.getImageUrl(), true, true, DensityUtils.dp2px(DailySaleActivity.this, 200.0F), R.drawable.ic_product);
                    }
                }

            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(DailySaleActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 页面滚动事件
     *
     * @param absListView 列表视图
     * @param i           首个可见列表项位置
     * @param i1          界面可显示列表项的总数
     * @param i2          列表项总数
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    /**
     * 滚动状态变化事件
     *
     * @param view        列表视图
     * @param scrollState 滚动状态，三个值：SCROLL_STATE_FLING（用户抛动滑行）、SCROLL_STATE_IDLE（空闲状态）、
     *                    SCROLL_STATE_TOUCH_SCROLL（用手触动滑行）。
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void refreshList() {
        // The first response creates the adapter, when pageIndex is 2, or still 1 if that page was
        // the last. Later pages only notify the adapter, since it already holds the same list
        // object.
        if (pageIndex <= 2 && adapter == null) {
            adapter = new SaleProductAdapter(products);
            listView.setAdapter(adapter);
        } else {
            adapter.setProducts(products);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Built fresh for every request so that it carries the current pageIndex. pageSize is
        // fixed at 10.
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.DAILY_SALE_PRODUCTS, params);
        return requestModel;
    }

    @Override
    public void onClick(View v) {
        // Each menu icon opens its screen only when a ticket is present, and otherwise opens
        // login.
        switch (v.getId()) {
            case R.id.cloud_goods_my:
                if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(this, MineActivity.class));
                } else {
                    // 未登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.cloud_goods_collection:
                if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(this, NewCollectActivity.class));
                } else {
                    // 未登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.cloud_goods_shopping_car:
                if (!TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                } else {
                    // 未登录
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing loading lets the refresh start even while a load-more is pending. The new
        // sequence number then makes that older response be ignored.
        loading = false;
        loadSaleArea();
        loadProducts(true);
    }

    /**
     * Binds product rows from the list it is given, which is the activity's own products list.
     */
    class SaleProductAdapter extends BaseAdapter {

        List<SaleActivityProductModel> products = new ArrayList<>();

        public SaleProductAdapter(List<SaleActivityProductModel> products) {
            this.products = products;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Rows are recycled: a newly inflated view stores its child views in a ViewHolder tag,
            // so reused views skip the lookups.
            ViewHolder holder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_daily_sale, viewGroup, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.tv_product_name);
                holder.seeMoreText = (TextView) view.findViewById(R.id.tv_see_more);
                holder.priceText = (TextView) view.findViewById(R.id.tv_product_price);
                holder.goRobText = (TextView) view.findViewById(R.id.tv_go_rob);
                holder.descriptionText = (TextView) view.findViewById(R.id.tv_act_description);
                holder.productImage = (ImageView) view.findViewById(R.id.iv_product);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(products.get(position).getProductName());
            // The price shows two decimals after the yuan sign; for example, 12.5 becomes ￥12.50.
            holder.priceText.setText("￥" + String.format("%.2f", products.get(position).getRetailPrice()));
            holder.descriptionText.setText("小编微微@大家：" + products.get(position).getActDescription());
            aQuery.id(holder.productImage).image(products.get(position).getProductPicture(), true, true, DensityUtils.dp2px(DailySaleActivity.this, 200.0F), R.drawable.ic_product);
            // The listener is replaced on each bind so that it uses this row's current position.
            // It opens the provider's store, passing as JSON a WeiShop that carries only the
            // provider id as its user id.
            holder.seeMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 查看更多
                    Intent intent = new Intent(DailySaleActivity.this, StoreActivity.class);
                    WeiShop item = new WeiShop();
                    item.setUserId(products.get(position).getProviderWid());
                    intent.putExtra("weishop", JSON.toJSONString(item));
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Only swaps the list reference, so callers must call notifyDataSetChanged afterwards.
         */
        public void setProducts(List<SaleActivityProductModel> products) {
            this.products = products;
        }
    }

    class ViewHolder {
        ImageView productImage;
        TextView nameText;
        TextView seeMoreText;
        TextView priceText;
        TextView goRobText;
        TextView descriptionText;
    }

}
