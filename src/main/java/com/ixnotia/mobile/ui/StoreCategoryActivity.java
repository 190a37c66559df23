/*
 * Shows a seller's store categories as tabs in a list header and pages in each category's
 * products, so the user can pick products and send them to the server to be shelved.
 * loadCategories rebuilds the tabs and then calls loadProducts, which fills the shared products,
 * selectedProducts and upedProducts lists that the adapter, the select-all box and the submit
 * button all read. Switching tabs saves a copy of these lists and the paging position in
 * cachesByCategory and restores them on return. The loading flag is set while a request runs and
 * blocks refresh, paging, reloads and tab switches until a response or error arrives. After a
 * successful upload, the touched caches are dropped and everything reloads from page one.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.MyStoreCateModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.StoreCategoryProduct;
import com.ixnotia.mobile.model.StoreCategoryProductUpload;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DialogUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for pull-to-refresh, button clicks, list scrolling, row clicks and the
 * select-all checkbox.
 */
public class StoreCategoryActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the product detail screen; onActivityResult reloads the list when that
     * screen returns result code 4097.
     */
    public static final int REQUEST_PRODUCT_DETAIL = 1;

    /**
     * Rows the adapter shows for the current tab; a tab switch can replace this reference with a
     * list held in a cached CategoryState.
     */
    private List<StoreCategoryProduct> products = new ArrayList<>();
    /**
     * Products the user has picked for upload; rows with state 1 are never added here.
     */
    private List<StoreCategoryProduct> selectedProducts = new ArrayList<>();
    /**
     * Loaded products whose state is 1, which rows draw as already shelved and which cannot be
     * selected.
     */
    private List<StoreCategoryProduct> upedProducts = new ArrayList<>();
    private List<MyStoreCateModel> categories = new ArrayList<>();
    /**
     * Product ids that bindView forces to state 1 when a row with that id is drawn.
     */
    private SparseArray<StoreCategoryProduct> productsById = new SparseArray<>();
    /**
     * Saved lists and paging per category id; -1 is the key used before any tab is chosen.
     */
    private SparseArray<CategoryState> cachesByCategory = new SparseArray<>();

    private ListView listView;
    private Button submitButton;
    private CheckBox selectAllCheckBox;

    private LayoutInflater inflater;
    private View headerView;
    private View progressBar;
    private FlowLayout categoryFlowLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These three fields are copied from onScroll so that loadMoreIfNeeded can tell when the last
     * row is on screen.
     */
    private int visibleItemCount;
    private int firstVisibleItem;
    private int totalItemCount;
    private int scrollState;
    /**
     * True while a category or product request is in flight; it blocks refresh, reloads, paging
     * and tab clicks.
     */
    private boolean loading;
    private int pageSize = 10;
    /**
     * Next page to request, starting at 1; loadProducts moves it forward from the server's paging
     * info.
     */
    private int pageIndex = 1;
    private int padding;
    private boolean hasMore = true;
    private PagingInfo pagingInfo;
    /**
     * Category of the selected tab, or -1 for none, which loadProducts sends as an empty "type".
     */
    private int categoryId = -1;
    /**
     * Count of products the server reports as shelvable in the current category; when nonzero, the
     * button label and the select-all rules use it instead of the loaded lists.
     */
    private long totalCanUp = 0;
    private TextView selectedTab;
    private View footerView;
    /**
     * Id read from the launching intent's "data" extra and sent with every request.
     */
    private int weiId = -1;
    /**
     * Makes the first tab built during this activity's life start highlighted; it is cleared after
     * that tab is built.
     */
    private boolean initialSelection = true;
    private BitmapDrawable placeholderDrawable;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_store_category);
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(this);
        // listView is assigned only below, so the header and footer are inflated without a parent
        // here and attached later with addHeaderView and addFooterView.
        headerView = inflater.inflate(R.layout.item_store_category_header, listView);
        footerView = inflater.inflate(R.layout.item_store_cate_footer, listView);
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        progressBar = findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.listView);
        submitButton = (Button) findViewById(R.id.btn_submit);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_all_check);
        categoryFlowLayout = (FlowLayout) headerView.findViewById(R.id.ll_flow_ayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView.setOnScrollListener(this);
        submitButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        // The tag records whether the next checked change comes from a row click (true) or from
        // the user (false); onCheckedChanged reads it and resets it.
        selectAllCheckBox.setTag(false);
        listView.addHeaderView(headerView);
        cloudProductView=footerView.findViewById(R.id.tv_cloud_product);
        cloudProductView.setOnClickListener(this);
        listView.addFooterView(footerView);
        // The header is added before setAdapter, so adapter position 0 is the header and product i
        // sits at position i + 1.
        listView.setAdapter(productAdapter);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // categoryState starts out wrapping the live lists, so the copy that loadProducts writes
        // into it reaches the same object until a tab switch swaps it.
        categoryState = new CategoryState();
        categoryState.setProducts(products);
        categoryState.setSelectedProducts(selectedProducts);
        categoryState.setUpedProducts(upedProducts);
        // Stores an empty state under key -1 before any data loads.
        saveCurrentCache();
        padding = (int) getResources().getDimension(R.dimen.padding_large);
        int morePadding = (int) getResources().getDimension(R.dimen.padding_more_large);
        footerView.setPadding(0, morePadding, 0, morePadding);
        weiId = getIntent().getIntExtra("data", -1);
        loadCategories();
    }

    private CategoryState categoryState;
    /**
     * Adapter over the products field; it reads the field on every call, so swapping the list
     * reference and calling notifyDataSetChanged is enough to redraw.
     */
    private ItemListAdapter<StoreCategoryProduct> productAdapter = new ItemListAdapter<StoreCategoryProduct>() {
        @Override
        protected List<StoreCategoryProduct> getItems() {
            return products;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.item_store_category_item, parent, false);
        }

        @Override
        protected Holder createHolder(View view) {
            ProductViewHolder holder = new ProductViewHolder();
            holder.photoView = (ImageView) view.findViewById(R.id.iv_photo);
            holder.titleView = (TextView) view.findViewById(R.id.tv_product_title);
            holder.priceView = (TextView) view.findViewById(R.id.tv_price);
            holder.commissionView = (TextView) view.findViewById(R.id.tv_conmision);
            holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
            holder.upedView = view.findViewById(R.id.tv_uped);
            // The photo carries its product in its tag, set in bindView, so tapping the image
            // opens detail instead of toggling selection.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductDetail((StoreCategoryProduct) v.getTag());
                }
            });
            return holder;
        }


        @Override
        protected void bindView(View convertView, Holder holder, StoreCategoryProduct model) {
            ProductViewHolder productHolder = (ProductViewHolder) holder;
            // Loads the product image at avatar size with the ic_product bitmap as placeholder and
            // a fade-in.
            aQuery.id(productHolder.photoView).image(model.getDefaultImg(), true, true, getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_product, placeholderDrawable.getBitmap(), AQuery.FADE_IN);

            productHolder.titleView.setText(model.getProductTitle());
            productHolder.priceView.setText(String.format(getString(R.string.txt_price), model.getDefaultPrice()));
            productHolder.commissionView.setText(String.format(getString(R.string.brokerage), model.getDefaultConmision()));
            productHolder.photoView.setTag(model);
            // An id listed in productsById is drawn as shelved: the map entry is refreshed with
            // this model and its state is set to 1 before the check below.
            if (productsById.get(model.getProductId()) != null) {
                productsById.put(model.getProductId(), model);
                model.setState(1);
            }
            // State 1 rows get the invalid icon and the "uped" label whatever their selected flag
            // is; others show checked or unchecked from isSelected.
            if (model.getState() != 1) {
                productHolder.checkView.setImageResource(model.isSelected() ? R.drawable.list_item_checked : R.drawable.list_item_default);
                productHolder.upedView.setVisibility(View.GONE);
            } else {
                productHolder.checkView.setImageResource(R.drawable.list_item_invalid);
                productHolder.upedView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only stores the scroll position; loading more is decided when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    /**
     * Requests the next page when the list is idle, the last item, header and footer included, is
     * visible, nothing is loading and the server reported more pages. Example: first visible 5
     * plus 7 visible reaches a total of 12 items, so page pageIndex is fetched with loadMore true.
     */
    private void loadMoreIfNeeded() {
        if (firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount > 0
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore) {
            loading = true;
            loadProducts(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pull-to-refresh resets paging to page 1, marks the current category's cache as having more
     * pages, and reloads both tabs and products; it does nothing while a request is running.
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            if (cachesByCategory.get(categoryId) != null) {
                cachesByCategory.get(categoryId).setHasMore(hasMore);
            }
            loading = true;
            loadCategories();
        }
    }


    /**
     * The submit button uploads the selection; the footer link, shown only when the list is empty,
     * opens the cloud goods screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                submitSelected();
                break;
            case R.id.tv_cloud_product:
                startActivity(new Intent(this, HomePageCloudGoodsActivity.class));
                break;
        }
    }

    private View cloudProductView;

    /**
     * Uploads only when at least one product is selected; otherwise shows a toast asking the user
     * to pick one.
     */
    private void submitSelected() {
        if (selectedProducts != null && selectedProducts.size() > 0) {
            uploadSelectedProducts();
        } else {
            ToastUtils.show(StoreCategoryActivity.this, R.string.mine_store_no_select_pro);
        }
    }

    /**
     * Toggles one row's selection and keeps selectedProducts, the row icon, the select-all box and
     * the button label in step.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        int productSize = products.size();
        // position 0 is the header view
        if (productSize > 0 && position > 0&&upedProducts.size()!=products.size()) {
            // position - 1 skips the header; clicks are ignored when every loaded product is
            // already shelved.
            StoreCategoryProduct model = products.get(position - 1);
            if (model != null && model.getState() != 1) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_check);// 获取点击的checkbox，
                boolean isCheck = model.isSelected();
                // The icon is updated on the clicked view directly so the row changes without a
                // full adapter refresh.
                imageView.setImageResource(!isCheck ? R.drawable.list_item_checked : R.drawable.list_item_default);// 改变选中状态
                model.setSelected(!isCheck);
                if (!isCheck) {
                    selectedProducts.add(model);
                } else {
                    selectedProducts.remove(model);
                }

                // Marks the next checked change as caused by a row click, so unchecking select-all
                // from updateSelectAllState does not wipe the selection just made.
                selectAllCheckBox.setTag(true);
                updateSelectAllState();
                updateSubmitButton();
            }
        }
    }

    /**
     * Checking selects every product that is not shelved; unchecking by the user clears the
     * selection, while unchecking caused by a row click leaves it as it is.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        boolean isItemClick = (boolean) compoundButton.getTag();
        if (check) {
            selectedProducts.clear();
            for (StoreCategoryProduct p : products) {
                // Shelved rows get the opposite flag, which bindView ignores because state 1
                // always draws the invalid icon.
                p.setSelected(p.getState()==1?!check:check);
                if (p.getState() != 1) {
                    selectedProducts.add(p);
                }
            }
        } else {
            if (!isItemClick) {
                selectedProducts.clear();
                for (StoreCategoryProduct p : products) {
                    p.setSelected(p.getState()==1?!check:check);
                }
            }
        }
        updateSubmitButton();
        // Resets the tag so the next change is treated as a user toggle unless a row click sets it
        // again.
        compoundButton.setTag(false);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * With select-all off the label shows the selected count, or the plain upload text when none
     * are picked; it also shows the empty-list footer only when there are no products.
     */
    private void updateSubmitButton() {
        if (!selectAllCheckBox.isChecked()) {
            if (selectedProducts.size() <= 0) {
                submitButton.setText(getString(R.string.prodution_up));
            } else {
                submitButton.setText(String.format(getString(R.string.update_selected_count), selectedProducts.size()));
            }
        } else {
            // With select-all on and a positive server count, the label shows totalCanUp, which
            // can exceed the loaded rows; for example 25 shelvable items with only 10 loaded shows
            // 25.
            String buttonStr = totalCanUp > 0 ? String.format(getString(R.string.update_selected_count), totalCanUp) : String.format(getString(R.string.update_selected_count), selectedProducts.size());
            submitButton.setText(buttonStr);
        }
        footerView.setVisibility(products.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the select-all box and the enabled state of the box and button from the counts. When
     * totalCanUp is nonzero, a checked box is unchecked once selected plus shelved differs from
     * the loaded rows, and an unchecked box becomes checked when the selection reaches totalCanUp.
     */
    private void updateSelectAllState() {
        if (totalCanUp != 0) {
            if (selectAllCheckBox.isChecked()) {
                if (selectedProducts != null && upedProducts != null) {
                    if (selectedProducts.size() + upedProducts.size() != products.size()) {
                        selectAllCheckBox.setChecked(false);
                    }
                }
            } else {
                selectAllCheckBox.setChecked(totalCanUp == selectedProducts.size());
            }
        } else {
            if (products != null && !products.isEmpty()) {
                if (selectedProducts != null && upedProducts != null) {
                    if (products.size() != upedProducts.size()) {
                        selectAllCheckBox.setChecked(products.size() == selectedProducts.size() + upedProducts.size());
                    } else {
                        selectAllCheckBox.setChecked(false);
                    }
                } else {
                    selectAllCheckBox.setChecked(false);
                }
            }
        }
        selectAllCheckBox.setEnabled(products.size() > 0);
        submitButton.setEnabled(products.size() > 0);
        // This overrides the product-count setting just above: with a server count, enabling
        // depends on it being positive; otherwise both controls are disabled when every loaded row
        // is already shelved.
        if (totalCanUp != 0) {
            selectAllCheckBox.setEnabled(totalCanUp > 0);
            submitButton.setEnabled(totalCanUp > 0);
        } else {
            selectAllCheckBox.setEnabled(upedProducts.size() != products.size());
            submitButton.setEnabled(upedProducts.size() != products.size());
        }

    }

    /**
     * Sends the login ticket, the seller id, the current category and the selected ids to the
     * shelve endpoint; on success it marks the products shelved, reloads from page one and shows
     * the server's status text.
     */
    private void uploadSelectedProducts() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
        params.put("shelvWeiId", weiId);
        params.put("shopClassId", categoryId);
        // With select-all on, an empty string is sent instead of an id list.
        params.put("ids", buildIdsJson());
        request(new AQUtil.RequestModel(ApiUrls.SHELVE_STORE_PRODUCTS, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse callResponse) {
                markSelectedAsUploaded();
                reloadFromStart();
                ToastUtils.showLong(StoreCategoryActivity.this, callResponse.getStatusReson());
            }

            // Errors are not handled here; selection and lists stay as they were.
            @Override
            public void onError(int statusCode, String msg) {

            }
        });
    }

    /**
     * Marks each selected product that is in the loaded list as shelved, then clears the loaded
     * rows and the selection and redraws.
     */
    private void markSelectedAsUploaded() {
        for (StoreCategoryProduct sp : selectedProducts) {
            for (StoreCategoryProduct p : products) {
                if (sp.getProductId() == p.getProductId()) {
                    productsById.put(p.getProductId(), p);
                    p.setState(1);
                    upedProducts.add(p);
                }
                // Products tagged with the current category are dropped from productsById again,
                // so an entry put just above for such a product does not survive this loop.
                if (categoryId == p.getCategoryId()) {
                    productsById.remove(p.getProductId());
                }
            }
        }
        // Drops the cache for the current category and for key -1, or every cache when no category
        // is selected, so these pages are fetched again instead of restored.
        if (categoryId != -1) {
            cachesByCategory.remove(-1);
            cachesByCategory.remove(categoryId);
        } else {
            cachesByCategory.clear();
        }
        products.clear();
        selectedProducts.clear();
        updateSubmitButton();
        updateSelectAllState();
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a JSON array with fastjson of objects whose proNo is a selected product id; returns
     * an empty string when select-all is checked.
     */
    private String buildIdsJson() {
        String ids = "";
        if (selectAllCheckBox.isChecked()) {
            ids = "";
        } else {
            List<StoreCategoryProductUpload> list = new ArrayList<>();
            for (StoreCategoryProduct p : selectedProducts) {
                StoreCategoryProductUpload model = new StoreCategoryProductUpload();
                model.setProNo(p.getProductId());
                list.add(model);
            }
            ids = JSON.toJSONString(list);
        }
        return ids;
    }

    /**
     * Rebuilds the category tabs and then reloads products for the current category. Without a
     * logged-in user it clears loading and the spinner and shows the login dialog instead.
     */
    private void loadCategories() {
        HashMap<String, Object> params = new HashMap<>();
        if (AppContext.getInstance().getLoginUser() == null) {
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            DialogUtils.showTouristLoginDialog(this);
        } else {
            // loading is set before the request. It is cleared when a product page arrives, in
            // loadProducts, or when a request fails.
            loading = true;
            params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            params.put("weiId", weiId);
            params.put("type", 1);
            showRefreshing();
            // The selection and the tab views are cleared before the request, so the header stays
            // empty until the response arrives.
            if (selectedProducts != null) {
                selectedProducts.clear();
            }
            if (categories != null) {
                categories.clear();
                categoryFlowLayout.removeAllViews();
            }
            AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.MY_STORE_CATEGORIES, params);
            AQUtil.requestList(aQuery, requestModel, MyStoreCateModel.class, new AQUtil.ListCallback<MyStoreCateModel>() {
                @Override
                public void onSuccess(List<MyStoreCateModel> list, PagingInfo pagingInfo) {
                    // The response list replaces the categories field; totalCanUp is taken from
                    // the tab whose id matches the current category, and keeps its old value when
                    // none matches.
                    categories = list;
                    for (MyStoreCateModel model : categories) {
                        categoryFlowLayout.addView(createCategoryTab(model, true));
                        if (model.getSid() == categoryId) {
                            totalCanUp = model.getAllCountcanUp();
                        }
                    }
                    // Products are requested only after the tabs exist; loading stays set until
                    // loadProducts finishes.
                    loadProducts(false);
                    swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }


    /**
     * Builds one white, clickable tab that carries its category model in its tag; the scannable
     * flag only gates the first-tab highlight.
     */
    private TextView createCategoryTab(MyStoreCateModel model, boolean scannable) {
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.WHITE);
        view.setText(model.getSname());
        // Horizontal padding comes from the padding_large dimension read in initData3, vertical
        // padding is 30 pixels.
        view.setPadding(padding, 30, padding, 30);
        // The first tab ever built is red and becomes selectedTab; after that only the tab
        // matching categoryId is highlighted, which also covers rebuilds on refresh.
        if (initialSelection && scannable) {
            view.setTextColor(Color.RED);
            selectedTab = view;
            initialSelection = false;
        } else {
            view.setTextColor(Color.BLACK);
        }
        if (model.getSid() == categoryId) {
            view.setTextColor(Color.RED);
            selectedTab = view;
        }
        view.setTag(model);
        view.setOnClickListener(createCategoryClickListener());
        return view;
    }

    /**
     * Each tab gets its own listener that switches the current category, restoring cached rows
     * when present and loading page one otherwise.
     */
    private View.OnClickListener createCategoryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks are ignored while a request runs, so a response cannot land in a
                // different category's lists.
                if (!loading) {
                    // The old category's lists and paging are saved before categoryId changes,
                    // keyed by the old id.
                    saveCurrentCache();
                    MyStoreCateModel model = (MyStoreCateModel) v.getTag();
                    if (model != null) {
                        categoryId = model.getSid();
                        totalCanUp = model.getAllCountcanUp();
                        TextView tabView = (TextView) v;
                        if (selectedTab != null) {
                            // Tabs are compared by their text, so clicking the highlighted tab
                            // returns here, after categoryId and totalCanUp have already been set
                            // from it.
                            if (TextUtils.equals(selectedTab.getText().toString(), tabView.getText().toString())) {
                                return;
                            }
                            selectedTab.setTextColor(Color.BLACK);
                        }
                        tabView.setTextColor(Color.RED);
                        // Clearing the live list is safe because saveCurrentCache stored a copy,
                        // not this list.
                        products.clear();
                        selectedTab = tabView;
                        if (cachesByCategory.get(categoryId) != null) {
                            CategoryState state = cachesByCategory.get(categoryId);
                            categoryState = state;
                            if (categoryState != null) {
                                // The cached list objects themselves become the live lists, so
                                // later changes also edit the cache entry until the next save
                                // replaces it with fresh copies.
                                products = categoryState.getProducts();
                                selectedProducts = categoryState.getSelectedProducts();
                                upedProducts = categoryState.getUpedProducts();
                                pageIndex = categoryState.getPageIndex();
                                hasMore = categoryState.getHasMore();
                            }
                            productAdapter.notifyDataSetChanged();
                            updateSubmitButton();
                            updateSelectAllState();
                        } else {
                            // No cache for this category: start at page one and uncheck
                            // select-all, which through onCheckedChanged clears the selection,
                            // then store an empty state for the new id and fetch.
                            pageIndex = 1;
                            hasMore = true;
                            selectAllCheckBox.setChecked(false);
                            saveCurrentCache();
                            loadProducts(false);
                        }
                    }
                }
            }
        };
    }

    /**
     * Snapshot of one category's rows, selection, shelved rows and paging, kept in
     * cachesByCategory.
     */
    class CategoryState {
        private List<StoreCategoryProduct> products = new ArrayList<>();
        private List<StoreCategoryProduct> selectedProducts = new ArrayList<>();
        private List<StoreCategoryProduct> upedProducts = new ArrayList<>();
        private int pageIndex = 1;
        private boolean hasMore = true;

        public boolean getHasMore() {
            return hasMore;
        }

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public List<StoreCategoryProduct> getProducts() {
            return products;
        }

        public void setProducts(List<StoreCategoryProduct> products) {
            this.products = products;
        }

        public List<StoreCategoryProduct> getSelectedProducts() {
            return selectedProducts;
        }

        public void setSelectedProducts(List<StoreCategoryProduct> selectedProducts) {
            this.selectedProducts = selectedProducts;
        }

        public List<StoreCategoryProduct> getUpedProducts() {
            return upedProducts;
        }

        public void setUpedProducts(List<StoreCategoryProduct> upedProducts) {
            this.upedProducts = upedProducts;
        }
    }


    /**
     * Stores copies of the three live lists plus paging under the current categoryId, replacing
     * any earlier entry; the copies are shallow, so product objects are still shared.
     */
    private void saveCurrentCache() {
        CategoryState state = new CategoryState();
        List<StoreCategoryProduct> products = new ArrayList<>();
        products.addAll(this.products);
        List<StoreCategoryProduct> selectedProducts = new ArrayList<>();
        selectedProducts.addAll(this.selectedProducts);
        List<StoreCategoryProduct> upedProducts = new ArrayList<>();
        upedProducts.addAll(this.upedProducts);
        state.setProducts(products);
        state.setSelectedProducts(selectedProducts);
        state.setUpedProducts(upedProducts);
        state.setHasMore(hasMore);
        state.setPageIndex(pageIndex);
        cachesByCategory.put(categoryId, state);
    }


    /**
     * Converts 24 dp to pixels for the spinner's end offset and then shows it.
     */
    private void showRefreshing() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        swipeRefreshLayout.setProgressViewOffset(false, 0, padding);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Opens the detail screen for the product with its id and the seller id; a null product is
     * ignored.
     */
    private void openProductDetail(StoreCategoryProduct model) {
        if (model != null) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            intent.putExtra("extra_proid", model.getProductId());
            intent.putExtra("extra_pro_weino", weiId);
            startActivityForResult(intent, REQUEST_PRODUCT_DETAIL);
        }
    }


    /**
     * Fetches page pageIndex of the current category. loadMore true appends with the small
     * progress bar; false resets the selection and shelved lists and shows the pull-to-refresh
     * spinner.
     */
    public void loadProducts(final boolean loadMore) {
        HashMap<String, Object> parms = new HashMap<>();
        // Without a logged-in user only the login dialog is shown; loading is not changed on this
        // path.
        if (AppContext.getInstance().getLoginUser() == null) {
            DialogUtils.showTouristLoginDialog(this);
        } else {
            loading = true;
            if (selectedProducts != null && !loadMore) {
                selectedProducts.clear();
            }
            parms.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            parms.put("weiId", weiId);
            parms.put("pageIndex", pageIndex);
            parms.put("pageSize", pageSize);
            // Category -1 is sent as an empty type string, any other id as the number itself.
            if (categoryId != -1) {
                parms.put("type", categoryId);
            } else {
                parms.put("type", "");
            }
            if (loadMore) {
                aQuery.progress(progressBar);
            } else {
                showRefreshing();
                selectedProducts.clear();
                upedProducts.clear();
                updateSubmitButton();
            }
            footerView.setVisibility(View.GONE);
            AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.STORE_CATEGORY_PRODUCTS, parms);
            AQUtil.requestList(aQuery, requestModel, StoreCategoryProduct.class, new AQUtil.ListCallback<StoreCategoryProduct>() {
                @Override
                public void onSuccess(List<StoreCategoryProduct> list, PagingInfo pagingInfo) {

                    // A response for page 1 replaces the rows instead of appending to them and
                    // scrolls back to the top.
                    if (pageIndex == 1) {
                        products.clear();
                        selectedProducts.clear();
                        upedProducts.clear();
                        listView.setSelection(0);
                    }
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    List<StoreCategoryProduct> selectedTemp = new ArrayList<>();
                    // Each product is tagged with the category that was current when the response
                    // arrived, which markSelectedAsUploaded later compares with.
                    for (StoreCategoryProduct p : list) {
                        p.setCategoryId(categoryId);
                        // State 1 products go to the shelved list; the rest are candidates for
                        // select-all.
                        if (p.getState() == 1) {
                            upedProducts.add(p);
                            productsById.put(p.getProductId(), p);
                        } else {
                            selectedTemp.add(p);
                        }

                        p.setSelected(selectAllCheckBox.isChecked());
                        // Runs after the put above: when the condition is false the map is already
                        // empty, so no id from this page keeps a productsById entry after the
                        // loop.
                        if (pageIndex == 1 || productsById.size() > 0) {
                            productsById.remove(p.getProductId());
                        }
                    }
                    // With select-all on, new non-shelved rows join the selection, so paging keeps
                    // everything selected.
                    if (selectAllCheckBox.isChecked()) {
                        selectedProducts.addAll(selectedTemp);
                    }
                    products.addAll(list);
                    // Writes a copy of the rows into categoryState, the state object last restored
                    // by a tab switch or created in initData3.
                    if (!products.isEmpty()) {
                        List<StoreCategoryProduct> products = new ArrayList<>();
                        products.addAll(StoreCategoryActivity.this.products);
                        categoryState.setProducts(products);
                    }
                    updateSubmitButton();
                    // When the requested page is below the total, the next page is the server's
                    // page plus one; for example page 1 of 3 gives pageIndex 2. On the last page
                    // hasMore turns false and pageIndex stays put. Both values are mirrored into
                    // the current category's cache when one exists.
                    if (pagingInfo != null) {
                        CategoryState state = cachesByCategory.get(categoryId);
                        if (pageIndex < pagingInfo.getTotalPage()) {
                            pageIndex = pagingInfo.getPageIndex() + 1;
                            hasMore = true;
                            if (state != null) {
                                state.setPageIndex(pageIndex);
                                state.setHasMore(hasMore);
                            }
                        } else {
                            hasMore = false;
                            if (state != null) {
                                state.setPageIndex(pageIndex);
                                state.setHasMore(hasMore);
                            }
                        }
                    }
                    updateSelectAllState();
                    productAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // loading is reset here or on a failed request, so refresh, paging and tab
                    // clicks stay blocked until the request ends.
                    loading = false;
                }

                @Override
                public void onError(int statusCode, String msg) {
                    // Any failure ends the request state so refresh, paging and tab clicks work
                    // again.
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * A result code of 4097 from the detail screen triggers a reload from page one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRODUCT_DETAIL && resultCode == 4097) {
            reloadFromStart();
        }
    }

    /**
     * Starts over at page one for the current category and refetches tabs and products; skipped
     * while a request runs.
     */
    private void reloadFromStart() {
        if (!loading) {
            pageIndex = 1;
            hasMore = true;
            if (cachesByCategory.get(categoryId) != null) {
                cachesByCategory.get(categoryId).setHasMore(hasMore);
            }
            loading = true;
            loadCategories();
        }
    }


    /**
     * Holds the row views that bindView fills for each product.
     */
    class ProductViewHolder extends ItemListAdapter.Holder {
        ImageView photoView;
        TextView titleView;
        ImageView checkView;
        TextView priceView;
        TextView commissionView;
        View upedView;
    }
}
