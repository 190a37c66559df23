/*
 * Shows one shop's products in a ListView and fetches them from the server 20 at a time through
 * AQuery, adding each page to goodsList, which the adapter reads directly. initFindView builds the
 * views and reads the shop, category and brand-or-class from the arguments. initData goes back to
 * page 1 and sends the first request once weiShop is set. setCategory and setOrder change the
 * filters and then call initData. Scrolling to the end of the list while it is idle asks for the
 * next page, unless a request is running or the last page has come. requestSeq numbers the
 * requests so that only the newest response changes the list.
 */
package com.ixnotia.mobile.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ProductListAdapter;
import com.ixnotia.mobile.model.BrandOrClass;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.model.IOrderable;
import com.ixnotia.mobile.model.ServerReturn;
import com.ixnotia.mobile.model.SupplyProductCate;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.MySmallStoreActivity;
import com.ixnotia.mobile.ui.MySmallStoreGoodsDetailActivity;
import com.ixnotia.mobile.ui.SearchCloudProductActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小店的商品列表（按分类），分页加载；点击商品打开商品详情。
 * 参数：weishop（WeiShop 的 JSON），category（SupplyProductCate 的 JSON）；可按排序、分类和价格区间筛选。
 */
public class ProductListFragment extends BaseFragment implements AbsListView.OnScrollListener, IOrderable {

    /**
     * The anonymous subclass reads its count and items from goodsList, so any change to goodsList
     * must be followed by notifyDataSetChanged.
     */
    ProductListAdapter<GoodsItem> adapter;
    private ListView listView;
    private View progressBar;
    private AQuery aQuery;

    private WeiShop weiShop;
    private SupplyProductCate category;
    private int orderBy;
    private String brandOrClassId;
    private String priceRegion;

