/*
 * Shows a paged product list for one brand, fetched from a product-search endpoint. initFindView
 * builds the list and reads the brand from JSON arguments. initData and setBrandAndLoad request
 * page 1, and scroll callbacks request the next page when the list comes to rest at its bottom.
 * pageIndex, hasMore and isLoading are shared between the scroll handler and the network callback.
 * requestSeq lets a callback drop any response to a request made before the latest
 * setBrandAndLoad.
 */
package com.ixnotia.mobile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ProductListAdapter;
import com.ixnotia.mobile.model.BrandSupplier;
import com.ixnotia.mobile.model.GoodsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandItemFragment extends BaseFragment implements
        AbsListView.OnScrollListener {
	/**
	 * 显示商品品牌主题
	 */
	public static final String ACTION_SHOW_BRAND_ITEM_FRAGMENT = "com.ixnotia.mobile.action.SHOW_BRANDITEMFRAGMENT";
	/**
	 * Argument holding a BrandSupplier serialized as JSON, parsed with fastjson in initFindView.
	 */
	public static final String ARG_ITEM = "item";
	public static final String ARG_TYPE = "type";
    /**
     * Height, in pixels, of the blank non-selectable header view placed at the top of the list.
     */
    public static final String ARG_HEADER_HEIGHT = "header_height";

    ProductListAdapter adapter;

    private ListView listView;
    private View progressBar;
    private AQuery aQuery;

    private String type;
    private int brandId;
    private BrandSupplier brandSupplier;

    /**
     * The last values from onScroll, cached so that onScrollStateChanged can decide whether the
     * bottom is visible.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;
    private boolean isLoading;
    /**
     * Captured by every request and incremented only by setBrandAndLoad. A callback whose captured
     * value differs is discarded.
     */
    private int requestSeq;
    boolean hasMore = true;
    /**
     * 1-based page requested next. It advances only after a full page arrives.
     */
    int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Backing list that the adapter reads directly. It must be followed by notifyDataSetChanged
     * after every change.
     */
    List<GoodsItem> goodsList = new ArrayList<GoodsItem>();

	private String minPrice;

	private String maxPrice;

	private String orderBy;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_brand_item, container, false);
    }

    @Override
    protected void initFindView(View view) {
        aQuery = new AQuery(getActivity());
        progressBar = view.findViewById(R.id.progressBar1);

        // the adapter shows the fragment's product list
        adapter = new ProductListAdapter(getActivity(), aQuery) {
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

        View headerPlaceholder = new View(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            int headerHeight = bundle.getInt(ARG_HEADER_HEIGHT, 0);
            headerPlaceholder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        }
        // Header and footer are added as non-selectable rows. They count toward totalItemCount in
        // onScroll, so a list with 10 products reports 12.
        listView.addHeaderView(headerPlaceholder, null, false);
        listView.addFooterView(new View(getActivity()), null, false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
		
		// Without a non-empty ARG_ITEM, brandSupplier stays null and initData requests nothing
		// until setBrandAndLoad supplies a brand.
		if (getArguments() != null &&
				!TextUtils.isEmpty(getArguments().getString(ARG_ITEM))) {
			brandSupplier = JSON.parseObject(getArguments().getString(ARG_ITEM), BrandSupplier.class);
			type = getArguments().getString(ARG_TYPE);
			brandId = brandSupplier.getBrandId();
		}
    }

	@Override
	public void initData() {
		// Paging is reset, but goodsList is cleared only when the page-1 response arrives, so the
		// old items stay visible until then.
		pageIndex = 1;
		hasMore = true;

        if (brandSupplier != null) {
            loadProducts(orderBy, type, brandId, minPrice, maxPrice);
        }
	}
	
	/**
	 * Requests the page held in pageIndex, not page 1. Callers that want a fresh list reset
	 * pageIndex first. The brandId and type fields are overwritten with the arguments.
	 */
	public void loadProducts(String orderBy, String type,int brandId,String minPrice,String maxPrice) {
		this.brandId = brandId;
        this.type = type;
        Map<String, Object> params = new HashMap<String, Object>();
        // A logged-in user sends the ticket. Otherwise "from"=1 is sent instead.
        if (AppContext.getInstance().getLoginUser() != null) {
            params.put("tiket", AppContext.getInstance().getTicket());
        } else {
            params.put("from", 1);
        }
        if (brandSupplier != null)
            params.put("weino", brandSupplier.getWeiid());
        params.put("IType", "1002");
        params.put("OrderBy", orderBy);
        params.put("minPrice", minPrice);
        params.put("maxPrice", maxPrice);
        params.put("brandOrClassID", brandId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        final int seq = requestSeq;
        aQuery.progress(progressBar).ajax("http://app.shop.example/api/v2/Cloud2.0/SearchProducts.ashx", params,
                String.class, new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object,
                                         final AjaxStatus status) {
                        super.callback(url, object, status);
                        
                        // A stale response leaves isLoading untouched, because setBrandAndLoad
                        // already set it for the newer request.
                        if (seq != requestSeq) {
                            return;
                        }
                        // isLoading is cleared before the null check. A failed request therefore
                        // lets the next idle scroll at the bottom try again.
                        isLoading = false;

                        if (object == null) {
                            return;
                        }

                        List<GoodsItem> products = null;
                        try {
                            // Expects a JSON object whose "Data" field is an array of products. On
                            // a parse error a toast is shown and paging state is left unchanged.
                            products = JSON.parseArray(JSON.parseObject(object).getString("Data"),
                                    GoodsItem.class);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    e.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Page 1 replaces the list, and later pages append to it.
                        if (pageIndex == 1) {
                            goodsList.clear();
                        }
                        if (products != null) {
                            goodsList.addAll(products);
                        }
                        // A short page ends paging. With pageSize 10, 7 items set hasMore to
                        // false, while 10 items move pageIndex from 1 to 2. If the last page holds
                        // exactly 10 items, one more request is made and returns fewer, which then
                        // ends paging.
                        if (products == null || products.size() < pageSize) {
                            hasMore = false;
                        } else {
                            pageIndex++;
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadNextPageIfNeeded();
    }

    private void loadNextPageIfNeeded() {
        // Loads more when the last row is visible and scrolling has stopped. For example, first 5
        // plus 8 visible is at least 13 total. visibleItemCount > 0 skips a list that has not been
        // laid out yet.
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE) {
            if (isLoading)
                return;

            if (hasMore) {
                loadProducts(orderBy,type,brandId,minPrice,maxPrice);
                // isLoading is set after the call because the ajax callback is delivered
                // asynchronously. It blocks duplicate requests while this one is pending.
                isLoading = true;
            }
        }
    }

	/**
	 * 设置品牌，重新加载数据
	 * 
	 * @param brandSupplier
	 */
	public void setBrandAndLoad(String orderBy,BrandSupplier brandSupplier, String type,
			String minPrice, String maxPrice) {		
		// Resets paging and bumps requestSeq so that any in-flight response for the previous brand
		// or filters is ignored. The filters are stored so that later pages reuse them.
		pageIndex = 1;
		hasMore = true;
		requestSeq++;
		isLoading = false;
		
		this.orderBy = orderBy;
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
		
		this.type = type;
		
		this.brandSupplier = brandSupplier;
		
		// A null brand sends no request and leaves the previous items on screen.
		if (this.brandSupplier != null) {
			brandId = this.brandSupplier.getBrandId();
			loadProducts(orderBy,type, brandId, minPrice, maxPrice);
			isLoading = true;
		}
	}
}
