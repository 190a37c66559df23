/*
 * Shows a paged, pull-to-refresh list of the suppliers returned by the supplier-list endpoint,
 * each row with logo, category and product counts. initData3 creates the AQuery used for image
 * loading and paging progress, then fetches page 1. loadProducts sends the ticket and page
 * parameters. On success it appends the results, clearing the list first when page 1 arrives,
 * moves pageIndex on from the returned paging info, and switches between the list and the empty
 * view. Tapping a row opens that supplier's store. Both add buttons open the attention screen for
 * a result, and returning from it reloads from page 1.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.SupplierAddProduct;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSupplierAddProductActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public static final String CHOOSE_SUPPLIER_TAG = "ChooseSupplier";
    /**
     * Request code used when opening SupplyAttentionInfoActivity. onActivityResult checks only
     * this code, not the result code, so a cancelled return also triggers a reload.
     */
    public static final int REQUEST_CODE_ADD_PRODUCT = 1;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Backing list read directly by productAdapter. It is cleared only when a page-1 response
     * arrives and is appended to otherwise, so it holds every loaded page in order.
     */
    private List<SupplierAddProduct> supplierProducts = new ArrayList<>();
    /**
     * Set while a request is in flight and cleared in both callbacks. onRefresh ignores swipes
     * while it is true.
     */
    private boolean loading;
    /**
     * Paging info from the last successful response. When it is null, neither pageIndex nor
     * hasMore changes.
     */
    private PagingInfo pagingInfo;
    private boolean hasMore = true;
    /**
     * 1-based page to request next. Refresh and the return from the attention screen reset it to
     * 1; each successful page moves it forward.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Created in initData3 and used by bindView for logos and by loadProducts for the progress of
     * later pages.
     */
    private AQuery listQuery;
    private View contentView;
    private View noDataView;
    private View loadingView;
    private Button howAddButton;
    private ImageView goSupplierView;

    /**
     * Reads supplierProducts directly, so notifyDataSetChanged must follow any change to that
     * list.
     */
    public ItemListAdapter<SupplierAddProduct> productAdapter = new ItemListAdapter<SupplierAddProduct>() {

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.item_supplier_added_product, null);
        }

        @Override
        protected List<SupplierAddProduct> getItems() {
            return supplierProducts;
        }

        @Override
        protected Holder createHolder(View view) {
            ProductViewHolder viewHolder = new ProductViewHolder();
            viewHolder.photoView = (ImageView) view.findViewById(R.id.iv_product_photo);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.categoryView = (TextView) view.findViewById(R.id.tv_cate);
            viewHolder.totalCountView = (TextView) view.findViewById(R.id.tv_total_product);
            viewHolder.shelvedCountView = (TextView) view.findViewById(R.id.tv_added_product_count);
            return viewHolder;
        }

        @Override
        protected void bindView(View converView, Holder holder, SupplierAddProduct item) {
            final ProductViewHolder viewHolder = (ProductViewHolder) holder;

            viewHolder.nameView.setText(item.getShopName());
            // A null or empty category falls back to a fixed label.
            if (TextUtils.isEmpty(item.getShopCategory())) {
                viewHolder.categoryView.setText("暂无分类");
            } else {
                viewHolder.categoryView.setText(item.getShopCategory());
            }

            // The counts are joined into fixed text. For example, shelvedNum 3 and productNum 12
            // give labels carrying 3 and 12.
            viewHolder.shelvedCountView.setText("已上架" + item.getShelvedNum() + "款");
            viewHolder.totalCountView.setText("共" + item.getProductNum() + "款");


            // Loads the logo with memory and file caching on, at a target width of 50dp converted
            // to pixels for this screen, with ic_product as the fallback image.
            listQuery.id(viewHolder.photoView).image(item.getLogo(), true, true, DensityUtils.dpToPx(ChooseSupplierAddProductActivity.this, 50.0F), R.drawable.ic_product, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // A null bitmap leaves the image view as AQuery left it.
                    if (bm != null) {
                        iv.setImageBitmap(bm);
                    }
                }

                @Override
                public void failure(int code, String message) {

                }
            });
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.listview);
        // The adapter is attached before any data arrives, so the list stays empty until the first
        // response.
        listView.setAdapter(productAdapter);
        contentView = findViewById(R.id.ll_content);
        noDataView = findViewById(R.id.tv_no_data);
        howAddButton = (Button) findViewById(R.id.btn_how_add);
        goSupplierView = (ImageView) findViewById(R.id.go_supplier);
        howAddButton.setOnClickListener(this);
        goSupplierView.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes supplierProducts directly; no header views are added to
                // this list.
                SupplierAddProduct product = supplierProducts.get(position);
                Intent productIntent = new Intent(ChooseSupplierAddProductActivity.this, StoreActivity.class);
                WeiShop weiShop = new WeiShop();
                weiShop.setCompanyName(product.getShopName());
                // weiNo must be numeric text: Integer.parseInt throws NumberFormatException
                // otherwise.
                weiShop.setUserId(Integer.parseInt(product.getWeiNo()));
                weiShop.setUserName(product.getShopName());
                weiShop.setCompanyName(product.getShopName());
                // The shop travels to StoreActivity as a JSON string under the "weishop" extra.
                productIntent.putExtra("weishop", JSON.toJSONString(weiShop));
                startActivity(productIntent);
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Returns null; this screen builds its own requests in loadProducts.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_PRODUCT) {
            pageIndex = 1;
            hasMore = true;
            loadProducts();
        }
    }

    @Override
    protected void initData3() {
        super.initData3();
        // The AQuery must exist before loadProducts and before any row is bound, because both use
        // listQuery.
        listQuery = new AQuery(this);
        loadProducts();
        // Refreshes the list at once so it reflects the current, still empty, data before the
        // response arrives.
        productAdapter.notifyDataSetChanged();
    }

    private void showRefreshing() {
        // Places the spinner between 0 and 24dp from the top, converted with the display density,
        // before turning it on.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        refreshLayout.setRefreshing(true);
    }

    private void loadProducts() {
        String url = ApiUrls.ATTEN_SUPPLIER_LIST;
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        loading = true;
        // The first page shows the swipe spinner; later pages use AQuery progress on loadingView.
        if (pageIndex <= 1) {
            showRefreshing();
        } else {
            listQuery.progress(loadingView);
        }

        request(new AQUtil.RequestInfo(url, params), new AQUtil.ResponseCallback() {

            @Override
            public void onSuccess(CallResponse result) {
                pagingInfo = result.getPagingInfo();
                List<SupplierAddProduct> responseProducts = result.getResultList("attenSupplierList", SupplierAddProduct.class);
                // Uses pageIndex as it stands when the response arrives, so a page-1 reply
                // replaces the old rows and scrolls back to the top.
                if (pageIndex == 1) {
                    supplierProducts.clear();
                    listView.setSelection(0);
                }
                supplierProducts.addAll(responseProducts);
                if (pagingInfo != null) {
                    // Example: requesting page 1 of 3 with a returned pageIndex of 1 makes the
                    // next request page 2. Reaching page 3 sets hasMore to false and leaves
                    // pageIndex unchanged.
                    if (pageIndex < pagingInfo.getTotalPage()) {
                        pageIndex = pagingInfo.getPageIndex() + 1;
                    } else {
                        hasMore = false;
                    }
                }


                // The empty view replaces the content only when no rows are held at all.
                if (supplierProducts != null && supplierProducts.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                }

                loading = false;
                refreshLayout.setRefreshing(false);
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String reason) {
                // On error, rows already loaded stay visible and pageIndex is not moved, so the
                // next load asks for the same page again.
                if (supplierProducts != null && supplierProducts.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                productAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_added_product_choose_supplier, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_how_add:
            // Both buttons open the same attention screen with the same request code.
            case R.id.go_supplier:
                Intent intent = new Intent();
                intent.setClass(this, SupplyAttentionInfoActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ADD_PRODUCT);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe during a load is ignored. The spinner it started stays on until the running
        // request's callback turns it off.
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            loading = true;
            loadProducts();
        }
    }

    /**
     * Row view references, filled once in createHolder and read in bindView.
     */
    class ProductViewHolder extends ItemListAdapter.Holder {
        ImageView photoView;
        TextView nameView;
        TextView categoryView;
        TextView shelvedCountView;
        TextView totalCountView;

    }
}