    /**
     * The last values passed to onScroll; onScrollStateChanged uses them to tell whether the end
     * of the list is visible.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Set when a request starts and cleared only by the callback of the newest request; while it
     * is true, scrolling starts no further load.
     */
    private boolean isLoading;
    /**
     * Incremented for every request; each callback compares its own number with this one and drops
     * its response when they differ.
     */
    private int requestSeq;
    boolean hasMore = true;
    /**
     * The page the next request asks for; it moves forward only after a successful response that
     * is not the last page.
     */
    int pageIndex = 1;
    private int pageSize = 20;
    List<GoodsItem> goodsList = new ArrayList<GoodsItem>();

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_brand_item, container, false);
    }

    @Override
    protected void initFindView(View view) {
        aQuery = new AQuery(getActivity());
        progressBar = view.findViewById(R.id.progressBar1);
        adapter = new ProductListAdapter<GoodsItem>(getActivity(), aQuery) {
            @Override
            public int getCount() {
                return goodsList.size();
            }

            @Override
            public GoodsItem getItem(int position) {
                return goodsList.get(position);
            }
        };
        listView = (ListView) view.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position also counts header views, so they are subtracted; with one header,
                // position 3 is goodsList index 2. The range check ignores taps on headers and
                // footers.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < goodsList.size()) {
                    Intent intent = new Intent(getActivity(), MySmallStoreGoodsDetailActivity.class);
                    // The item goes to the detail screen as a JSON string under KEY_GOODS_ITEM.
                    intent.putExtra(MySmallStoreGoodsDetailActivity.KEY_GOODS_ITEM, JSON.toJSONString(goodsList.get(index)));
                    startActivity(intent);
                }
            }
        });
        if (getArguments() != null) {
            weiShop = JSON.parseObject(getArguments().getString(MySmallStoreActivity.WEISHOP_KEY), WeiShop.class);
            category = JSON.parseObject(getArguments().getString("category"), SupplyProductCate.class);
            BrandOrClass brandOrClass = JSON.parseObject(getArguments().getString("weishop_brand_or_class"), BrandOrClass.class);
            if (brandOrClass != null) {
                // The int id is stored as a String because setOrder writes its name argument into
                // the same field.
                brandOrClassId = String.valueOf(brandOrClass.getBrandOrClassID());
            }
        }
    }

    @Override
    protected void initData() {
        // goodsList is not cleared here; the old items stay visible until the response for page 1
        // replaces them.
        pageIndex = 1;
        hasMore = true;
        // The request needs weiShop's user id as weino, so nothing is loaded without a shop.
        if (weiShop != null) {
            loadProducts();
        }
    }

    /**
     * 换分类后从第一页重新加载
     */
    public void setCategory(SupplyProductCate category) {
        this.category = category;
        initData();
    }

    /**
     * 排序（1 热门，5 最新，0 不指定）、分类或品牌号和价格区间（"最低-最高"），从第一页重新加载
     */
    @Override
    public void setOrder(int index, String name, String method) {
        // index becomes OrderBy, name becomes brandOrClassID, and method becomes the "min-max"
        // price range split in loadProducts.
        orderBy = index;
        brandOrClassId = name;
        priceRegion = method;
        initData();
    }

    void loadProducts() {
        isLoading = true;
        // Taking a new number makes the response of any request still running stale.
        final int seq = ++requestSeq;
        Map<String, Object> params = new HashMap<String, Object>();
        // Without a stored ticket the request is marked with from=1; with one, the ticket is sent
        // as "tiket".
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }
        params.put("weino", weiShop.getUserId());
        if (category != null) {
            params.put("minTypeNo", category.getMinTypeNo());
        }
        if (brandOrClassId != null) {
            params.put("brandOrClassID", brandOrClassId);
        }
        // A value of 0 or less leaves OrderBy out.
        if (orderBy > 0) {
            params.put("OrderBy", orderBy);
        }
        if (priceRegion != null) {
            // The limit -1 keeps trailing empty parts. "50-200" gives minPrice 50 and maxPrice
            // 200, "50-" gives maxPrice "", and "50" with no dash also gives maxPrice "".
            String[] prices = priceRegion.split("-", -1);
            params.put("minPrice", prices[0]);
            params.put("maxPrice", prices.length > 1 ? prices[1] : "");
        }
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        // AQuery shows progressBar while the request runs.
        aQuery.progress(progressBar).ajax("http://app.shop.example/api/v2/Products/SupplyProducts.aspx", params,
                String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        // A response to a superseded request returns before clearing isLoading, so
                        // isLoading stays true until the newest request answers.
                        if (seq != requestSeq) {
                            return;
                        }
                        isLoading = false;
                        // The fragment is no longer attached, and the Toast below needs its
                        // activity.
                        if (getActivity() == null) {
                            return;
                        }
                        ServerReturn<SearchCloudProductActivity.ProductPage> result = null;
                        // A response that does not parse leaves result null and is handled like a
                        // server error.
                        try {
                            if (!TextUtils.isEmpty(object)) {
                                result = JSON.parseObject(object,
                                        new TypeReference<ServerReturn<SearchCloudProductActivity.ProductPage>>() {
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On failure the list stays as it is and paging stops until initData runs
                        // again.
                        if (result == null || !result.isSuccess() || result.getResultModel() == null) {
                            hasMore = false;
                            Toast.makeText(getActivity(), R.string.no_connect_server, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SearchCloudProductActivity.ProductPage page = result.getResultModel();
                        // Page 1 replaces the list; any later page is added to its end.
                        if (pageIndex <= 1) {
                            goodsList.clear();
                        }
                        if (page.productList != null) {
                            goodsList.addAll(page.productList);
                        }
                        // With totalPage 3, a response for page 1 moves pageIndex to 2 and keeps
                        // hasMore true. The response for page 3 fails 3 < 3 and sets hasMore
                        // false. A response without paging also ends paging.
                        if (page.paging != null && pageIndex < page.paging.getTotalPage()) {
                            pageIndex++;
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when the last row is visible: first 15, visible 5 and total 20 gives 20 >= 20.
        // visibleItemCount > 0 stops it firing before the list is laid out, and requiring
        // SCROLL_STATE_IDLE means at most one load starts each time scrolling stops.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0
                && scrollState == SCROLL_STATE_IDLE && !isLoading && hasMore) {
            loadProducts();
        }
    }
}
